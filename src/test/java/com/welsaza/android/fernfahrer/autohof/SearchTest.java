/*
 * Runs each kind of search from the search screen: by radius, along a route, by name and by
 * motorway. It checks the results map, meaning the extras sent, the markers shown and the camera
 * fit, and what tapping a marker or the bottom sheet does. The @Before method opens the search
 * screen from the map. results() taps a search button, waits for loading to end, checks that the
 * camera shows every marker and returns the map. place() and pick() fill fields through the place
 * search and the list screens, handing results back with AppRun.resultTo.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.SphericalUtil;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.Host;
import standin.maps.StandInMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Expected marker positions and route ends; they are compared by exact equality with the map's
     * positions.
     */
    private static final LatLng HAMBURG = new LatLng(53.5511, 9.9937);
    private static final LatLng KASSEL = new LatLng(51.3127, 9.4797);
    private static final LatLng SEEVETAL = new LatLng(53.356, 10.019);
    private static final LatLng SOLTAU_OST = new LatLng(53.005, 9.875);
    private static final LatLng FALLINGBOSTEL = new LatLng(52.865, 9.72);
    private static final LatLng SEESEN = new LatLng(51.89, 10.17);
    private static final LatLng GARBSEN = new LatLng(52.42, 9.57);
    private static final LatLng MAGDEBURG = new LatLng(52.19, 11.65);

    private SearchActivity search;
    /**
     * Set by results() and read afterwards by the tests.
     */
    private SearchResultActivity results;

    @Before
    public void openTheSearchFromTheMap() {
        AppRun.startToMap().findViewById(R.id.fab_search).performClick();
        search = Host.next(SearchActivity.class);
        // The tests use the search buttons as soon as this returns, so it waits until the motorway
        // button exists.
        Host.waitFor(() -> search.findViewById(R.id.highway_search_button) != null);
    }

    @Test
    public void byRadiusAroundAPlaceWithCategoriesAndFeatures() {
        place(R.id.textSearchRadiusLocation, "Soltau");
        assertEquals("Soltau, Germany", text(R.id.textSearchRadiusLocation));
        ((SeekBar) search.findViewById(R.id.seekBarRadiusSearch)).setProgress(20);
        assertEquals("20 km", text(R.id.textSearchRadiusValue));
        pick(R.id.textSearchRadiusCategory, CategoriesActivity.class, R.id.lvAttribute, "Truck stops");
        // Ticking the one entry "Truck stops" counts as three categories, sent as ids 1, 11 and
        // 12.
        assertEquals("Categories (3)", text(R.id.textSearchRadiusCategory));
        pick(R.id.textSearchRadiusAttribute, AttributeActivity.class, R.id.lvAttribute, "Restaurant");
        assertEquals("Features (1)", text(R.id.textSearchRadiusAttribute));

        StandInMap map = results(R.id.radius_search_button);
        Bundle sent = results.getIntent().getExtras();
        // The centre sent is the point looked up for Soltau, which differs from the SOLTAU_OST
        // marker position.
        assertEquals(new LatLng(52.986, 9.843), sent.getParcelable("CENTER"));
        assertEquals(20000.0, sent.getDouble("DISTANCE"), 0);
        assertEquals(new HashSet<>(Arrays.asList(1, 11, 12)), new HashSet<>(sent.getIntegerArrayList("CATEGORY IDS")));
        assertEquals(Arrays.asList(2), sent.getIntegerArrayList("ATTRIBUTE IDS"));
        // Only the two stops inside 20 km of that centre are shown as markers.
        assertEquals(Set.of(SOLTAU_OST, FALLINGBOSTEL), AppRun.markers(map));
    }

    @Test
    public void alongARouteWithTheRouteDrawn() {
        place(R.id.textSearchRouteStart, "Hamburg");
        // With only a start chosen, the route search button stays disabled.
        assertFalse(search.findViewById(R.id.route_search_button).isEnabled());
        place(R.id.textSearchRouteEnd, "Kassel");

        StandInMap map = results(R.id.route_search_button);
        assertFalse(map.markers().isEmpty());
        assertEquals(1, map.polylines().size());
        List<LatLng> route = map.polylines().get(0).points();
        // The route is drawn as one polyline of two points, lying within 1 metre of the start and
        // the end.
        assertEquals(2, route.size());
        assertEquals(0, SphericalUtil.computeDistanceBetween(HAMBURG, route.get(0)), 1);
        assertEquals(0, SphericalUtil.computeDistanceBetween(KASSEL, route.get(1)), 1);
        LatLngBounds shown = map.visibleRegion().latLngBounds;
        assertTrue(shown.contains(HAMBURG) && shown.contains(KASSEL));
    }

    @Test
    public void byNameThenFromTheBottomSheetToTheDetails() {
        ((TextView) search.findViewById(R.id.textSearchName)).setText("Autohof S");
        StandInMap map = results(R.id.name_search_button);
        assertEquals(Set.of(SEEVETAL, SOLTAU_OST, SEESEN), AppRun.markers(map));

        // Tapping the Soltau-Ost marker fills the bottom sheet; tapping its box opens the details
        // for POI 5.
        map.markers().stream().filter(m -> m.position().equals(SOLTAU_OST)).findFirst().get().tap();
        assertEquals("Autohof Soltau-Ost", ((TextView) results.findViewById(R.id.spName)).getText().toString());
        results.findViewById(R.id.cl_box).performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(5L, details.getLongExtra("poi id", 0));
    }

    @Test
    public void aMarkerGetsItsIconBackWhenAnotherIsSelectedOrTheSheetIsHidden() {
        ((TextView) search.findViewById(R.id.textSearchName)).setText("Autohof S");
        StandInMap map = results(R.id.name_search_button);
        StandInMap.Item soltau = marker(map, SOLTAU_OST), seevetal = marker(map, SEEVETAL);
        soltau.tap();
        // Keeps the icon object that the selected marker received.
        Object selected = icon(soltau);
        // the memory cache has dropped their icon, so it comes from the network again
        String icon = search.getString(R.string.api_base_url) + "images/category-11.png";
        // Dropping the icon URL from Picasso's memory cache makes the unselected icon load again,
        // instead of coming from the cache.
        Picasso.get().invalidate(icon);
        seevetal.tap();
        // Each round of the wait calls System.gc, then checks that the Soltau marker holds another
        // icon object than its selected one.
        Host.waitFor(() -> { System.gc(); return icon(soltau) != selected; });
        // Selecting a second marker leaves the sheet expanded.
        Host.waitFor(() -> BottomSheetBehavior.from(results.findViewById(R.id.bottom_sheet)).getState() == BottomSheetBehavior.STATE_EXPANDED);
        Picasso.get().invalidate(icon);
        // Tapping the map away from any marker hides the sheet, and the Seevetal marker must then
        // lose its selected icon.
        map.tapMap(HAMBURG);
        Host.waitFor(() -> { System.gc(); return icon(seevetal) != selected; });
    }

    private static StandInMap.Item marker(StandInMap map, LatLng at) {
        // Returns the first marker at exactly that position; get() throws if there is none.
        return map.markers().stream().filter(m -> m.position().equals(at)).findFirst().get();
    }

    /** The icon the map shows for the marker. */
    private static Object icon(StandInMap.Item marker) {
        // Reads the marker's "props" map from its superclass by reflection and returns its "Icon"
        // entry; any reflection failure becomes an AssertionError.
        try {
            Field props = marker.getClass().getSuperclass().getDeclaredField("props");
            props.setAccessible(true);
            return ((Map<?, ?>) props.get(marker)).get("Icon");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void byMotorway() {
        // The motorway search stays disabled until a motorway is chosen.
        assertFalse(search.findViewById(R.id.highway_search_button).isEnabled());
        pick(R.id.textFilterHighway, HighwayActivity.class, R.id.list, "A 2");
        assertEquals("Motorway (1)", text(R.id.textFilterHighway));
        pick(R.id.textSearchHighwayCategory, CategoriesActivity.class, R.id.lvAttribute, "Services");

        // Services on the A 2 give exactly the Garbsen and Magdeburg markers.
        assertEquals(Set.of(GARBSEN, MAGDEBURG), AppRun.markers(results(R.id.highway_search_button)));
    }

    @Test
    public void noResultClosesTheScreen() {
        ((TextView) search.findViewById(R.id.textSearchName)).setText("Nirgendwo");
        results(R.id.name_search_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(results::isFinishing);
    }

    /** Starts the search; once the results are in, checks that the camera shows all markers and returns the map. */
    private StandInMap results(int button) {
        search.findViewById(button).performClick();
        results = Host.next(SearchResultActivity.class);
        StandInMap map = StandInMap.last();
        // The checks wait until the loading spinner is gone, and the camera is then settled before
        // its region is read.
        Host.waitFor(() -> results.findViewById(R.id.pb_loadingPois).getVisibility() == View.GONE);
        StandInMap.settle();
        LatLngBounds shown = map.visibleRegion().latLngBounds;
        map.markers().forEach(m -> assertTrue("camera fitted to " + m.position(), shown.contains(m.position())));
        // Besides showing every marker, the camera must be zoomed in past level 5 whenever there
        // are markers.
        assertTrue(map.markers().isEmpty() || map.camera().zoom > 5);
        return map;
    }

    /** Looks the place up in the place search opened from this field; the query has one hit. */
    private void place(int field, String query) {
        search.findViewById(field).performClick();
        GooglePlaceSearchActivity places = Host.next(GooglePlaceSearchActivity.class);
        ((TextView) places.findViewById(R.id.et_location)).setText(query);
        // With a single hit, the place search finishes by itself, and its result is then handed to
        // the search screen.
        places.findViewById(R.id.iv_search).performClick();
        Host.waitFor(places::isFinishing);
        AppRun.resultTo(search, places);
    }

    /** Ticks the named entry in the list screen opened from this field and goes back. */
    private void pick(int field, Class<? extends Activity> screen, int list, String name) {
        search.findViewById(field).performClick();
        Activity picker = Host.next(screen);
        ViewGroup rows = picker.findViewById(list);
        Host.waitFor(() -> rows.getChildCount() > 0);
        // Ticks every row whose text matches the name, so rows with the same name are all ticked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (contains(row, name)) {
                checkBox(row).performClick();
            }
        }
        // Going back ends the list screen, and its chosen entries are then handed to the search
        // screen.
        picker.onBackPressed();
        AppRun.resultTo(search, picker);
    }

    /**
     * Searches depth first for a TextView with exactly this text. CheckBox is skipped because it
     * extends TextView, and its own label must not count as a match.
     */
    private static boolean contains(View view, String name) {
        if (view instanceof TextView && !(view instanceof CheckBox)) {
            return name.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first CheckBox found depth first, or null when the view holds none.
     */
    private static CheckBox checkBox(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckBox box = checkBox(((ViewGroup) view).getChildAt(i));
            if (box != null) {
                return box;
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) search.findViewById(id)).getText().toString();
    }
}
