package com.norrivik.smartzone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.norrivik.smartzone.Activity.ActivityBase;
import com.norrivik.smartzone.Activity.SelectLanguageActivity;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.UtilityApp;

/**
 * Launcher screen. Fetches the settings (DataFeacher stores them for ContactAdminFragment) and
 * after a short delay opens the first-run screens or MainActivity. RootApplication has applied
 * (and on the first run stored) the language already.
 */
public class SplashScreen extends ActivityBase {

    /**
     * Time the splash stays on screen, in milliseconds.
     */
    static final int SPLASH_TIME = 1500;

    Handler handler;
    Runnable routeRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        getSettings();

        routeRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActiviy(), getNextScreen(UtilityApp.isSelectLanguage(), UtilityApp.isShowWalkthrough()));
                startActivity(intent);
                finish();
            }
        };
        handler = new Handler();
        handler.postDelayed(routeRunnable, SPLASH_TIME);
    }

    /**
     * The routing rule. The first-run screens set the flags as they are passed:
     * SelectLanguageActivity sets "select language", WalkthroughActivity's start button sets "show
     * walkthrough" (AllowGpsPermissionActivity, between the two, sets none). Until both are set the
     * intro is not finished and starts again at SelectLanguageActivity; after that every start
     * opens MainActivity, logged in or as a visitor.
     */
    public static Class<?> getNextScreen(boolean isSelectLanguage, boolean isShowWalkthrough) {
        if (!isSelectLanguage || !isShowWalkthrough) {
            return SelectLanguageActivity.class;
        }
        return MainActivity.class;
    }

    /**
     * Nothing is shown for the answer: DataFeacher stores the settings on success, and
     * ContactAdminFragment reads the stored copy (or none).
     */
    private void getSettings() {
        new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String message, boolean success) {
            }
        }).getSettings(false);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early (Back) must not open the next screen afterwards.
        if (handler != null && isFinishing()) {
            handler.removeCallbacks(routeRunnable);
        }
        super.onDestroy();
    }
}
