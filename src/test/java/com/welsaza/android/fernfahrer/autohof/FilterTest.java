package com.welsaza.android.fernfahrer.autohof;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Set;

import standin.Host;
import standin.location.StandInLocation;
import standin.maps.StandInMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    private static final LatLng SOLTAU_OST = new LatLng(53.005, 9.875);     // 5, truck stop (11)
    private static final LatLng BRUNAUTAL = new LatLng(52.95, 9.82);        // 6, rest area (22)
    private static final LatLng FALLINGBOSTEL = new LatLng(52.865, 9.72);   // 7, truck stop (11)

    private MapsActivity maps;
    private StandInMap map;

    @Before
    public void startAtSoltau() {
        // The location is set before the app starts, so the map opens on this position and the
        // check below can rely on exactly these three markers being shown.
        StandInLocation.set(53.0, 9.87);
        maps = AppRun.startToMap();
        map = StandInMap.last();
        assertEquals(Set.of(SOLTAU_OST, BRUNAUTAL, FALLINGBOSTEL), AppRun.markers(map));
    }

    @Test
    public void theFilterChangesTheCategoriesOfTheMap() {
        ((NavigationView) maps.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_filter, 0);
        FilterActivity filter = Host.next(FilterActivity.class);
        ExpandableListView list = filter.findViewById(R.id.lvAttribute);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());

        // Clicking the group row "Truck stops" toggles that whole category. Group 1 is then
        // expanded, and the wait lets the list lay out its five rows, because row only searches
        // rows already present as child views.
        row(list, "Truck stops").performClick();
        list.expandGroup(1);
        Host.waitFor(() -> list.getChildCount() == 5);
        assertTrue(row(list, "Parking").isChecked());
        assertTrue(row(list, "Rest area").isChecked());

        // Unchecking "Truck parking" also clears the nested "Parking" row after a delay, so the
        // test waits for that change instead of asserting at once. The id list is what the
        // repository stores as the current selection.
        row(list, "Truck parking").performClick();
        Host.waitFor(() -> !row(list, "Parking").isChecked());
        assertEquals(Arrays.asList(3L, 22L, 31L, 32L), application().getRepository().getSelectedCategoriesIds());

        // The back press ends the filter, and AppRun.resultTo delivers its result to the map. The
        // map then reloads, and of the three points only the rest area keeps a selected category.
        filter.onBackPressed();
        AppRun.resultTo(maps, filter);
        Host.waitFor(() -> AppRun.markers(map).size() == 1);
        assertEquals(Set.of(BRUNAUTAL), AppRun.markers(map));
    }

    @Test
    public void clearAllAsksFirst() {
        // Here the filter is opened from the floating button rather than the drawer item.
        maps.findViewById(R.id.fab_filter).performClick();
        FilterActivity filter = Host.next(FilterActivity.class);
        filter.findViewById(R.id.categories_clear_all).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining the confirmation must leave the selection untouched, which the unchanged count
        // of nine selected ids shows.
        Host.waitFor(() -> !dialog.isShowing());
        assertEquals(9, application().getRepository().getSelectedCategoriesIds().size());

        // Confirming clears every category, after which the repository returns null rather than an
        // empty list. The map, once given the result, shows no markers at all.
        filter.findViewById(R.id.categories_clear_all).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> !row(filter.findViewById(R.id.lvAttribute), "Truck stops").isChecked());
        assertNull(application().getRepository().getSelectedCategoriesIds());


        filter.findViewById(R.id.goBackButton).performClick();
        AppRun.resultTo(maps, filter);
        Host.waitFor(() -> AppRun.markers(map).isEmpty());
    }

    private static AutohofeApplication application() {
        return (AutohofeApplication) RuntimeEnvironment.getApplication();
    }

    /** The checkbox of the list row that shows this category. */
    private static CheckBox row(ExpandableListView list, String name) {
        // Scans only the rows currently present as children of the list, so a collapsed or
        // scrolled-off category is not found; the first row whose label matches wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tvSubCategoryName)).getText().toString())) {
                return row.findViewById(R.id.cbSubCategory);
            }
        }
        // An AssertionError makes a missing row fail the test and names the label that was looked
        // for.
        throw new AssertionError("No row " + name);
    }
}
