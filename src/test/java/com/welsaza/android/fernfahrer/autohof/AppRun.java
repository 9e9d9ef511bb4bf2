package com.welsaza.android.fernfahrer.autohof;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.welsaza.android.fernfahrer.autohof.utils.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Host;
import standin.maps.StandInMap;

/**
 * Runs the app from its start, as the launcher does, for the screens' tests.
 */
final class AppRun {

    private AppRun() {
    }

    /** Launches SplashActivity, lets it sync and returns the map screen it opens, with its points drawn. */
    static MapsActivity startToMap() {
        Host.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        MapsActivity maps = Host.next(MapsActivity.class);
        StandInMap.settle();
        return maps;
    }

    /**
     * Signs in as the seed user driver / secret123 from the map's drawer header, through the login
     * screen, and returns the map it opens once the user's data is stored. Location is allowed, so
     * no map asks for it in between.
     */
    static MapsActivity startToMapSignedInAsDriver() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        MapsActivity maps = startToMap();
        ((NavigationView) maps.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        Host.next(LoginOrRegisterActivity.class).findViewById(R.id.login_btn).performClick();
        LoginActivity login = Host.next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_username)).setText("driver");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret123");
        login.findViewById(R.id.btn_login).performClick();
        MapsActivity signedIn = Host.next(MapsActivity.class);
        Host.waitFor(() -> SharedPreferencesUtil.getUserData(signedIn) != null);
        return signedIn;
    }
}
