/*
 * Exercises the POI form from end to end. The app is started at the map, the user signs in from
 * the prompt that a signed-out action shows, and the form is then filled through its views.
 * Helpers wait for the form to load, select spinner entries without extra listener calls, drive
 * the two-step time dialog and fetch recycler rows once they are bound. After saving, the tests
 * search the backend by name through AutohofeRestClient, so they check what the form actually sent
 * and not only what the screen shows. Edits start from the details screen, which is opened with
 * AppRun.openDetails.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.welsaza.android.fernfahrer.autohof.entity.PoiAttribute;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterest;
import com.welsaza.android.fernfahrer.autohof.entity.new_poi.AddPoi;
import com.welsaza.android.fernfahrer.autohof.entity.new_poi.Location;
import com.welsaza.android.fernfahrer.autohof.network.AutohofeRestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import standin.Host;
import standin.backend.BackendServer;
import standin.maps.StandInMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a POI from the map, editing one from its details, and leaving the form. */
@RunWith(RobolectricTestRunner.class)
public class AddPoiTest {

    /**
     * The application is used both for the search calls in named and for reading resource strings
     * in assertions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** From the map's add button through the login prompt to the loaded form. */
    private static AddPoiActivity addForm(MapsActivity maps) {
        // The user is signed out here, so the add button first shows the login prompt; after
        // signing in, the form opens.
        maps.findViewById(R.id.fab_add).performClick();
        AppRun.signInAsDriverFromLoginPrompt();
        return form();
    }

    private static AddPoiActivity form() {
        AddPoiActivity form = Host.next(AddPoiActivity.class);
        // sv_form turns visible only once the form has loaded, so fields read or typed before that
        // could be replaced.
        Host.waitFor(() -> form.findViewById(R.id.sv_form).getVisibility() == View.VISIBLE);
        return form;
    }

    /** Lets the clock move on to the next frame, in which views lay out. */
    private static void nextFrame() {
        // Advances the paused main looper's clock by 20 ms, about one 60 Hz frame, and runs
        // whatever became due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    /**
     * Picks the entry as the dropdown does. Robolectric's setSelection(int) also calls the listener
     * itself, on top of the spinner's own notice, which would send each category request twice.
     */
    private static void select(View spinner, int position) {
        ((Spinner) spinner).setSelection(position, false);
        // The extra frame lets the spinner's own selection notice run before the next step reads
        // the form.
        nextFrame();
    }

    private static Dialog shownDialog() {
        // Answers from the backend arrive later, so this waits until the most recent dialog exists
        // and is showing.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView has a holder only for rows it has bound, so this waits until the row at
        // that position has one before taking its view.
        Host.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The range dialog: sets the start time and confirms, then the end time and confirms. */
    private static void pickHours(int fromHour, int fromMinute, int untilHour, int untilMinute) {
        // Uses the same dialog and picker for both halves: the first positive click keeps the
        // start time, and the second keeps the end time. For example, pickHours(7, 30, 20, 0)
        // makes the Monday row read "07:30 - 20:00".
        AlertDialog dialog = (AlertDialog) shownDialog();
        TimePicker picker = timePicker(dialog.getWindow().getDecorView());
        picker.setHour(fromHour);
        picker.setMinute(fromMinute);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        picker.setHour(untilHour);
        picker.setMinute(untilMinute);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog closes itself after the second confirm, which shows that both times were
        // taken.
        Host.waitFor(() -> !dialog.isShowing());
    }

    private static TimePicker timePicker(View view) {
        // A depth-first search that returns the first TimePicker in the view tree, or null if
        // there is none; in pickHours a null would make setHour throw.
        if (view instanceof TimePicker) {
            return (TimePicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TimePicker found = timePicker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private List<PointOfInterest> named(String name) {
        // Searches with "en" and only the name filter set, leaving every other filter null, and
        // blocks for the single answer; the list is empty when nothing matches, as
        // backLeavesWithoutSending relies on.
        return AutohofeRestClient.getRxServiceWithGsonConverterFactory(app).searchPoi("en", null, null, null, null,
                null, null, null, name, null, null, null).blockingGet().getPoints();
    }

    @Test
    public void addsAPoiWithFeaturesLocationAndOpeningHours() {
        AddPoiActivity form = addForm(AppRun.startToMap());
        // A new POI hides cl_poi_closed; the country and motorway spinners hold the 8 and 5
        // entries loaded from the backend.
        assertEquals(View.GONE, form.findViewById(R.id.cl_poi_closed).getVisibility());
        assertEquals(8, ((Spinner) form.findViewById(R.id.sp_contact_country)).getCount());
        assertEquals(5, ((Spinner) form.findViewById(R.id.sp_contact_motorway)).getCount());
        type(form.findViewById(R.id.et_location_name), "Autohof Testfeld");

        form.findViewById(R.id.cl_category).performClick();
        // Category 3 has no features, so the hint text changes; category 1 then loads 9 feature
        // rows.
        select(form.findViewById(R.id.sp_category), 3);
        TextView hint = form.findViewById(R.id.tv_select_category_first);
        Host.waitFor(() -> hint.getText().toString().equals(app.getString(R.string.add_poi_the_category_has_no_features)));
        select(form.findViewById(R.id.sp_category), 1);
        form.findViewById(R.id.cl_features).performClick();
        RecyclerView features = form.findViewById(R.id.rv_attributes);
        Host.waitFor(() -> features.getAdapter() != null && features.getAdapter().getItemCount() == 9);
        // Rows 0, 1 and 5 are chosen as yes, no and "don't know", row 2 gets a price with currency
        // entry 1, and row 4 gets a quantity; the search below reads these back as yes, no, maybe,
        // 1.459 CHF and 80.
        row(features, 0).findViewById(R.id.tb_yes).performClick();
        row(features, 1).findViewById(R.id.tb_no).performClick();
        type(row(features, 2).findViewById(R.id.et_price), "1.459");
        select(row(features, 2).findViewById(R.id.sp_currency), 1);
        type(row(features, 4).findViewById(R.id.et_quantity), "80");
        row(features, 5).findViewById(R.id.tb_i_do_not_know).performClick();

        form.findViewById(R.id.cl_contact).performClick();
        // The pin opens the map picker on a satellite map. Panning to 52.1, 9.9 and selecting
        // finishes the picker, and resultTo hands its result to the form.
        form.findViewById(R.id.tv_contact_pin_location).performClick();
        MapLocationPickerActivity picker = Host.next(MapLocationPickerActivity.class);
        StandInMap map = StandInMap.last();
        StandInMap.settle();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.get("MapType"));
        map.pan(new LatLng(52.1, 9.9), 16);
        StandInMap.settle();
        picker.findViewById(R.id.mapLocationPickerSelectButton).performClick();
        assertTrue(picker.isFinishing());
        AppRun.resultTo(form, picker);
        // The pin text is "lat,lon", so splitting on the comma gives the two coordinates, compared
        // to 0.001.
        String[] pin = ((TextView) form.findViewById(R.id.tv_contact_pin_location)).getText().toString().split(",");
        assertEquals(52.1, Double.parseDouble(pin[0]), 0.001);
        assertEquals(9.9, Double.parseDouble(pin[1]), 0.001);
        // Country entry 1 is stored as country id 1, and motorway entry 3 as "A 7".
        select(form.findViewById(R.id.sp_contact_country), 1);
        select(form.findViewById(R.id.sp_contact_motorway), 3);

        form.findViewById(R.id.cl_opening_hours).performClick();
        form.findViewById(R.id.tv_monday).performClick();
        pickHours(7, 30, 20, 0);
        // The Tuesday button stores "00:00 - 23:59", the Sunday button stores "closed", and
        // btn_saturday_q leaves Saturday null.
        form.findViewById(R.id.btn_tuesday_024).performClick();
        form.findViewById(R.id.btn_sunday_closed).performClick();
        form.findViewById(R.id.btn_saturday_q).performClick();
        assertEquals("07:30 - 20:00", ((TextView) form.findViewById(R.id.tv_monday)).getText().toString());

        form.findViewById(R.id.btn_save).performClick();
        Dialog done = shownDialog();
        assertEquals(app.getString(R.string.add_poi_success), message(done));
        done.findViewById(android.R.id.button1).performClick();
        Host.waitFor(form::isFinishing);

        // Index 0 is safe only when the search finds the saved POI; category 1 comes back named
        // "Truck stops".
        PointOfInterest poi = named("Testfeld").get(0);
        assertEquals("Truck stops", poi.getCategoryName());
        assertEquals(52.1, poi.getLocation().getLat(), 0.001);
        assertEquals(1, poi.getCountryId());
        assertEquals("A 7", poi.getMotorway());
        assertEquals("07:30 - 20:00", poi.getOpeningHours().getMonday());
        assertEquals("00:00 - 23:59", poi.getOpeningHours().getTuesday());
        assertEquals("closed", poi.getOpeningHours().getSunday());
        assertNull(poi.getOpeningHours().getSaturday());
        List<PoiAttribute> values = poi.getAttributes();
        assertEquals("yes", values.get(0).getValue().getSelected());
        assertEquals("no", values.get(1).getValue().getSelected());
        assertEquals("1.459", values.get(2).getValue().getPrice());
        assertEquals("CHF", values.get(2).getValue().getCurrency());
        assertEquals("80", values.get(4).getValue().getQuantity());
        assertEquals("maybe", values.get(5).getValue().getSelected());
    }

    @Test
    public void listsTheBackendsValidationErrors() {
        AddPoiActivity form = addForm(AppRun.startToMap());
        type(form.findViewById(R.id.et_location_name), "Autohof Ohne Ort");
        form.findViewById(R.id.btn_save).performClick();
        // Only the name is set, so the backend lists four missing fields, each line ending in a
        // newline, and the save button must be back for a retry.
        assertEquals("The location.lat field is required.\nThe location.lon field is required.\n"
                + "The country field is required.\nThe mainCategory field is required.\n", message(shownDialog()));
        assertEquals(View.VISIBLE, form.findViewById(R.id.btn_save).getVisibility());
    }

    @Test
    public void bringsTheSaveButtonBackWhenTheErrorHasNoBody() {
        AddPoiActivity form = addForm(AppRun.startToMap());
        // With the backend down the failure carries no error body; the save button must still show
        // again.
        BackendServer.down();
        form.findViewById(R.id.btn_save).performClick();
        Host.waitFor(() -> form.findViewById(R.id.btn_save).getVisibility() == View.VISIBLE);
    }

    @Test
    public void closesTheFormWhenCountriesOrCurrenciesDoNotLoad() {
        MapsActivity maps = AppRun.startToMap();
        // The first addForm signs the user in, so the second add tap opens the form directly; with
        // the backend down its loading fails, and the error dialog's OK finishes the form.
        addForm(maps).onBackPressed();
        BackendServer.down();
        maps.findViewById(R.id.fab_add).performClick();
        AddPoiActivity form = Host.next(AddPoiActivity.class);
        Dialog error = shownDialog();
        assertEquals(app.getString(R.string.general_caption_error), message(error));
        error.findViewById(android.R.id.button1).performClick();
        Host.waitFor(form::isFinishing);
    }

    @Test
    public void editsThePoiFromItsDetails() {
        MapsActivity maps = AppRun.startToMap();
        DetailsActivity details = AppRun.openDetails(maps, 53.005, 9.875);
        details.findViewById(R.id.cl_edit_poi).performClick();
        // Editing needs a signed-in user: the first tap shows the login prompt, and the second tap
        // after signing in opens the form.
        assertEquals(app.getString(R.string.login_to_edit_poi), message(shownDialog()));
        AppRun.signInAsDriverFromLoginPrompt();
        details.findViewById(R.id.cl_edit_poi).performClick();
        AddPoiActivity form = form();
        // In edit mode the form shows the edit title and cl_poi_closed, and it is prefilled with
        // the stored name.
        assertEquals(app.getString(R.string.edit_poi_title), ((TextView) form.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.cl_poi_closed).getVisibility());
        EditText name = form.findViewById(R.id.et_location_name);
        assertEquals("Autohof Soltau-Ost", name.getText().toString());
        type(name, "Autohof Soltau-Ost Nord");
        form.findViewById(R.id.btn_save).performClick();
        Dialog done = shownDialog();
        assertEquals(app.getString(R.string.edit_poi_success), message(done));
        done.findViewById(android.R.id.button1).performClick();
        Host.waitFor(form::isFinishing);

        details.onBackPressed();
        details = AppRun.openDetails(maps, 53.005, 9.875);
        // The reopened details show the new name, while the Diesel price and the category remain
        // as they were before the edit.
        assertEquals("Autohof Soltau-Ost Nord", ((TextView) details.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("1.469", named("Soltau-Ost Nord").get(0).getAttributes().get(2).getValue().getPrice());
        assertEquals("Truck stop", named("Soltau-Ost Nord").get(0).getCategoryName());
    }

    @Test
    public void editsAPhoneOfAPoiStoredWithoutOne() {
        // The signed-in run gives createNewPoi a token through the client's interceptor, and the
        // serialize-nulls client sends phone as JSON null; editing must still let a phone line
        // number be added.
        MapsActivity maps = AppRun.startToMapSignedInAsDriver();
        AddPoi stored = new AddPoi();
        stored.name = "Autohof Ohne Telefon";
        stored.location = new Location(52.3, 9.8);
        stored.country = 1;
        stored.mainCategory = 1L;
        stored.phone = null;
        AutohofeRestClient.getRxServiceWithGsonSerializeNullsConverterFactory(app).createNewPoi(stored, "en").blockingGet();
        AppRun.openDetails(maps, 52.3, 9.8).findViewById(R.id.cl_edit_poi).performClick();
        AddPoiActivity form = form();
        type(form.findViewById(R.id.et_contact_phone_number_line), "4711");
        form.findViewById(R.id.btn_save).performClick();
        shownDialog().findViewById(android.R.id.button1).performClick();
        assertEquals("4711", named("Ohne Telefon").get(0).getPhoneObject().lineNumber);
    }

    @Test
    public void backLeavesWithoutSending() {
        AddPoiActivity form = addForm(AppRun.startToMap());
        type(form.findViewById(R.id.et_location_name), "Autohof Abbruch");
        form.onBackPressed();
        // Back finishes the form without saving, so the search for the typed name comes back
        // empty.
        assertTrue(form.isFinishing());
        assertTrue(named("Abbruch").isEmpty());
    }
}
