package com.welsaza.android.fernfahrer.autohof;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Host;
import standin.maps.StandInMap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    /** The screen has finished: Android hands the result it set to the activity that started it for one. */
    static void resultTo(Activity parent, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(parent).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
