/*
 * Stand-in (see StandInLocation) for Play services' fused location provider behind
 * FusedLocationProviderClient: its tasks complete at once with the stand-in fix.
 */
package standin.location;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocationProviderClient {

    @Implementation
    protected Task<Location> getLastLocation() {
        return Tasks.forResult(StandInLocation.last());
    }

    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // The request's interval and priority are ignored here, unlike Play services, which paces
        // updates by them; each set() delivers one.
        StandInLocation.request(callback, looper);
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(LocationCallback callback) {
        StandInLocation.remove(callback);
        return Tasks.forResult(null);
    }
}
