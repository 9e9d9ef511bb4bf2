/*
 * Start screen that checks the network, refreshes the stored reference lists and then moves on.
 * Each connectivity emission either starts loadAll or shows a no-connection dialog. loadAll
 * fetches attributes, categories, motorways and notifications in parallel, and storeAll saves all
 * four before leaving. A notification id in the launching intent opens that notification's
 * details, with its parent screens behind it, instead of the map.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.welsaza.android.fernfahrer.autohof.entity.Motorway;
import com.welsaza.android.fernfahrer.autohof.entity.Notification;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterestAttribute;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterestCategory;
import com.welsaza.android.fernfahrer.autohof.entity.UpdateDates;
import com.welsaza.android.fernfahrer.autohof.network.AutohofeRestClient;
import com.welsaza.android.fernfahrer.autohof.repository.Repository;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SplashActivity extends BaseActivity {

    private static final String TAG = "Splash";
    private Disposable networkDisposable;
    private Disposable loadDisposable;
    private AutohofeApplication application;
    private Repository repository;
    /**
     * It is parsed from the "notificationId" string extra, and null means the normal path to
     * MapsActivity.
     */
    private Long mNotificationId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("notificationId")) {
                String notificationId = extras.getString("notificationId");
                if (notificationId != null) {
                    mNotificationId = Long.valueOf(notificationId);
                    extras.remove("notificationId");
                }
            }
        }
        setContentView(R.layout.activity_splash);
        application = (AutohofeApplication) getApplication();
        // init runs before getRepository is called, so repository comes from the initialised
        // application.
        application.init();
        repository = application.getRepository();
        //check if we have a connection, show alert if not
        networkDisposable = ReactiveNetwork.observeNetworkConnectivity(application)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onConnectivity,
                        throwable -> alert());
    }

    /**
     * ReactiveNetwork emits again on each connectivity change, so loadAll runs again every time
     * the network becomes available.
     */
    private void onConnectivity(Connectivity connectivity) {
        if (connectivity.available()) {
            loadAll();
        } else {
            alert();
        }
    }

    /**
     * Retry only dismisses the dialog, and loading starts again only when the connectivity
     * subscription reports an available connection. Close stops watching and finishes.
     */
    private void alert() {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setMessage(R.string.warning_internet)
                .setPositiveButton(R.string.dialog_button_retry, (dialog, which) -> dialog.cancel())
                .setNegativeButton(R.string.dialog_button_close,
                        (dialog, which) -> close())
                .setCancelable(false)
                .show();
    }

    private void loadAll() {
        // Calendar.set with year, month and day keeps the current time of day, and this fallback
        // is sent for any list that has no stored update date.
        Calendar calendar = Calendar.getInstance();
        calendar.set(
                2019,
                Calendar.JANUARY,
                1);
        // Each list is requested with the date of its own last stored update, formatted by
        // UpdateDates, so the three dates can differ.
        Date attributesUpdated = repository.getLastAttributesUpdateDate();
        String attrDate = attributesUpdated == null
                ? UpdateDates.format(calendar.getTime())
                : UpdateDates.format(attributesUpdated);
        Date categoriesUpdated = repository.getLastCategoriesUpdateDate();
        String catDate = categoriesUpdated == null
                ? UpdateDates.format(calendar.getTime())
                : UpdateDates.format(categoriesUpdated);
        Date motorwaysUpdated = repository.getLastMotorwaysUpdateDate();
        String mwDate = motorwaysUpdated == null
                ? UpdateDates.format(calendar.getTime())
                : UpdateDates.format(motorwaysUpdated);
        // A load still running from an earlier emission is dropped, so the lists are stored once.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        // zip waits for one emission from each of the four requests and joins them into a
        // Combined, and an error from any request goes to showError.
        loadDisposable = Observable.zip(
                AutohofeRestClient.getRxServiceWithGsonConverterFactory(this)
                        .listPoiAttributes(application.getLocale(), attrDate)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()),
                AutohofeRestClient.getRxServiceWithGsonConverterFactory(this)
                        .listPoiCategories(application.getLocale(), catDate)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()),
                AutohofeRestClient.getRxServiceWithGsonConverterFactory(this)
                        .listMotorways(application.getLocale(), mwDate)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()),
                AutohofeRestClient.getRxServiceWithGsonConverterFactory(this)
                        .listNotifications(application.getLocale())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()),
                (attributes,
                 categories,
                 motorways,
                 notifications) ->
                        new Combined(attributes, categories, motorways, notifications))
                .subscribe(this::storeAll, throwable -> showError());
    }

    /**
     * All four lists are stored before this screen navigates away.
     */
    private void storeAll(Combined combined) {
        repository.storeAttributes(combined.attributes);
        repository.storeCategories(combined.categories, true);
        repository.storeMotorways(combined.motorways);
        repository.storeNotifications(combined.notifications);
        goToMapsActivity();
    }

    private void showError() {
        Log.e(TAG, "failure");
        // Retry here calls loadAll directly, which disposes any earlier load and sends all four
        // requests again.
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setMessage(R.string.general_caption_error)
                .setPositiveButton(R.string.dialog_button_retry, (dialog, which) -> loadAll())
                .setNegativeButton(R.string.dialog_button_close,
                        (dialog, which) -> close())
                .setCancelable(false)
                .show();
    }

    /**
     * With a notification id, the details screen is opened through a PendingIntent that carries
     * its parent stack. This screen closes only if the send succeeds, and a CanceledException
     * prints its trace and leaves the screen open.
     */
    private void goToMapsActivity() {
        if (mNotificationId != null) {
            Intent mIntent = new Intent(this, NotificationsDetailsActivity.class);
            mIntent.putExtra("notificationId", mNotificationId);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = addBackStack(this, mIntent);
            try {
                pendingIntent.send();
                close();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        } else {
            startActivity(new Intent(this, MapsActivity.class));
            close();
        }
    }

    /**
     * TaskStackBuilder puts the parent activities declared for the target before pushIntent.
     * Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and updates its
     * extras.
     */
    private PendingIntent addBackStack(Context context, Intent pushIntent) {
        TaskStackBuilder mBuilder = TaskStackBuilder.create(context.getApplicationContext());
        mBuilder.addNextIntentWithParentStack(pushIntent);
        pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return mBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * It carries the four lists from the zip function to storeAll as one value.
     */
    private class Combined {
        final List<PointOfInterestAttribute> attributes;
        final List<PointOfInterestCategory> categories;
        final List<Motorway> motorways;
        final List<Notification> notifications;

        Combined(List<PointOfInterestAttribute> attributes,
                 List<PointOfInterestCategory> categories,
                 List<Motorway> motorways,
                 List<Notification> notifications) {
            this.attributes = attributes;
            this.categories = categories;
            this.motorways = motorways;
            this.notifications = notifications;
        }
    }

    /**
     * Connectivity watching stops before finishing, so no later emission can start a load or show
     * an alert on a closing screen.
     */
    private void close() {
        networkDisposable.dispose();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left with back before close(): nothing goes on loading or alerting for this screen.
        networkDisposable.dispose();
        // loadDisposable stays null when no connection was ever reported, hence the check.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
    }
}
