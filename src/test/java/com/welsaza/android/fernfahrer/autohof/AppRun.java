package com.welsaza.android.fernfahrer.autohof;

import android.content.Intent;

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
}
