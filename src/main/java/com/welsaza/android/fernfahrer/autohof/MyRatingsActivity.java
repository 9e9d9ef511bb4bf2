/*
 * Fetches the user's own ratings from the REST service for the app's locale and lists them. The
 * same flow runs as on the favourites screen: back button wiring, an IO-thread request observed on
 * the main thread, and then one of the following: the no-result text, a RecyclerView filled
 * through setUpRecyclerView, or an error dialog that ends the activity. All subscriptions are
 * collected in one CompositeDisposable that onDestroy clears.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.app.AlertDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding3.view.RxView;
import com.welsaza.android.fernfahrer.autohof.adapters.MyRatingsAndFavouritesAdapter;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterest;
import com.welsaza.android.fernfahrer.autohof.network.AutohofeRestClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

/**
 * Activity that allows user to view his ratings List
 */
public class MyRatingsActivity extends BaseActivity {

    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    /**
     * Collects the click subscription and the ratings request so both are disposed in one step
     * when the activity is destroyed.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ratings);
        AutohofeApplication application = ((AutohofeApplication) getApplication());

        ImageView backButton = findViewById(R.id.goBackButton);
        // Because a view has a single click listener, the throttled Rx subscription just below
        // replaces this one as soon as it subscribes.
        backButton.setOnClickListener(v -> finish());
        // Only the first tap in each throttle window reaches finish; taps arriving before the
        // window ends are discarded.
        mCompositeDisposable.add(RxView.clicks(backButton)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS).subscribe(unit -> finish()));
        enlargeClickArea(backButton);

        mProgressBar = findViewById(R.id.pb_loading);
        // The SRC_IN filter recolours the indeterminate drawable dark blue while keeping its
        // shape.
        mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorDarkBlue), PorterDuff.Mode.SRC_IN);
        final TextView tvNoResult = findViewById(R.id.tv_no_result);
        mRecyclerView = findViewById(R.id.rv_list);

        // Network work happens on the IO scheduler; results return on the main thread because both
        // callbacks touch views.
        mCompositeDisposable.add(AutohofeRestClient.getRxServiceWithGsonConverterFactory(this).getMyRatings(
                application.getLocale()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (result) -> {
                            mProgressBar.setVisibility(View.GONE);
                            // A zero-length result shows the empty-state text instead of an empty
                            // list.
                            if (result.size() == 0) {
                                tvNoResult.setVisibility(View.VISIBLE);
                            } else {
                                setUpRecyclerView(result);
                            }
                        },
                        (error) -> {
                            error.printStackTrace();
                            mProgressBar.setVisibility(View.GONE);
                            // A NoSuchElementException counts as having no ratings, not as an
                            // error, and gets the same empty-state text.
                            if (error instanceof NoSuchElementException) {
                                tvNoResult.setVisibility(View.VISIBLE);
                            } else {
                                // For all other errors the dialog is not cancelable, so the user
                                // must press OK, which dismisses it and finishes the activity.
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setMessage(R.string.general_caption_error);
                                builder.setCancelable(false);
                                builder.setPositiveButton(R.string.dialog_button_ok, (dialog, which) -> {
                                    dialog.dismiss();
                                    finish();
                                });
                                builder.create().show();
                            }
                        }
                )
        );
    }

    @Override
    protected void onDestroy() {
        // Disposing here stops a pending request from updating views after the activity is gone.
        mCompositeDisposable.clear();
        super.onDestroy();
    }

    /**
     * Configures a vertical LinearLayoutManager, the shared ratings/favourites adapter, default
     * animations and a row divider; runs only for a non-empty result.
     */
    private void setUpRecyclerView(List<PointOfInterest> data) {
        MyRatingsAndFavouritesAdapter adapter = new MyRatingsAndFavouritesAdapter(data, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        DividerItemDecoration divider = new DividerItemDecoration(mRecyclerView.getContext(),
                layoutManager.getOrientation());
        mRecyclerView.addItemDecoration(divider);
    }
}
