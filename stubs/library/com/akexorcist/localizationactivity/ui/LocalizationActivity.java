/*
 * Stand-in for the localization library's LocalizationActivity (the library is not served here):
 * an AppCompatActivity shown in the language last given to setLanguage (kept by
 * LocalizationApplicationDelegate, which also gives it to the application).
 */
package com.akexorcist.localizationactivity.ui;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate;

import java.util.Locale;

public abstract class LocalizationActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalizationApplicationDelegate.wrap(newBase));
    }

    /** Language code such as "de". */
    public void setLanguage(String language) {
        setLanguage(new Locale(language));
    }

    /**
     * Stores the language and recreates the screen when it shows another one, after which
     * attachBaseContext gives it the stored language.
     */
    @SuppressWarnings("deprecation")
    public void setLanguage(Locale locale) {
        LocalizationApplicationDelegate.storeLocale(this, locale);
        if (!locale.getLanguage().equals(getResources().getConfiguration().locale.getLanguage())) {
            recreate();
        }
    }
}
