/*
 * Stand-in for the localization library's LocalizationApplicationDelegate (the library is not
 * served here). The chosen language lives in this stand-in's own preferences, written by
 * LocalizationActivity.setLanguage; the delegate gives the application's contexts that language.
 * While none is stored, contexts keep the system language.
 */
package com.akexorcist.localizationactivity.core;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocalizationApplicationDelegate {
    private static final String PREFERENCES = "localization_stand_in";
    private static final String KEY_LANGUAGE = "language";

    public LocalizationApplicationDelegate(Application application) {
    }

    public Context attachBaseContext(Context base) {
        return wrap(base);
    }

    /** A configuration change resets the resources to the system language; this puts the stored one back. */
    public void onConfigurationChanged(Context context) {
        applyStoredLocale(context);
    }

    /**
     * Returns the application context itself, with the stored language applied to its resources,
     * so a language set after start-up reaches it too and callers can still cast it to Application.
     */
    public Context getApplicationContext(Context applicationContext) {
        applyStoredLocale(applicationContext);
        return applicationContext;
    }

    /** Shared with LocalizationActivity: the context with the stored language, or base itself while none is stored. */
    public static Context wrap(Context base) {
        Locale locale = getStoredLocale(base);
        if (locale == null) {
            return base;
        }
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }

    public static Locale getStoredLocale(Context context) {
        String tag = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null);
        return tag == null ? null : Locale.forLanguageTag(tag);
    }

    public static void storeLocale(Context context, Locale locale) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(KEY_LANGUAGE, locale.toLanguageTag()).apply();
    }

    @SuppressWarnings("deprecation")
    private static void applyStoredLocale(Context context) {
        Locale locale = getStoredLocale(context);
        Resources resources = context.getResources();
        if (locale != null && !locale.equals(resources.getConfiguration().locale)) {
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
