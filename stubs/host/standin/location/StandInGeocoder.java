/*
 * Stand-in for the device's geocoding service behind android.location.Geocoder. The Robolectric
 * host's own shadow answers each Geocoder object only with what was set on that object, while the
 * app makes a new Geocoder for every look-up; this one answers every reverse look-up of the run
 * with the addresses a test set with set(...) (none set: no address found, an empty list).
 */
package standin.location;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(Geocoder.class)
public class StandInGeocoder {

    private static List<Address> addresses = new ArrayList<>();
    private static Object run;

    /** Every reverse look-up from now on finds these addresses, best first. */
    public static void set(Address... found) {
        sameRun();
        addresses = Arrays.asList(found);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        sameRun();
        return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
    }

    /** The addresses belong to one run of the app: a test's new application starts afresh. */
    private static void sameRun() {
        if (run != RuntimeEnvironment.getApplication()) {
            run = RuntimeEnvironment.getApplication();
            addresses = new ArrayList<>();
        }
    }
}
