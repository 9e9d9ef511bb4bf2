/*
 * Starts the app on this machine as the launcher does, with Robolectric as its host: the backend
 * stand-in comes up, SplashActivity is launched with the launcher's intent, syncs, and hands over
 * to the map screen, whose state is printed. Run: see README, "Start".
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.welsaza.android.fernfahrer.autohof.MapsActivity;
import com.welsaza.android.fernfahrer.autohof.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.location.StandInLocation;
import standin.maps.StandInMap;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Host.start();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        StandInLocation.set(53.0, 9.87);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(application, SplashActivity.class);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        System.out.println("Started " + splash.getLocalClassName());
        Activity maps = Host.next(MapsActivity.class);
        System.out.println("Splash opened " + maps.getLocalClassName());
        StandInMap map = StandInMap.last();
        Host.waitFor(() -> !map.markers().isEmpty());
        StandInMap.settle();
        System.out.println("Map camera: " + map.camera());
        System.out.println("Markers on the map: " + map.markers().size());
    }
}
