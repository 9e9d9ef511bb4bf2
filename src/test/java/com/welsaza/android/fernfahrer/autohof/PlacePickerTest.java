/*
 * Drives the radius search's two ways of choosing a place under Robolectric: the text place
 * search, where a tapped row is handed back to the search screen, and the map picker, which
 * returns the camera centre with its address. Both tests start through
 * openTheRadiusSearchFromTheMap, which stores the search screen in the search field. Later steps
 * and text() read that field, so the helper must run first. Each chosen place comes back through
 * AppRun.resultTo, from the screen that finished to the search screen.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import standin.maps.StandInMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlacePickerTest {

    /**
     * The point the map picker is panned to; the location it returns must lie within 10 metres of
     * it.
     */
    private static final LatLng GOETTINGEN = new LatLng(51.5413, 9.9158);

    /**
     * Set by openTheRadiusSearchFromTheMap and null until then.
     */
    private SearchActivity search;

    @Test
    public void placeSearchListsThePlacesFoundFromThreeCharacters() throws InterruptedException {
        openTheRadiusSearchFromTheMap();
        search.findViewById(R.id.textSearchRadiusLocation).performClick();
        GooglePlaceSearchActivity places = Host.next(GooglePlaceSearchActivity.class);
        EditText query = places.findViewById(R.id.et_location);
        RecyclerView list = places.findViewById(R.id.rv_list);
        // With only two letters, the Done action must not start a search, so the progress bar
        // stays hidden.
        query.setText("ha");
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.GONE, places.findViewById(R.id.pb).getVisibility());

        // At three characters the search button runs the query, and the test waits until the list
        // holds exactly three rows.
        query.setText("ham");
        places.findViewById(R.id.iv_search).performClick();
        Host.waitFor(() -> list.getChildCount() == 3);
        assertEquals("Hamburg, Germany", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // The third row is picked; its title becomes the location text and enables the radius
        // search button.
        list.getChildAt(2).performClick();
        AppRun.resultTo(search, places);
        assertEquals("Hameln, Germany", text(R.id.textSearchRadiusLocation));
        assertTrue(search.findViewById(R.id.radius_search_button).isEnabled());

        // The screen drops a second tap on the same view within a second.
        Thread.sleep(1100);
        // The place search opens again to check that an unknown name brings up the no-result view
        // instead of rows.
        search.findViewById(R.id.textSearchRadiusLocation).performClick();
        GooglePlaceSearchActivity none = Host.next(GooglePlaceSearchActivity.class);
        ((EditText) none.findViewById(R.id.et_location)).setText("Atlantis");
        ((EditText) none.findViewById(R.id.et_location)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.waitFor(() -> none.findViewById(R.id.tv_no_result).getVisibility() == View.VISIBLE);
    }

    @Test
    public void mapPickerReturnsTheCameraCentreWithItsAddress() {
        openTheRadiusSearchFromTheMap();
        search.findViewById(R.id.textSearchRadiusLocationIcon).performClick();
        MapLocationPickerActivity picker = Host.next(MapLocationPickerActivity.class);
        // last() is read straight after the picker opens, so it returns the map the picker
        // created.
        StandInMap map = StandInMap.last();
        // The map settles before and after the pan, so the select button reads the camera where
        // the pan left it.
        StandInMap.settle();
        map.pan(GOETTINGEN, 14);
        StandInMap.settle();
        picker.findViewById(R.id.mapLocationPickerSelectButton).performClick();

        assertTrue(picker.isFinishing());
        // Result code 1 is Activity.RESULT_FIRST_USER, not RESULT_OK (-1); the search screen takes
        // this code as a picked place.
        assertEquals(1, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(" 37079 Göttingen, Germany", result.getStringExtra("ADDRESS"));
        // The returned location may be up to 10 metres from the point the camera was panned to.
        assertEquals(0, SphericalUtil.computeDistanceBetween(GOETTINGEN, result.getParcelableExtra("LOCATION")), 10);
        AppRun.resultTo(search, picker);
        assertEquals(" 37079 Göttingen, Germany", text(R.id.textSearchRadiusLocation));
    }

    /**
     * Starts the app at the map, taps its search button and keeps the search screen that opens for
     * the test's later steps.
     */
    private void openTheRadiusSearchFromTheMap() {
        AppRun.startToMap().findViewById(R.id.fab_search).performClick();
        search = Host.next(SearchActivity.class);
    }

    private String text(int id) {
        return ((TextView) search.findViewById(id)).getText().toString();
    }
}
