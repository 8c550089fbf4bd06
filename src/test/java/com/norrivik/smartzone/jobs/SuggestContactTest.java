/*
 * Drives the app through an in-process host to check jobs 26 and 27: a client suggesting a place
 * from the drawer, and a client or an owner writing to the admin. Each test logs in, opens a
 * drawer row and fills the form through the host's typing and clicking helpers. It then reads what
 * reached the server through host.server. The map dialog is driven by raw touch events on its map
 * surface, and device positions come from Robolectric's location shadow.
 */
package com.norrivik.smartzone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.norrivik.smartzone.AppHost;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Dialogs.MapDialog;
import com.norrivik.smartzone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 26 (suggest a place) and 27 (contact the admin), from the drawers. */
@RunWith(RobolectricTestRunner.class)
public class SuggestContactTest {

    static final String PWD = "123456";
    /** Drawer rows: client menu, then owner menu. */
    static final int CLIENT_SUGGEST = 4, CLIENT_CONTACT = 5, OWNER_CONTACT = 7;

    AppHost host;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new host. The two flags and the location permissions are set before
        // start(), so they are already in place when the app first runs.
        host = new AppHost();
        UtilityApp.setIsSelectLanguage(true);
        UtilityApp.setIsShowWalkthrough(true);
        // Allowed on the first run (AllowGpsPermissionActivity).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * row is a position in the drawer's list, so the CLIENT_* rows only fit a client login and
     * OWNER_CONTACT only fits an owner login.
     */
    private void openFromDrawer(String email, int row) {
        host.login(email, PWD);
        host.click(R.id.menuBtn);
        host.clickItem(R.id.navRV, row);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String string(int id) {
        return host.current.getString(id);
    }

    /** The user taps the map of the map dialog at (x, y) px. */
    private void tapMap(float x, float y) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The map view is a container, and its first child is the surface that receives the touch.
        View surface = ((ViewGroup) d.findViewById(R.id.map)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 60 ms apart, make a tap rather than a drag.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        // settle() lets the app handle the tap before the caller goes on.
        host.settle();
    }

    private void pickCategory(int row) {
        Spinner spinner = host.find(R.id.categorySpinner);
        spinner.setSelection(row);
        host.settle();
    }

    private void suggest(String name, float x, float y, int categoryRow) {
        host.type(R.id.placeNameTxt, name);
        host.type(R.id.placeDescTxt, "A place worth adding: " + name);
        host.click(R.id.mapBtn);
        tapMap(x, y);
        host.click(R.id.confirmBtn); // the dialog's
        // The dialog has closed, and the form now shows its map picture for the chosen point.
        assertEquals(View.VISIBLE, host.find(R.id.mapImg).getVisibility());
        pickCategory(categoryRow);
        host.click(R.id.confirmBtn); // the form's
    }

    @Test
    public void clientSuggestsTwoPlaces() {
        openFromDrawer("client@example.com", CLIENT_SUGGEST);
        assertTrue(host.texts().contains(string(R.string.suggest_place)));

        suggest("Sea Breeze Cafe", 60, 90, 2);
        assertEquals(string(R.string.success_send_suggestion), toast());
        // After a successful send the form is reset: the name is empty and the map picture is
        // hidden, so the second suggestion starts from a blank form.
        assertEquals("", ((TextView) host.find(R.id.placeNameTxt)).getText().toString());
        assertEquals(View.GONE, host.find(R.id.mapImg).getVisibility());
        suggest("Old Souq Books", 200, 250, 3);

        // suggestions() lists the rows in the order the server stored them, so index 0 is the
        // first send.
        List<JsonObject> s = host.server.suggestions();
        assertEquals(2, s.size());
        assertEquals("Sea Breeze Cafe", s.get(0).get("name").getAsString());
        // The server takes user_id from the logged-in client's token, so this checks that the
        // request was sent signed in.
        assertEquals(1, s.get(0).get("user_id").getAsInt());
        // Rows 2 and 3 of the spinner: Cafes (2) and Shopping (3), after the prompt and Restaurants.
        assertEquals(2, s.get(0).get("category_id").getAsInt());
        assertEquals(3, s.get(1).get("category_id").getAsInt());
        // Tapped points near the map's opening view; the second lies to the south-east of the first.
        double lat0 = s.get(0).get("lat").getAsDouble(), lat1 = s.get(1).get("lat").getAsDouble();
        // Screen y grows downwards. The second tap is 160 px lower (250 against 90), so its
        // latitude is smaller, and 140 px further right (200 against 60), so its longitude is
        // larger.
        assertTrue(Math.abs(lat0 - 31.35) < 1 && lat1 < lat0);
        assertTrue(s.get(1).get("lng").getAsDouble() > s.get(0).get("lng").getAsDouble());
    }

    /** Name, description, a point on the map and a category are all needed; nothing is sent before. */
    @Test
    public void suggestionChecks() {
        openFromDrawer("client@example.com", CLIENT_SUGGEST);
        // With the form empty, the name is checked first and gets the field error.
        host.click(R.id.confirmBtn);
        assertNotNull(((TextView) host.find(R.id.placeNameTxt)).getError());

        host.type(R.id.placeNameTxt, "Sea Breeze Cafe");
        host.click(R.id.confirmBtn);
        assertNotNull(((TextView) host.find(R.id.placeDescTxt)).getError());

        host.type(R.id.placeDescTxt, "Coffee by the beach");
        // The category is picked before the point, yet the missing point is reported next, so the
        // location check runs before the category check.
        pickCategory(2);
        host.click(R.id.confirmBtn);
        assertEquals(string(R.string.not_select_location), toast());

        // The map dialog wants a point before it closes.
        host.click(R.id.mapBtn);
        // While the dialog is open, this hits the dialog's confirm button. With no tap yet, the
        // dialog stays open.
        host.click(R.id.confirmBtn);
        assertEquals(string(R.string.please_select_point), toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tapMap(100, 100);
        host.click(R.id.confirmBtn);

        // Row 0 is the spinner's prompt, which counts as no category.
        pickCategory(0);
        host.click(R.id.confirmBtn);
        assertEquals(string(R.string.not_select_category), toast());
        // None of the failed attempts reached the server.
        assertEquals(0, host.server.suggestions().size());

        pickCategory(1);
        host.click(R.id.confirmBtn);
        // Row 1 is sent as category_id 1.
        assertEquals(1, host.server.suggestions().get(0).get("category_id").getAsInt());
    }

    /** The user sends, then leaves the page before the answer comes. */
    @Test
    public void leavingBeforeTheAnswer() {
        openFromDrawer("client@example.com", CLIENT_SUGGEST);
        host.type(R.id.placeNameTxt, "Sea Breeze Cafe");
        host.type(R.id.placeDescTxt, "Coffee by the beach");
        host.click(R.id.mapBtn);
        tapMap(100, 100);
        host.click(R.id.confirmBtn);
        pickCategory(2);
        // The click goes straight to the view and back() follows at once, with no settling in
        // between. The server must still receive the request.
        host.find(R.id.confirmBtn).performClick();
        host.back();
        assertEquals(1, host.server.suggestions().size());

        host.click(R.id.menuBtn);
        host.clickItem(R.id.navRV, CLIENT_CONTACT);
        host.type(R.id.fullNameTxt, "Sara Client");
        host.type(R.id.emailTxt, "client@example.com");
        host.type(R.id.titleTxt, "A question");
        host.type(R.id.messageTxt, "How do I add my shop?");
        host.find(R.id.sendBtn).performClick();
        host.back();
        // The contact form is held to the same rule: leaving right after the tap still delivers
        // the message.
        assertEquals(1, host.server.contacts().size());
    }

    /** The point the user tapped stays chosen while the device moves on; a point set beforehand opens the map. */
    @Test
    public void mapDialogKeepsTheChosenPoint() {
        // The device reports this position before the page opens, so the map dialog starts there.
        host.deviceLocation(24.71, 46.70);
        openFromDrawer("client@example.com", CLIENT_SUGGEST);
        host.type(R.id.placeNameTxt, "Sea Breeze Cafe");
        host.type(R.id.placeDescTxt, "Coffee by the beach");
        host.click(R.id.mapBtn); // opens on the device's position
        tapMap(60, 90);
        Location far = new Location(LocationManager.GPS_PROVIDER);
        far.setLatitude(21.5);
        far.setLongitude(39.2);
        far.setTime(System.currentTimeMillis());
        // A later fix far from the first arrives while the dialog is open, after the user's tap.
        shadowOf((LocationManager) host.current.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(far);
        host.settle();
        host.click(R.id.confirmBtn);
        pickCategory(1);
        host.click(R.id.confirmBtn);
        // The sent latitude stays within 0.01 of the opening 24.71, near the tapped point, and not
        // at the later 21.5.
        assertEquals(24.71, host.server.suggestions().get(0).get("lat").getAsDouble(), 0.01);

        // A dialog built directly, with selectLocation set before show(), confirms without any tap
        // and hands that point to the callback.
        MapDialog dialog = new MapDialog();
        dialog.selectLocation = new LatLng(23.6, 58.5);
        // A one-slot array holds the callback's result, because the lambda can only capture an
        // effectively final variable.
        final Object[] chosen = {null};
        dialog.setOnMapDialogCallBack((result, message, ok) -> chosen[0] = result);
        dialog.show(((FragmentActivity) host.current).getSupportFragmentManager(), "map");
        host.settle();
        host.click(R.id.confirmBtn);
        assertEquals(dialog.selectLocation, chosen[0]);
    }

    private void writeToAdmin(String name, String email) {
        host.type(R.id.fullNameTxt, name);
        host.type(R.id.emailTxt, email);
        host.type(R.id.titleTxt, "A question");
        host.type(R.id.messageTxt, "How do I add my shop?");
        host.click(R.id.sendBtn);
        // The contact form reports success with the same string the suggestion form uses.
        assertEquals(string(R.string.success_send_suggestion), toast());
        // The message field is cleared after a send.
        assertEquals("", ((TextView) host.find(R.id.messageTxt)).getText().toString());
    }

    @Test
    public void clientAndOwnerContactTheAdmin() {
        openFromDrawer("client@example.com", CLIENT_CONTACT);
        // The settings fetched at the start.
        assertTrue(host.texts().contains("96891000099"));
        // The link views are clicked directly, and the intents they start are read back from the
        // application shadow in order.
        host.find(R.id.facebookBtn).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://facebook.example/smartzone", browser.getDataString());
        host.find(R.id.adminMobileTxt).performClick();
        // The mobile link opens an intent whose data ends with the admin's number from the
        // settings.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().endsWith("phone=96891000099"));

        // Sending the empty form flags the name field and sends nothing.
        host.click(R.id.sendBtn);
        assertNotNull(((TextView) host.find(R.id.fullNameTxt)).getError());
        assertEquals(0, host.server.contacts().size());
        writeToAdmin("Sara Client", "client@example.com");

        // The test now logs in as the owner, whose drawer lists the contact page at row 7.
        openFromDrawer("owner@example.com", OWNER_CONTACT);
        writeToAdmin("Omar Owner", "owner@example.com");

        List<JsonObject> c = host.server.contacts();
        assertEquals(2, c.size());
        // Contacts are stored in send order. The server fills user_id from each login: 1 for the
        // client and 2 for the owner.
        assertEquals(1, c.get(0).get("user_id").getAsInt());
        assertEquals(2, c.get(1).get("user_id").getAsInt());
        assertEquals("How do I add my shop?", c.get(1).get("message").getAsString());
    }
}
