/*
 * Collects a route search: a start and an end place, each picked by text search or on a map, plus
 * optional category and attribute filters, then opens the result screen with them. Each picker is
 * launched for a result, and onActivityResult writes the returned address, location or id list
 * into this fragment's fields and labels. All taps go through throttled RxBinding subscriptions
 * held in one CompositeDisposable, which is cleared with the view. A text watcher enables the
 * search button once both route fields hold text, and goToResults then turns the two points into a
 * bounding box.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SearchRouteFragment extends Fragment {
    /**
     * textSearchRouteStart and textSearchRouteEnd show the chosen addresses, and their text, not
     * the stored locations, decides whether the search button is enabled.
     */
    private TextView mSearchCategories, textSearchRouteStart, textSearchRouteEnd;
    private TextView mSearchAttributes;
    private Button mButton;
    /**
     * These stay null until a category or attribute screen returns a result, and the current list,
     * null included, is passed back into that screen and on to the results.
     */
    private ArrayList<Integer> categoryIds = null;
    private ArrayList<Integer> attributeIds = null;
    /**
     * These are set only in onActivityResult from the "LOCATION" extra, and getSw and getNe read
     * both, so a start and an end must have come back first.
     */
    private LatLng locationRouteStart;
    private LatLng locationRouteEnd;
    /**
     * It holds every click subscription made in onViewCreated and is cleared, not disposed, in
     * onDestroyView, so the same final container can take new subscriptions when the view is
     * created again.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_route, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textSearchRouteStart = view.findViewById(R.id.textSearchRouteStart);
        ImageView textSearchRouteStartIcon = view.findViewById(R.id.textSearchRouteStartIcon);
        textSearchRouteEnd = view.findViewById(R.id.textSearchRouteEnd);
        ImageView textSearchRouteEndIcon = view.findViewById(R.id.textSearchRouteEndIcon);
        // One watcher serves both route fields, so an edit to either one re-checks both lengths.
        TextWatcher mTextEditorWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start,
                                          int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s,
                                      int start,
                                      int before,
                                      int count) {
                // mButton is looked up further down in onViewCreated, which works because the text
                // changes only later, when a picker result calls setText.
                if (textSearchRouteStart.length() > 0 && textSearchRouteEnd.length() > 0) {
                    mButton.setEnabled(true);
                } else {
                    mButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // throttleFirst lets through only the first click in each window of
        // CLICK_WINDOW_DURATION_1000 milliseconds, so a quick double tap starts one picker
        // activity instead of two.
        mCompositeDisposable.add(RxView
                .clicks(textSearchRouteStart)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(unit -> goToLocationStartGooglePlaces()));
        // Tapping the field opens the text place search, while tapping its icon opens the map
        // picker, and the end field below is wired the same way.
        mCompositeDisposable.add(RxView
                .clicks(textSearchRouteStartIcon)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(unit -> goToLocationPickerStart()));
        mCompositeDisposable.add(RxView
                .clicks(textSearchRouteEnd)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(unit -> goToLocationEndGooglePlaces()));
        mCompositeDisposable.add(RxView
                .clicks(textSearchRouteEndIcon)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(unit -> goToLocationPickerEnd()));
        textSearchRouteStart.addTextChangedListener(mTextEditorWatcher);
        textSearchRouteEnd.addTextChangedListener(mTextEditorWatcher);
        mSearchCategories = view.findViewById(R.id.textSearchRouteCategory);
        mSearchAttributes = view.findViewById(R.id.textSearchRouteAttribute);
        ImageView mCategoryArrow = view.findViewById(R.id.iv_searchRouteCategoryArrow);
        ImageView mAttributeArrow = view.findViewById(R.id.iv_searchRouteAttributeArrow);
        mButton = view.findViewById(R.id.route_search_button);
        // The label and its arrow both open the same picker, for categories here and for
        // attributes below.
        mCompositeDisposable.add(RxView
                .clicks(mSearchCategories)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(unit -> goToCategories()));
        mCompositeDisposable.add(RxView
                .clicks(mCategoryArrow)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(unit -> goToCategories()));
        mCompositeDisposable.add(RxView
                .clicks(mSearchAttributes)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(unit -> goToAttributes()));
        mCompositeDisposable.add(RxView
                .clicks(mAttributeArrow)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(unit -> goToAttributes()));
        mCompositeDisposable.add(RxView
                .clicks(mButton)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(unit -> goToResults()));

        // getActivity is checked because FirebaseAnalytics needs a context, and the impression is
        // logged each time the view is created.
        if (getActivity() != null) {
            FirebaseAnalytics.getInstance(getActivity())
                    .logEvent("impression_banner", null);
        }

        ImageView koegel = view.findViewById(R.id.iv_koegel);
        ImageView sponsor = view.findViewById(R.id.sponsor);
        // It opens the external page in whatever app handles ACTION_VIEW, then logs the ad tap
        // with the bundle built by Constants.
        koegel.setOnClickListener(view1 -> {
            startActivity(new Intent(Intent.ACTION_VIEW,
                                     Uri.parse("https://trailer-sponsor.example/")));
            if (getActivity() != null) {
                FirebaseAnalytics.getInstance(getActivity())
                        .logEvent("tap_ad", Constants.getKoegelBundle());
            }
        });
        sponsor.setOnClickListener(view12 -> goToSponsorUrl());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here stops throttled clicks from reaching views that no longer exist.
        mCompositeDisposable.clear();
    }

    /**
     * It logs the search type, then sends the box corners, the two route points and both filter
     * lists to SearchResultActivity. The "CATEGORY IDS" and "ATTRIBUTE IDS" keys are the same ones
     * the picker screens use.
     */
    private void goToResults() {
        if (getActivity() != null) {
            FirebaseAnalytics instance = FirebaseAnalytics.getInstance(getActivity());
            Bundle typeBundle = new Bundle();
            typeBundle.putString("type", "route");
            instance.logEvent("type_of_search", typeBundle);
        }
        // For example, start (50.1, 8.7) and end (48.1, 11.6) give NE (50.1, 11.6) and SW (48.1,
        // 8.7), the box around both points whichever way the route runs.
        LatLng ne = getNe();
        LatLng sw = getSw();
        Intent mIntent = new Intent(
                getActivity(),
                SearchResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("NE", ne);
        bundle.putParcelable("SW", sw);
        bundle.putParcelable("start_lat_long", locationRouteStart);
        bundle.putParcelable("end_lat_long", locationRouteEnd);
        bundle.putIntegerArrayList("CATEGORY IDS", categoryIds);
        bundle.putIntegerArrayList("ATTRIBUTE IDS", attributeIds);
        mIntent.putExtras(bundle);
        startActivity(mIntent);
    }

    /**
     * It takes the smaller latitude and the smaller longitude of the two points separately, so the
     * corner it returns need not be either point.
     */
    private LatLng getSw() {
        double latitude = locationRouteStart.latitude < locationRouteEnd.latitude
                ? locationRouteStart.latitude
                : locationRouteEnd.latitude;
        double lon = locationRouteStart.longitude < locationRouteEnd.longitude
                ? locationRouteStart.longitude
                : locationRouteEnd.longitude;
        return new LatLng(latitude, lon);
    }

    /**
     * It mirrors getSw but takes the larger of each coordinate.
     */
    private LatLng getNe() {
        double latitude = locationRouteStart.latitude > locationRouteEnd.latitude
                ? locationRouteStart.latitude
                : locationRouteEnd.latitude;
        double lon = locationRouteStart.longitude > locationRouteEnd.longitude
                ? locationRouteStart.longitude
                : locationRouteEnd.longitude;
        return new LatLng(latitude, lon);
    }

    /**
     * The request code tells onActivityResult which field the result fills, and the map and text
     * pickers for one end differ only in request code and target activity.
     */
    private void goToLocationPickerStart() {
        Intent mIntent = new Intent(getActivity(), MapLocationPickerActivity.class);
        startActivityForResult(mIntent, Constants.LOCATION_PICKER_START);
    }

    private void goToLocationStartGooglePlaces() {
        Intent mIntent = new Intent(getActivity(), GooglePlaceSearchActivity.class);
        startActivityForResult(mIntent, Constants.LOCATION_START_GOOGLE_PLACES);
    }

    private void goToLocationPickerEnd() {
        Intent mIntent = new Intent(getActivity(), MapLocationPickerActivity.class);
        startActivityForResult(mIntent, Constants.LOCATION_PICKER_END);
    }

    private void goToLocationEndGooglePlaces() {
        Intent mIntent = new Intent(getActivity(), GooglePlaceSearchActivity.class);
        startActivityForResult(mIntent, Constants.LOCATION_END_GOOGLE_PLACES);
    }

    /**
     * The current selection is passed in so the picker can show it, and the ids come back under
     * the same key.
     */
    private void goToAttributes() {
        Intent mIntent = new Intent(getActivity(), AttributeActivity.class);
        mIntent.putIntegerArrayListExtra("ATTRIBUTE IDS", attributeIds);
        startActivityForResult(mIntent, Constants.ATTRIBUTE_REQUEST_CODE);
    }

    private void goToCategories() {
        Intent mIntent = new Intent(getActivity(), CategoriesActivity.class);
        mIntent.putIntegerArrayListExtra("CATEGORY IDS", categoryIds);
        startActivityForResult(mIntent, Constants.CATEGORY_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than Constants.RESULT_OK, such as the user backing out of a picker,
        // leaves fields and labels as they were.
        if (resultCode == Constants.RESULT_OK) {
            // Both start pickers are handled alike, and setText fires the watcher, which re-checks
            // whether the button may be enabled.
            if (requestCode == Constants.LOCATION_PICKER_START ||
                requestCode == Constants.LOCATION_START_GOOGLE_PLACES) {
                textSearchRouteStart.setText(data.getStringExtra("ADDRESS"));
                locationRouteStart = data.getParcelableExtra("LOCATION");
            }
            if (requestCode == Constants.LOCATION_PICKER_END ||
                requestCode == Constants.LOCATION_END_GOOGLE_PLACES) {
                textSearchRouteEnd.setText(data.getStringExtra("ADDRESS"));
                locationRouteEnd = data.getParcelableExtra("LOCATION");
            }
            if (requestCode == Constants.ATTRIBUTE_REQUEST_CODE) {
                attributeIds
                        = data.getIntegerArrayListExtra("ATTRIBUTE IDS");
                // A null or empty list shows the plain title, and otherwise the count is appended,
                // so three ids give the title followed by " (3)".
                if (attributeIds != null && attributeIds.size() > 0) {
                    mSearchAttributes.setText(getString(R.string.search_attributes_title)
                                              + " (" + attributeIds.size() + ")");
                } else {
                    mSearchAttributes.setText(R.string.search_attributes_title);
                }
            }
            if (requestCode == Constants.CATEGORY_REQUEST_CODE) {
                categoryIds = data.getIntegerArrayListExtra("CATEGORY IDS");
                if (categoryIds != null && categoryIds.size() > 0) {
                    mSearchCategories.setText(getString(R.string.search_category_title)
                                              + " (" + categoryIds.size() + ")");
                } else {
                    mSearchCategories.setText(getString(R.string.search_category_title));
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The banner tap is logged before the app hands the page over to the browser.
     */
    private void goToSponsorUrl() {
        if (getActivity() != null) {
            FirebaseAnalytics.getInstance(getActivity()).logEvent(
                    "tap_banner", null);
        }
        startActivity(new Intent(Intent.ACTION_VIEW,
                                 Uri.parse("https://jobs-portal.example")));
    }
}
