/*
 * Drives the place details page under Robolectric: what a visitor, a client and an owner each see
 * and can press on it, its outside links, its tabs and its reviews. Every test starts from the
 * device location set in setUp, so the home screen's nearest-places list puts Al Noor Restaurant
 * at row 0 and Palm Grill at row 1. Clicks, typing and going back go through AppHost, and results
 * are checked against host.server's JSON records. Small helpers read a view's text or visibility,
 * open a tab and follow the visitor's path from follow to login.
 */
package com.norrivik.smartzone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.norrivik.smartzone.Activity.ChatActivity;
import com.norrivik.smartzone.Activity.FilePreviewActivity;
import com.norrivik.smartzone.Activity.LoginActivity;
import com.norrivik.smartzone.Activity.PlaceDetailsActivity;
import com.norrivik.smartzone.Activity.ReviewsActivity;
import com.norrivik.smartzone.Activity.ZoomImage2Activity;
import com.norrivik.smartzone.AppHost;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.MainActivity;
import com.norrivik.smartzone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

/** Jobs 14 and 15: the place page and its reviews, and the owner/client branches they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlacePageTest {

    AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        UtilityApp.setIsSelectLanguage(true);
        UtilityApp.setIsShowWalkthrough(true);
        // Set before any start, so the nearest list is ordered from this point: row 0 is place 1,
        // row 1 is place 2.
        host.deviceLocation(24.71, 46.70);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** From the start: the home screen's nearest places, row {@code row}. */
    Activity openNearestPlace(int row) {
        // start only runs when the main activity is not already on top, so a test can come back to
        // it by going back.
        if (!(host.current instanceof MainActivity)) host.start();
        return host.clickItem(R.id.nearPlacesRV, row);
    }

    String text(int id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    boolean shown(int id) {
        return host.find(id).getVisibility() == View.VISIBLE;
    }

    View tabPage(int tab) {
        ViewPager pager = host.find(R.id.viewpager);
        pager.setCurrentItem(tab);
        host.settle();
        // Returns the view of the fragment the adapter gives for that tab, after settle has let
        // the page load.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    /** A visitor presses follow on the open place and logs in on the screen that asks for it. */
    Activity followAsVisitorAndLogIn(String email) {
        // A visitor's follow press must open the login screen; changeLoginBtn switches it to the
        // email form.
        assertTrue(host.click(R.id.followBtn) instanceof LoginActivity);
        host.click(R.id.changeLoginBtn);
        host.type(R.id.emailTxt, email);
        host.type(R.id.passwordTxt, "123456");
        return host.click(R.id.loginBtn);
    }

    @Test
    public void visitorFollowLogsInThenFavouriteAndFollowChangeThePlace() {
        Activity a = openNearestPlace(0);
        assertTrue(a instanceof PlaceDetailsActivity);
        assertEquals("Al Noor Restaurant", text(R.id.placeNameTxt));
        // Place 1 starts with 3 reviews.
        assertEquals("3 " + a.getString(R.string.reviews), text(R.id.reviewsCountTxt));

        // A visitor pressing follow is asked to log in, and comes back to the place.
        assertEquals(a, followAsVisitorAndLogIn("lina@example.com"));
        // The filled heart shows the place was among the user's favourites before any press.
        assertEquals(a.getString(R.string.icon_heart), text(R.id.favBtn)); // Lina's favourite
        assertEquals(a.getString(R.string.follow), text(R.id.followBtn));

        JsonObject lina = host.server.user("lina@example.com");
        // Following records place 1 in the user's followings and stores a new_follower
        // notification, read as the second one for user id 2.
        host.click(R.id.followBtn);
        assertEquals(a.getString(R.string.unfollow), text(R.id.followBtn));
        assertEquals("[1]", lina.get("followings").toString());
        assertEquals("new_follower", host.server.notifications(2).get(1).get("notification_name").getAsString());
        // The press removes the favourite, leaving only 6 in the list.
        host.click(R.id.favBtn);
        assertEquals(a.getString(R.string.icon_heart_o), text(R.id.favBtn));
        assertEquals("[6]", lina.get("favorites").toString());
        // A second follow press undoes the first, emptying followings.
        host.click(R.id.followBtn);
        assertEquals(a.getString(R.string.follow), text(R.id.followBtn));
        assertEquals("[]", lina.get("followings").toString());
    }

    @Test
    public void placeLinksPhotosChatServicesFileAndReport() throws Exception {
        host.login("client@example.com", "123456");
        Activity a = openNearestPlace(1);
        assertEquals("Palm Grill", text(R.id.placeNameTxt));

        host.click(R.id.contactBtn);
        // Each outside button hands an intent to another app: a tel: link, a geo: link with
        // six-decimal coordinates and a query, and the place's page link.
        assertEquals("tel:0551000002", host.nextOutside().getDataString());
        host.click(R.id.directionBtn);
        assertTrue(host.nextOutside().getDataString().startsWith("geo:24.725320,46.694090?q="));
        host.click(R.id.facebookBtn);
        assertEquals("https://facebook.example/place2", host.nextOutside().getDataString());
        host.click(R.id.shareBtn);
        // Share goes through a chooser; the text sent is inside its EXTRA_INTENT.
        Intent send = host.nextOutside().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(host.server.baseUrl() + "places/2/show"));

        // Row 1 of 2 photos opens the zoom pager on item 1.
        Activity zoom = host.clickItem(R.id.photosRV, 1);
        assertTrue(zoom instanceof ZoomImage2Activity);
        ViewPager photos = zoom.findViewById(R.id.viewpager);
        assertEquals(2, photos.getAdapter().getCount());
        assertEquals(1, photos.getCurrentItem());
        assertEquals(a, host.back());

        Activity chat = host.click(R.id.chatBtn);
        assertTrue(chat instanceof ChatActivity);
        // The chat opens with key_chat_id 2, and the place's name on screen.
        assertEquals(2, chat.getIntent().getIntExtra("key_chat_id", 0));
        assertTrue(host.texts().contains("Palm Grill"));
        host.back();

        View services = tabPage(1);
        assertEquals(2, ((RecyclerView) services.findViewById(R.id.rv)).getAdapter().getItemCount());
        // Tab 1 lists 2 services; its PDF button opens the file preview.
        services.findViewById(R.id.pdfFileBtn).performClick();
        Activity file = host.settle();
        assertTrue(file instanceof FilePreviewActivity);
        assertTrue(host.texts().contains("Palm Grill"));
        host.click(R.id.openFileBtn);
        Intent view = host.nextOutside();
        assertEquals("application/pdf", view.getType());
        assertEquals(GlobalData.FileURL + "docs/services.pdf", view.getDataString());
        // The served file must really start with the PDF marker.
        try (InputStream in = new URL(view.getDataString()).openStream()) {
            assertEquals("%PDF", new String(in.readNBytes(4)));
        }
        host.click(R.id.downloadFileBtn);
        DownloadManager downloads = (DownloadManager) file.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download request is for the same Uri the view intent opened.
        assertEquals(view.getData(), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
        host.back();

        // Sending a report with no reason chosen only asks for one.
        host.click(R.id.reportBtn);
        // With no reason chosen the app only toasts and stores no report.
        host.click(R.id.chooseBtn);
        assertEquals(a.getString(R.string.not_select_reason), ShadowToast.getTextOfLatestToast());
        assertTrue(host.server.reports().isEmpty());
        // Row 3 of the reasons list is stored as Spam, against place_id 2.
        host.clickItem(R.id.rv, 3);
        host.click(R.id.chooseBtn);
        assertEquals(a.getString(R.string.success_report_place), ShadowToast.getTextOfLatestToast());
        JsonObject report = host.server.reports().get(0);
        assertEquals(2, report.get("place_id").getAsInt());
        assertEquals("Spam", report.get("reason").getAsString());
    }

    @Test
    public void reviewsListAndAddingOneShowTheNewReviewAndRating() {
        host.login("client@example.com", "123456");
        openNearestPlace(1);
        assertEquals("1 " + host.current.getString(R.string.reviews), text(R.id.reviewsCountTxt));
        Activity reviews = host.click(R.id.reviewBtn);
        assertTrue(reviews instanceof ReviewsActivity);
        // Palm Grill starts with one review, Tasty grill.
        assertEquals(1, ((RecyclerView) host.find(R.id.rv)).getAdapter().getItemCount());
        assertTrue(host.texts().contains("Tasty grill."));

        host.click(R.id.addReviewBtn);
        // An empty comment is flagged on the field; with a comment but no stars a toast is shown,
        // and neither press stores a rating.
        host.click(R.id.sendBtn); // empty comment
        assertEquals(reviews.getString(R.string.invalid_input), ((EditText) host.find(R.id.commentTxt)).getError().toString());
        host.type(R.id.commentTxt, "Good kebab, slow service");
        host.click(R.id.sendBtn); // no stars
        assertEquals(reviews.getString(R.string.rate_is_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(1, host.server.ratings().stream().filter(r -> r.get("place_id").getAsInt() == 2).count());
        ((RatingBar) host.find(R.id.reviewRating)).setRating(2);
        host.click(R.id.sendBtn);

        // After a 2-star send the list shows the new review with the client's name and 2 / 5.
        assertEquals(2, ((RecyclerView) host.find(R.id.rv)).getAdapter().getItemCount());
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("Sara Client", "2 / 5", "Good kebab, slow service")));

        // The place shows its new rating when it is opened again.
        host.back();
        host.back();
        openNearestPlace(1);
        assertEquals("2 " + host.current.getString(R.string.reviews), text(R.id.reviewsCountTxt));
        // The average 3.0 over 2 reviews, one of them 2 stars, means the earlier one had 4: (4 +
        // 2) / 2 = 3.
        assertEquals(3.0f, ((RatingBar) host.find(R.id.restaurantRating)).getRating(), 0.01);
    }

    @Test
    public void reviewsPastTheFirstPageShowOnScrolling() {
        // Ten newer reviews of Palm Grill: its own "Tasty grill." is the eleventh, on page 2.
        for (int i = 1; i <= 10; i++) {
            JsonObject r = new JsonObject();
            r.addProperty("client_id", 3);
            r.addProperty("place_id", 2);
            r.addProperty("rating", 4);
            r.addProperty("comment", "Review " + i);
            // Inserted straight into the server's ratings, not through the app.
            host.server.insert("ratings", r);
        }
        host.login("client@example.com", "123456");
        openNearestPlace(1);
        host.click(R.id.reviewBtn);
        RecyclerView rv = host.find(R.id.rv);
        // The first page holds 10 reviews, the inserted ones; scrolling to the end loads the 11th.
        assertEquals(10, rv.getAdapter().getItemCount());
        host.scrollToEnd(R.id.rv);
        assertEquals(11, rv.getAdapter().getItemCount());
        assertTrue(host.texts().contains("Tasty grill."));
    }

    @Test
    public void ownerSeesEditOnOwnPlaceAndReportOnOthers() {
        Activity a = openNearestPlace(0);
        assertEquals(a, followAsVisitorAndLogIn("owner@example.com")); // the page reloads for him
        assertEquals("Al Noor Restaurant", text(R.id.placeNameTxt));
        host.back();

        openNearestPlace(0);
        // On his own place the owner gets the edit button and the offers tab's add button, but no
        // report, favourite, follow or chat, and no add-review button.
        assertTrue(shown(R.id.editPlaceBtn));
        assertFalse(shown(R.id.reportBtn) || shown(R.id.favBtn) || shown(R.id.followBtn) || shown(R.id.chatBtn));
        assertTrue(tabPage(2).findViewById(R.id.addBtn).isShown());
        host.click(R.id.reviewBtn);
        assertFalse(shown(R.id.addReviewBtn));
        host.back();
        host.back();

        openNearestPlace(1);
        // On another owner's place only report is his, the add button is hidden, and he may add a
        // review.
        assertFalse(shown(R.id.editPlaceBtn) || shown(R.id.favBtn) || shown(R.id.followBtn) || shown(R.id.chatBtn));
        assertTrue(shown(R.id.reportBtn));
        assertFalse(tabPage(2).findViewById(R.id.addBtn).isShown());
        host.click(R.id.reviewBtn);
        assertTrue(shown(R.id.addReviewBtn));
    }

    void assertVisitorsButtons() {
        // What the page shows anyone not logged in as the place's owner.
        assertTrue(shown(R.id.favBtn) && shown(R.id.followBtn) && shown(R.id.chatBtn) && shown(R.id.reportBtn));
        assertFalse(shown(R.id.editPlaceBtn));
    }

    @Test
    public void visitorsGetTheVisitorsPageAfterAnOwnerSignsOutOrLeavesAnOwnerSignUp() {
        host.login("owner@example.com", "123456");
        // The drawer's last row is checked to read sign_out before it is pressed.
        RecyclerView menu = host.find(R.id.navRV); // the drawer's last row signs out
        int last = menu.getAdapter().getItemCount() - 1;
        menu.scrollToPosition(last);
        host.settle();
        assertTrue(AppHost.texts(menu.findViewHolderForAdapterPosition(last).itemView).contains(host.current.getString(R.string.sign_out)));
        assertTrue(host.clickItem(menu, last) instanceof LoginActivity);
        // A fresh start after signing out must give the visitor's buttons on place 1, the former
        // owner's own place.
        host.start(); // the user leaves, and comes back later
        openNearestPlace(0);
        assertVisitorsButtons();

        // Someone starts signing up as an owner, goes back, and continues as a visitor.
        host.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // Choosing the owner type and then going back to login must not leave owner state behind
        // when skipping login.
        host.click(R.id.registerBtn);
        host.click(R.id.placeOwnerImg);
        host.click(R.id.confirmBtn);
        assertTrue(host.back() instanceof LoginActivity);
        host.click(R.id.skipLoginBtn);
        host.clickItem(R.id.nearPlacesRV, 1);
        assertVisitorsButtons();
    }

    @Test
    public void ownersUnverifiedPlaceShowsAsNotActiveUntilTheAdminVerifiesIt() {
        // The server's record is changed directly to mark place 1 unverified.
        host.server.place(1).addProperty("verified_by_admin", 0);
        host.login("owner@example.com", "123456");
        // As a list would open it (lists show verified places only).
        host.launch(new Intent(RuntimeEnvironment.getApplication(), PlaceDetailsActivity.class).putExtra("key_place_id", 1));
        assertTrue(shown(R.id.notActiveLY));
        assertFalse(shown(R.id.dataLY));
        host.back();

        // The admin verifies it; the next run lists it, and it opens, though the stored profile is older.
        host.server.place(1).addProperty("verified_by_admin", 1);
        // After the admin's verification a new start lists place 1 again at row 0, and it opens
        // with the owner's edit button.
        host.start();
        host.clickItem(R.id.nearPlacesRV, 0);
        assertFalse(shown(R.id.notActiveLY));
        assertEquals("Al Noor Restaurant", text(R.id.placeNameTxt));
        assertTrue(shown(R.id.editPlaceBtn));
    }
}
