/*
 * Highway tab of the search screen. It collects three id filters, motorways, categories and
 * attributes, by launching picker activities for results, shows each selection's count on its row,
 * and passes the lists to SearchResultActivity. A row's label and its arrow open the same picker.
 * All clicks go through throttled RxView streams held in one CompositeDisposable that is cleared
 * in onDestroyView. The current lists are sent into each picker and replaced wholesale by the list
 * it returns. Banner impressions and taps are logged to Firebase Analytics.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class SearchHighwayFragment extends Fragment {

    /**
     * The three row labels are rewritten with selection counts in onActivityResult.
     */
    private TextView mGoToHighway, mTextSearchHighwayCategory, mTextSearchHighwayAttribute;
    private Button mButton;

    /**
     * The selections start as null, meaning no filter, and are set only from picker results.
     */
    private ArrayList<Integer> categoryIds = null;
    private ArrayList<Integer> attributeIds = null;
    private ArrayList<Integer> highWayIds = null;

    /**
     * Holds every click subscription made in onViewCreated, so clearing it detaches them all at
     * once.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_highway, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mGoToHighway = view.findViewById(R.id.textFilterHighway);
        ImageView ivSearchHighwayArrow = view.findViewById(R.id.iv_searchHighwayArrow);

        mTextSearchHighwayCategory = view.findViewById(R.id.textSearchHighwayCategory);
        ImageView ivSearchHighwayCategoryArrow = view.findViewById(R.id.iv_searchHighwayCategoryArrow);

        mTextSearchHighwayAttribute = view.findViewById(R.id.textSearchHighwayAttribute);
        ImageView ivSearchHighwayAttributesArrow = view.findViewById(R.id.iv_searchHighwayAttributesArrow);
        mButton = view.findViewById(R.id.highway_search_button);

        // throttleFirst passes the first click and drops further ones within
        // Constants.CLICK_WINDOW_DURATION_1000 milliseconds, so a double tap opens one picker.
        mCompositeDisposable.add(RxView.clicks(mGoToHighway)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe((Unit unit) -> goToHighway()));

        mCompositeDisposable.add(RxView.clicks(ivSearchHighwayArrow)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe((Unit unit) -> goToHighway()));

        mCompositeDisposable.add(RxView.clicks(mTextSearchHighwayCategory)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe((Unit unit) -> goToCategories()));

        mCompositeDisposable.add(RxView.clicks(ivSearchHighwayCategoryArrow)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe((Unit unit) -> goToCategories()));

        mCompositeDisposable.add(RxView.clicks(mTextSearchHighwayAttribute)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe((Unit unit) -> goToAttributes()));

        mCompositeDisposable.add(RxView.clicks(ivSearchHighwayAttributesArrow)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe((Unit unit) -> goToAttributes()));

        // The search button uses the same throttle, so a double tap starts a single result screen.
        mCompositeDisposable.add(RxView.clicks(mButton)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe((Unit unit) -> goToResults()));

        // getActivity is null while the fragment is detached, so analytics is logged only when it
        // is attached.
        if (getActivity() != null) {
            FirebaseAnalytics.getInstance(getActivity()).logEvent("impression_banner", null);
        }

        ImageView koegel = view.findViewById(R.id.iv_koegel);
        // Opens a fixed web page and logs a tap_ad event with the bundle from
        // Constants.getKoegelBundle.
        koegel.setOnClickListener(view1 -> {
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.trailer-advertiser.example/de/lkw-trailer/auflieger/pritschenauflieger/leichtbau-anhaenger-plus/"));
            startActivity(i);
            if (getActivity() != null) {
                FirebaseAnalytics.getInstance(getActivity()).logEvent("tap_ad", Constants.getKoegelBundle());
            }
        });

        // Sponsor click
        ImageView bannerBottom = view.findViewById(R.id.sponsor);
        // Uses this fragment's own goToSponsorUrl, since a Fragment does not inherit the
        // BaseActivity helper.
        bannerBottom.setOnClickListener(view1 -> goToSponsorUrl());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing the click subscriptions in onDestroyView; they hold references to the views.
        mCompositeDisposable.clear();
    }

    private void goToHighway() {
        Intent intent = new Intent(getActivity(), HighwayActivity.class);
        // The current selection, null before the first pick, goes to the picker under the same key
        // it is read back with.
        intent.putIntegerArrayListExtra("MOTORWAY IDS", highWayIds);
        // The picker's answer comes back to onActivityResult tagged with HIGHWAY_REQUEST_CODE.
        startActivityForResult(intent, Constants.HIGHWAY_REQUEST_CODE);
    }

    private void goToResults() {
        if (getActivity() != null) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("type", "highway");
            mFirebaseAnalytics.logEvent("type_of_search", bundle);
        }

        // Motorway ids are added only when present, while the category and attribute keys are
        // always put, holding null when nothing was chosen.
        Intent intent = new Intent(getActivity(), SearchResultActivity.class);
        Bundle bundle = new Bundle();
        if (highWayIds != null) {
            bundle.putIntegerArrayList("MOTORWAY IDS", highWayIds);
        }
        bundle.putIntegerArrayList("CATEGORY IDS", categoryIds);
        bundle.putIntegerArrayList("ATTRIBUTE IDS", attributeIds);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    private void goToAttributes() {
        Intent intent = new Intent(getActivity(), AttributeActivity.class);
        intent.putIntegerArrayListExtra("ATTRIBUTE IDS", attributeIds);

        startActivityForResult(intent, Constants.ATTRIBUTE_REQUEST_CODE);
    }

    private void goToCategories() {
        Intent intent = new Intent(getActivity(), CategoriesActivity.class);
        intent.putIntegerArrayListExtra("CATEGORY IDS", categoryIds);

        startActivityForResult(intent, Constants.CATEGORY_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so a cancelled picker leaves the previous selection
        // and labels as they were.
        if (resultCode == Constants.RESULT_OK) {
            if (requestCode == Constants.HIGHWAY_REQUEST_CODE) {
                // The returned list replaces the old one; a missing or empty list resets the label
                // to the plain title.
                highWayIds = data.getIntegerArrayListExtra("MOTORWAY IDS");

                if (highWayIds != null && highWayIds.size() > 0) {
                    // The search button is enabled once at least one motorway is picked. For
                    // example, three ids turn the label into the title followed by " (3)".
                    mButton.setEnabled(true);
                    mGoToHighway.setText(getString(R.string.search_highway_tile) + " (" + highWayIds.size() + ")");
                } else {
                    mGoToHighway.setText(getString(R.string.search_highway_tile));
                }
            }

            if (requestCode == Constants.ATTRIBUTE_REQUEST_CODE) {
                // Same replace-and-count rule as motorways, but attributes never change the button
                // state.
                attributeIds = data.getIntegerArrayListExtra("ATTRIBUTE IDS");

                if (attributeIds != null && attributeIds.size() > 0) {
                    mTextSearchHighwayAttribute.setText(getString(R.string.search_attributes_title) + " (" + attributeIds.size() + ")");
                } else {
                    mTextSearchHighwayAttribute.setText(R.string.search_attributes_title);
                }
            }

            if (requestCode == Constants.CATEGORY_REQUEST_CODE) {
                // Same replace-and-count rule for categories, again without touching the button.
                categoryIds = data.getIntegerArrayListExtra("CATEGORY IDS");

                if (categoryIds != null && categoryIds.size() > 0) {
                    mTextSearchHighwayCategory.setText(getString(R.string.search_category_title) + " (" + categoryIds.size() + ")");
                } else {
                    mTextSearchHighwayCategory.setText(getString(R.string.search_category_title));
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Logs tap_banner while attached, then opens the sponsor page in whatever app handles web
     * links.
     */
    private void goToSponsorUrl() {
        if (getActivity() != null) {
            FirebaseAnalytics.getInstance(getActivity()).logEvent("tap_banner", null);
        }
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://jobs.publisher.example"));
        startActivity(i);
    }
}
