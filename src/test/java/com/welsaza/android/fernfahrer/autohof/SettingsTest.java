/*
 * Walks through the settings screen opened from the map drawer: the notifications switch, the
 * language choice and leaving. It checks the stored preferences, Firebase Messaging's topic queue,
 * the repository's notifications and categories, and the restart. The language change recreates
 * the screen, so a lifecycle callback keeps the latest SettingsActivity created in shown[0], and
 * the later steps use that instead of the first instance. Leaving ends the process with
 * System.exit; a SecurityManager turns that exit into an exception, and then the scheduled restart
 * alarm is checked.
 */
package com.welsaza.android.fernfahrer.autohof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.function.Consumer;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The switch and the language are stored; the switch off unsubscribes every language's topic
     * and a language change while off subscribes none; German reloads the notifications in German,
     * resets the categories and shows the screen in German; switched on again, German's topic is
     * subscribed; leaving restarts the app.
     */
    @Test
    public void settingsStoreChoicesSwitchLanguageAndRestartTheApp() {
        MapsActivity maps = AppRun.startToMap();
        AutohofeApplication application = (AutohofeApplication) maps.getApplication();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
        // A one-element array, so that the lambda can store the latest SettingsActivity created.
        SettingsActivity[] shown = new SettingsActivity[1];
        application.registerActivityLifecycleCallbacks(new Created(a -> {
            if (a instanceof SettingsActivity) {
                shown[0] = (SettingsActivity) a;
            }
        }));
        ((NavigationView) maps.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        SettingsActivity settings = Host.next(SettingsActivity.class);
        RecyclerView rows = preferences(settings).getListView();

        // Row 0 is the notifications switch; tapping it stores false under "notifications".
        rows.getChildAt(0).performClick();
        assertFalse(preferences.getBoolean("notifications", true));
        // Firebase queues topic changes on its own, so the test waits for the expected entries at
        // the queue's end.
        Host.waitFor(() -> topicQueue().endsWith("U!autohofe-en,U!autohofe-de,"));

        // Takes a snapshot so that the additions from the language change can be compared exactly.
        String queued = topicQueue();
        rows.getChildAt(1).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the language dialog is German, as the checks that follow show.
        languages.performItemClick(languages.getChildAt(1), 1, 1);
        // Waits until the repository holds three notifications with the German title first.
        Host.waitFor(() -> application.getRepository().getNotifications().size() == 3
                && application.getRepository().getNotifications().get(0).getTitle().equals("Bewerten Sie Ihre Stopps"));
        assertEquals("de", preferences.getString("locale", null));
        String offBoth = "U!autohofe-en,U!autohofe-de,";
        // Waits until at least the expected entries are appended and then compares the whole
        // queue, so any further entry would fail the check.
        Host.waitFor(() -> topicQueue().length() >= queued.length() + offBoth.length());
        assertEquals(queued + offBoth, topicQueue());
        assertTrue(application.getRepository().getCategories().isEmpty());
        assertNull(application.getRepository().getLastCategoriesUpdateDate());
        // shown[0] is the recreated screen, and its language row's title is in German.
        assertEquals("Sprache", preferences(shown[0]).findPreference("locale").getTitle());

        // Row 0 of the new instance turns notifications back on.
        preferences(shown[0]).getListView().getChildAt(0).performClick();
        assertTrue(preferences.getBoolean("notifications", false));
        Host.waitFor(() -> topicQueue().endsWith("U!autohofe-en,S!autohofe-de,"));

        // Leaving settings ends the process with System.exit; here the exit is stopped and checked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
                // Only exit checks throw; every other permission passes, so the rest of the test
                // runs as usual.
                if (permission.getName().startsWith("exitVM")) {
                    throw new SecurityException(permission.getName());
                }
            }
        });
        try {
            shown[0].findViewById(R.id.goBackButton).performClick();
            fail("settings did not end the process");
        } catch (SecurityException e) {
            // System.exit(0) is checked as the permission "exitVM.0", so the message shows the
            // exit status was 0.
            assertEquals("exitVM.0", e.getMessage());
        } finally {
            // Cleared in finally, so the manager does not stay in place even if the assert fails.
            System.setSecurityManager(null);
        }
        AlarmManager alarms = (AlarmManager) shown[0].getSystemService(Application.ALARM_SERVICE);
        // Before exiting, the app schedules an RTC alarm whose PendingIntent starts
        // SplashActivity.
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, restart.getType());
        assertEquals(SplashActivity.class.getName(), shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(shown[0].isFinishing());
    }

    /**
     * Firebase Messaging's own queue of topic operations, oldest first, kept with the context of
     * the app start that set Firebase up (the first one in this Robolectric sandbox), read afresh
     * from its file: Firebase writes through its own instance of these preferences.
     */
    @SuppressWarnings("deprecation")
    private static String topicQueue() {
        return FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("com.google.android.gms.appid", Context.MODE_MULTI_PROCESS)
                .getString("topic_operation_queue", "");
    }

    private static PreferenceFragmentCompat preferences(SettingsActivity settings) {
        // The preference fragment sits in the R.id.settings container.
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /** Tells of each activity created. */
    private static final class Created implements Application.ActivityLifecycleCallbacks {
        /**
         * Only onActivityCreated forwards to this consumer; the other callbacks do nothing.
         */
        private final Consumer<Activity> onCreated;

        Created(Consumer<Activity> onCreated) {
            this.onCreated = onCreated;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
            onCreated.accept(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
