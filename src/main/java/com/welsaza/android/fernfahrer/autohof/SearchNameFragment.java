/*
 * Lets the user search by name, optionally narrowed by chosen categories and attributes, and opens
 * the results screen with that query. Typing in the name field turns the search button on or off.
 * The category and attribute rows each open a picker screen, and its answer comes back through
 * onActivityResult into categoryIds or attributeIds and is shown as a count on the row. All taps
 * on those rows and on the button are throttled streams held in one CompositeDisposable, which is
 * cleared when the view is destroyed. Banner and ad impressions and taps, and the kind of search
 * started, are logged to Firebase Analytics.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SearchNameFragment extends Fragment {

    private EditText textSearchName;
    private TextView mTextSearchNameCategory;
    /**
     * Stays null until the category picker returns OK, and is passed on as it is, null included,
     * to the picker and to the results screen.
     */
    private ArrayList<Integer> categoryIds = null;
    private TextView mTextSearchNameAttribute;
    private ArrayList<Integer> attributeIds = null;
    private Button mButton;

    /**
     * Created once per fragment instance; onDestroyView calls clear() rather than dispose(), so
     * the same container still accepts subscriptions if the view is created again.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();


    public SearchNameFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search_name, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textSearchName = view.findViewById(R.id.textSearchName);
        // The button state follows the field: typing "A" enables it, and deleting back to an empty
        // field disables it, so a search never starts with an empty name.
        textSearchName.addTextChangedListener(new TextWatcher() {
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

        mTextSearchNameCategory = view.findViewById(R.id.textSearchNameCategory);
        ImageView ivSearchCategoryArrow = view.findViewById(R.id.iv_searchNameCategoryArrow);
        mTextSearchNameAttribute = view.findViewById(R.id.textSearchNameAttribute);
        ImageView ivSearchAttributeArrow = view.findViewById(R.id.iv_searchNameAttributeArrow);

        // throttleFirst lets the first tap through and drops further taps inside the window given
        // by Constants.CLICK_WINDOW_DURATION_1000, so a quick double tap opens the picker only
        // once; the row text and its arrow open the same picker.
        mCompositeDisposable.add(
                RxView.clicks(mTextSearchNameCategory)
                        .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                        .subscribe(unit -> goToCategories())
        );
        mCompositeDisposable.add(
                RxView.clicks(ivSearchCategoryArrow)
                        .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                        .subscribe(unit -> goToCategories())
        );
        mCompositeDisposable.add(
                RxView.clicks(mTextSearchNameAttribute)
                        .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                        .subscribe(unit -> goToAttributes())
        );
        mCompositeDisposable.add(
                RxView.clicks(ivSearchAttributeArrow)
                        .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                        .subscribe(unit -> goToAttributes())
        );

        mButton = view.findViewById(R.id.name_search_button);
        mCompositeDisposable
                .add(RxView.clicks(mButton)
                        .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                        .subscribe(unit -> goToResults())
        );

        // getActivity() is null while the fragment is detached, and FirebaseAnalytics.getInstance
        // needs a Context, so logging is skipped in that case.
        if (getActivity() != null) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            firebaseAnalytics.logEvent("impression_banner", null);
        }

        // Opens the ad link in an external viewer through ACTION_VIEW, then logs tap_ad with the
        // parameters from Constants.getKoegelBundle().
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
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mCompositeDisposable.clear();
    }

    /**
     * Logs a type_of_search event with type "name", then starts the results screen with the typed
     * name and both id lists; the list keys are the same ones the radius search and the pickers
     * use.
     */
    private void goToResults() {

        if (getActivity() != null) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("type", "name");
            firebaseAnalytics.logEvent("type_of_search", bundle);
        }

        Intent intent = new Intent(getActivity(), SearchResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("NAME", textSearchName.getText().toString());
        // When nothing was picked, null is stored under the key rather than an empty list.
        bundle.putIntegerArrayList("CATEGORY IDS", categoryIds);
        bundle.putIntegerArrayList("ATTRIBUTE IDS", attributeIds);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Hands the current selection, possibly null, to the picker; its answer arrives in
     * onActivityResult under ATTRIBUTE_REQUEST_CODE.
     */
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

    /**
     * Only an OK result changes anything, so cancelling a picker keeps the previous selection. The
     * returned list replaces the old one whole, and its row then reads, for example, "title (3)"
     * for three ids, or just the title when the list is null or empty.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Constants.RESULT_OK) {
            if (requestCode == Constants.ATTRIBUTE_REQUEST_CODE) {
                attributeIds = data.getIntegerArrayListExtra("ATTRIBUTE IDS");
                if (attributeIds != null && attributeIds.size() > 0) {
                    mTextSearchNameAttribute.setText(getString(R.string.search_attributes_title) + " (" + attributeIds.size() + ")");
                } else {
                    mTextSearchNameAttribute.setText(R.string.search_attributes_title);
                }
            }
            if (requestCode == Constants.CATEGORY_REQUEST_CODE) {
                categoryIds = data.getIntegerArrayListExtra("CATEGORY IDS");

                if (categoryIds != null && categoryIds.size() > 0) {
                    mTextSearchNameCategory.setText(getString(R.string.search_category_title) + " (" + categoryIds.size() + ")");
                } else {
                    mTextSearchNameCategory.setText(getString(R.string.search_category_title));
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Logs tap_banner when attached, then opens the sponsor page whether or not the event was
     * logged.
     */
    private void goToSponsorUrl() {

        if (getActivity() != null) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            firebaseAnalytics.logEvent("tap_banner",
                    null);
        }

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://jobs.example")));
    }
}
