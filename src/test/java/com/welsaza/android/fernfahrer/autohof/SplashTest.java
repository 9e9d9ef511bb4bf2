package com.welsaza.android.fernfahrer.autohof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welsaza.android.fernfahrer.autohof.repository.Repository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.Host;
import standin.backend.BackendServer;

/** The start-up sync of SplashActivity, launched as the launcher (or a tapped push) does. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void syncStoresTheListsAndOpensTheMap() {
        AppRun.startToMap();
        Repository repository = ((AutohofeApplication) application).getRepository();
        assertEquals(3, repository.getCategories().size());
        assertEquals(9, repository.getAttributes().size());
        assertEquals(4, repository.getMotorways().size());
        assertEquals(3, repository.getNotifications().size());
    }

    @Test
    public void pushNotificationOpensItsDetailsOnTheBackStack() {
        Host.start();
        // The extra is a string, as a push delivers it. The details intent asserted below carries
        // it as a long, so SplashActivity converts it; a string extra would read as the default 0.
        Intent push = new Intent(application, SplashActivity.class).putExtra("notificationId", "2");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        Host.waitFor(splash::isFinishing);
        // Started in the back stack's order; Robolectric hands the newest out first.
        Intent details = shadowOf(application).getNextStartedActivity();
        assertEquals(NotificationsDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(2L, details.getLongExtra("notificationId", 0));
        // Back from the details therefore leads to the notification list and then to the map.
        assertEquals(NotificationsActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MapsActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkAlertOffersRetryAndClose() {
        Host.start();
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what makes SplashActivity show the internet warning instead of
        // syncing.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(application.getString(R.string.warning_internet), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Retry while still offline only closes the alert. The splash stays open, as asserted
        // below, so the network callback can resume the sync.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> !alert.isShowing());
        assertFalse(splash.isFinishing());

        // The network comes back: the sync goes on to the map.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Changing the network info notifies no one by itself. Calling each registered callback's
        // onAvailable is what lets SplashActivity carry on.
        shadowOf(cm).getNetworkCallbacks().forEach(c -> c.onAvailable(cm.getActiveNetwork()));
        Host.next(MapsActivity.class);

        // Offline again, Close ends the app's start.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity offline = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The second activity's dialog is told apart from the first alert by identity, since
        // getLatestDialog keeps returning the old one until the new dialog shows.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != alert);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.waitFor(offline::isFinishing);
    }

    @Test
    public void failedSyncShowsTheErrorAndRetries() {
        Host.start();
        BackendServer.down();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(application.getString(R.string.general_caption_error), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The backend is restored before Retry is pressed, so the retried sync succeeds and opens
        // the map.
        BackendServer.reset();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.next(MapsActivity.class);
    }
}
