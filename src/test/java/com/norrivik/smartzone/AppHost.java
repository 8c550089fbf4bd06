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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import apiserver.ApiServer;

/**
 * Plays the host's part under Robolectric: runs the API stand-in, starts the activities the app
 * asks for, lets the main looper and the network run until the screen settles.
 */
public class AppHost {

    public final ApiServer server;
    public Activity current;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /** For an activity started for a result: the activity that asked, and the intent it used. */
    private final Map<Activity, Activity> callerOf = new HashMap<>();
    private final Map<Activity, Intent> requestOf = new HashMap<>();
    /** Activities under the top one: paused and stopped, as a device does, until they come back. */
    private final Set<Activity> stopped = new HashSet<>();

    public AppHost() throws java.io.IOException {
        // A device installs the manifest's providers before the app runs; Robolectric does not.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.norrivik.smartzone.firebaseinitprovider");
        server = new ApiServer(0);
        server.start();
        GlobalData.BaseURL = server.baseUrl();
        GlobalData.FileURL = server.baseUrl() + "files/";
        // Each run is a new process: the app's flags start from their defaults.
        GlobalData.CHAT_OPENED = false;
        GlobalData.REFRESH_NAV_LIST = false;
        GlobalData.AUTO_SLIDER = true;
        GlobalData.GET_CURR_LOCATION = false;
        GlobalData.Position = 0;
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
        return launch(intent, null, -1);
    }

    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent, Activity caller, int requestCode) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            if (caller != null && requestCode >= 0) {
                shadowOf(c.get()).setCallingActivity(caller.getComponentName());
                callerOf.put(c.get(), caller);
                requestOf.put(c.get(), intent);
            }
            ActivityController<? extends Activity> below = controllerOf(current);
            boolean covers = below != null && stopped.add(current);
            if (covers) below.pause();
            c.setup();
            if (covers) below.stop();
            controllers.add(c);
            current = c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return settle();
    }

    /**
     * Runs the looper (delays included) and waits for network answers; starts each activity the
     * app asked for (an intent for the platform, without a component, stays recorded for the test:
     * shadowOf(app).getNextStartedActivity()); when the top activity finishes, the one below comes
     * back, with the result if it asked for one. Returns the activity on top.
     */
    public Activity settle() {
        long quietSince = System.currentTimeMillis();
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                ShadowActivity.IntentForResult asked = shadowOf(current).peekNextStartedActivityForResult();
                boolean forResult = asked != null && asked.intent == next;
                if (forResult) shadowOf(current).getNextStartedActivityForResult();
                return launch(next, current, forResult ? asked.requestCode : -1);
            }
            if (current.isFinishing() && below(current) != null) {
                finished(current);
                quietSince = System.currentTimeMillis();
                continue;
            }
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

    /** The user presses the device's back button. */
    public Activity back() {
        current.onBackPressed();
        return settle();
    }

    private Activity below(Activity a) {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity x = controllers.get(i).get();
            if (x != a && !x.isFinishing() && !x.isDestroyed()) return x;
        }
        return null;
    }

    /** Closes a finished activity and brings back the one below, with its result when asked. */
    private void finished(Activity done) {
        ActivityController<? extends Activity> closing = controllerOf(done);
        current = below(done);
        closing.pause();
        Activity caller = callerOf.remove(done);
        Intent request = requestOf.remove(done);
        if (caller != null && caller == current) {
            shadowOf(caller).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
        if (stopped.remove(current)) controllerOf(current).restart().resume();
        controllers.remove(closing);
        closing.stop().destroy();
    }

    private ActivityController<? extends Activity> controllerOf(Activity a) {
        for (ActivityController<? extends Activity> c : controllers) if (c.get() == a) return c;
        return null;
    }

    /** Clicks a view of the top activity (or of the dialog on top) and lets the app go on. */
    public Activity click(int id) {
        View v = find(id);
        if (v == null) throw new AssertionError("no view " + id + " on " + current);
        v.performClick();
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

    public <T extends View> T find(int id) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            T v = d.findViewById(id);
            if (v != null) return v;
        }
        return current.findViewById(id);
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
}
