package com.norrivik.smartzone.Utils;

import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Holds the app's chosen locale and writes it into a configuration. UtilityApp.setAppLanguage
 * calls setLocale and then updateConfig with the application; RootApplication calls updateConfig
 * again when the system configuration changes, so the chosen language survives a rotation or a
 * system language change.
 */
public class LocaleUtils {

    private static Locale sLocale;

    /**
     * Remembers the locale and makes it the JVM default (used by formatters and by resources
     * created afterwards). Null clears the remembered locale.
     */
    public static void setLocale(Locale locale) {
        sLocale = locale;
        if (sLocale != null)
            Locale.setDefault(sLocale);
    }

    /**
     * Copies configuration, puts the remembered locale in it (which also sets the layout
     * direction: right-to-left for Arabic) and applies it to the wrapper's resources. Does
     * nothing before setLocale has been called.
     */
    public static void updateConfig(ContextWrapper wrapper, Configuration configuration) {
        if (sLocale == null)
            return;
        Configuration config = new Configuration(configuration);
        config.setLocale(sLocale);
        Resources res = wrapper.getResources();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
