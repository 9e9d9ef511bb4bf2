/*
 * Stand-in (see StandInMap) for the map that SupportMapFragment gets from Play services: its
 * getMapAsync callers get the fragment's StandInMap on the main looper.
 */
package standin.maps;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(SupportMapFragment.class)
public class ShadowSupportMapFragment {

    @RealObject
    private SupportMapFragment fragment;

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        StandInMap.getMapAsync(fragment, callback);
    }
}
