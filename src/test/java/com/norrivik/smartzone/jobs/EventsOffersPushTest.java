/*
 * Drives the app end to end under Robolectric through AppHost, which taps views, reads what the
 * current screen shows, catches intents sent outside the app, and exposes a server object that
 * records reports, rows and users. setUp marks the language and walkthrough as done and sets a
 * device location, so each test can start or log in and land on the home screen. tearDown stops
 * the host. The push tests build FCMService directly and feed it RemoteMessage data bundles. They
 * then read the posted notifications back from the shadowed NotificationManager and launch each
 * notification's saved content intent, as a tap would.
 */
package com.norrivik.smartzone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.norrivik.smartzone.Activity.ChatActivity;
import com.norrivik.smartzone.Activity.EventDetailsActivity;
import com.norrivik.smartzone.Activity.EventsActivity;
import com.norrivik.smartzone.Activity.FilePreviewActivity;
import com.norrivik.smartzone.Activity.OfferDetailsActivity;
import com.norrivik.smartzone.Activity.ZoomImage2Activity;
import com.norrivik.smartzone.AppHost;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Firebase.FCMService;
import com.norrivik.smartzone.MainActivity;
import com.norrivik.smartzone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 17, 18 and 21: events, offers, and push messages with the routing they rest on. */
@RunWith(RobolectricTestRunner.class)
public class EventsOffersPushTest {

    /**
     * Rebuilt in setUp for every test; host.current is the activity that find, click and the other
     * helpers act on.
     */
    AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Both flags are set before any start, so the start routing skips the first-run screens;
        // FirstRunTest shows that true, true leads to MainActivity.
        UtilityApp.setIsSelectLanguage(true);
        UtilityApp.setIsShowWalkthrough(true);
        // Set before launch so the home screen has a position for its nearby places list.
        host.deviceLocation(24.71, 46.70);
    }

    @After
    public void tearDown() {
        // Stops this test's host, so the next test begins with a fresh one from setUp.
        host.stop();
    }

    String text(int id) {
        // Reads from the current activity; the cast throws ClassCastException if the id is not a
        // TextView.
        return ((TextView) host.find(id)).getText().toString();
    }

    String sharedText() {
        // Share buttons send a chooser intent, and the real share intent travels inside it as
        // EXTRA_INTENT. Its EXTRA_TEXT holds the link whose tail the tests check, such as
        // page=event&id=14.
        return ((Intent) host.nextOutside().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Taps the home screen's category tile named {@code name}. */
    Activity tile(String name) {
        RecyclerView tiles = host.find(R.id.catRV);
        // Only rows the RecyclerView has laid out are searched, so a tile scrolled off screen is
        // not found and the AssertionError below is thrown.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View row = tiles.getChildAt(i);
            // Matches the exact label, so callers pass either a literal or a string resource that
            // follows the language in use.
            if (name.equals(((TextView) row.findViewById(R.id.nameTxt)).getText().toString()))
                return host.clickItem(tiles, tiles.getChildAdapterPosition(row));
        }
        throw new AssertionError("no tile " + name);
    }

    RecyclerView placeTab(int tab) {
        // Selects a tab on a place's page and returns that tab's list; in these tests tab 2 holds
        // offers and tab 3 holds events.
        ViewPager pager = host.find(R.id.viewpager);
        pager.setCurrentItem(tab);
        // Lets the page switch finish before the tab fragment's view is read.
        host.settle();
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.rv);
    }

    int photoPages() {
        // Counts the pages of the photo viewer that a photos button opened in host.current.
        return ((ViewPager) host.current.findViewById(R.id.viewpager)).getAdapter().getCount();
    }

    @Test
    public void eventsTileListsEventsAndOpensTheirDetails() {
        // Logged in, the events list holds three events, and position 1 is event 14, as the share
        // link and the report's place_id below show.
        host.login("client@example.com", "123456");
        Activity list = tile("Events");
        assertTrue(list instanceof EventsActivity);
        assertEquals(3, ((RecyclerView) host.find(R.id.rv)).getAdapter().getItemCount());

        // a is kept so string resources can still be read after other screens have opened.
        Activity a = host.clickItem(R.id.rv, 1);
        assertTrue(a instanceof EventDetailsActivity);
        assertEquals("Art & Craft Expo", text(R.id.eventNameTxt));
        // Start and end are each shown as day month year, a bar, then a 12-hour time, joined by a
        // dash.
        assertEquals("10 Apr 2030 | 06:00 PM - 12 Apr 2030 | 10:00 PM", text(R.id.dateTxt));
        assertTrue(host.find(R.id.sponsorsRV).isShown());
        assertEquals(3, ((RecyclerView) host.find(R.id.servicesRV)).getAdapter().getItemCount());
        host.click(R.id.contactBtn);
        // Contact, directions and Instagram each send an intent outside the app, and nextOutside
        // reads them back in order.
        assertEquals("tel:0551000014", host.nextOutside().getDataString());
        host.click(R.id.directionBtn);
        // Only the prefix is checked: the event's own coordinates to six decimals, not the device
        // location set in setUp.
        assertTrue(host.nextOutside().getDataString().startsWith("geo:24.704100,46.821930"));
        host.click(R.id.instagramBtn);
        assertEquals("https://instagram.example/place14", host.nextOutside().getDataString());
        host.click(R.id.shareBtn);
        // Events are rows of the server's places table (the next test inserts copies of a place as
        // events), so the share link and the report both name id 14.
        assertTrue(sharedText().endsWith("page=event&id=14"));
        assertTrue(host.click(R.id.eventPhotosBtn) instanceof ZoomImage2Activity);
        assertEquals(2, photoPages());
        // Back from the photo viewer returns to the event details, so the report button can be
        // tapped.
        host.back();

        host.click(R.id.reportBtn);
        // Picks the first row in the report list, then confirms with chooseBtn.
        host.clickItem(R.id.rv, 0);
        host.click(R.id.chooseBtn);
        assertEquals(a.getString(R.string.success_report_place), ShadowToast.getTextOfLatestToast());
        assertEquals(14, host.server.reports().get(0).get("place_id").getAsInt());

        // Another event, from its place's events tab.
        host.back();
        // The two backs leave the report flow and the event details, so the home screen's nearby
        // places list is in front again.
        host.back();
        host.clickItem(R.id.nearPlacesRV, 0);
        // The first nearby place's events tab opens a different event, which shows its own phone
        // number.
        host.clickItem(placeTab(3), 0);
        assertEquals("Spring Music Night", text(R.id.eventNameTxt));
        assertEquals("0551000013", text(R.id.mobileTxt));
    }

    @Test
    public void eventsListAndAPlacesEventsTabLoadTheirNextPage() {
        // Ten more events at Al Noor Restaurant: 13 in the events list, 11 on its events tab.
        for (int i = 0; i < 10; i++) {
            // deepCopy leaves place 13 unchanged; removing id makes the server assign a fresh one.
            // Ten copies plus the three existing events give 13.
            JsonObject e = host.server.place(13).deepCopy();
            e.remove("id");
            host.server.insert("places", e);
        }
        // Started only after the inserts, so the first load already sees all 13 events.
        host.start();
        tile("Events");
        RecyclerView list = host.find(R.id.rv);
        // A page holds ten rows, so the first load shows 10 of the 13.
        assertEquals(10, list.getAdapter().getItemCount());
        // The list is told of the rows the page added, no more.
        final int[] inserted = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] += count;
            }
        });
        // Scrolling to the end requests page 2, which holds the remaining 3 events.
        host.scrollToEnd(list);
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals(4, inserted[0]); // the loading row, then the page's 3 events
        host.back();

        host.clickItem(R.id.nearPlacesRV, 0);
        RecyclerView tab = placeTab(3);
        // The place's tab follows the same paging: 10 of its 11 events first, then the eleventh
        // after scrolling.
        assertEquals(10, tab.getAdapter().getItemCount());
        host.scrollToEnd(tab);
        assertEquals(11, tab.getAdapter().getItemCount());
    }

    @Test
    public void offerPageFromTheOffersListAndFromAPlace() {
        host.start();
        // The tile's label comes from a string resource, so the match follows the app's language.
        tile(host.current.getString(R.string.offers));
        Activity a = host.clickItem(R.id.rv, 0);
        assertTrue(a instanceof OfferDetailsActivity);
        assertEquals("Burger Tuesday", text(R.id.offerNameTxt));
        // The price is the number, a space, then the currency string.
        assertEquals("15 " + a.getString(R.string.currency), text(R.id.offerPriceTxt));
        assertEquals("22 Dec 2030", text(R.id.expireDateTxt));
        assertEquals("0551000012", text(R.id.placeMobileTxt));
        host.click(R.id.shareBtn);
        assertTrue(sharedText().endsWith("page=offer&id=12"));
        assertTrue(host.click(R.id.offerPhotosBtn) instanceof ZoomImage2Activity);
        assertEquals(2, photoPages());
        host.back();
        // The PDF button opens an in-app preview that names the offer; openFileBtn then sends the
        // file's URL outside the app.
        assertTrue(host.click(R.id.pdfFileBtn) instanceof FilePreviewActivity);
        assertTrue(host.texts().contains("Burger Tuesday"));
        host.click(R.id.openFileBtn);
        assertTrue(host.nextOutside().getDataString().endsWith("files/docs/offer.pdf"));

        host.back();
        host.back();
        // The three backs leave the preview, the offer details and the offers list, which returns
        // to the home screen.
        host.back();
        host.clickItem(R.id.nearPlacesRV, 0);
        // The second row on the first nearby place's offers tab.
        host.clickItem(placeTab(2), 1);
        assertEquals("Lunch Combo", text(R.id.offerNameTxt));
        assertEquals("35 " + a.getString(R.string.currency), text(R.id.offerPriceTxt));

        // An offer whose place is gone opens without the place's parts.
        for (JsonObject o : host.server.offers()) if (o.get("id").getAsInt() == 12) o.addProperty("place_id", 999);
        // The details screen needs only key_offer_id. It loads offer 12 again, now with place_id
        // 999, so the place's mobile is empty and facebookBtn is hidden.
        host.launch(new Intent(a, OfferDetailsActivity.class).putExtra("key_offer_id", 12));
        assertEquals("Burger Tuesday", text(R.id.offerNameTxt));
        assertEquals("", text(R.id.placeMobileTxt));
        assertEquals(View.GONE, host.find(R.id.facebookBtn).getVisibility());
    }

    // ---- push messages, delivered as Firebase does ----

    FCMService service() {
        // Runs onCreate through Robolectric's service lifecycle, as the system does before it
        // delivers messages.
        return Robolectric.buildService(FCMService.class).create().get();
    }

    /** A data message with the keys FCMService reads. */
    static RemoteMessage message(String type, String id, String userName, String title) {
        // A data-only message: the keys go straight into the bundle that RemoteMessage wraps. Null
        // arguments stay null, which is how the untyped and nameless cases are sent. The body is
        // the title plus an exclamation mark.
        Bundle data = new Bundle();
        data.putString("notification_name", type);
        data.putString("id", id);
        data.putString("user_name", userName);
        data.putString("title", title);
        data.putString("body", title + "!");
        return new RemoteMessage(data);
    }

    /** The screen the posted notification titled {@code title} opens when tapped. */
    static Intent tapTarget(String title) {
        // Searches every notification the shadow recorded and returns the intent saved in its
        // PendingIntent, which is what a tap would start.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications())
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE)))
                return shadowOf(n.contentIntent).getSavedIntent();
        throw new AssertionError("no notification " + title);
    }

    static int notificationCount() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications().size();
    }

    @Test
    public void offerPushesOpenTheirOwnOffersAndBackGoesHome() {
        host.login("client@example.com", "123456");
        // The test reuses this row's id and title, so the first push matches what the API
        // returned.
        JsonObject row = host.server.notifications(1).get(0); // what the API told Sara
        assertEquals(FCMService.NEW_OFFER, row.get("notification_name").getAsString());
        FCMService fcm = service();
        fcm.onMessageReceived(message(FCMService.NEW_OFFER, row.get("notification_id").getAsString(), null, row.get("title").getAsString()));
        // Settling gives the second push a later arrival time and so a different notification id,
        // and it does not replace the first.
        host.settle(); // a later push
        fcm.onMessageReceived(message(FCMService.NEW_OFFER, "4", null, "Another offer"));

        // Both targets are launched, the later push first, to show that each notification opens
        // its own offer: id 4 here, the row's offer below.
        Activity a = host.launch(tapTarget("Another offer"));
        assertTrue(a instanceof OfferDetailsActivity);
        assertEquals("Grill Platter", text(R.id.offerNameTxt));
        a = host.launch(tapTarget(row.get("title").getAsString()));
        assertEquals("Family Meal Deal", text(R.id.offerNameTxt));
        assertEquals("99 " + a.getString(R.string.currency), text(R.id.offerPriceTxt));
        // Back from an offer opened by a push lands on MainActivity.
        host.back();
        assertTrue(host.current instanceof MainActivity);
    }

    @Test
    public void pushRoutesByTypeWhenLoggedIn() {
        // Logged in as an owner, each push type is routed to its own screen.
        host.login("owner@example.com", "123456");
        FCMService fcm = service();
        // A message with no type shows nothing.
        fcm.onMessageReceived(message(null, "1", null, "untyped"));
        // Checked before any other push, so the count must still be zero.
        assertEquals(0, notificationCount());
        // Pushes arrive one after another (the notification id is the time of arrival).
        fcm.onMessageReceived(message(FCMService.NEW_FOLLOWER, "1", "Sara Client", "follower"));
        host.settle();
        fcm.onMessageReceived(message(FCMService.NEW_EVENT, "15", null, "event"));
        host.settle();
        fcm.onMessageReceived(message(FCMService.NEW_CHAT_MESSAGE, "1", "Sara Client", "chat"));

        Intent follower = tapTarget("follower");
        // A follower push opens MainActivity flagged with key_is_notify.
        assertEquals(MainActivity.class.getName(), follower.getComponent().getClassName());
        assertTrue(follower.getBooleanExtra("key_is_notify", false));

        Intent event = tapTarget("event");
        // The data id arrives as the string "15" and is placed on the intent as an int extra.
        assertEquals(15, event.getIntExtra("key_event_id", 0));
        assertTrue(host.launch(event) instanceof EventDetailsActivity);
        assertEquals("Food Festival", text(R.id.eventNameTxt));

        Intent chat = tapTarget("chat");
        // A chat push carries the sender's name from user_name.
        assertEquals("Sara Client", chat.getStringExtra("key_user_name"));
        assertTrue(host.launch(chat) instanceof ChatActivity);
        assertTrue(host.texts().contains("Hello, are you open on Friday?"));

        // While a chat is open, a chat message refreshes it instead of posting a notification.
        int posted = notificationCount();
        // With ChatActivity in front, the push posts nothing; the check reads only the last
        // broadcast's action.
        fcm.onMessageReceived(message(FCMService.NEW_CHAT_MESSAGE, "1", "Sara Client", "chat again"));
        assertEquals(posted, notificationCount());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("refresh_cha_messages", broadcasts.get(broadcasts.size() - 1).getAction());
        host.back();
        // After back closes the chat, the same kind of push posts a notification again.
        fcm.onMessageReceived(message(FCMService.NEW_CHAT_MESSAGE, "1", "Sara Client", "chat closed"));
        assertEquals(posted + 1, notificationCount());
    }

    @Test
    public void pushWhenLoggedOutOpensHomeWhateverItsType() {
        // With no login, every type, whether follower, event, offer or chat, opens MainActivity
        // with key_is_notify as its only extra, so no id or name reaches the target.
        FCMService fcm = service();
        for (String type : new String[]{FCMService.NEW_FOLLOWER, FCMService.NEW_EVENT, FCMService.NEW_OFFER, FCMService.NEW_CHAT_MESSAGE}) {
            // Each message's title is its type, so tapTarget can find each notification by type.
            fcm.onMessageReceived(message(type, "2", "Sara Client", type));
            Intent target = tapTarget(type);
            assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
            assertTrue(target.getExtras().keySet().contains("key_is_notify"));
            assertEquals(1, target.getExtras().size());
        }
    }

    @Test
    public void newTokenIsStoredAndSentWithTheNextLogin() {
        // The token is stored before any login, and the next login sends it to the server, which
        // keeps it on the user's row.
        service().onNewToken("token-from-firebase");
        assertEquals("token-from-firebase", UtilityApp.getFCMToken());
        host.login("lina@example.com", "123456");
        assertEquals("token-from-firebase", host.server.user("lina@example.com").get("fcm_token").getAsString());
    }
}
