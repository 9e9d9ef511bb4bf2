/*
 * Searches places by free text through the Google Places service and hands one chosen address and
 * position back to the caller. A search starts from the keyboard's done action or the throttled
 * search button, runs only for queries of at least three characters, and replaces any search still
 * running. One result ends the screen at once with ADDRESS and LOCATION extras under
 * Constants.RESULT_OK; several fill the list; none shows the no-result text.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.jakewharton.rxbinding3.view.RxView;
import com.welsaza.android.fernfahrer.autohof.activities.ui.GooglePlacesAdapter;
import com.welsaza.android.fernfahrer.autohof.entity.PlaceResult;
import com.welsaza.android.fernfahrer.autohof.network.AutoHofeGooglePlaceApi;
import com.welsaza.android.fernfahrer.autohof.network.AutohofeRestClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class GooglePlaceSearchActivity extends BaseActivity {

    private GooglePlacesAdapter mGooglePlacesAdapter;
    private RecyclerView mRecyclerView;
    private AutoHofeGooglePlaceApi mGooglePlaceService;
    /**
     * Holds at most one running place request, because loadPlaces clears it before adding a new
     * one; onStop also clears it.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private ProgressBar mProgressBar;
    private TextView mNoResult;
    private EditText mEditText;

    @SuppressLint("CheckResult")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The portrait lock applies on every version except Android 8.0 (API 26), where the screen
        // keeps its default orientation.
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_google_place_search);

        mGooglePlaceService = AutohofeRestClient.getRxGooglePlaceServiceWithGsonConverterFactory();

        ImageButton btnClose = findViewById(R.id.ib_close);
        // throttleFirst lets the first click through and drops further clicks for one second, so a
        // double tap does not close twice.
        RxView.clicks(btnClose)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> finish());

        mRecyclerView = findViewById(R.id.rv_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no place data; results arrive later through setPlaceResult.
        mGooglePlacesAdapter = new GooglePlacesAdapter(null, this);
        mRecyclerView.setAdapter(mGooglePlacesAdapter);

        mProgressBar = findViewById(R.id.pb);
        mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorDarkBlue), PorterDuff.Mode.SRC_IN);

        mNoResult = findViewById(R.id.tv_no_result);
        mEditText = findViewById(R.id.et_location);

        mEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                String query = mEditText.getText().toString();
                loadPlaces(query);
            }

            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs after the search starts.
            return false;
        });

        mEditText.requestFocus();

        // Shows the keyboard with the screen so the user can type into the focused search field at
        // once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        ImageButton imageButton = findViewById(R.id.iv_search);
        RxView.clicks(imageButton)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> loadPlaces(mEditText.getText().toString()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCompositeDisposable.clear();
    }

    @SuppressLint("CheckResult")
    private void loadPlaces(String s) {
        hideKeyboard(this);

        // A null or shorter query only hides the keyboard: "A7", with two characters, starts
        // nothing, while "A70" searches.
        if (s != null && s.length() >= 3) {
            mProgressBar.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mNoResult.setVisibility(View.GONE);

            // Clearing first cancels any earlier search, so a slower, older reply cannot overwrite
            // the list for the newest query.
            mCompositeDisposable.clear();
            mCompositeDisposable.add(mGooglePlaceService.getPlaces(s, getString(R.string.places_api_key))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            this::setUpRecyclerView,
                            this::handleError
                    ));
        }
    }

    private void setUpRecyclerView(PlaceResult placeResult) {
        mProgressBar.setVisibility(View.GONE);
        // A null or empty result list leaves the list hidden, as loadPlaces set it, and shows only
        // the no-result text.
        if (placeResult.getResults() != null && placeResult.getResults().size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mNoResult.setVisibility(View.GONE);

            // A single match needs no choice, so the first entry's formatted address and
            // coordinates go back directly.
            if (placeResult.getResults().size() == 1) {
                String address = placeResult.getResults().get(0).getFormattedAddress();
                PlaceResult.Location location = placeResult.getResults().get(0).getGeometry().getLocation();
                LatLng latLng = new LatLng(location.getLat(), location.getLng());

                Intent intent = new Intent();
                intent.putExtra(Constants.ADDRESS, address);
                intent.putExtra(Constants.LOCATION, latLng);
                setResult(Constants.RESULT_OK, intent);
                finish();
            } else {
                mGooglePlacesAdapter.setPlaceResult(placeResult);
                mGooglePlacesAdapter.notifyDataSetChanged();
            }
        } else {
            mNoResult.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On failure the list reappears with whatever results it held before, and no message is shown.
     */
    private void handleError(Throwable throwable) {
        mProgressBar.setVisibility(View.GONE);
        mNoResult.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mGooglePlacesAdapter.notifyDataSetChanged();
    }

    private void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
