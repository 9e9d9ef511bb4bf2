/*
 * Holds the process-wide state: the repository, default shared preferences, a persistent device
 * UUID, the chosen language and notification bookkeeping. onCreate only initialises ObjectBox and
 * the font. Repository and preferences stay null until init() is called, so the preference getters
 * guard against null and getRepository returns null before then. init picks a language on first
 * run, realigns push topic subscriptions with it, and creates the UUID once. Storing a language or
 * clearing notifications raises the resetNotifications flag, which callers read through
 * getResetNotifications.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welsaza.android.fernfahrer.autohof.authentication.RegisterUser;
import com.welsaza.android.fernfahrer.autohof.entity.Notification;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterest;
import com.welsaza.android.fernfahrer.autohof.network.AutohofeRestClient;
import com.welsaza.android.fernfahrer.autohof.repository.ObjectBox;
import com.welsaza.android.fernfahrer.autohof.repository.ObjectBoxRepository;
import com.welsaza.android.fernfahrer.autohof.repository.Repository;
import com.welsaza.android.fernfahrer.autohof.utils.TypefaceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class AutohofeApplication extends Application {

    private static final String TAG = "app";
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String PREF_LAST_NOTIFICATION_CHECKED_DATE_TIME = "PREF_LAST_NOTIFICATION_CHECKED_DATE_TIME";
    public static final String NOTIFICATIONS = "notifications";
    private static final String NOTIFICATIONS_RESET = "ntifications_reset";

    private Repository repository;
    private SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        ObjectBox.init(this);
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/OpenSans-Regular.ttf");
    }

    public PointOfInterest mEditPointOfInterest;
    public RegisterUser mRegisterUser;
    public String mNextActivityAfterLogin;

    public void init() {
        repository = new ObjectBoxRepository();
        // Must come before initLocale and initUUID, which both read preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        initLocale();
        initUUID();
    }


    private void initUUID() {
        // Generated once and persisted, so later inits reuse the same value.
        uuid = preferences.getString(PREF_UNIQUE_ID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(PREF_UNIQUE_ID, uuid);
            editor.apply();
        }
    }

    /**
     * Returns the previously stored check time and immediately overwrites it with the current
     * time, so each call both reads and advances the marker. Example: with stored value A, the
     * call returns A and stores now; an immediate second call returns that now. On the very first
     * call it returns the current time.
     */
    public String getLastNotificationCheckedDateTime() {
        // Before init() nothing is stored, so callers get null.
        if (preferences == null) {
            return null;
        }
        String dateTime = preferences.getString(PREF_LAST_NOTIFICATION_CHECKED_DATE_TIME, null);
        // The value is stored and returned as formatted text, never parsed back into a date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String currentDateTime = dateFormat.format(new Date());
        if (dateTime == null) {
            dateTime = currentDateTime;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_LAST_NOTIFICATION_CHECKED_DATE_TIME, currentDateTime);
        editor.apply();
        return dateTime;
    }

    private void initLocale() {
        // Only the first run chooses: the system language is kept if it appears in locale_values,
        // otherwise English is stored. Example: a system language "de" that is listed is kept; an
        // unlisted one becomes "en".
        if (!isLocaleSet()) {
            Locale locale = Resources.getSystem().getConfiguration().locale;
            String userAwesomeLocale = locale.getLanguage();
            if (userAwesomeLocale == null) {
                userAwesomeLocale = "";
            }
            List<String> supportedLanguages = Arrays.asList(getResources().getStringArray(R.array.locale_values));
            if (supportedLanguages.contains(userAwesomeLocale)) {
                setLocale(userAwesomeLocale);
            } else {
                setLocale(LOCALE_EN);
            }
        }
        // Runs on every init, so topic subscriptions follow the stored language even when it was
        // already set.
        subscribeToTopic();
    }

    private boolean isLocaleSet() {
        // Reads the same "locale" key that setLocale writes.
        return preferences != null && preferences.getString("locale", null) != null;
    }

    private final String LOCALE_EN = "en";

    public String getLocale() {
        if (preferences != null) {
            return preferences.getString("locale", LOCALE_EN);
        } else {
            return LOCALE_EN;
        }
    }

    public void setLocale(String locale) {
        if (locale == null) {
            locale = LOCALE_EN;
        }
        if (preferences != null) {
            // Writing a language also raises the notification reset flag; loadNotifications
            // requests notifications for getLocale().
            preferences.edit().putString("locale", locale).apply();
            resetNotifications();
        }
    }

    public Repository getRepository() {
        return repository;
    }

    public void setReceiveNotifications(boolean subscribe) {
        if (preferences != null) {
            preferences.edit().putBoolean(NOTIFICATIONS, subscribe).apply();
        }
        subscribeToTopic();
    }

    /**
     * Field initialisers run before the framework calls attachBaseContext, so the delegate already
     * exists there.
     */
    LocalizationApplicationDelegate localizationDelegate = new LocalizationApplicationDelegate(this);

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(localizationDelegate.attachBaseContext(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        localizationDelegate.onConfigurationChanged(this);
    }

    @Override
    public Context getApplicationContext() {
        // Every caller of getApplicationContext, including the font override in onCreate, receives
        // the delegate's localised context.
        return localizationDelegate.getApplicationContext(super.getApplicationContext());
    }

    public void clearNotifications() {
        if (preferences != null) {
            // Stored notifications are dropped first and a fresh fetch is started asynchronously;
            // the reset flag is raised before that fetch completes.
            repository.clearNotifications();
            loadNotifications();
            resetNotifications();
        }
    }

    private void loadError(Throwable e) {
        Log.e(TAG, "error loading notifications");
    }

    /**
     * Replaces rather than appends, so the store mirrors the last successful response.
     */
    private void storeNotifications(List<Notification> notifications) {
        repository.clearNotifications();
        repository.storeNotifications(notifications);
    }

    public void loadNotifications() {
        // The request runs on the io scheduler and the result is delivered on the main thread,
        // where storeNotifications writes it; failures are only logged.
        AutohofeRestClient.getRxServiceWithGsonConverterFactory(this).listNotifications(getLocale())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(this::storeNotifications, this::loadError);
    }

    public void resetNotifications() {
        resetNotifications = true;
    }

    public boolean getResetNotifications() {
        return resetNotifications;
    }

    private boolean resetNotifications = false;
    private String uuid = null;

    public String getUUID() {
        return uuid;
    }

    public void subscribeToTopic() {
        String[] locales = getResources().getStringArray(R.array.locale_values);
        boolean receive = preferences == null || preferences.getBoolean(NOTIFICATIONS, true);
        for (String l : locales) {
            String topicName = "autohofe-" + l;
            // While notifications are on (the default), exactly one topic is subscribed, the one
            // whose suffix equals the lower-cased current locale, and every other listed locale's
            // topic is unsubscribed; while they are off, every listed locale's topic is
            // unsubscribed. Example: locale_values [en, de] with locale "de" and notifications on
            // subscribes to autohofe-de and unsubscribes from autohofe-en.
            if (receive && l.equals(this.getLocale().toLowerCase())) {
                FirebaseMessaging.getInstance().subscribeToTopic(topicName)
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                Log.d("XXX", "Subscribed to topic: " + topicName);
                            } else {
                                Log.d("XXX", "Error subscribing to topic: " + topicName);
                            }
                        });
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topicName)
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                Log.d("XXX", "Unsubscribed from topic: " + topicName);
                            } else {
                                Log.d("XXX", "Error un subscribing from topic: " + topicName);
                            }
                        });
            }
        }
    }

    public void resetCategories() {
        // Clears the stored categories and their last-update date together.
        repository.clearCategories();
        repository.clearLastCategoriesUpdateDate();
    }
}
