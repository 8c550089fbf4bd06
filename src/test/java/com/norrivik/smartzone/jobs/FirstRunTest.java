/*
 * Walks a first run through language choice, the location permission prompt, the walkthrough and
 * login. It checks each screen in order, and then the texts in the chosen language. It then checks
 * SplashScreen.getNextScreen, which picks the start screen from the two first-run flags. Unlike
 * the other job tests, setUp sets neither flag, so start lands on language selection.
 */
package com.norrivik.smartzone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norrivik.smartzone.Activity.AllowGpsPermissionActivity;
import com.norrivik.smartzone.Activity.LoginActivity;
import com.norrivik.smartzone.Activity.SelectLanguageActivity;
import com.norrivik.smartzone.Activity.WalkthroughActivity;
import com.norrivik.smartzone.AppHost;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.MainActivity;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.SplashScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the first run's screens, and the start's routing on later runs. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void firstRunGoesFromLanguageToLogin() {
        Activity a = host.start();
        assertTrue(a instanceof SelectLanguageActivity);
        // Before any choice, the language is English.
        assertEquals("en", UtilityApp.getLanguage());

        RecyclerView rv = a.findViewById(R.id.rv);
        // Position 0 is Arabic, which is saved once selectLangBtn is tapped.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        a = host.click(R.id.selectLangBtn);
        assertEquals("ar", UtilityApp.getLanguage());
        assertTrue(a instanceof AllowGpsPermissionActivity);

        // The user answers the system's permission dialog: deny, then allow.
        host.click(R.id.allowGpsBtn);
        // A denial keeps the same permission screen in front; only a grant moves on.
        host.answerPermissions(PackageManager.PERMISSION_DENIED);
        assertSame(a, host.current);
        host.click(R.id.allowGpsBtn);
        a = host.answerPermissions(PackageManager.PERMISSION_GRANTED);
        assertTrue(a instanceof WalkthroughActivity);
        // The three pages and the next screens are in the language chosen.
        assertEquals(3, ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getCount());
        // Checked by the Arabic label of the start button, which shows the chosen language took
        // effect.
        assertTrue(host.texts().contains("ابدأ الآن"));

        a = host.click(R.id.startNowBtn);
        assertTrue(a instanceof LoginActivity);
        assertTrue(host.texts().contains("تسجيل الدخول"));
        // After the flow, both stored flags send the next start straight to MainActivity.
        assertEquals(MainActivity.class, SplashScreen.getNextScreen(UtilityApp.isSelectLanguage(), UtilityApp.isShowWalkthrough()));
    }

    @Test
    public void laterRunsOpenMainActivity() {
        // Without the walkthrough flag, the start goes to language selection whatever the language
        // flag; with both flags set, it opens MainActivity.
        assertEquals(SelectLanguageActivity.class, SplashScreen.getNextScreen(false, false));
        assertEquals(SelectLanguageActivity.class, SplashScreen.getNextScreen(true, false));
        assertEquals(MainActivity.class, SplashScreen.getNextScreen(true, true));
    }
}
