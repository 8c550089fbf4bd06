package com.norrivik.smartzone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.norrivik.smartzone.Activity.LoginActivity;
import com.norrivik.smartzone.Classes.GlobalData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;

/**
 * Plays the host's part under Robolectric: runs the API stand-in, starts the activities the app
 * asks for, lets the main looper and the network run until the screen settles.
 */
public class AppHost {

    public final ApiServer server;
    public Activity current;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    public AppHost() throws java.io.IOException {
        // A device installs the manifest's providers before the app runs; Robolectric does not.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.norrivik.smartzone.firebaseinitprovider");
        server = new ApiServer(0);
        server.start();
        // Each host is a new app process: the app's flags start as the class declares them.
        GlobalData.CHAT_OPENED = false;
        GlobalData.REFRESH_NAV_LIST = false;
        GlobalData.AUTO_SLIDER = true;
        GlobalData.GET_CURR_LOCATION = false;
        GlobalData.Position = 0;
        GlobalData.BaseURL = server.baseUrl();
        GlobalData.FileURL = server.baseUrl() + "files/";
    }

    public void stop() {
        for (ActivityController<? extends Activity> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        server.stop();
    }

    /** The device: location allowed for the app, GPS on, and its last fix at lat, lng. */
    public void deviceLocation(double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Starts the manifest's launcher activity, as the device's launcher does. */
    public Activity start() {
        return launch(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashScreen.class));
    }

    public Activity launch(Intent intent) {
        return launch(intent, null);
    }

    /**
     * Starts an activity; with a caller, as started by it for a result (getCallingActivity names
     * the caller, which gets the result when this one finishes). FLAG_ACTIVITY_CLEAR_TASK closes
     * the activities already running.
     */
    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent, Activity caller) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : new ArrayList<>(controllers)) close(c);
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            if (caller != null) {
                shadowOf(c.get()).setCallingActivity(caller.getComponentName());
                callers.put(c.get(), new Object[]{caller, intent});
            }
            // The activity it covers is paused, then stopped, as on a device.
            ActivityController<? extends Activity> below = controllerOf(current);
            if (below != null) below.pause();
            c.setup();
            if (below != null) below.stop();
            controllers.add(c);
            current = c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return settle();
    }

    /** Activities started for a result: the activity that asked, and the intent it sent. */
    private final Map<Activity, Object[]> callers = new HashMap<>();

    /** Intents for apps outside this one (share, camera, file picker), in the order sent. */
    public final List<Intent> outside = new ArrayList<>();

    private ActivityController<? extends Activity> controllerOf(Activity a) {
        for (ActivityController<? extends Activity> c : controllers) if (c.get() == a) return c;
        return null;
    }

    /** Takes the oldest intent the app handed to apps outside it (dialer, maps, share sheet). */
    public Intent nextOutside() {
        return outside.remove(0);
    }

    private void close(ActivityController<? extends Activity> c) {
        controllers.remove(c);
        try {
            if (!c.get().isFinishing()) c.get().finish();
            c.pause().stop().destroy();
        } catch (RuntimeException ignored) {
        }
    }

    /** Starts the activity the top one asked for, for a result when it asked so. */
    private Activity launchNext(Intent next) {
        ShadowActivity.IntentForResult asked;
        do {
            // The platform lists every start here; earlier ones were started already.
            asked = shadowOf(current).getNextStartedActivityForResult();
        } while (asked != null && asked.intent != next);
        return launch(next, asked != null && asked.requestCode >= 0 ? current : null);
    }

    /**
     * When the top activity has finished, closes it, hands its result to the activity that
     * started it for one, and brings back the activity below (onPause/onStop, then
     * onRestart/onResume). False when nothing is below.
     */
    private boolean returnFromFinished() {
        ActivityController<? extends Activity> done = null, below = null;
        for (ActivityController<? extends Activity> c : controllers) {
            if (c.get() == current) done = c;
            else if (!c.get().isFinishing() && !c.get().isDestroyed()) below = c;
        }
        if (below == null) return false;
        if (done != null) close(done);
        Object[] from = callers.remove(current);
        if (from != null && from[0] == below.get()) {
            shadowOf(below.get()).receiveResult((Intent) from[1], shadowOf(current).getResultCode(), shadowOf(current).getResultIntent());
        }
        below.restart().resume();
        current = below.get();
        return true;
    }

    /**
     * Runs the looper (delays included) and waits for network answers; starts each activity the
     * app asked for. Returns the activity on top.
     */
    public Activity settle() {
        long quietSince = System.currentTimeMillis();
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return launchNext(next);
            }
            if (next != null) {
                outside.add(next);
                systemScreen = next;
                systemRequest = forResult(next);
            }
            if (current.isFinishing() && returnFromFinished()) continue;
            if (server.busy()) quietSince = System.currentTimeMillis();
            if (System.currentTimeMillis() - quietSince > 600) break;
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                break;
            }
        }
        return current;
    }

    /** Pops the for-result request of an intent the app started, or null if it was a plain start. */
    private ShadowActivity.IntentForResult forResult(Intent next) {
        ShadowActivity.IntentForResult r = shadowOf(current).peekNextStartedActivityForResult();
        if (r == null || !r.intent.filterEquals(next)) return null;
        return shadowOf(current).getNextStartedActivityForResult();
    }

    /** The last system screen the app opened (an intent with no component: settings, dialer, share). */
    public Intent systemScreen;
    private ShadowActivity.IntentForResult systemRequest;

    /** The user comes back from the system screen; asked for a result, it gives RESULT_CANCELED (it sets none). */
    public Activity backFromSystemScreen() {
        if (systemRequest != null) {
            shadowOf(current).receiveResult(systemRequest.intent, Activity.RESULT_CANCELED, null);
            systemRequest = null;
        }
        return settle();
    }

    /** Scrolls a list to its end, as a user does, and waits the few seconds a next page takes. */
    public Activity scrollToEnd(int recyclerId) {
        return scrollToEnd((RecyclerView) find(recyclerId));
    }

    /** Scrolls a given list (e.g. one inside a fragment of a pager) to its end. */
    public Activity scrollToEnd(RecyclerView rv) {
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        rv.scrollBy(0, rv.getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return settle();
    }

    /**
     * The user pulls a list down to refresh it. The widget calls its listener when its animation
     * ends, and the host draws no frames: the host calls it, as the widget then does.
     */
    public Activity pullToRefresh(int swipeId) {
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = find(swipeId);
        swipe.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        return settle();
    }

    /** Taps a view at (x, y) in its own coordinates: finger down, then up. */
    public Activity tap(View v, float x, float y) {
        return drag(v, x, y, x, y);
    }

    /** Drags a finger over a view from (x1, y1) to (x2, y2), in its own coordinates, in ten steps. */
    public Activity drag(View v, float x1, float y1, float x2, float y2) {
        long t = android.os.SystemClock.uptimeMillis();
        touch(v, t, t, android.view.MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 10 && (x1 != x2 || y1 != y2); i++) {
            touch(v, t, t + 10 * i, android.view.MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        }
        touch(v, t, t + 120, android.view.MotionEvent.ACTION_UP, x2, y2);
        return settle();
    }

    private static void touch(View v, long down, long at, int action, float x, float y) {
        android.view.MotionEvent e = android.view.MotionEvent.obtain(down, at, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Clicks a view of the top activity (or of the dialog on top) and lets the app go on. */
    public Activity click(int id) {
        View v = find(id);
        if (v == null) throw new AssertionError("no view " + id + " on " + current);
        v.performClick();
        return settle();
    }

    /** The user presses Back on the top activity. */
    public Activity back() {
        current.onBackPressed();
        return settle();
    }

    /** Types into a text field of the top activity or dialog. */
    public void type(int id, String text) {
        ((TextView) find(id)).setText(text);
    }

    /** Taps row {@code position} of a list. */
    public Activity clickItem(int recyclerId, int position) {
        return clickItem((RecyclerView) find(recyclerId), position);
    }

    /** Taps row {@code position} of a given list (e.g. one inside a fragment of a pager). */
    public Activity clickItem(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        return settle();
    }

    /** Logs in by e-mail on the login screen, as a user does, and returns the screen that follows. */
    public Activity login(String email, String password) {
        launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        click(R.id.changeLoginBtn);
        type(R.id.emailTxt, email);
        type(R.id.passwordTxt, password);
        return click(R.id.loginBtn);
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE...) of the alert dialog on top. */
    public Activity pressAlertButton(int which) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) d).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(which).performClick();
        }
        return settle();
    }

    /** The user answers the system's permission dialog of the top activity. */
    public Activity answerPermissions(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
        String[] permissions = request.requestedPermissions;
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
        }
        int[] results = new int[permissions.length];
        Arrays.fill(results, result);
        // The system clears its pending request when its dialog closes.
        ReflectionHelpers.setField(current, "mHasCurrentPermissionsRequest", false);
        current.onRequestPermissionsResult(request.requestCode, permissions, results);
        return settle();
    }

    /** Picks item {@code position} of a spinner, as a user does in its drop-down. */
    public Activity select(int spinnerId, int position) {
        ((android.widget.Spinner) find(spinnerId)).setSelection(position);
        return settle();
    }

    /** The texts of the dialog on top (empty when none shows). */
    public List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) collect(d.getWindow().getDecorView(), out);
        return out;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T find(int id) {
        // The dialogs still showing, newest first (one may stay open under a closed newer one).
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.app.Dialog d = shown.get(i);
            T v = d.isShowing() ? d.findViewById(id) : null;
            if (v != null) return v;
        }
        // Two screens may hold the same id (a drawer page over hidden tabs): the user sees one.
        View seen = findShown(current.getWindow().getDecorView(), id);
        return seen != null ? (T) seen : current.findViewById(id);
    }

    private static View findShown(View v, int id) {
        if (!v.isShown()) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findShown(g.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts a user sees on the top activity, in order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(current.getWindow().getDecorView(), out);
        return out;
    }

    /** The texts of a view and its children, shown or not (e.g. a row of a closed menu). */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out, false);
        return out;
    }

    private static void collect(View v, List<String> out) {
        collect(v, out, true);
    }

    private static void collect(View v, List<String> out, boolean shownOnly) {
        if (shownOnly ? !v.isShown() : v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out, shownOnly);
        }
    }

    /** Draws the top activity into a PNG file. */
    public void screenshot(File file) throws Exception {
        View root = current.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The screen turns: the top activity is recreated (retained fragments are kept). */
    public Activity recreate() {
        ActivityController<? extends Activity> c = controllerOf(current);
        c.recreate();
        current = c.get();
        return settle();
    }
}
