/*
 * Stand-in for the device position that Play services' fused location provider serves, which the
 * Robolectric host lacks. A test sets the fix with set(lat, lon) (none set: no fix, so
 * getLastLocation gives null and no updates come); the shadows beside this file serve it to
 * FusedLocationProviderClient callers, and each set() reaches the registered LocationCallbacks on
 * their loopers, as a new fix would.
 */
package standin.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StandInLocation {

    private static Location fix;
    private static final Map<LocationCallback, Handler> CALLBACKS = new LinkedHashMap<>();
    private static Object run;

    private StandInLocation() {
    }

    /** The device now has this fix; registered callbacks get it. */
    public static void set(double latitude, double longitude) {
        sameRun();
        fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        for (Map.Entry<LocationCallback, Handler> entry : new ArrayList<>(CALLBACKS.entrySet())) {
            deliver(entry.getKey(), entry.getValue());
        }
    }

    /** The current fix (a copy), or null. */
    public static Location last() {
        sameRun();
        return fix == null ? null : new Location(fix);
    }

    static void request(LocationCallback callback, Looper looper) {
        sameRun();
        Handler handler = new Handler(looper != null ? looper : Looper.myLooper());
        CALLBACKS.put(callback, handler);
        if (fix != null) {
            deliver(callback, handler);
        }
    }

    static void remove(LocationCallback callback) {
        sameRun();
        CALLBACKS.remove(callback);
    }

    /** The fix and the callbacks belong to one run of the app: a test's new application starts afresh. */
    private static void sameRun() {
        if (run != RuntimeEnvironment.getApplication()) {
            run = RuntimeEnvironment.getApplication();
            fix = null;
            CALLBACKS.clear();
        }
    }

    private static void deliver(LocationCallback callback, Handler handler) {
        Location location = last();
        handler.post(() -> {
            if (CALLBACKS.get(callback) == handler) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        });
    }
}
