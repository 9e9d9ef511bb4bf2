/*
 * Lets the user search around a chosen place within a radius set on a slider, optionally narrowed
 * by categories and attributes. The centre comes either from a place search (tapping the address
 * text) or from a map picker (tapping the icon). Both return an address and a LatLng through
 * onActivityResult, and filling the address text is what enables the search button. Category and
 * attribute selection works as in the name search. The results screen receives the centre, the
 * distance in metres and both id lists, and all throttled tap subscriptions sit in one
 * CompositeDisposable that is cleared with the view.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SearchRadiusFragment extends Fragment {

    private TextView addressText;
    private SeekBar mSeekBar;
    private TextView seekBarText;
    /**
     * Radius in kilometres, rewritten by the seek bar listener from its progress value.
     */
    private int radius = 100;
    private TextView mTextSearchRadiusCategory;
    private ArrayList<Integer> categoryIds = null;
    private TextView mTextSearchRadiusAttribute;
    private ArrayList<Integer> attributeIds = null;
    /**
     * Null until a place search or map picker returns OK; goToResults puts it into the extras even
     * when still null.
     */
    private LatLng location;
    private Button mButton;

    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();


    public SearchRadiusFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search_radius, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        addressText = view.findViewById(R.id.textSearchRadiusLocation);
        // Tapping the address text opens the place search, while the icon opens the map picker;
        // both results are handled by the same branch of onActivityResult.
        mCompositeDisposable.add(RxView.clicks(addressText).throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(unit -> goToLocationStartGooglePlaces()));

        ImageView icon = view.findViewById(R.id.textSearchRadiusLocationIcon);
        mCompositeDisposable.add(RxView.clicks(icon).throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(unit -> goToLocationPicker()));

        // The address only changes through setText in onActivityResult, so the button turns on
        // once a place is chosen, and off again if a picker returns an empty or null address.
        addressText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    mButton.setEnabled(true);
                } else {
                    mButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        seekBarText = view.findViewById(R.id.textSearchRadiusValue);
        mTextSearchRadiusCategory = view.findViewById(R.id.textSearchRadiusCategory);
        ImageView ivSearchRadiusCategoryArrow = view.findViewById(R.id.iv_searchRadiusCategoryArrow);
        mTextSearchRadiusAttribute = view.findViewById(R.id.textSearchRadiusAttribute);
        ImageView ivSearchRadiusAttributeArrow = view.findViewById(R.id.iv_searchRadiusAttributeArrow);

        // Each row and its arrow open the same picker, with the same throttle window as the other
        // taps.
        mCompositeDisposable.add(
                RxView.clicks(mTextSearchRadiusCategory)
                        .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                        .subscribe(unit -> goToCategories())
        );
        mCompositeDisposable.add(
                RxView.clicks(ivSearchRadiusCategoryArrow)
                        .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                        .subscribe(unit -> goToCategories())
        );

        mCompositeDisposable.add(
                RxView.clicks(mTextSearchRadiusAttribute)
                        .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                        .subscribe(unit -> goToAttributes())
        );
        mCompositeDisposable.add(
                RxView.clicks(ivSearchRadiusAttributeArrow)
                        .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                        .subscribe(unit -> goToAttributes())
        );

        mButton = view.findViewById(R.id.radius_search_button);
        mCompositeDisposable
                .add(RxView.clicks(mButton)
                        .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                        .subscribe(unit -> goToResults())
        );
        mSeekBar = view.findViewById(R.id.seekBarRadiusSearch);

        if (getActivity() != null) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            firebaseAnalytics.logEvent("impression_banner", null);
        }

        ImageView koegel = view.findViewById(R.id.iv_koegel);
        koegel.setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://trailer-ad.example/")));
            if (getActivity() != null) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                firebaseAnalytics.logEvent("tap_ad", Constants.getKoegelBundle());

            }
        });

        ImageView sponsor = view.findViewById(R.id.sponsor);
        sponsor.setOnClickListener(v -> goToSponsorUrl());

        // Must run after mSeekBar and seekBarText are looked up, because the listener it installs
        // writes to seekBarText and setUpSeekBar sets the progress right away.
        setUpSeekBar();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes all click subscriptions so none outlive the fragment's view.
        mCompositeDisposable.clear();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Constants.RESULT_OK) {
            // Both location sources answer with the same "ADDRESS" and "LOCATION" extras, so one
            // branch handles both request codes.
            if (requestCode == Constants.PICKER_REQUEST_CODE || requestCode == Constants.LOCATION_START_GOOGLE_PLACES) {
                addressText.setText(data.getStringExtra("ADDRESS"));
                location = data.getParcelableExtra("LOCATION");
            }
            // A cancelled picker leaves the previous selection; a returned list replaces it, and
            // the row shows its size, for example "title (2)", or just the title when the list is
            // null or empty.
            if (requestCode == Constants.ATTRIBUTE_REQUEST_CODE) {
                attributeIds = data.getIntegerArrayListExtra("ATTRIBUTE IDS");
                if (attributeIds != null && attributeIds.size() > 0) {
                    mTextSearchRadiusAttribute.setText(getString(R.string.search_attributes_title) + " (" + attributeIds.size() + ")");
                } else {
                    mTextSearchRadiusAttribute.setText(R.string.search_attributes_title);
                }
            }
            if (requestCode == Constants.CATEGORY_REQUEST_CODE) {
                categoryIds = data.getIntegerArrayListExtra("CATEGORY IDS");
                if (categoryIds != null && categoryIds.size() > 0) {
                    mTextSearchRadiusCategory.setText(getString(R.string.search_category_title) + " (" + categoryIds.size() + ")");
                } else {
                    mTextSearchRadiusCategory.setText(getString(R.string.search_category_title));
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Logs tap_banner when attached, then opens the sponsor page.
     */
    private void goToSponsorUrl() {

        if (getActivity() != null) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            firebaseAnalytics.logEvent("tap_banner", null);
        }

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://jobs.example")));
    }

    private void goToLocationStartGooglePlaces() {
        final Intent intent = new Intent(getActivity(), GooglePlaceSearchActivity.class);
        startActivityForResult(intent, Constants.LOCATION_START_GOOGLE_PLACES);
    }

    /**
     * The listener copies each progress value into radius and shows it, so progress 50 gives
     * radius 50 and the label "50 km". setProgress(50) comes after the listener is set so that the
     * change can reach it.
     */
    private void setUpSeekBar() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                radius = i;
                seekBarText.setText(i + " km");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mSeekBar.setProgress(50);
    }

    /**
     * Logs type_of_search with type "radius", then starts the results screen with the centre,
     * distance and id lists.
     */
    private void goToResults() {
        if (getActivity() != null) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("type", "radius");
            firebaseAnalytics.logEvent("type_of_search", bundle);
        }
        Intent intent = new Intent(getActivity(), SearchResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("CENTER", location);
        // DISTANCE is in metres: radius 50 gives 50 × 1000.0 = 50000.0. A slider at 0 would give
        // zero metres, so it is replaced by 1000, which means a 1 km search.
        if (radius == 0) {
            bundle.putDouble("DISTANCE", 1000);
        } else {
            bundle.putDouble("DISTANCE", radius * 1000.0);
        }

        // These lists may be null when nothing was picked, exactly as in the name search.
        bundle.putIntegerArrayList("CATEGORY IDS", categoryIds);
        bundle.putIntegerArrayList("ATTRIBUTE IDS", attributeIds);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The picker's answer comes back under PICKER_REQUEST_CODE and is handled together with the
     * place search result.
     */
    private void goToLocationPicker() {
        final Intent intent = new Intent(getActivity(), MapLocationPickerActivity.class);
        startActivityForResult(intent, Constants.PICKER_REQUEST_CODE);
    }

    /**
     * Passes the current attribute selection, possibly null, so the picker starts from it.
     */
    private void goToAttributes() {
        Intent intent = new Intent(getActivity(), AttributeActivity.class);
        intent.putIntegerArrayListExtra("ATTRIBUTE IDS", attributeIds);
        startActivityForResult(intent, Constants.ATTRIBUTE_REQUEST_CODE);
    }

    /**
     * Passes the current category selection, possibly null, in the same way.
     */
    private void goToCategories() {
        Intent intent = new Intent(getActivity(), CategoriesActivity.class);
        intent.putIntegerArrayListExtra("CATEGORY IDS", categoryIds);
        startActivityForResult(intent, Constants.CATEGORY_REQUEST_CODE);
    }


}
