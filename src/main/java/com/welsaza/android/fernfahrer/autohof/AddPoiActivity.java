/*
 * Shows a form for creating a new point of interest or editing an existing one. It gathers every
 * field into one AddPoi object (mAddPoi) and sends it to the REST service when the user saves. In
 * onCreate a POI left on the application object is converted into AddPoi and the hand-off is
 * cleared; without one, an empty AddPoi is used. Countries and currencies are fetched together,
 * and the form is built only once both arrive. After that, each section's text watchers, spinners
 * and click streams write straight into mAddPoi. Saving calls create or update and then shows a
 * success or error dialog; Firebase events record finished and cancelled flows.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.borax12.materialdaterangepicker.time.RadialPickerLayout;
import com.borax12.materialdaterangepicker.time.TimePickerDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.jakewharton.rxbinding3.view.RxView;
import com.jakewharton.rxbinding3.widget.RxCompoundButton;
import com.welsaza.android.fernfahrer.autohof.adapters.SetFeaturesAdapter;
import com.welsaza.android.fernfahrer.autohof.authentication.AuthenticationErrors;
import com.welsaza.android.fernfahrer.autohof.authentication.UserData;
import com.welsaza.android.fernfahrer.autohof.entity.Attribute;
import com.welsaza.android.fernfahrer.autohof.entity.Country;
import com.welsaza.android.fernfahrer.autohof.entity.Motorway;
import com.welsaza.android.fernfahrer.autohof.entity.PoiAttribute;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterest;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterestCategory;
import com.welsaza.android.fernfahrer.autohof.entity.new_poi.AddPoi;
import com.welsaza.android.fernfahrer.autohof.entity.new_poi.Currency;
import com.welsaza.android.fernfahrer.autohof.entity.new_poi.Location;
import com.welsaza.android.fernfahrer.autohof.entity.new_poi.OpeningHour;
import com.welsaza.android.fernfahrer.autohof.entity.new_poi.Value;
import com.welsaza.android.fernfahrer.autohof.network.AutohofeRestClient;
import com.welsaza.android.fernfahrer.autohof.utils.SharedPreferencesUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import net.cachapa.expandablelayout.ExpandableLayout;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

/**
 * Implements TimePickerDialog.OnTimeSetListener so the activity itself can be passed to every
 * day's range picker. All seven pickers then report back through the one onTimeSet callback.
 */
public class AddPoiActivity extends BaseActivity implements TimePickerDialog.OnTimeSetListener {

    /**
     * Holds the throttled click and switch subscriptions. It is cleared in onDestroy so no view
     * callback outlives the activity.
     */
    private final CompositeDisposable mCompositeDisposableRxView;
    /**
     * Holds the country/currency load, the per-category attribute loads and the save request, so
     * onDestroy can drop any reply that is still pending.
     */
    private final CompositeDisposable mCompositeDisposableNetworking;
    /**
     * Filled lazily by getUserName from shared preferences and stays null until the first
     * analytics event needs the user name.
     */
    private UserData mUserData;
    /**
     * Built with serializeNulls in onCreate; here it is used only to parse HTTP error bodies in
     * showErrorMessage.
     */
    private Gson mGson;

    /**
     * Shared application object. It carries the POI to edit from the calling screen, the locale
     * sent with every request, and the repository that supplies motorways and categories.
     */
    private AutohofeApplication mApplication;

    //Form data
    private AddPoi mAddPoi;
    /**
     * True only when onCreate found a POI to edit. It selects update over create, the edit title,
     * the visible closed switch, spinner preselection, attribute value merging and the analytics
     * event names.
     */
    private boolean mIsEditingPoi;
    /**
     * Server id of the POI being edited; it is used for the update call and the poi_id analytics
     * field. It stays 0 for a new POI.
     */
    private long mPoiId;


    //General
    private ProgressBar mLoading;
    /**
     * Shown while a category's attributes are loading and hidden again on success or failure.
     */
    private ProgressBar mLoadingAttributes;
    /**
     * Lists the selected category's attributes. It is hidden when the load fails or the category
     * has no attributes.
     */
    private RecyclerView mFeaturesRv;
    /**
     * Shared hint view that shows either the pick-a-category prompt or the
     * category-has-no-features message, depending on which path set it last.
     */
    private TextView mSelectCategoryFirst;
    /**
     * Shows the chosen coordinates as "lat,lon" text; tapping it opens the map picker.
     */
    private TextView mPinLocation;
    /**
     * Stays null until the first category's attribute load succeeds. The save handler copies
     * attributes from it only when it is non-null, so the attributes already in mAddPoi are kept
     * until then.
     */
    private SetFeaturesAdapter mSetFeaturesAdapter;
    /**
     * The seven day labels are found in setUpOpeningHours, and onTimeSet writes the picked range
     * into the matching one.
     */
    private TextView mMondayTv;
    private TextView mTuesdayTv;
    private TextView mWednesdayTv;
    private TextView mThursdayTv;
    private TextView mFridayTv;
    private TextView mSaturdayTv;
    private TextView mSundayTv;

    //  Connections from elements to data
    private int mOpeningHourId;
    /**
     * Countries from the server, with an empty placeholder inserted at index 0. Spinner position
     * therefore equals list index, and position 0 means no country.
     */
    private List<Country> mCountries;
    /**
     * Currency list passed into each SetFeaturesAdapter, for attributes that carry a price.
     */
    private List<Currency> mCurrencies;

    /**
     * Label shown when a day is set to open around the clock. It matches the from/until pair
     * below, so setOpeningHoursLabel rebuilds the same text when an edited POI is loaded.
     */
    private final String OPENING_HOURS_024_LABEL = "00:00 - 23:59";
    /**
     * Start of the whole-day range stored in the model.
     */
    private final String OPENING_HOURS_024_FROM = "00:00";
    /**
     * End of the whole-day range; the day ends at 23:59 rather than 24:00.
     */
    private final String OPENING_HOURS_024_UNTIL = "23:59";
    /**
     * A closed day is stored as the range 00:00 to 00:00; setOpeningHoursLabel checks for exactly
     * this pair to show the closed text.
     */
    private final String OPENING_HOURS_CLOSED_FROM = "00:00";
    /**
     * Must stay equal in form to the start value above, or saved closed days would be shown as a
     * "00:00 - 00:00" range.
     */
    private final String OPENING_HOURS_CLOSED_UNTIL = "00:00";

    /**
     * Logs the adding/changing finished and cancelled events, each with the user name and, when
     * editing, the POI id.
     */
    private FirebaseAnalytics mFirebaseAnalytics;


    //region Setup form and data


    public AddPoiActivity() {
        // Both containers are final and created here, before onCreate, so they exist even if setup
        // stops early.
        mCompositeDisposableRxView = new CompositeDisposable();
        mCompositeDisposableNetworking = new CompositeDisposable();
    }

    @Override
    public void onCreate(Bundle inState) {
        // The layout is inflated first because every later findViewById call depends on it.
        super.onCreate(inState);
        setContentView(R.layout.activity_add_poi);
        mApplication = (AutohofeApplication) getApplication();
        // serializeNulls keeps null fields visible in JSON written by this instance; this activity
        // uses it only for reading error bodies.
        mGson = new GsonBuilder().serializeNulls().create();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // A POI placed on the application object by the calling screen switches the form into edit
        // mode.
        if(mApplication.mEditPointOfInterest != null) {
            mAddPoi = convertPointOfInterestToAddPoi(mApplication.mEditPointOfInterest);
            mPoiId = mApplication.mEditPointOfInterest.getId();
            // Clearing the hand-off makes the next opening of this screen start a new POI instead
            // of editing the same one again.
            mApplication.mEditPointOfInterest = null;
            mIsEditingPoi = true;
            ((TextView)findViewById(R.id.title)).setText(R.string.edit_poi_title);
        } else {
            mAddPoi = new AddPoi();
            mIsEditingPoi = false;
        }
        // Both progress bars are tinted dark blue. The main one stays visible until showForm hides
        // it after the lists load.
        mLoading = findViewById(R.id.pb_loading);
        mLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorDarkBlue), PorterDuff.Mode.SRC_IN);
        mLoadingAttributes = findViewById(R.id.pb_loadingFeatures);
        mLoadingAttributes.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorDarkBlue), PorterDuff.Mode.SRC_IN);
        // The form stays hidden until both lists arrive, because the country spinner and the
        // attribute adapter need them.
        loadCountriesAndCurrenciesThenSetUpViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCompositeDisposableRxView.clear();
        mCompositeDisposableNetworking.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the location picker is handled; cancelling the picker
        // leaves the previous location unchanged.
        if (resultCode == Constants.RESULT_OK) {
            if (requestCode == Constants.PICKER_REQUEST_CODE) {
                if(data != null) {
                    // The picker returns a LatLng under the "LOCATION" extra. For example, 48.1
                    // and 11.5 become the text "48.1,11.5" and a new Location in the model.
                    LatLng locationLatLng = data.getParcelableExtra("LOCATION");
                    String locationText = String.valueOf(locationLatLng.latitude).concat(",").concat(String.valueOf(locationLatLng.longitude));
                    mPinLocation.setText(locationText);
                    mAddPoi.location = new Location(locationLatLng.latitude, locationLatLng.longitude);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key records a cancelled event before the activity closes. The edit event
        // also carries the POI id.
        if (mIsEditingPoi) {
            Bundle bundle = new Bundle();
            bundle.putString("username", getUserName());
            bundle.putString("poi_id", String.valueOf(mPoiId));
            mFirebaseAnalytics.logEvent("change_poi_cancelled", bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("username", getUserName());
            mFirebaseAnalytics.logEvent("adding_poi_cancelled", bundle);
        }
        // Calling super last ensures the event is logged before the activity finishes.
        super.onBackPressed();
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDayStartAt, int minuteStartAt, int hourOfDayEndAt, int minuteEndAt) {
        // mOpeningHourId was set by the day-label tap just before the picker opened, so it selects
        // the day to update. For example, picking 6:05 to 22:00 for Monday shows "06:05 - 22:00"
        // and stores from "06:05" and until "22:00". If the id matches no day, nothing changes.
        if (mOpeningHourId == R.id.tv_monday) {
            mMondayTv.setText(formatOpeningHour(hourOfDayStartAt, minuteStartAt, hourOfDayEndAt, minuteEndAt));
            mAddPoi.openingHours.monday.from = formatHourAndMinute(hourOfDayStartAt, minuteStartAt);
            mAddPoi.openingHours.monday.until = formatHourAndMinute(hourOfDayEndAt, minuteEndAt);
        } else if (mOpeningHourId == R.id.tv_tuesday) {
            mTuesdayTv.setText(formatOpeningHour(hourOfDayStartAt, minuteStartAt, hourOfDayEndAt, minuteEndAt));
            mAddPoi.openingHours.tuesday.from = formatHourAndMinute(hourOfDayStartAt, minuteStartAt);
            mAddPoi.openingHours.tuesday.until = formatHourAndMinute(hourOfDayEndAt, minuteEndAt);
        } else if (mOpeningHourId == R.id.tv_wednesday) {
            mWednesdayTv.setText(formatOpeningHour(hourOfDayStartAt, minuteStartAt, hourOfDayEndAt, minuteEndAt));
            mAddPoi.openingHours.wednesday.from = formatHourAndMinute(hourOfDayStartAt, minuteStartAt);
            mAddPoi.openingHours.wednesday.until = formatHourAndMinute(hourOfDayEndAt, minuteEndAt);
        } else if (mOpeningHourId == R.id.tv_thursday) {
            mThursdayTv.setText(formatOpeningHour(hourOfDayStartAt, minuteStartAt, hourOfDayEndAt, minuteEndAt));
            mAddPoi.openingHours.thursday.from = formatHourAndMinute(hourOfDayStartAt, minuteStartAt);
            mAddPoi.openingHours.thursday.until = formatHourAndMinute(hourOfDayEndAt, minuteEndAt);
        } else if (mOpeningHourId == R.id.tv_friday) {
            mFridayTv.setText(formatOpeningHour(hourOfDayStartAt, minuteStartAt, hourOfDayEndAt, minuteEndAt));
            mAddPoi.openingHours.friday.from = formatHourAndMinute(hourOfDayStartAt, minuteStartAt);
            mAddPoi.openingHours.friday.until = formatHourAndMinute(hourOfDayEndAt, minuteEndAt);
        } else if (mOpeningHourId == R.id.tv_saturday) {
            mSaturdayTv.setText(formatOpeningHour(hourOfDayStartAt, minuteStartAt, hourOfDayEndAt, minuteEndAt));
            mAddPoi.openingHours.saturday.from = formatHourAndMinute(hourOfDayStartAt, minuteStartAt);
            mAddPoi.openingHours.saturday.until = formatHourAndMinute(hourOfDayEndAt, minuteEndAt);
        } else if (mOpeningHourId == R.id.tv_sunday) {
            mSundayTv.setText(formatOpeningHour(hourOfDayStartAt, minuteStartAt, hourOfDayEndAt, minuteEndAt));
            mAddPoi.openingHours.sunday.from = formatHourAndMinute(hourOfDayStartAt, minuteStartAt);
            mAddPoi.openingHours.sunday.until = formatHourAndMinute(hourOfDayEndAt, minuteEndAt);
        }
    }

    /**
     * Builds the countries and currencies requests, both running on the io scheduler and
     * delivering on the main thread, with the current locale.
     */
    private void loadCountriesAndCurrenciesThenSetUpViews() {
        final Single<List<Country>> listCountries = AutohofeRestClient.getRxServiceWithGsonConverterFactory(this)
                .getCountries(mApplication.getLocale())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        final Single<List<Currency>> listCurrencies = AutohofeRestClient.getRxServiceWithGsonConverterFactory(this)
                .getCurrencies(mApplication.getLocale())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // zip waits for both replies and fails as soon as either request fails. The subscription
        // is kept in the networking container so it is cancelled in onDestroy.
        mCompositeDisposableNetworking.add(Single.zip(listCountries, listCurrencies,
                (countryList, currencyList) -> new Combined(countryList, currencyList))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(combined -> {
                    // The placeholder goes in at index 0, which the country spinner treats as no
                    // selection.
                    mCountries = combined.countryList;
                    mCountries.add(0, Country.createEmptyCountry());
                    mCurrencies = combined.currencyList;
                    // Views are built only here, so each setup method can rely on mCountries and
                    // mCurrencies being filled.
                    setUpViews();
                }, e -> {
                    // Without the lists the form cannot be built. The dialog cannot be dismissed,
                    // and its OK button closes the screen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.general_caption_error);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.dialog_button_ok, (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }));
    }

    /**
     * Value pair that lets Single.zip return both lists as one result.
     */
    private class Combined {
        final List<Country> countryList;
        final List<Currency> currencyList;

        Combined(List<Country> countryList, List<Currency> currencyList) {
            this.countryList = countryList;
            this.currencyList = currencyList;
        }
    }

    /**
     * Builds every form section in order. showForm comes first to swap the spinner for the form.
     * setUpCategory must run before any attribute load, because it assigns the hint view and list
     * used by setFeatureRV. setUpOpeningHours expects mAddPoi.openingHours and its seven days to
     * be non-null.
     */
    private void setUpViews() {
        showForm();
        setUpBackButton();
        setUpPoiClosed();
        setUpName();
        setUpContact();
        setUpOpeningHours();
        setUpCategory();
        setUpFeatures();
        setUpRemark();
        setUpSaveButton();
    }

    /**
     * Hides the main progress bar and reveals the scrolling form.
     */
    private void showForm() {
        mLoading.setVisibility(View.GONE);
        final ScrollView sv = findViewById(R.id.sv_form);
        sv.setVisibility(View.VISIBLE);
    }

    private void setUpBackButton() {
        final ImageView iv = findViewById(R.id.goBackButton);
        iv.setOnClickListener((View v) -> {
            finish();
        });
        // Only the first tap in each CLICK_WINDOW_DURATION_1000 millisecond window is handled. It
        // logs the same cancelled event as the back key and then closes the screen.
        mCompositeDisposableRxView.add(RxView
                .clicks(iv)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    if (mIsEditingPoi) {
                        Bundle bundle = new Bundle();
                        bundle.putString("username", getUserName());
                        bundle.putString("poi_id", String.valueOf(mPoiId));
                        mFirebaseAnalytics.logEvent("change_poi_cancelled", bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("username", getUserName());
                        mFirebaseAnalytics.logEvent("adding_poi_cancelled", bundle);
                    }
                    finish();
                }));
        enlargeClickArea(iv);
    }

    /**
     * The closed switch exists only for POIs that are already saved, so a new POI never sends
     * markAsClosed from this form.
     */
    private void setUpPoiClosed() {
        if (mIsEditingPoi) {
            final ConstraintLayout poiClosedLayout = findViewById(R.id.cl_poi_closed);
            poiClosedLayout.setVisibility(View.VISIBLE);
            final Switch poiClosedSwitch = findViewById(R.id.sw_poi_closed);
            // RxBinding's checkedChanges emits the switch's current state on subscribe, so
            // markAsClosed is written once straight away and then on every toggle.
            mCompositeDisposableRxView.add(RxCompoundButton
                    .checkedChanges(poiClosedSwitch)
                    .subscribe(markAsClosed -> mAddPoi.markAsClosed = markAsClosed));
        }
    }

    /**
     * Binds the name field to mAddPoi.name.
     */
    private void setUpName() {
        final EditText name = findViewById(R.id.et_location_name);
        // The text is set before the watcher is attached, so the prefill does not write back into
        // the model. Each later edit stores the whole current text.
        name.setText(mAddPoi.name);
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mAddPoi.name = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Wires the contact section: the expand toggle, the location picker, the text fields, the
     * country and motorway spinners, and the three phone parts.
     */
    private void setUpContact() {
        final ConstraintLayout contactLayout = findViewById(R.id.cl_contact);
        final ExpandableLayout contactLabelExpandableLayout = findViewById(R.id.el_contact);
        final ImageView arrowContactLabel = findViewById(R.id.iv_contact_arrow);
        // The arrow is rotated by the state before toggle(): 90 degrees when the section is about
        // to expand, 0 when it is about to collapse.
        contactLayout.setOnClickListener(view -> {
            if (contactLabelExpandableLayout.isExpanded()) {
                arrowContactLabel.setRotation(0);
            } else {
                arrowContactLabel.setRotation(90);
            }
            contactLabelExpandableLayout.toggle();
        });
        mPinLocation = findViewById(R.id.tv_contact_pin_location);
        // An edited POI always has a location from convertPointOfInterestToAddPoi. A new one keeps
        // the layout's default text until a pin is picked.
        if (mAddPoi.location != null) {
            String locationText = String.valueOf(mAddPoi.location.lat).concat(",").concat(String.valueOf(mAddPoi.location.lon));
            mPinLocation.setText(locationText);
        }
        final ImageButton contactLocationPinArrow = findViewById(R.id.ib_contact_pin_location_arrow);
        // The location text and the arrow button next to it both open the same picker, each
        // throttled on its own.
        mCompositeDisposableRxView.add(
                RxView.clicks(mPinLocation)
                        .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                        .subscribe(b -> {
                            goToLocationPicker();
                        }));
        mCompositeDisposableRxView.add(
                RxView.clicks(contactLocationPinArrow)
                        .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                        .subscribe(b -> {
                            goToLocationPicker();
                        }));
        // Address is the one text field prefilled without a null-to-empty default in
        // convertPointOfInterestToAddPoi.
        final EditText address = findViewById(R.id.et_contact_address);
        address.setText(mAddPoi.address);
        address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mAddPoi.address = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        final EditText zip = findViewById(R.id.et_contact_zip);
        zip.setText(mAddPoi.zip);
        zip.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mAddPoi.zip = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        final EditText city = findViewById(R.id.et_contact_city);
        city.setText(mAddPoi.city);
        city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mAddPoi.city = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Spinner labels are built in the same order as mCountries, so a spinner position can
        // index the list directly.
        final Spinner countrySpinner = findViewById(R.id.sp_contact_country);
        List<String> countryStringList = new ArrayList<>();
        for (Country c : mCountries) {
            countryStringList.add(c.name);
        }
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, countryStringList);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Position 0 is the empty placeholder and clears the country. Android also reports
                // the initial selection once after layout, so a new POI starts with null here.
                if (pos > 0) {
                    mAddPoi.country = mCountries.get(pos).id;
                } else {
                    mAddPoi.country = null;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // When editing, the spinner moves to the saved country; the resulting selection callback
        // writes the same id back into the model.
        if (mIsEditingPoi) {
            if (mAddPoi.country != null) {
                for (int i = 0; i < mCountries.size(); i++) {
                    if (mCountries.get(i).id == mAddPoi.country) {
                        countrySpinner.setSelection(i);
                        break;
                    }
                }
            }
        }
        final Spinner motorwaySpinner = findViewById(R.id.sp_contact_motorway);
        // Motorways come from the local repository rather than the network.
        final List<Motorway> motorways = mApplication.getRepository().getMotorways();
        // Placeholder with id -1 and an empty name at index 0, which the listener below maps to a
        // null motorway.
        motorways.add(0, new Motorway(-1L, "", false, false));
        List<String> motorwaysStringList = new ArrayList<>();
        for (Motorway m : motorways) {
            motorwaysStringList.add(m.getName());
        }
        ArrayAdapter<String> motorwayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, motorwaysStringList);
        motorwayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        motorwaySpinner.setAdapter(motorwayAdapter);
        motorwaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                if (pos == 0) {
                    mAddPoi.motorway = null;
                } else {
                    mAddPoi.motorway = motorways.get(pos).getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Moves the spinner to the saved motorway by comparing ids.
        if (mIsEditingPoi) {
            for (int i = 0; i < motorways.size(); i++) {
                if (motorways.get(i).getId() == mAddPoi.motorway) {
                    motorwaySpinner.setSelection(i);
                    break;
                }
            }
        }
        final EditText motorwayExit = findViewById(R.id.et_contact_motorway_exit);
        motorwayExit.setText(mAddPoi.motorwayExit);
        motorwayExit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mAddPoi.motorwayExit = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        final EditText company = findViewById(R.id.et_contact_company);
        company.setText(mAddPoi.company);
        company.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mAddPoi.company = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        final EditText contactPerson = findViewById(R.id.et_contact_person);
        contactPerson.setText(mAddPoi.contactPerson);
        contactPerson.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mAddPoi.contactPerson = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The three phone parts are shown only when the phone object and that part are non-null.
        // Their watchers write into mAddPoi.phone, so that object must exist before the user
        // types.
        final EditText countryCode = findViewById(R.id.et_contact_phone_number_country_code);
        if (mAddPoi.phone != null && mAddPoi.phone.countryCode != null) {
            countryCode.setText(mAddPoi.phone.countryCode);
        }
        countryCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mAddPoi.phone.countryCode = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Prefix part of the phone number, bound the same way as the country code.
        final EditText prefix = findViewById(R.id.et_contact_phone_number_prefix);
        if (mAddPoi.phone != null && mAddPoi.phone.prefix != null) {
            prefix.setText(mAddPoi.phone.prefix);
        }
        prefix.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mAddPoi.phone.prefix = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Line number part of the phone number, bound the same way.
        final EditText phone = findViewById(R.id.et_contact_phone_number_line);
        if (mAddPoi.phone != null && mAddPoi.phone.lineNumber != null) {
            phone.setText(mAddPoi.phone.lineNumber);
        }
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mAddPoi.phone.lineNumber = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Email field, prefilled and bound like the name.
        final EditText email = findViewById(R.id.et_contact_email_address);
        email.setText(mAddPoi.email);
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mAddPoi.email = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Website field, bound the same way.
        final EditText website = findViewById(R.id.et_contact_website);
        website.setText(mAddPoi.website);
        website.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mAddPoi.website = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Wires each of the seven days the same way. A label is prefilled from the model; tapping the
     * label opens a range picker; three buttons set around the clock, closed, or unknown. Unknown
     * is stored as null for both from and until.
     */
    public void setUpOpeningHours() {
        // Expand toggle for the opening-hours section, using the same rotation rule as the contact
        // section.
        final ConstraintLayout openingHoursLayout = findViewById(R.id.cl_opening_hours);
        final ExpandableLayout openingHoursLabelExpandableLayout = findViewById(R.id.el_opening_hours);
        final ImageView arrowOpeningHoursLabel = findViewById(R.id.iv_opening_hours_arrow);
        openingHoursLayout.setOnClickListener(view -> {
            if (openingHoursLabelExpandableLayout.isExpanded()) {
                arrowOpeningHoursLabel.setRotation(0);
            } else {
                arrowOpeningHoursLabel.setRotation(90);
            }
            openingHoursLabelExpandableLayout.toggle();
        });
        mMondayTv = findViewById(R.id.tv_monday);
        // setOpeningHoursLabel leaves the label untouched when either time is null, so unknown
        // days keep the layout text.
        setOpeningHoursLabel(mAddPoi.openingHours.monday, mMondayTv);
        mCompositeDisposableRxView.add(RxView
                .clicks(mMondayTv)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    // The day id must be stored before the picker opens, because onTimeSet has no
                    // other way to know which day was tapped.
                    mOpeningHourId = R.id.tv_monday;
                    // Opens a range picker in 24-hour mode, preset to 06:00 as the start and 22:00
                    // as the end.
                    final TimePickerDialog timePickerDialog = TimePickerDialog
                            .newInstance(this,
                                    6,
                                    0,
                                    true,
                                    22,
                                    0);
                    // Shown through the platform fragment manager under the tag "TPD"; the result
                    // returns through onTimeSet.
                    timePickerDialog.show(getFragmentManager(), "TPD");
                }));
        mCompositeDisposableRxView.add(RxView
                .clicks(findViewById(R.id.btn_monday_024))
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    // Around-the-clock sets the label directly and stores 00:00 to 23:59.
                    mMondayTv.setText(OPENING_HOURS_024_LABEL);
                    mAddPoi.openingHours.monday.from = OPENING_HOURS_024_FROM;
                    mAddPoi.openingHours.monday.until = OPENING_HOURS_024_UNTIL;
                }));
        mCompositeDisposableRxView.add(RxView
                .clicks(findViewById(R.id.btn_monday_closed))
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    // Closed shows the localized closed text and stores the 00:00 to 00:00 pair.
                    mMondayTv.setText(getString(R.string.poi_details_opening_hours_closed));
                    mAddPoi.openingHours.monday.from = OPENING_HOURS_CLOSED_FROM;
                    mAddPoi.openingHours.monday.until = OPENING_HOURS_CLOSED_UNTIL;
                }));
        mCompositeDisposableRxView.add(RxView
                .clicks(findViewById(R.id.btn_monday_q))
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    mMondayTv.setText(getString(R.string.toggle_button_i_don_t_know));
                    mAddPoi.openingHours.monday.from = null;
                    mAddPoi.openingHours.monday.until = null;
                }));
        // Tuesday repeats Monday's four bindings with its own label and buttons.
        mTuesdayTv = findViewById(R.id.tv_tuesday);
        setOpeningHoursLabel(mAddPoi.openingHours.tuesday, mTuesdayTv);
        mCompositeDisposableRxView.add(RxView
                .clicks(mTuesdayTv)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    mOpeningHourId = R.id.tv_tuesday;
                    final TimePickerDialog timePickerDialog = TimePickerDialog
                            .newInstance(this,
                                    6,
                                    0,
                                    true,
                                    22,
                                    0);
                    timePickerDialog.show(getFragmentManager(), "TPD");
                }));
        mCompositeDisposableRxView.add(RxView
                .clicks(findViewById(R.id.btn_tuesday_024))
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    mTuesdayTv.setText(OPENING_HOURS_024_LABEL);
                    mAddPoi.openingHours.tuesday.from = OPENING_HOURS_024_FROM;
                    mAddPoi.openingHours.tuesday.until = OPENING_HOURS_024_UNTIL;
                }));
        mCompositeDisposableRxView.add(RxView
                .clicks(findViewById(R.id.btn_tuesday_closed))
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    mTuesdayTv.setText(getString(R.string.poi_details_opening_hours_closed));
                    mAddPoi.openingHours.tuesday.from = OPENING_HOURS_CLOSED_FROM;
                    mAddPoi.openingHours.tuesday.until = OPENING_HOURS_CLOSED_UNTIL;
                }));
        mCompositeDisposableRxView.add(RxView
                .clicks(findViewById(R.id.btn_tuesday_q))
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    mTuesdayTv.setText(getString(R.string.toggle_button_i_don_t_know));
                    mAddPoi.openingHours.tuesday.from = null;
                    mAddPoi.openingHours.tuesday.until = null;
                }));
        // Wednesday, bound the same way.
        mWednesdayTv = findViewById(R.id.tv_wednesday);
        setOpeningHoursLabel(mAddPoi.openingHours.wednesday, mWednesdayTv);
        mCompositeDisposableRxView.add(RxView
                .clicks(mWednesdayTv)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    mOpeningHourId = R.id.tv_wednesday;
                    final TimePickerDialog timePickerDialog = TimePickerDialog
                            .newInstance(this,
                                    6,
                                    0,
                                    true,
                                    22,
                                    0);
                    timePickerDialog.show(getFragmentManager(), "TPD");
                }));
        mCompositeDisposableRxView.add(RxView
                .clicks(findViewById(R.id.btn_wednesday_024))
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    mWednesdayTv.setText(OPENING_HOURS_024_LABEL);
                    mAddPoi.openingHours.wednesday.from = OPENING_HOURS_024_FROM;
                    mAddPoi.openingHours.wednesday.until = OPENING_HOURS_024_UNTIL;
                }));
        mCompositeDisposableRxView.add(RxView
                .clicks(findViewById(R.id.btn_wednesday_closed))
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    mWednesdayTv.setText(getString(R.string.poi_details_opening_hours_closed));
                    mAddPoi.openingHours.wednesday.from = OPENING_HOURS_CLOSED_FROM;
                    mAddPoi.openingHours.wednesday.until = OPENING_HOURS_CLOSED_UNTIL;
                }));
        mCompositeDisposableRxView.add(RxView
                .clicks(findViewById(R.id.btn_wednesday_q))
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    mWednesdayTv.setText(getString(R.string.toggle_button_i_don_t_know));
                    mAddPoi.openingHours.wednesday.from = null;
                    mAddPoi.openingHours.wednesday.until = null;
                }));
        // Thursday, bound the same way.
        mThursdayTv = findViewById(R.id.tv_thursday);
        setOpeningHoursLabel(mAddPoi.openingHours.thursday, mThursdayTv);
        mCompositeDisposableRxView.add(RxView
                .clicks(mThursdayTv)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    mOpeningHourId = R.id.tv_thursday;
                    final TimePickerDialog timePickerDialog = TimePickerDialog
                            .newInstance(this,
                                    6,
                                    0,
                                    true,
                                    22,
                                    0);
                    timePickerDialog.show(getFragmentManager(), "TPD");
                }));
        mCompositeDisposableRxView.add(RxView
                .clicks(findViewById(R.id.btn_thursday_024))
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    mThursdayTv.setText(OPENING_HOURS_024_LABEL);
                    mAddPoi.openingHours.thursday.from = OPENING_HOURS_024_FROM;
                    mAddPoi.openingHours.thursday.until = OPENING_HOURS_024_UNTIL;
                }));
        mCompositeDisposableRxView.add(RxView
                .clicks(findViewById(R.id.btn_thursday_closed))
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    mThursdayTv.setText(getString(R.string.poi_details_opening_hours_closed));
                    mAddPoi.openingHours.thursday.from = OPENING_HOURS_CLOSED_FROM;
                    mAddPoi.openingHours.thursday.until = OPENING_HOURS_CLOSED_UNTIL;
                }));
        mCompositeDisposableRxView.add(RxView
                .clicks(findViewById(R.id.btn_thursday_q))
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    mThursdayTv.setText(getString(R.string.toggle_button_i_don_t_know));
                    mAddPoi.openingHours.thursday.from = null;
                    mAddPoi.openingHours.thursday.until = null;
                }));
        // Friday, bound the same way.
        mFridayTv = findViewById(R.id.tv_friday);
        setOpeningHoursLabel(mAddPoi.openingHours.friday, mFridayTv);
        mCompositeDisposableRxView.add(RxView
                .clicks(mFridayTv)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    mOpeningHourId = R.id.tv_friday;
                    final TimePickerDialog timePickerDialog = TimePickerDialog
                            .newInstance(this,
                                    6,
                                    0,
                                    true,
                                    22,
                                    0);
                    timePickerDialog.show(getFragmentManager(), "TPD");
                }));
        mCompositeDisposableRxView.add(RxView
                .clicks(findViewById(R.id.btn_friday_024))
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    mFridayTv.setText(OPENING_HOURS_024_LABEL);
                    mAddPoi.openingHours.friday.from = OPENING_HOURS_024_FROM;
                    mAddPoi.openingHours.friday.until = OPENING_HOURS_024_UNTIL;
                }));
        mCompositeDisposableRxView.add(RxView
                .clicks(findViewById(R.id.btn_friday_closed))
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    mFridayTv.setText(getString(R.string.poi_details_opening_hours_closed));
                    mAddPoi.openingHours.friday.from = OPENING_HOURS_CLOSED_FROM;
                    mAddPoi.openingHours.friday.until = OPENING_HOURS_CLOSED_UNTIL;
                }));
        mCompositeDisposableRxView.add(RxView
                .clicks(findViewById(R.id.btn_friday_q))
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    mFridayTv.setText(getString(R.string.toggle_button_i_don_t_know));
                    mAddPoi.openingHours.friday.from = null;
                    mAddPoi.openingHours.friday.until = null;
                }));
        // Saturday, bound the same way.
        mSaturdayTv = findViewById(R.id.tv_saturday);
        setOpeningHoursLabel(mAddPoi.openingHours.saturday, mSaturdayTv);
        mCompositeDisposableRxView.add(RxView
                .clicks(mSaturdayTv)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    mOpeningHourId = R.id.tv_saturday;
                    final TimePickerDialog timePickerDialog = TimePickerDialog
                            .newInstance(this,
                                    6,
                                    0,
                                    true,
                                    22,
                                    0);
                    timePickerDialog.show(getFragmentManager(), "TPD");
                }));
        mCompositeDisposableRxView.add(RxView
                .clicks(findViewById(R.id.btn_saturday_024))
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    mSaturdayTv.setText(OPENING_HOURS_024_LABEL);
                    mAddPoi.openingHours.saturday.from = OPENING_HOURS_024_FROM;
                    mAddPoi.openingHours.saturday.until = OPENING_HOURS_024_UNTIL;
                }));
        mCompositeDisposableRxView.add(RxView
                .clicks(findViewById(R.id.btn_saturday_closed))
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    mSaturdayTv.setText(getString(R.string.poi_details_opening_hours_closed));
                    mAddPoi.openingHours.saturday.from = OPENING_HOURS_CLOSED_FROM;
                    mAddPoi.openingHours.saturday.until = OPENING_HOURS_CLOSED_UNTIL;
                }));
        mCompositeDisposableRxView.add(RxView
                .clicks(findViewById(R.id.btn_saturday_q))
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    mSaturdayTv.setText(getString(R.string.toggle_button_i_don_t_know));
                    mAddPoi.openingHours.saturday.from = null;
                    mAddPoi.openingHours.saturday.until = null;
                }));
        // Sunday, bound the same way; it is the last day, so mOpeningHourId can hold any of seven
        // label ids.
        mSundayTv = findViewById(R.id.tv_sunday);
        setOpeningHoursLabel(mAddPoi.openingHours.sunday, mSundayTv);
        mCompositeDisposableRxView.add(RxView
                .clicks(mSundayTv)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    mOpeningHourId = R.id.tv_sunday;
                    final TimePickerDialog timePickerDialog = TimePickerDialog
                            .newInstance(this,
                                    6,
                                    0,
                                    true,
                                    22,
                                    0);
                    timePickerDialog.show(getFragmentManager(), "TPD");
                }));
        mCompositeDisposableRxView.add(RxView
                .clicks(findViewById(R.id.btn_sunday_024))
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    mSundayTv.setText(OPENING_HOURS_024_LABEL);
                    mAddPoi.openingHours.sunday.from = OPENING_HOURS_024_FROM;
                    mAddPoi.openingHours.sunday.until = OPENING_HOURS_024_UNTIL;
                }));
        mCompositeDisposableRxView.add(RxView
                .clicks(findViewById(R.id.btn_sunday_closed))
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    mSundayTv.setText(getString(R.string.poi_details_opening_hours_closed));
                    mAddPoi.openingHours.sunday.from = OPENING_HOURS_CLOSED_FROM;
                    mAddPoi.openingHours.sunday.until = OPENING_HOURS_CLOSED_UNTIL;
                }));
        mCompositeDisposableRxView.add(RxView
                .clicks(findViewById(R.id.btn_sunday_q))
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(b -> {
                    mSundayTv.setText(getString(R.string.toggle_button_i_don_t_know));
                    mAddPoi.openingHours.sunday.from = null;
                    mAddPoi.openingHours.sunday.until = null;
                }));
    }

    /**
     * Fills the category spinner. Each pick fetches that category's attributes and shows them as
     * feature rows. mainCategory is set only after that fetch succeeds.
     */
    public void setUpCategory() {
        final ConstraintLayout categoryLayout = findViewById(R.id.cl_category);
        final ExpandableLayout categoryExpandableLayout = findViewById(R.id.el_category);
        final ImageView categoryArrow = findViewById(R.id.iv_category_arrow);
        final Spinner categorySpinner = findViewById(R.id.sp_category);
        mSelectCategoryFirst = findViewById(R.id.tv_select_category_first);
        mFeaturesRv = findViewById(R.id.rv_attributes);
        categoryLayout.setOnClickListener(view -> {
            if (categoryExpandableLayout.isExpanded()) {
                categoryArrow.setRotation(0);
            } else {
                categoryArrow.setRotation(90);
            }
            categoryExpandableLayout.toggle();
        });
        List<String> stringList = new ArrayList<>();
        final List<PointOfInterestCategory> categories = mApplication.getRepository().getCategories();
        // A prompt entry is put at index 0, so spinner positions match the categories list and
        // position 0 means none chosen.
        PointOfInterestCategory firstCat = PointOfInterestCategory.createFirstPointOfInterestCategory(getString(R.string.add_poi_pick_a_category));
        categories.add(0, firstCat);
        for (PointOfInterestCategory c : categories) {
            stringList.add(c.getName());
        }
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, stringList);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Choosing the prompt clears the category and shows the pick-a-category hint. The
                // features list keeps whatever it last showed.
                if (pos == 0) {
                    mAddPoi.mainCategory = null;
                    mSelectCategoryFirst.setText(R.string.add_poi_select_category_first);
                    mSelectCategoryFirst.setVisibility(View.VISIBLE);
                } else {
                    final long categoryId = categories.get(pos).getId();
                    // A new request is made on every selection; each reply sets up the feature
                    // list when it arrives.
                    mLoadingAttributes.setVisibility(View.VISIBLE);
                    mCompositeDisposableNetworking.add(AutohofeRestClient.getRxServiceWithGsonConverterFactory(AddPoiActivity.this)
                            .listCategoryAttributes(mApplication.getLocale(), categoryId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(attributeList -> {
                                // The category is stored only once its attributes load, so a
                                // failed load never leaves a category without its feature rows.
                                mAddPoi.mainCategory = categoryId;
                                mSelectCategoryFirst.setVisibility(View.GONE);
                                mLoadingAttributes.setVisibility(View.GONE);
                                mFeaturesRv.setVisibility(View.VISIBLE);
                                // If we're editing a POI, we may have to set the values for the attributes
                                if (mIsEditingPoi && mAddPoi != null && mAddPoi.attributes != null && mAddPoi.attributes.size() > 0) {
                                    // Saved values are copied onto the freshly loaded attributes
                                    // by matching id. For example, a saved attribute with id 7 and
                                    // selected true marks the loaded id 7 row as selected. Loaded
                                    // attributes with no saved match keep the server's value.
                                    for (Attribute a : attributeList) {
                                        for (Attribute aP : mAddPoi.attributes) {
                                            if (a.id == aP.id) {
                                                a.value = aP.value;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // The adapter receives a new list holding the loaded attributes.
                                setFeatureRV(new ArrayList<>(attributeList));
                            }, e -> {
                                // On failure the spinner returns to the prompt, which fires the
                                // position-0 branch and clears mainCategory.
                                mLoadingAttributes.setVisibility(View.GONE);
                                mSelectCategoryFirst.setVisibility(View.VISIBLE);
                                mFeaturesRv.setVisibility(View.GONE);
                                categorySpinner.setSelection(0);
                            }));
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // When editing, selecting the saved category starts its attribute load, which then merges
        // the saved values. return stops at the first match.
        if (mIsEditingPoi) {
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getId() == mAddPoi.mainCategory) {
                    categorySpinner.setSelection(i);
                    return;
                }
            }
        }
    }

    /**
     * Wires only the expand toggle of the features section; its rows are filled by setFeatureRV
     * once a category loads.
     */
    public void setUpFeatures() {
        final ConstraintLayout featuresLayout = findViewById(R.id.cl_features);
        final ExpandableLayout featuresLabelExpandableLayout = findViewById(R.id.el_features);
        final ImageView arrowFeaturesLabel = findViewById(R.id.iv_features_arrow);
        featuresLayout.setOnClickListener(view -> {
                    if (featuresLabelExpandableLayout.isExpanded()) {
                        arrowFeaturesLabel.setRotation(0);
                    } else {
                        arrowFeaturesLabel.setRotation(90);
                    }
                    featuresLabelExpandableLayout.toggle();
        });
    }

    /**
     * Wires the remark section, whose text is stored in mAddPoi.description.
     */
    public void setUpRemark() {
        final ConstraintLayout remarkLayout = findViewById(R.id.cl_remark);
        final ExpandableLayout remarkExpandableLayout = findViewById(R.id.el_remark);
        final ImageView arrowRemarkLabel = findViewById(R.id.iv_remark_arrow);
        remarkLayout.setOnClickListener(view -> {
            if (remarkExpandableLayout.isExpanded()) {
                arrowRemarkLabel.setRotation(0);
            } else {
                arrowRemarkLabel.setRotation(90);
            }
            remarkExpandableLayout.toggle();
        });
        final EditText remark = findViewById(R.id.et_remark);
        // Prefilled before the watcher is attached, like the other text fields.
        remark.setText(mAddPoi.description);
        remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mAddPoi.description = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Sends the form. The button hides at once so it cannot be tapped twice while a request runs.
     * It returns only through showErrorMessage.
     */
    private void setUpSaveButton() {
        final Button saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(v -> {
            v.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
            if (mSetFeaturesAdapter != null) {
                // Feature values live in the adapter while the user edits them, so they are copied
                // into the model just before sending.
                mAddPoi.attributes = mSetFeaturesAdapter.getAttributes();
            }
            if (mIsEditingPoi) {
                // Editing sends an update for mPoiId; a new POI is sent through createNewPoi. Both
                // use the serialize-nulls service variant rather than the one used for loading.
                mCompositeDisposableNetworking.add(AutohofeRestClient.getRxServiceWithGsonSerializeNullsConverterFactory(this)
                        .updatePoi(mAddPoi, mApplication.getLocale(), mPoiId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(poi -> {
                            showSuccessMessage();
                        }, e -> {
                            // An update that ends with NoSuchElementException still counts as
                            // saved and shows the success dialog.
                            if (e instanceof NoSuchElementException) {
                                showSuccessMessage();
                            } else {
                                showErrorMessage(v, e);
                            }
                        }));
            } else {
                mCompositeDisposableNetworking.add(AutohofeRestClient.getRxServiceWithGsonSerializeNullsConverterFactory(this)
                        .createNewPoi(mAddPoi, mApplication.getLocale())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(newPoi -> {
                            showSuccessMessage();
                        }, e -> {
                            // Any create failure goes to showErrorMessage, which also brings the
                            // save button back.
                            showErrorMessage(v, e);
                        }));
            }
        });
    }

    //endregion Setup form and data

    //region Helper

    private void goToLocationPicker() {
        // Opens the map picker on satellite imagery. Its answer comes back in onActivityResult
        // under PICKER_REQUEST_CODE.
        Intent intent = new Intent(this, MapLocationPickerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("extra_map_type", GoogleMap.MAP_TYPE_SATELLITE);
        intent.putExtras(bundle);
        startActivityForResult(intent, Constants.PICKER_REQUEST_CODE);
    }

    /**
     * Replaces the feature list with the given attributes, or shows the no-features text when
     * there are none.
     */
    void setFeatureRV(List<Attribute> attributes) {
        // A layout manager and adapter are attached each time a category with features loads, the
        // divider only the first time.
        if (attributes.size() > 0) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            mFeaturesRv.setLayoutManager(linearLayoutManager);
            mSetFeaturesAdapter = new SetFeaturesAdapter(attributes, mCurrencies, this);
            mFeaturesRv.setAdapter(mSetFeaturesAdapter);
            final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mFeaturesRv.getContext(),
                    linearLayoutManager.getOrientation());
            if (mFeaturesRv.getItemDecorationCount() == 0) {
                mFeaturesRv.addItemDecoration(dividerItemDecoration);
            }
        } else {
            // An adapter is still made for an empty list, so saving copies that adapter's
            // attributes instead of keeping any older ones.
            mSetFeaturesAdapter = new SetFeaturesAdapter(attributes, mCurrencies, this);
            mFeaturesRv.setVisibility(View.GONE);
            mSelectCategoryFirst.setText(R.string.add_poi_the_category_has_no_features);
            mSelectCategoryFirst.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats a range for a label, such as (6, 0, 22, 30) becoming "06:00 - 22:30".
     */
    private String formatOpeningHour(int hourFrom, int minuteFrom, int hourUntil, int minuteUntil) {
        return formatHourAndMinute(hourFrom, minuteFrom).concat(" - ").concat(formatHourAndMinute(hourUntil, minuteUntil));
    }

    /**
     * Zero-pads values below 10 to two digits. For example, 9 and 5 become "09:05", and 14 and 30
     * stay "14:30".
     */
    private String formatHourAndMinute(int hour, int minute) {
        String hourStr = hour < 10 ? "0".concat(String.valueOf(hour)) : String.valueOf(hour);
        String minuteStr = minute < 10 ? "0".concat(String.valueOf(minute)) : String.valueOf(minute);
        return hourStr.concat(":").concat(minuteStr);
    }

    /**
     * Copies an existing POI into the editable form model. Most null strings become empty strings,
     * and country, phone, opening hours and attributes are handled as special cases.
     */
    private AddPoi convertPointOfInterestToAddPoi(PointOfInterest point) {

        AddPoi addPoi = new AddPoi();

        addPoi.name = point.getName() == null ? "" : point.getName();
        // The source location is read with no null check, so every POI that reaches edit mode must
        // have one.
        addPoi.location = new Location(point.getLocation().getLat(), point.getLocation().getLon());
        addPoi.address = point.getAddress();
        addPoi.zip = point.getZip() == null ? "" : point.getZip();
        addPoi.city = point.getCity() == null ? "" : point.getCity();
        // A country id of 0 or below means none and maps to null. Positive ids are narrowed to
        // int.
        if (point.getCountryId() > 0) {
            addPoi.country = (int)point.getCountryId();
        } else {
            addPoi.country = null;
        }
        // The motorway id is copied as is; the motorway spinner matches it against repository ids.
        addPoi.motorway = point.getMotorwayId();
        addPoi.motorwayExit = point.getMotorwayExit() == null ? "" : point.getMotorwayExit();
        addPoi.company = point.getCompany() == null ? "" : point.getCompany();
        addPoi.contactPerson = point.getContactPerson() == null ? "" : point.getContactPerson();
        // A POI with no phone keeps the AddPoi's own empty one, which the phone watchers write into.
        if (point.getPhoneObject() != null) {
            addPoi.phone = point.getPhoneObject();
        }
        addPoi.email = point.getEmail() == null ? "" : point.getEmail();
        addPoi.website = point.getWebsite() == null ? "" : point.getWebsite();
        // Without saved hours the AddPoi keeps its own, which setUpOpeningHours dereferences day
        // by day.
        if (point.getOpeningHours() != null) {
            addPoi.openingHours = point.getOpeningHours();
        }
        // The spinner preselection in setUpCategory starts from this category id.
        addPoi.mainCategory = point.getCategoryId();
        if (point.getAttributes() != null) {
            addPoi.attributes = new ArrayList<>();
            // Each saved attribute becomes an Attribute with its own Value. Only the id and value
            // fields are read back when a category's list loads.
            for (PoiAttribute poiA : point.getAttributes()) {
                Attribute attribute = new Attribute();
                attribute.id = poiA.getId();
                attribute.name = poiA.getText();
                attribute.icon = poiA.getIcon();
                attribute.type = poiA.getType();
                attribute.value = new Value();
                // The getValue() result is used with no null check, so every saved attribute must
                // carry a value.
                attribute.value.price = poiA.getValue().getPrice();
                attribute.value.selected = poiA.getValue().getSelected();
                attribute.value.quantity = poiA.getValue().getQuantity();
                // The currency is stored by id, the form the feature adapter and the server
                // request use.
                attribute.value.currency = poiA.getValue().getCurrencyId();
                addPoi.attributes.add(attribute);
            }
        }
        // Remark text defaults to empty so the remark field never shows null.
        addPoi.description = point.getDescription() == null ? "" : point.getDescription();
        return addPoi;
    }

    /**
     * Logs the finished event and then shows a dialog that cannot be dismissed. Its OK button
     * closes the screen, so the save button is never shown again after success.
     */
    private void showSuccessMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (mIsEditingPoi) {
            Bundle bundle = new Bundle();
            bundle.putString("username", getUserName());
            bundle.putString("poi_id", String.valueOf(mPoiId));
            mFirebaseAnalytics.logEvent("change_poi_finished", bundle);
            builder.setMessage(R.string.edit_poi_success);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("username", getUserName());
            mFirebaseAnalytics.logEvent("adding_poi_finished", bundle);
            builder.setMessage(R.string.add_poi_success);
        }
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialog_button_ok, (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        AlertDialog alert = builder.create();
        alert.show();
        // Only the progress bar is hidden here; the save button stays hidden until the screen
        // closes.
        mLoading.setVisibility(View.GONE);
    }


    /**
     * Every path ends by hiding the spinner and showing the button again. For an HttpException
     * with no error body, an empty one, or with a body whose errors field is null, no dialog is
     * shown and only the button comes back.
     */
    private void showErrorMessage(View view, Throwable e) throws IOException {
        // Only HTTP errors carry a body worth parsing. Other failures, such as a lost connection,
        // get the generic message.
        if (e instanceof HttpException) {
            ResponseBody responseBody = ((HttpException) e).response().errorBody();
            if (responseBody != null) {
                try {
                    // The body is read once as a string and parsed into AuthenticationErrors. An
                    // IOException from reading it leaves this method before the button comes back.
                    AuthenticationErrors authenticationErrors = mGson.fromJson(responseBody.string(), AuthenticationErrors.class);
                    if (authenticationErrors != null && authenticationErrors.errors != null) {
                        final StringBuilder stringBuilder = new StringBuilder();
                        // Each message ends with a newline. For example, two messages "A" and "B"
                        // give the text "A\nB\n" in one dialog.
                        final List<String> errorList = authenticationErrors.errors.getErrorMessages();
                        for (String string : errorList) {
                            stringBuilder.append(string);
                            stringBuilder.append("\n");
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(stringBuilder);
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.dialog_button_ok, (dialog, which) -> {
                            dialog.dismiss();
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } catch (JsonSyntaxException jsonSyntaxException) {
                    jsonSyntaxException.printStackTrace();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.general_caption_error);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.dialog_button_ok, (dialog, which) -> {
                        dialog.dismiss();
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.general_caption_error);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.dialog_button_ok, (dialog, which) -> {
                dialog.dismiss();
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
        mLoading.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a stored range on a day label. The closed pair uses the closed string; any other pair
     * shows "from - until", such as "08:00 - 18:00". A day with either time null keeps its current
     * text.
     */
    void setOpeningHoursLabel(OpeningHour opening, TextView tv) {
        if (opening.from != null && opening.until != null) {
            if (opening.from.equalsIgnoreCase(OPENING_HOURS_CLOSED_FROM) && opening.until.equalsIgnoreCase(OPENING_HOURS_CLOSED_UNTIL)) {
                tv.setText(R.string.add_poi_closed);
            } else {
                tv.setText(opening.from.concat(" - ").concat(opening.until));
            }
        }
    }

    /**
     * Returns the cached user name, loading it from shared preferences on first use. It returns an
     * empty string while no user data is stored and tries again on the next call.
     */
    private String getUserName() {
        if (mUserData == null) {
            mUserData = SharedPreferencesUtil.getUserData(this);
        }
        if (mUserData == null) {
            return "";
        }
        return mUserData.username;
    }
    //endregion
}
