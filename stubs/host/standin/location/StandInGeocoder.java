/*
 * Stand-in for the device's geocoding service behind android.location.Geocoder. Every reverse
 * look-up answers from the backend stand-in's seed (stubs/backend-data/backend-seed.json): the
 * POI row nearest the point asked, as one address line "street, zip city, country", the country
 * named as the seed names it in the Geocoder's language. No row within MAX_DISTANCE metres (at
 * sea, abroad): no address found, an empty list.
 */
package standin.location;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class StandInGeocoder {

    private static final float MAX_DISTANCE = 20_000;
    private static final JsonObject SEED = JsonParser.parseReader(new InputStreamReader(
            StandInGeocoder.class.getResourceAsStream("/backend-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();

    @RealObject
    private Geocoder geocoder;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        JsonArray nearest = null;
        float[] distance = new float[1];
        float best = MAX_DISTANCE;
        for (JsonElement row : SEED.getAsJsonArray("pois")) {
            JsonArray poi = row.getAsJsonArray();
            Location.distanceBetween(latitude, longitude, poi.get(4).getAsDouble(), poi.get(5).getAsDouble(), distance);
            if (distance[0] <= best) {
                best = distance[0];
                nearest = poi;
            }
        }
        List<Address> found = new ArrayList<>();
        if (nearest != null && maxResults > 0) {
            // The seed's POIs all lie in its first country.
            Locale locale = ReflectionHelpers.getField(geocoder, "mLocale");
            JsonObject country = SEED.getAsJsonArray("countries").get(0).getAsJsonObject();
            String name = (country.has(locale.getLanguage()) ? country.get(locale.getLanguage()) : country.get("en")).getAsString();
            Address address = new Address(locale);
            address.setAddressLine(0, nearest.get(8).getAsString() + ", " + nearest.get(6).getAsString() + " "
                    + nearest.get(7).getAsString() + ", " + name);
            found.add(address);
        }
        return found;
    }
}
