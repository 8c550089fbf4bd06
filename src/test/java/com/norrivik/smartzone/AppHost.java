package com.norrivik.smartzone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import java.util.List;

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
        GlobalData.BaseURL = server.baseUrl();
        GlobalData.FileURL = server.baseUrl() + "files/";
        // Each host is a new app process: the app's flags start as the class declares them.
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

    /** Starts the manifest's launcher activity, as the device's launcher does. */
    public Activity start() {
        return launch(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashScreen.class));
    }

    @SuppressWarnings("unchecked")
    public Activity launch(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            controllers.add(c);
            current = c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return settle();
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
                return launchStarted(next);
            }
            if (next != null) {
                systemScreen = next;
                systemRequest = forResult(next);
            }
            if (current.isFinishing() && callers.containsKey(current)) {
                returnResult();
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

    /** The request an activity was started with for a result: its caller and request intent. */
    private final java.util.Map<Activity, Object[]> callers = new java.util.HashMap<>();

    /** Pops the for-result request of an intent the app started, or null if it was a plain start. */
    private ShadowActivity.IntentForResult forResult(Intent next) {
        ShadowActivity.IntentForResult r = shadowOf(current).peekNextStartedActivityForResult();
        if (r == null || !r.intent.filterEquals(next)) return null;
        return shadowOf(current).getNextStartedActivityForResult();
    }

    /** Starts an activity the app asked for; one asked for a result knows its caller, as on a device. */
    @SuppressWarnings("unchecked")
    private Activity launchStarted(Intent next) {
        ShadowActivity.IntentForResult request = forResult(next);
        if (request == null) return launch(next);
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next);
            shadowOf(c.get()).setCallingActivity(current.getComponentName());
            callers.put(c.get(), new Object[]{current, request.intent});
            controllers.add(c.setup());
            current = c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return settle();
    }

    /** The top activity, started for a result, finished: its caller gets the result and is on top again. */
    private void returnResult() {
        Object[] c = callers.remove(current);
        Activity caller = (Activity) c[0];
        for (ActivityController<? extends Activity> a : controllers) {
            if (a.get() == caller) a.pause();
        }
        shadowOf(caller).receiveResult((Intent) c[1], shadowOf(current).getResultCode(), shadowOf(current).getResultIntent());
        for (ActivityController<? extends Activity> a : controllers) {
            if (a.get() == caller) a.resume();
        }
        current = caller;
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
        RecyclerView rv = find(recyclerId);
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

    /** Types into a text field of the top activity or dialog. */
    public void type(int id, String text) {
        ((TextView) find(id)).setText(text);
    }

    /** Taps row {@code position} of a list. */
    public Activity clickItem(int recyclerId, int position) {
        RecyclerView rv = find(recyclerId);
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

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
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
