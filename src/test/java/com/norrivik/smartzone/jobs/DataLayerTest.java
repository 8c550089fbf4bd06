/*
 * Robolectric tests that call the app's DataFeacher directly against host.server, each DataFeacher
 * built over the AboutActivity screen that setUp launches. fetch wraps one call: its callback
 * fills an Answer, then the host settles and the main looper idles. After that the answer must
 * carry a message and a result, and the callback must have run on the main thread. The tests cover
 * parsing into models, paging, error details, the no-connection dialog, the token header, search
 * filters and sorts, and lookups stored for DBFunction. One test replaces screen mid-way, so its
 * later fetches bind to the new activity.
 */
package com.norrivik.smartzone.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.norrivik.smartzone.Activity.AboutActivity;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.AppHost;
import com.norrivik.smartzone.Classes.DBFunction;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Dialogs.NoConnectionDialog;
import com.norrivik.smartzone.Model.AllOffersModel;
import com.norrivik.smartzone.Model.AllPlacesModel;
import com.norrivik.smartzone.Model.LoginUserModel;
import com.norrivik.smartzone.Model.MemberModel;
import com.norrivik.smartzone.Model.PlaceModel;
import com.norrivik.smartzone.Model.ReasonModel;
import com.norrivik.smartzone.Model.ResultAPIModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The data layer: the app's own DataFeacher against the API stand-in, from a plain app screen
 * (AboutActivity), as every screen calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    AppHost host;
    /**
     * The screen every DataFeacher in this class is built with.
     */
    Activity screen;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        screen = host.launch(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** What DataFeacher handed to the callback. */
    static class Answer {
        /**
         * Stays null until the callback runs, so fetch can tell a call that never answered.
         */
        ResultAPIModel<?> result;
        String message;
        boolean ok, onMainThread;

        @SuppressWarnings("unchecked")
        <T> T data() {
            return (T) result.data;
        }
    }

    /** Runs one call of the app's DataFeacher from the screen and waits for its answer. */
    Answer fetch(Consumer<DataFeacher> call) {
        Answer a = new Answer();
        // The callback copies its three arguments into the Answer and notes the thread it ran on.
        call.accept(new DataFeacher(screen, (result, message, ok) -> {
            a.result = (ResultAPIModel<?>) result;
            a.message = message;
            a.ok = ok;
            a.onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }));
        // settle lets the request finish, and idling the main looper then runs a callback posted
        // back to the main thread.
        host.settle();
        shadowOf(Looper.getMainLooper()).idle();
        // A null message means the callback never ran.
        assertNotNull("no answer", a.message);
        assertNotNull(a.result);
        assertTrue(a.onMainThread);
        return a;
    }

    Answer search(int cat, int subCat, int district, int state, String query, double lat, double lng, int service, String sort, int page) {
        // Arguments are passed on in the order category, sub-category, district, state, query,
        // lat, lng, service, sort, page.
        return fetch(d -> d.getSearch(cat, subCat, district, state, query, lat, lng, service, sort, page, false));
    }

    static List<Integer> ids(List<PlaceModel> places) {
        List<Integer> out = new ArrayList<>();
        for (PlaceModel p : places) out.add(p.id);
        return out;
    }

    static List<Integer> ids(Answer a) {
        return ids(a.<AllPlacesModel>data().items);
    }

    static float km(double lat, double lng, PlaceModel p) {
        float[] d = new float[1];
        Location.distanceBetween(lat, lng, p.lat, p.lng, d);
        // distanceBetween writes metres into d[0]. Dividing by 1000 gives kilometres.
        return d[0] / 1000;
    }

    @Test
    public void answersAreParsedIntoTheirModels() {
        // The screen's own fetch: the about-us page.
        assertTrue(host.texts().contains("Smart Zone helps you find places, offers and events near you."));

        Answer a = fetch(d -> d.getPlaceDetails(1, false));
        assertTrue(a.ok);
        PlaceModel place = a.data();
        assertEquals(1, place.id);
        assertEquals("Al Noor Restaurant", place.name);
        assertEquals("Restaurants", place.categoryName);
        assertEquals(24.7141, place.lat, 1e-6);
        assertEquals(2, place.photos.size());
        assertEquals(4.3f, place.ratingTotal, 0.01f);
        // isFollowed is parsed as Boolean.FALSE, not left null.
        assertEquals(Boolean.FALSE, place.isFollowed);
    }

    @Test
    public void lastOffersArePagedAndTheirTotalStored() {
        // The stored offers count is 0 until the first offers page arrives.
        assertEquals(0, UtilityApp.getOffersCount());

        AllOffersModel first = fetch(d -> d.getLastOffers(1, false)).data();
        // Page 1 holds 10 of the 12 offers and has a next page URL. Its total is also stored as
        // the offers count.
        assertEquals(12, first.total);
        assertEquals(10, first.items.size());
        assertNotNull(first.nextPageUrl);
        assertEquals("Al Noor Restaurant", first.items.get(first.items.size() - 1).place.name);
        assertEquals(12, UtilityApp.getOffersCount());

        AllOffersModel last = fetch(d -> d.getLastOffers(2, false)).data();
        assertEquals(2, last.items.size());
        // Page 2 holds the last 2 offers, and its null nextPageUrl marks the end.
        assertNull(last.nextPageUrl);
    }

    @Test
    public void apiErrorsReachTheCallerAsErrorWithTheirDetails() {
        // Answered 200 with error.details: a wrong password.
        LoginUserModel login = new LoginUserModel();
        login.username = "client@example.com";
        login.password = "654321";
        // A wrong password is answered with status 200 and an error body. It still reaches the
        // caller as ok false with the message "error".
        Answer a = fetch(d -> d.loginHandle(login, true));
        assertFalse(a.ok);
        assertEquals("error", a.message);
        assertArrayEquals(new String[]{"The mobile/email or password is wrong"}, a.result.error.details);

        // Answered 401 with error.details in the error body: a visitor follows a place.
        a = fetch(d -> d.followPlace(1, true));
        assertFalse(a.ok);
        assertEquals("error", a.message);
        assertArrayEquals(new String[]{"Unauthenticated: please log in"}, a.result.error.details);
    }

    @Test
    public void noAnswerGivesFailAndTheNoConnectionDialog() {
        // With the server stopped, every call fails.
        host.server.stop();

        Answer a = fetch(d -> d.getAbout(false));
        assertFalse(a.ok);
        assertEquals("fail", a.message);
        // A failed call still gives a result, only with null data.
        assertNull(a.result.data);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NoConnectionDialog.ConnectionDialog);
        assertTrue(dialog.isShowing());

        // Again from another screen, the first one closed: it shows on the new screen.
        screen.finish();
        screen = host.launch(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        fetch(d -> d.getAbout(false));
        dialog = ShadowDialog.getLatestDialog();
        // The dialog's context is a wrapper, so its base context is compared with the new screen.
        assertEquals(screen, ((android.content.ContextWrapper) dialog.getContext()).getBaseContext());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void theTokenHeaderIdentifiesTheUser() {
        LoginUserModel login = new LoginUserModel();
        login.username = "lina@example.com";
        login.password = "123456";
        MemberModel member = fetch(d -> d.loginHandle(login, true)).data();
        assertNotNull(member.apiToken);
        // Storing the member makes later calls send its token, which the server uses to tell whose
        // profile and follows are meant.
        UtilityApp.setUserData(member);

        assertEquals("lina@example.com", fetch(d -> d.getMyProfile(false)).<MemberModel>data().email);
        assertTrue(fetch(d -> d.followPlace(1, true)).ok);
        // After the follow, the same place reads back as followed for this user.
        assertEquals(Boolean.TRUE, fetch(d -> d.getPlaceDetails(1, false)).<PlaceModel>data().isFollowed);

        // The stand-in changed Lina's followings and told the place's owner who follows.
        assertEquals("[1]", host.server.user("lina@example.com").get("followings").toString());
        // Following makes the server store a new_follower notification for user 2, which names the
        // follower as sender.
        List<JsonObject> toOwner = host.server.notifications(2);
        JsonObject last = toOwner.get(toOwner.size() - 1);
        assertEquals("new_follower", last.get("notification_name").getAsString());
        assertEquals("Lina Haddad", last.get("sender_name").getAsString());
    }

    @Test
    public void searchFiltersSortsAndPages() {
        // No filter: every place but the events, featured first, ten a page.
        Answer a = search(0, 0, 0, 0, "", 0, 0, 0, null, 1);
        assertEquals(12, a.<AllPlacesModel>data().total);
        assertEquals(List.of(1, 3, 6, 8, 2, 4, 5, 7, 9, 10), ids(a));
        assertNotNull(a.<AllPlacesModel>data().nextPageUrl);
        // Page 2 holds the last two places and has no next page URL.
        a = search(0, 0, 0, 0, "", 0, 0, 0, null, 2);
        assertEquals(List.of(11, 12), ids(a));
        assertNull(a.<AllPlacesModel>data().nextPageUrl);

        // Each filter.
        assertEquals(List.of(1, 8, 4), ids(search(0, 0, 0, 0, "OLAYA", 0, 0, 0, null, 1)));
        assertEquals(List.of(1, 2, 11, 12), ids(search(1, 0, 0, 0, "", 0, 0, 0, null, 1)));
        assertEquals(List.of(2, 11), ids(search(1, 7, 0, 0, "", 0, 0, 0, null, 1)));
        assertEquals(List.of(3, 7, 10, 12), ids(search(0, 0, 2, 0, "", 0, 0, 0, null, 1)));
        assertEquals(List.of(7, 12), ids(search(0, 0, 2, 4, "", 0, 0, 0, null, 1)));
        assertEquals(List.of(6, 8, 10), ids(search(0, 0, 0, 0, "", 0, 0, 5, null, 1)));
        assertEquals(List.of(11), ids(search(1, 0, 3, 0, "king", 0, 0, 3, null, 1)));

        // The sorts of FiltersDialog.
        List<PlaceModel> top = search(0, 0, 0, 0, "", 0, 0, 0, "top_rated", 1).<AllPlacesModel>data().items;
        assertEquals(List.of(3, 8, 1, 2, 11, 6), ids(top).subList(0, 6));
        // top_rated is checked by order alone: each rating is at least the next one.
        for (int i = 1; i < top.size(); i++) assertTrue(top.get(i - 1).ratingTotal >= top.get(i).ratingTotal);
        List<PlaceModel> newest = search(0, 0, 0, 0, "", 0, 0, 0, "newest", 1).<AllPlacesModel>data().items;
        for (int i = 1; i < newest.size(); i++) assertTrue(newest.get(i - 1).createdAt.compareTo(newest.get(i).createdAt) > 0);
        // nearest sorts by distance from 24.66, 46.61. Place 11 comes first, and each later place
        // lies no nearer than the one before.
        List<PlaceModel> near = search(0, 0, 0, 0, "", 24.66, 46.61, 0, "nearest", 1).<AllPlacesModel>data().items;
        assertEquals(11, near.get(0).id);
        for (int i = 1; i < near.size(); i++) assertTrue(km(24.66, 46.61, near.get(i - 1)) <= km(24.66, 46.61, near.get(i)));
    }

    @Test
    public void nearestPlacesComeInDistanceOrder() {
        // The nearest places come back as a plain list rather than a paged model.
        List<PlaceModel> places = fetch(d -> d.getNearestPlaces(24.702, 46.767, false)).data();
        assertEquals(12, places.size());
        assertEquals(7, places.get(0).id);
        for (int i = 1; i < places.size(); i++) {
            assertTrue(km(24.702, 46.767, places.get(i - 1)) <= km(24.702, 46.767, places.get(i)));
            // No place of category 13 is in the nearest list.
            assertTrue(places.get(i).categoryId != 13);
        }
    }

    @Test
    public void lookupsAreStoredForDBFunction() {
        // Both lookups are empty before the app's start fetches them.
        assertNull(DBFunction.getSettings());
        assertNull(DBFunction.getReasons());

        // The start fetches the settings that ContactAdminFragment reads.
        host.start();
        assertEquals("https://facebook.example/smartzone", DBFunction.getSettings().facebook);

        // Fetching the reasons stores them for DBFunction in the same order: 4 of them, the fourth
        // titled Spam.
        List<ReasonModel> reasons = fetch(d -> d.getReasons(false)).data();
        List<ReasonModel> stored = DBFunction.getReasons();
        assertEquals(4, stored.size());
        assertEquals(reasons.get(3).title, stored.get(3).title);
        assertEquals("Spam", stored.get(3).title);

        // Kept per language: after a change the names of the old one are not shown.
        UtilityApp.setLanguage("ar");
        assertNull(DBFunction.getReasons());
    }
}
