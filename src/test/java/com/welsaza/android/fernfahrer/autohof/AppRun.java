package com.welsaza.android.fernfahrer.autohof;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.welsaza.android.fernfahrer.autohof.utils.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import standin.Host;
import standin.maps.StandInMap;

/**
 * Runs the app from its start, as the launcher does, for the screens' tests.
 */
final class AppRun {

    private AppRun() {
    }

    /**
     * Launches SplashActivity, lets it sync and returns the map screen it opens, with its points
     * drawn. The user has allowed location before, so the map asks for nothing.
     */
    static MapsActivity startToMap() {
        Host.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        MapsActivity maps = Host.next(MapsActivity.class);
        StandInMap.settle();
        return maps;
    }

    /**
     * Signs in as the seed user driver / secret123 from the map's drawer header, through the login
     * screen, and returns the map it opens once the user's data is stored.
     */
    static MapsActivity startToMapSignedInAsDriver() {
        MapsActivity maps = startToMap();
        ((NavigationView) maps.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        logInAsDriver();
        MapsActivity signedIn = Host.next(MapsActivity.class);
        Host.waitFor(() -> SharedPreferencesUtil.getUserData(signedIn) != null);
        return signedIn;
    }

    /**
     * Answers the login prompt a signed-in action shows: confirms it and logs in as the seed user
     * on the login screen, which closes back to the screen below.
     */
    static void signInAsDriverFromLoginPrompt() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LoginActivity login = logInAsDriver();
        Host.waitFor(() -> login.isFinishing() && SharedPreferencesUtil.isSignedInSuccessfully(login));
    }

    /** Logs in as the seed user from the login-or-register screen; the login screen is returned. */
    static LoginActivity logInAsDriver() {
        Host.next(LoginOrRegisterActivity.class).findViewById(R.id.login_btn).performClick();
        LoginActivity login = Host.next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_username)).setText("driver");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret123");
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Taps the POI's marker on the map, then the name on its sheet, and returns the loaded details. */
    static DetailsActivity openDetails(MapsActivity maps, double lat, double lon) {
        StandInMap map = StandInMap.last();
        map.pan(new LatLng(lat, lon), 14);
        StandInMap.settle();
        map.markers().stream().filter(m -> m.position().equals(new LatLng(lat, lon))).findFirst().get().tap();
        maps.findViewById(R.id.spName).performClick();
        DetailsActivity details = Host.next(DetailsActivity.class);
        Host.waitFor(() -> details.findViewById(R.id.cl_details).getVisibility() == View.VISIBLE);
        return details;
    }

    /** Where the map's markers stand. */
    static Set<LatLng> markers(StandInMap map) {
        Set<LatLng> positions = new HashSet<>();
        map.markers().forEach(m -> positions.add(m.position()));
        return positions;
    }

    /** The screen has finished: Android hands the result it set to the activity that started it for one. */
    static void resultTo(Activity parent, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(parent).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
