/*
 * Drives an owner's tools end to end under Robolectric: the three-step place manager, the
 * four-step event wizard, the offer form and the analytics page, each reached through the drawer
 * or the place page and then checked against the JSON records that host.server keeps. AppHost does
 * the clicking, typing, settling and going back, and the helpers below play the user's part
 * outside the app: gallery and camera results, date and time dialogs, and taps on the map. The
 * wizards keep their step in static currPos fields and their draft in RootApplication models, so
 * setUp resets currPos before host.start. Lists are deleted from while the server is held back, to
 * check how answers that arrive late are handled.
 */
package com.norrivik.smartzone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norrivik.smartzone.Activity.AddEventActivity;
import com.norrivik.smartzone.Activity.AddOfferActivity;
import com.norrivik.smartzone.Activity.ManagePlaceActivity;
import com.norrivik.smartzone.Activity.PlaceDetailsActivity;
import com.norrivik.smartzone.AppHost;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Fragment.AddEvent1Fragment;
import com.norrivik.smartzone.Fragment.AddEvent2Fragment;
import com.norrivik.smartzone.Fragment.AddEvent3Fragment;
import com.norrivik.smartzone.Fragment.AddEvent4Fragment;
import com.norrivik.smartzone.Fragment.ManagePlace1Fragment;
import com.norrivik.smartzone.Fragment.ManagePlace2Fragment;
import com.norrivik.smartzone.Fragment.ManagePlace3Fragment;
import com.norrivik.smartzone.Fragment.PlaceEventsFragment;
import com.norrivik.smartzone.Fragment.PlaceOffersFragment;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.RootApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** Jobs 22-25: the owner manages the place, adds events and offers, reads the analytics. */
@RunWith(RobolectricTestRunner.class)
public class OwnerToolsTest {

    /**
     * Positions of rows in the drawer's navRV list; clickItem taps the row at that position to
     * open the analytics page or the place manager.
     */
    static final int MENU_ANALYTICS = 4, MENU_MANAGE_PLACE = 5;
    AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Both flags are set before start, so the app launched in each test already has them when
        // it first reads them.
        UtilityApp.setIsSelectLanguage(true);
        UtilityApp.setIsShowWalkthrough(true);
        // currPos is static and outlives a test in the same JVM, so without this reset a wizard
        // could open on the step a previous test left it at.
        ManagePlaceActivity.currPos = 0; // a new process
        host.start();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones too, so nothing the host started carries into the
        // next test.
        host.stop();
    }

    @Test
    public void ownerManagesThePlace() throws Exception {
        host.login("owner@example.com", "123456");
        Activity manage = host.clickItem(R.id.navRV, MENU_MANAGE_PLACE);
        assertTrue(manage instanceof ManagePlaceActivity);

        // A tap on the map in step 0 moves the picked point; the check on lat further down relies
        // on this having moved it away from the seeded 24.7141.
        tap(in(ManagePlace1Fragment.class, R.id.mapContainer));
        host.click(R.id.nextBtn);
        // The number is only on screen if the whole stored place was loaded into step 1's fields.
        assertTrue(host.texts().contains("91000001")); // the whole place was fetched after login
        host.type(R.id.placeNameEnTxt, "Al Noor Grill");
        // Position 2 is saved as category_id 2, and the summary step later shows its name.
        select(ManagePlace2Fragment.class, R.id.categorySpinner, 2); // Cafes
        // A camera thumbnail carries no file name, so the stored logo is only checked for its .jpg
        // ending.
        camera(in(ManagePlace2Fragment.class, R.id.addLogoBtn));
        pickImage(in(ManagePlace2Fragment.class, R.id.addPhotoBtn), "front.png");
        pickImage(in(ManagePlace2Fragment.class, R.id.addPhotoBtn), "hall.png");
        RecyclerView photos = in(ManagePlace2Fragment.class, R.id.photoRV);
        // The place came with 2 photos; after two picks there are 4, and deleting row 0 (an old
        // one) leaves 3, which leaves the ids 2, 32 and 33 on the server.
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteBtn).performClick();
        host.click(R.id.okBtn);
        assertEquals(3, photos.getAdapter().getItemCount());
        host.click(R.id.nextBtn);

        RecyclerView third = in(ManagePlace3Fragment.class, R.id.supportRV);
        // Row 2 of the support list opens a link dialog; after OK its service is the third entry
        // of third_party_services and carries the typed url.
        third.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.serviceNameTxt).performClick();
        host.type(R.id.linkTxt, "https://rideshare.example/alnoor");
        host.click(R.id.okBtn);
        // This next leaves step 3 for the summary, which must show the chosen category name; the
        // next after the summary sends the edit.
        host.click(R.id.nextBtn);
        assertTrue(host.texts().contains("Cafes"));
        host.click(R.id.nextBtn);

        // On success the app toasts and finishes the manager.
        assertEquals(manage.getString(R.string.success_edit_place), ShadowToast.getTextOfLatestToast());
        assertTrue(manage.isFinishing());
        JsonObject place = host.server.place(1);
        assertEquals(2, place.get("category_id").getAsInt());
        assertNotEquals(24.7141, place.get("lat").getAsDouble(), 1e-6);
        assertTrue(place.get("logo").getAsString().endsWith(".jpg"));
        // Id 2 is the old photo that stayed; 32 and 33 are the ids the server gave the two picked
        // ones.
        assertEquals("[2, 32, 33]", ids(place, "photos").toString());
        assertEquals("[1, 2, 3]", ids(place, "third_party_services").toString());
        assertEquals("https://rideshare.example/alnoor", place.getAsJsonArray("third_party_services").get(2).getAsJsonObject().get("url").getAsString());

        // Reopening the details page checks that the page reads the saved English name back from
        // the server.
        host.launch(new Intent(manage, PlaceDetailsActivity.class).putExtra("key_place_id", 1));
        assertTrue(host.texts().contains("Al Noor Grill"));
    }

    /** Steps 2 and 3 of a new owner's blank place: each missing choice keeps the step and says why. */
    @Test
    public void managePlaceStepsCheckWhatIsMissing() throws Exception {
        // The owner is made through the API, not the UI, so the place starts blank.
        newOwner("Nadia Owner", "92123456", "nadia@example.com");
        host.login("nadia@example.com", "123456");
        Activity manage = host.clickItem(R.id.navRV, MENU_MANAGE_PLACE);
        // Leaves the map step without a tap; step 1's checks then run on the empty form.
        host.click(R.id.nextBtn);

        host.click(R.id.nextBtn);
        TextView whatsapp = in(ManagePlace2Fragment.class, R.id.contactMobileTxt);
        // An empty number gets invalid_input, a ten-digit number starting 05 gets
        // invalid_phone_for_this_country, and the eight-digit 92123456 passes on to the next
        // missing item.
        assertEquals(manage.getString(R.string.invalid_input), String.valueOf(whatsapp.getError()));
        whatsapp.setText("0551000001");
        host.click(R.id.nextBtn);
        assertEquals(manage.getString(R.string.invalid_phone_for_this_country), String.valueOf(whatsapp.getError()));
        whatsapp.setText("92123456");
        // Each assertStaysWith presses next and expects the toast for the first missing choice;
        // the order checked here is category, logo, then cover, each fixed just before the next
        // check.
        assertStaysWith(R.string.not_select_category, 1);
        select(ManagePlace2Fragment.class, R.id.categorySpinner, 1);
        assertStaysWith(R.string.not_select_place_logo, 1);
        pickImage(in(ManagePlace2Fragment.class, R.id.addLogoBtn), "logo.png");
        assertStaysWith(R.string.not_select_place_cover, 1);
        pickImage(in(ManagePlace2Fragment.class, R.id.addCoverBtn), "cover.png");
        host.click(R.id.nextBtn);

        host.type(R.id.placeDetailsEnTxt, "Fresh juices");
        host.type(R.id.placeDetailsArTxt, "عصائر");
        // Step 2 reports the district before the state, as checked here.
        assertStaysWith(R.string.not_select_district, 2);
        select(ManagePlace3Fragment.class, R.id.districtsSpinner, 3);
        assertStaysWith(R.string.not_select_state, 2);
        // The state list is loaded for district position 3; its position 1 is stored as state_id
        // 5, next to governorate_id 3.
        select(ManagePlace3Fragment.class, R.id.statesSpinner, 1);
        // The first next leaves step 2 for the summary and the second one sends the place.
        host.click(R.id.nextBtn);
        host.click(R.id.nextBtn);

        assertTrue(manage.isFinishing());
        JsonObject place = null;
        // The new place is found by name_en, which the test never typed and which is expected to
        // hold the name given at signup; a miss leaves place null and the next line fails.
        for (JsonObject p : host.server.places()) if ("Nadia Owner".equals(str(p, "name_en"))) place = p;
        assertEquals("92123456", str(place, "whatsapp"));
        assertEquals(1, place.get("category_id").getAsInt());
        assertEquals(3, place.get("governorate_id").getAsInt());
        assertEquals(5, place.get("state_id").getAsInt());
        assertEquals("Fresh juices", str(place, "about_en"));
        // The stored cover path keeps the picked file's name.
        assertTrue(str(place, "cover").endsWith("cover.png"));
    }

    @Test
    public void ownerAddsAndDeletesEvents() throws Exception {
        // Tab 3 of the place page holds PlaceEventsFragment.
        Activity page = ownerOnPlaceTab(3);
        in(PlaceEventsFragment.class, R.id.addBtn).performClick();
        // settle is used here for the activity now on top, which the add button is expected to
        // have opened.
        Activity add = host.settle();
        assertTrue(add instanceof AddEventActivity);
        // The first next leaves the map step without a tap.
        host.click(R.id.nextBtn);
        host.type(R.id.eventNameEnTxt, "Jazz Night");
        host.type(R.id.eventNameArTxt, "ليلة الجاز");
        host.type(R.id.contactMobileTxt, "92000001");
        // The start is 10 days ahead at 18:00 and the end 12 days ahead at 22:00, so both lie
        // ahead and in order.
        date(in(AddEvent2Fragment.class, R.id.startDateLY), 10, 18);
        date(in(AddEvent2Fragment.class, R.id.endDateLY), 12, 22);
        pickImage(in(AddEvent2Fragment.class, R.id.addLogoBtn), "logo.png");
        pickImage(in(AddEvent2Fragment.class, R.id.addCoverBtn), "cover.png");
        // Two gallery photos give the event's photos array its 2 entries.
        pickImage(in(AddEvent2Fragment.class, R.id.addPhotoBtn), "stage.png");
        pickImage(in(AddEvent2Fragment.class, R.id.addPhotoBtn), "crowd.png");
        host.click(R.id.nextBtn);

        host.type(R.id.eventDetailsEnTxt, "Live jazz all night");
        host.type(R.id.eventDetailsArTxt, "جاز");
        select(AddEvent3Fragment.class, R.id.districtsSpinner, 1);
        select(AddEvent3Fragment.class, R.id.statesSpinner, 2);
        pickImage(in(AddEvent3Fragment.class, R.id.addSponsorBtn), "sponsor.png");
        pickImage(in(AddEvent3Fragment.class, R.id.addSponsorBtn), "second.png");
        pickImage(in(AddEvent3Fragment.class, R.id.addSponsorBtn), "third.png");
        RecyclerView sponsors = in(AddEvent3Fragment.class, R.id.sponsorsRV);
        // Three sponsors are on the list; rows 1 and 2 are deleted while the answers lag, which
        // must leave only row 0, the first sponsor picked.
        deleteBeforeAnswers(sponsors, 1, 2);
        assertEquals(1, sponsors.getAdapter().getItemCount());
        // Tapping the remaining sponsor opens the link dialog whose url is stored on that sponsor.
        sponsors.findViewHolderForAdapterPosition(0).itemView.performClick();
        host.type(R.id.linkTxt, "https://sponsor.example/jazz");
        host.click(R.id.okBtn);
        host.click(R.id.nextBtn);
        RecyclerView services = in(AddEvent4Fragment.class, R.id.rv);
        // Row 1 of the services list is stored as service id 2.
        services.findViewHolderForAdapterPosition(1).itemView.performClick();
        host.click(R.id.nextBtn);

        assertEquals(add.getString(R.string.success_add_event), ShadowToast.getTextOfLatestToast());
        returnResult(page);
        // The new event is read as the last record of server.places().
        JsonObject event = host.server.places().get(host.server.places().size() - 1);
        assertEquals("Jazz Night", str(event, "name_en"));
        assertEquals(1, event.get("place_id").getAsInt());
        assertEquals(2, event.getAsJsonArray("photos").size());
        assertEquals("[2]", event.get("services").toString());
        assertEquals(1, event.getAsJsonArray("sponsors").size());
        assertEquals("https://sponsor.example/jazz", str(event.getAsJsonArray("sponsors").get(0).getAsJsonObject(), "url"));
        assertTrue(str(event.getAsJsonArray("sponsors").get(0).getAsJsonObject(), "photo").endsWith("sponsor.png"));
        RecyclerView events = in(PlaceEventsFragment.class, R.id.rv);
        // The place listed one event before; the new one makes 2.
        assertEquals(2, events.getAdapter().getItemCount());
        assertTrue(host.texts().contains("Jazz Night"));

        // Both rows go, the second confirmed before the first delete's answer is taken; the server
        // must then have neither the earlier event, id 13, nor the new one.
        deleteBeforeAnswers(events, 0, 1);
        assertEquals(0, events.getAdapter().getItemCount());
        assertEquals(null, host.server.place(13));
        assertEquals(null, host.server.place(event.get("id").getAsInt()));
    }

    /** Deletes rows of a list, each confirmed before the app has the answer to the delete before it. */
    void deleteBeforeAnswers(RecyclerView rv, int... rows) throws InterruptedException {
        // Row indexes refer to the list as it stood before any answer arrived, since each answer
        // is only taken after the next delete is confirmed; for example rows 1 and 2 of three
        // sponsors leave one.
        for (int row : rows) {
            // Holding the server's lock keeps it from answering the click made inside the block.
            synchronized (host.server) { // the server answers no request meanwhile
                rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.deleteBtn).performClick();
                host.find(R.id.okBtn).performClick();
                // Idling runs what already waits on the main thread, which is the answer to the
                // previous delete, not this one.
                shadowOf(android.os.Looper.getMainLooper()).idle(); // the app takes the answer before
            }
            Thread.sleep(500); // the server answers this delete; the answer waits on the main thread
        }
        // settle takes the last delete's answer, which no later round would.
        host.settle();
    }

    /** Step 2 of an event: the dates must lie ahead and in order, and a logo and cover are needed. */
    @Test
    public void eventDetailsStepChecksDatesAndPictures() throws Exception {
        host.login("owner@example.com", "123456");
        Activity add = host.launch(new Intent(host.current, AddEventActivity.class));
        host.click(R.id.nextBtn);
        host.type(R.id.eventNameEnTxt, "Jazz Night");
        host.type(R.id.eventNameArTxt, "ليلة الجاز");
        host.type(R.id.contactMobileTxt, "92000001");
        // The start the form proposes is the current time, which counts as past by the time next
        // checks it.
        assertStaysWith(R.string.selected_start_date_in_past, 1); // the start proposed is now
        date(in(AddEvent2Fragment.class, R.id.startDateLY), 10, 18);
        // An end 8 days ahead is before the 10-day start, giving the same message the offer form
        // uses.
        date(in(AddEvent2Fragment.class, R.id.endDateLY), 8, 22);
        assertStaysWith(R.string.invalid_end_date_for_offer, 1);
        date(in(AddEvent2Fragment.class, R.id.endDateLY), 12, 22);
        assertStaysWith(R.string.not_select_place_logo, 1);
        pickImage(in(AddEvent2Fragment.class, R.id.addLogoBtn), "logo.png");
        assertStaysWith(R.string.not_select_place_cover, 1);
        pickImage(in(AddEvent2Fragment.class, R.id.addCoverBtn), "cover.png");
        host.click(R.id.nextBtn);
        // currPos is static, so it is read off the class; 2 means step 2 came up.
        assertEquals(2, AddEventActivity.currPos);
    }

    /** The screen turns on the map steps: the picked point stays and a tap still moves it. */
    @Test
    public void mapStepsWorkAfterTheScreenTurns() throws Exception {
        host.login("owner@example.com", "123456");
        host.launch(new Intent(host.current, ManagePlaceActivity.class));
        tap(in(ManagePlace1Fragment.class, R.id.mapContainer));
        // The picked point lives in the static RootApplication.editPlaceModel, so it can be
        // compared across recreate.
        double picked = RootApplication.editPlaceModel.lat;
        // Recreating as a screen turn does must keep the point and leave the map answering taps.
        host.recreate();
        assertEquals(picked, RootApplication.editPlaceModel.lat, 1e-9);
        tap(in(ManagePlace1Fragment.class, R.id.mapContainer));
        assertNotEquals(picked, RootApplication.editPlaceModel.lat, 1e-9);

        // The same check for the event wizard's map, whose point is in addEventModel.
        host.launch(new Intent(host.current, AddEventActivity.class));
        tap(in(AddEvent1Fragment.class, R.id.mapContainer));
        picked = RootApplication.addEventModel.lat;
        host.recreate();
        assertEquals(picked, RootApplication.addEventModel.lat, 1e-9);
        tap(in(AddEvent1Fragment.class, R.id.mapContainer));
        assertNotEquals(picked, RootApplication.addEventModel.lat, 1e-9);
    }

    /** With no place stored for the owner, the steps open empty. */
    @Test
    public void managePlaceOpensWithoutAStoredPlace() {
        host.login("owner@example.com", "123456");
        // Clears the stored place after login, so the steps have nothing to fill in; the English
        // name field must be empty.
        UtilityApp.setOwnerPlace(null);
        host.launch(new Intent(host.current, ManagePlaceActivity.class));
        assertEquals("", ((TextView) in(ManagePlace2Fragment.class, R.id.placeNameEnTxt)).getText().toString());
    }

    /** Offline, a state list that cannot load is told once, not asked for again and again. */
    @Test
    public void stateListsThatFailToLoadAreTold() {
        host.login("owner@example.com", "123456");
        Activity manage = host.launch(new Intent(host.current, ManagePlaceActivity.class));
        host.launch(new Intent(manage, AddEventActivity.class));
        // With the server stopped, picking a district makes the state list fail to load and show
        // fail_to_get_data.
        host.server.stop();
        select(AddEvent3Fragment.class, R.id.districtsSpinner, 2);
        assertEquals(manage.getString(R.string.fail_to_get_data), ShadowToast.getTextOfLatestToast());
        // Clears the toast so the next check only sees a toast made after this point.
        ShadowToast.reset();
        // Going back returns to the manager, whose step 2 then gets the same failure.
        host.back();
        select(ManagePlace3Fragment.class, R.id.districtsSpinner, 2);
        assertEquals(manage.getString(R.string.fail_to_get_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownerAddsAnOfferWithPhotosAndPdf() throws Exception {
        // Tab 2 of the place page holds PlaceOffersFragment.
        Activity page = ownerOnPlaceTab(2);
        in(PlaceOffersFragment.class, R.id.addBtn).performClick();
        Activity add = host.settle();
        assertTrue(add instanceof AddOfferActivity);
        for (String name : new String[]{"pizza.png", "menu.png", "table.png"})
            pickImage(host.find(R.id.addPhotoBtn), name);
        RecyclerView photos = host.find(R.id.photoRV);
        // Deleting row 1 (menu.png) leaves pizza.png and table.png, so table.png is the second
        // stored photo.
        photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.deleteBtn).performClick();
        host.click(R.id.okBtn);
        assertEquals(2, photos.getAdapter().getItemCount());
        host.click(R.id.attachBtn);
        host.answerPermissions(PackageManager.PERMISSION_GRANTED);
        // Robolectric only delivers this result if the intent matches one the activity started,
        // here a GET_CONTENT request for a PDF.
        shadowOf(add).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("application/pdf"), Activity.RESULT_OK,
                new Intent().setData(file("offer.pdf", null)));
        host.settle();
        typeOffer();
        // The offer runs from 10 to 20 days ahead, both at 09:00.
        date(host.find(R.id.startDateTxt), 10, 9);
        date(host.find(R.id.endDateTxt), 20, 9);
        host.click(R.id.sendBtn);

        assertTrue(add.isFinishing());
        returnResult(page);
        JsonObject offer = host.server.offers().get(host.server.offers().size() - 1);
        assertEquals("Pizza Friday", str(offer, "title_en"));
        assertEquals(1, offer.get("place_id").getAsInt());
        assertTrue(str(offer, "details_pdf").endsWith("offer.pdf"));
        assertEquals(2, offer.getAsJsonArray("photos").size());
        assertTrue(offer.getAsJsonArray("photos").get(1).getAsString().endsWith("table.png"));
        // The place had 3 offers; the new one makes 4.
        assertEquals(4, ((RecyclerView) in(PlaceOffersFragment.class, R.id.rv)).getAdapter().getItemCount());
        assertTrue(host.texts().contains("Pizza Friday"));
    }

    /** The offer's dates must lie ahead and in order, and it needs a photo. */
    @Test
    public void offerFormChecksDatesAndPhoto() throws Exception {
        host.login("owner@example.com", "123456");
        Activity add = host.launch(new Intent(host.current, AddOfferActivity.class));
        typeOffer();
        // The form's proposed start is the current time, already past when send checks it.
        host.click(R.id.sendBtn); // the start proposed is now
        assertEquals(add.getString(R.string.selected_start_date_in_past), ShadowToast.getTextOfLatestToast());
        date(host.find(R.id.startDateTxt), 10, 9);
        // An end 5 days ahead falls before the 10-day start.
        date(host.find(R.id.endDateTxt), 5, 9);
        host.click(R.id.sendBtn);
        assertEquals(add.getString(R.string.invalid_end_date_for_offer), ShadowToast.getTextOfLatestToast());
        date(host.find(R.id.endDateTxt), 20, 9);
        host.click(R.id.sendBtn);
        assertEquals(add.getString(R.string.not_add_offer_photo), ShadowToast.getTextOfLatestToast());
        // A failed send stores nothing: the server still has its 12 offers.
        assertEquals(12, host.server.offers().size());
        assertTrue(!add.isFinishing());
    }

    @Test
    public void analyticsFollowWhatClientsDid() throws Exception {
        host.login("client@example.com", "123456");
        host.launch(new Intent(host.current, PlaceDetailsActivity.class).putExtra("key_place_id", 1));
        // One visit and one favourite press from another client.
        host.click(R.id.favBtn);
        host.login("owner@example.com", "123456");
        host.clickItem(R.id.navRV, MENU_ANALYTICS);
        // The earlier counts include that client's visit and favourite: views 1 and favourites 3.
        assertCounts("Views, 1", "Favorites, 3", "Reviews, 3", "Offers, 3", "Events, 1");

        host.login("lina@example.com", "123456");
        host.launch(new Intent(host.current, PlaceDetailsActivity.class).putExtra("key_place_id", 1));
        host.click(R.id.favBtn); // Lina had it among her favourites
        host.login("owner@example.com", "123456");
        host.clickItem(R.id.navRV, MENU_ANALYTICS);
        // The second visit raises views to 2, and since the press removed an existing favourite,
        // favourites drop from 3 to 2.
        assertCounts("Views, 2", "Favorites, 2");
    }

    /** A failed refresh of the analytics, a retry that works; the page left while a refresh is on its way. */
    @Test
    public void analyticsRetryAndLeaving() {
        host.login("owner@example.com", "123456");
        Activity main = host.clickItem(R.id.navRV, MENU_ANALYTICS);
        // The analytics page is the fragment tagged tag_menu_page in the main activity.
        View page = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("tag_menu_page").requireView();
        // Port 1 on localhost is not expected to answer, so the refresh fails and the fail layout
        // shows.
        GlobalData.BaseURL = "http://localhost:1/";
        host.pullToRefresh(R.id.swipeDataContainer);
        assertEquals(View.VISIBLE, page.findViewById(R.id.failGetDataLY).getVisibility());
        // With the real address back, the retry button must hide the fail layout and show the
        // data.
        GlobalData.BaseURL = host.server.baseUrl();
        page.findViewById(R.id.refreshBtn).performClick();
        host.settle();
        assertEquals(View.GONE, page.findViewById(R.id.failGetDataLY).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.dataLY).getVisibility());

        // The refresh is left pending: no settle runs before going back, and back must still give
        // the main activity.
        page.findViewById(R.id.refreshBtn).performClick();
        assertSame(main, host.back());
    }

    // ---- the user's and the host's parts ----

    Activity ownerOnPlaceTab(int tab) {
        host.login("owner@example.com", "123456");
        Activity page = host.launch(new Intent(host.current, PlaceDetailsActivity.class).putExtra("key_place_id", 1));
        ((TabLayout) host.find(R.id.tabs)).getTabAt(tab).select();
        host.settle();
        return page;
    }

    /** The view with that id in the page of a step or tab (pages share ids). */
    <T extends View> T in(Class<? extends Fragment> page, int id) {
        // Step pages share view ids, so the view is looked up inside the first fragment of the
        // right class; if there is none the test fails with an AssertionError naming the page and
        // activity.
        for (Fragment f : ((FragmentActivity) host.current).getSupportFragmentManager().getFragments())
            if (page.isInstance(f)) return f.requireView().findViewById(id);
        throw new AssertionError("no " + page.getSimpleName() + " on " + host.current);
    }

    void select(Class<? extends Fragment> page, int spinner, int position) {
        ((Spinner) in(page, spinner)).setSelection(position);
        host.settle();
    }

    void assertStaysWith(int message, int step) {
        host.click(R.id.nextBtn);
        assertEquals(host.current.getString(message), ShadowToast.getTextOfLatestToast());
        // The pager still at that step shows the step was kept.
        assertEquals(step, ((androidx.viewpager.widget.ViewPager) host.find(R.id.viewpager)).getCurrentItem());
    }

    /** Taps the middle of a view with a finger. */
    void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // The point is a third of the width and height in; for a view 300 by 600 it is (100, 200).
        float x = v.getWidth() / 3f, y = v.getHeight() / 3f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, at the same point, as a short tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.settle();
    }

    /** The user allows the camera and storage, chooses the gallery and picks a picture there. */
    void pickImage(View addButton, String name) throws Exception {
        addButton.performClick();
        host.settle();
        // Permissions are answered first, then the gallery button in the sheet that follows.
        host.answerPermissions(PackageManager.PERMISSION_GRANTED);
        host.click(R.id.pickBtn);
        // The result is delivered to the chooser the app started, carrying a file Uri to a real
        // PNG.
        shadowOf(host.current).receiveResult(Intent.createChooser(new Intent(), ""), Activity.RESULT_OK,
                new Intent().setData(file(name, Bitmap.CompressFormat.PNG)));
        host.settle();
    }

    /** The user takes a photo with the camera app, which hands back its thumbnail. */
    void camera(View addButton) {
        addButton.performClick();
        host.settle();
        host.answerPermissions(PackageManager.PERMISSION_GRANTED);
        host.click(R.id.captureBtn);
        shadowOf(host.current).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        host.settle();
    }

    /** A small picture (or PDF when format is null) in another app's storage, as a file Uri. */
    Uri file(String name, Bitmap.CompressFormat format) throws Exception {
        // Files go under the cache dir's gallery folder, and mkdirs leaves the folder as it is
        // when it already exists.
        File dir = new File(host.current.getCacheDir(), "gallery");
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A null format writes a minimal PDF header and end marker; otherwise a 4 by 4 bitmap
            // is written at quality 100.
            if (format == null) out.write("%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
            else Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(format, 100, out);
        }
        return Uri.fromFile(f);
    }

    /** Picks a day from now on in the date dialog, then the hour in the time dialog that follows. */
    void date(View field, int daysAhead, int hour) {
        field.performClick();
        host.settle();
        // Days are counted in the fixed GMT+4 zone, not the device zone, so daysAhead 10 means ten
        // days on in that zone.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT+4"));
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        host.pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, 0);
        host.pressAlertButton(DialogInterface.BUTTON_POSITIVE);
    }

    void typeOffer() {
        host.type(R.id.offerNameEnTxt, "Pizza Friday");
        host.type(R.id.offerNameArTxt, "بيتزا الجمعة");
        host.type(R.id.offerDescEnTxt, "Two pizzas for one");
        host.type(R.id.offerDescArTxt, "بيتزا");
        host.type(R.id.offerPriceTxt, "12");
    }

    /** The top activity finished: the host handed its result back to the one that asked for it. */
    void returnResult(Activity caller) {
        // Only checks that the caller is back on top; its list reloading is checked by the
        // caller's own asserts.
        assertSame(caller, host.current);
    }

    /** An owner who signed up and confirmed elsewhere (through the API's own calls). */
    void newOwner(String name, String mobile, String email) throws Exception {
        post("v1/signup", "{\"name\":\"" + name + "\",\"mobile\":\"" + mobile + "\",\"email\":\"" + email
                + "\",\"password\":\"123456\",\"account_type\":\"owner\"}");
        // The confirmation code is read from the server's record for that mobile, not typed by a
        // user.
        post("v1/user/confirm", "{\"mobile\":\"" + mobile + "\",\"code\":\"" + host.server.lastCode(mobile) + "\"}");
    }

    void post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(host.server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // A response other than 200 fails the test at once.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    void assertCounts(String... counts) {
        // Visible texts are joined with ", ", so a label and the count shown after it read as, for
        // example, "Views, 1".
        String shown = String.join(", ", host.texts());
        for (String c : counts) assertTrue(shown, shown.contains(c));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // An absent key and a JSON null both give null.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static List<Integer> ids(JsonObject o, String key) {
        List<Integer> out = new ArrayList<>();
        // Each array element must be an object with an id; a missing array or id throws.
        for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsJsonObject().get("id").getAsInt());
        return out;
    }
}
