// Stand-in for LocaleChanger (not served by any registry here), written for this project: switches
// the app's language at once by making the locale the JVM default and writing it into the
// running application's resource Configuration, so screens opened afterwards load their strings
// in it. (The app stores the chosen language itself and applies it again on start.)
package com.franmontiel.localechanger;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import java.util.Locale;

public class LocaleChanger {

    private LocaleChanger() {
    }

    public static void setLocale(Locale locale) {
        Locale.setDefault(locale);
        Application app = currentApplication();
        if (app == null) return;
        Resources res = app.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * The running Application. The call takes no Context, so it is read from the platform's
     * ActivityThread.
     */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            Log.w("LocaleChanger", "no running application", e);
            return null;
        }
    }
}
