package com.welsaza.android.fernfahrer.autohof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import standin.Host;
import standin.location.StandInLocation;
import standin.maps.StandInMap;

/** The map screen as the app's start opens it: points, bottom sheet, own position, drawer, connectivity. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    private static final LatLng SOLTAU_OST = new LatLng(53.005, 9.875);
    private static final LatLng BRUNAUTAL = new LatLng(52.95, 9.82);

    /**
     * Robolectric's application for this test; its shadow queues every started activity, and open
     * and the tests read that queue in order.
     */
    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void cameraStopsLoadTheSelectedCategoriesAsClusters() {
        AppRun.startToMap();
        StandInMap map = StandInMap.last();
        // The default view (no fix) holds all thirty points in one cluster; a tap zooms in on it.
        assertEquals(1, map.markers().size());
        LatLng cluster = map.markers().get(0).position();
        map.markers().get(0).tap();
        // settle runs the queued zoom onto the tapped cluster, so the camera asserts below see
        // where that move ended.
        StandInMap.settle();
        assertEquals(cluster, map.camera().target);
        assertEquals(4f, map.camera().zoom, 0);

        // At zoom 11 over Soltau-Ost, only the two nearby points stand as single markers.
        panAndSee(map, SOLTAU_OST, 11, SOLTAU_OST, BRUNAUTAL);
    }

    @Test
    public void markerTapShowsThePointInTheBottomSheet() {
        MapsActivity maps = AppRun.startToMap();
        StandInMap map = StandInMap.last();
        // At zoom 13 only Soltau-Ost is left in view, so markers().get(0) below is that point.
        panAndSee(map, SOLTAU_OST, 13, SOLTAU_OST);
        map.markers().get(0).tap();
        StandInMap.settle();
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(maps.findViewById(R.id.bottom_sheet));
        // The marker tap expands the bottom sheet and fills it from the point's data: name,
        // overall rating, and the opening-hours label followed by the hours.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        assertEquals("Autohof Soltau-Ost", ((TextView) maps.findViewById(R.id.spName)).getText().toString());
        assertEquals(4f, ((SimpleRatingBar) maps.findViewById(R.id.sr_overall_rating)).getRating(), 0.01f);
        assertEquals(maps.getString(R.string.poi_details_opening_hours) + " 00:00 - 24:00",
                ((TextView) maps.findViewById(R.id.spOpeningHours)).getText().toString());

        // Tapping the name starts the details screen with the point's id in the "poi id" extra.
        // Tapping the icon starts a navigation intent whose destination is the point's
        // coordinates.
        maps.findViewById(R.id.spName).performClick();
        Intent details = shadowOf(application).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(5L, details.getLongExtra("poi id", 0));
        maps.findViewById(R.id.spIcon).performClick();
        assertEquals("http://maps.google.com/maps?&daddr=53.005,9.875",
                shadowOf(application).getNextStartedActivity().getDataString());

        // A tap on the open map, away from any marker, hides the sheet again.
        map.tapMap(BRUNAUTAL);
        StandInMap.settle();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
    }

    @Test
    public void cameraFollowsTheOwnPositionUntilTheUserPans() {
        MapsActivity maps = AppRun.startToMap();
        StandInMap map = StandInMap.last();
        // Before any location fix, the camera stands at a fixed default target at zoom 3.
        assertEquals(new LatLng(53.5775, 23.106111), map.camera().target);
        assertEquals(3f, map.camera().zoom, 0);

        // The first fix moves the camera onto it at zoom 10.
        StandInLocation.set(53.005, 9.875);
        StandInMap.settle();
        assertEquals(SOLTAU_OST, map.camera().target);
        assertEquals(10f, map.camera().zoom, 0);

        // A user pan stops the following: a later fix leaves the camera where the user put it, and
        // only the my-location button jumps to the latest fix.
        map.pan(BRUNAUTAL, 12);
        StandInLocation.set(52.56, 9.68);
        StandInMap.settle();
        assertEquals(BRUNAUTAL, map.camera().target);
        maps.findViewById(R.id.fab_my_location).performClick();
        StandInMap.settle();
        assertEquals(new LatLng(52.56, 9.68), map.camera().target);
    }

    @Test
    public void ownPositionIsNotFollowedWhileTheMapIsStopped() {
        MapsActivity maps = AppRun.startToMap();
        StandInMap map = StandInMap.last();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing and stopping through Instrumentation runs the activity callbacks without
        // finishing it. A fix arriving now must not move the camera, so the zoom stays at the
        // default 3.
        instrumentation.callActivityOnPause(maps);
        instrumentation.callActivityOnStop(maps);
        StandInLocation.set(53.005, 9.875);
        StandInMap.settle();
        assertEquals(3f, map.camera().zoom, 0);

        // After restart and resume, the camera moves onto the fix that arrived while the map was
        // stopped.
        instrumentation.callActivityOnRestart(maps);
        instrumentation.callActivityOnStart(maps);
        instrumentation.callActivityOnResume(maps);
        StandInMap.settle();
        assertEquals(SOLTAU_OST, map.camera().target);
    }

    @Test
    public void drawerSignedOutOpensTheScreensAndAsksToSignInForAddingAPoint() {
        // A stored time of the last check means only notifications newer than it count toward the
        // drawer badge.
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putString("PREF_LAST_NOTIFICATION_CHECKED_DATE_TIME", "2021-01-01 00:00:00").apply();
        MapsActivity maps = AppRun.startToMap();
        NavigationView nav = maps.findViewById(R.id.nav_view);
        Menu menu = nav.getMenu();
        // Two notifications (of 2021-01-11 and 2021-09-15) are new since the last check.
        assertEquals("2", ((TextView) menu.findItem(R.id.nav_notifications).getActionView()).getText().toString());
        // While signed out, the profile, add-point and logout items are all hidden.
        assertFalse(menu.findItem(R.id.nav_profile).isVisible() || menu.findItem(R.id.nav_add_poi).isVisible()
                || menu.findItem(R.id.nav_logout).isVisible());

        assertEquals(NotificationsActivity.class.getName(), open(menu, R.id.nav_notifications).getComponent().getClassName());
        // Opening the notifications screen empties the badge.
        assertEquals("", ((TextView) menu.findItem(R.id.nav_notifications).getActionView()).getText().toString());
        assertEquals(SearchActivity.class.getName(), open(menu, R.id.nav_search).getComponent().getClassName());
        assertEquals(FilterActivity.class.getName(), open(menu, R.id.nav_filter).getComponent().getClassName());
        assertEquals("https://www.publisher.example/datenschutz/", open(menu, R.id.nav_privacy_policy).getDataString());
        assertEquals("https://www.publisher.example/agb/", open(menu, R.id.nav_terms).getDataString());

        // With no app resolving a mailto intent, the feedback item only shows an error toast. Once
        // the package manager is given such an app, the same item starts the mail intent with the
        // feedback address as the first EXTRA_EMAIL entry.
        menu.performIdentifierAction(R.id.nav_feedback, 0);
        assertEquals("error sending email !.", ShadowToast.getTextOfLatestToast());
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        Intent mail = open(menu, R.id.nav_feedback);
        assertEquals("mailto:", mail.getDataString());
        assertEquals("feedback@publisher.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Adding a point while signed out asks first. Confirming opens sign-in and records the add
        // screen as the activity to open after login.
        maps.findViewById(R.id.fab_add).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.next(LoginOrRegisterActivity.class);
        assertEquals(AddPoiActivity.class.getName(), ((AutohofeApplication) application).mNextActivityAfterLogin);

        // The settings item, unlike the others here, also finishes the map activity.
        assertEquals(SettingsActivity.class.getName(), open(menu, R.id.nav_settings).getComponent().getClassName());
        assertTrue(maps.isFinishing());
        // While signed out, a tap on the drawer header starts sign-in.
        nav.getHeaderView(0).performClick();
        assertEquals(LoginOrRegisterActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerSignedInShowsTheProfileAndSignsOut() {
        // The signed-in start supplies a user whose name appears in the drawer header. The header
        // and the profile item both open the profile, and the add-point item is available.
        MapsActivity maps = AppRun.startToMapSignedInAsDriver();
        NavigationView nav = maps.findViewById(R.id.nav_view);
        TextView header = nav.getHeaderView(0).findViewById(R.id.navigation_header_login_text);
        assertEquals("Max Fahrer", header.getText().toString());
        nav.getHeaderView(0).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ProfileActivity.class.getName(), open(nav.getMenu(), R.id.nav_profile).getComponent().getClassName());
        assertEquals(AddPoiActivity.class.getName(), open(nav.getMenu(), R.id.nav_add_poi).getComponent().getClassName());

        // Logout recreates the map activity. The test therefore looks up the resumed MapsActivity
        // that is neither the old instance nor finishing, and checks that its drawer shows the
        // signed-out header and hides logout.
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        StandInMap.settle();
        MapsActivity recreated = (MapsActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
                .stream().filter(a -> a instanceof MapsActivity && a != maps && !a.isFinishing()).findFirst().get();
        nav = recreated.findViewById(R.id.nav_view);
        assertEquals(recreated.getString(R.string.navigation_login),
                ((TextView) nav.getHeaderView(0).findViewById(R.id.navigation_header_login_text)).getText().toString());
        assertFalse(nav.getMenu().findItem(R.id.nav_logout).isVisible());
    }

    @Test
    public void connectivityLossShowsTheAlertAndStopsLoading() {
        MapsActivity maps = AppRun.startToMap();
        StandInMap map = StandInMap.last();
        panAndSee(map, SOLTAU_OST, 13, SOLTAU_OST);
        // A connectivity broadcast flagged with no connectivity raises the alert with the internet
        // warning text.
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        StandInMap.settle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(maps.getString(R.string.warning_internet),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // While offline, the pan to a new area loads nothing. After the connection returns, the
        // alert closes but the markers still show only Soltau-Ost. The new area's point appears
        // only with the next camera move, made by panAndSee.
        map.pan(new LatLng(52.33, 9.37), 13);
        StandInMap.settle();
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        StandInMap.settle();
        assertFalse(alert.isShowing());
        assertEquals(Set.of(SOLTAU_OST), AppRun.markers(map));
        panAndSee(map, new LatLng(52.33, 9.37), 13, new LatLng(52.33, 9.37));
    }

    /** The user drags the map there; waits until the markers stand at just these points. */
    private static void panAndSee(StandInMap map, LatLng target, float zoom, LatLng... points) {
        // settle runs inside each poll so queued camera and load work keeps going between checks.
        // The markers are compared as a set, so their order does not matter.
        map.pan(target, zoom);
        Host.waitFor(() -> {
            StandInMap.settle();
            return AppRun.markers(map).equals(Set.of(points));
        });
    }

    /** Taps the drawer item and returns the intent it starts. */
    private Intent open(Menu menu, int item) {
        // Reads the oldest intent not yet taken from the application's queue, so tests must
        // consume started intents in the order they were started.
        menu.performIdentifierAction(item, 0);
        return shadowOf(application).getNextStartedActivity();
    }
}
