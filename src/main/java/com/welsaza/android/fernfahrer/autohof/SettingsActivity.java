/*
 * Shows the app's preference screen and keeps the application object in step with changes to
 * notifications and language. onCreate stores the application before committing the preference
 * fragment, which reads it from the activity when its preferences are created. Leaving with back
 * finishes this screen, schedules SplashActivity a moment later through AlarmManager and ends the
 * process, so the app starts over with the new settings.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import java.util.Locale;

/**
 * Activity containing all app settings
 */
public class SettingsActivity extends BaseActivity {

    /**
     * It is assigned in onCreate before the fragment transaction, so the nested fragment can read
     * it through the activity.
     */
    private AutohofeApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        application = (AutohofeApplication) getApplication();

        ImageView mGoBackButton = findViewById(R.id.goBackButton);
        mGoBackButton.setOnClickListener(view -> onBackPressed());
        enlargeClickArea(mGoBackButton);

        // replace puts one SettingsFragment into R.id.settings, and because commit runs later,
        // application is already set when the fragment starts.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, SettingsFragment.newInstance())
                .commit();

        clearResetLocaleIfNotificationsReset();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent mIntent = new Intent(this, SplashActivity.class);
        int mPendingIntentId = 123456;
        // FLAG_CANCEL_CURRENT cancels any PendingIntent made earlier with the same id and intent
        // before this one is created.
        PendingIntent mPendingIntent = PendingIntent
                .getActivity(
                        this,
                        mPendingIntentId,
                        mIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        // Without an AlarmManager nothing is scheduled and the process is not ended, so back only
        // finishes this screen.
        if (mgr != null) {
            // restart the app shortly after exiting so the new settings take effect
            mgr.set(AlarmManager.RTC,
                    System.currentTimeMillis() + 100L,
                    mPendingIntent);
            // This ends the whole process right after scheduling, and an RTC alarm does not wake a
            // sleeping device.
            System.exit(0);
        }
    }

    /**
     * It sets the inherited resetLocale flag to false when the application reports that
     * notifications were reset.
     */
    private void clearResetLocaleIfNotificationsReset() {
        if (application.getResetNotifications()) {
            resetLocale = false;
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        private AutohofeApplication mAutohofeApplication;
        private SettingsActivity mSettingsActivity;

        /**
         * The arguments are an empty Bundle, and the fragment takes its state from the host
         * activity instead.
         */
        static SettingsFragment newInstance() {
            Bundle args = new Bundle();
            SettingsFragment fragment = new SettingsFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
            // The activity and application are fetched here so both listeners below can use them.
            mSettingsActivity = (SettingsActivity) getActivity();
            if (mSettingsActivity != null) {
                mAutohofeApplication = mSettingsActivity.application;
            }

            SwitchPreferenceCompat preference = findPreference("notifications");
            ListPreference localePreference = findPreference("locale");
            if (preference != null) {
                // The new value is handed to the application, and returning true lets the switch
                // store it.
                preference.setOnPreferenceChangeListener((preference1, newValue) -> {
                    boolean receiveNotifications = (boolean) newValue;
                    mAutohofeApplication.setReceiveNotifications(receiveNotifications);
                    return true;
                });
            }
            if (localePreference != null) {
                // The locale is stored first, then the topic subscription is renewed, the
                // activity's locale updated and the categories reset before the toast. Returning
                // true lets the list keep the chosen value.
                localePreference.setOnPreferenceChangeListener((preference1, newValue) -> {
                    String locale = ((String) newValue);
                    mAutohofeApplication.setLocale(locale);
                    mAutohofeApplication.subscribeToTopic();
                    mSettingsActivity.updateLocale(new Locale(locale));
                    mAutohofeApplication.resetCategories();
                    Toast.makeText(mAutohofeApplication,
                            String.valueOf(getText(R.string.settings_notifications_toast)),
                            Toast.LENGTH_SHORT).show();
                    return true;
                });
            }
        }
    }

}
