/*
 * Shows a dialog that lists per-category user ratings for one point of interest and sends them to
 * the server. A caller passes the ratings, the application object and the poi id through
 * addPoiUserRatings. That method sorts the ratings and copies them into mPoiUserRatings, the list
 * the RecyclerView adapter reads. The send button checks that every entry has a non-zero value,
 * then posts a RatePoi on an IO thread and handles the result on the main thread. Success hides
 * the dialog, and failure brings the button back.
 */
package com.welsaza.android.fernfahrer.autohof.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsaza.android.fernfahrer.autohof.AutohofeApplication;
import com.welsaza.android.fernfahrer.autohof.R;
import com.welsaza.android.fernfahrer.autohof.activities.ui.RatingDialogAdapter;
import com.welsaza.android.fernfahrer.autohof.entity.PoiUserRating;
import com.welsaza.android.fernfahrer.autohof.entity.RatePoi;
import com.welsaza.android.fernfahrer.autohof.network.AutohofeRestClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;

public class RatingDialog extends Dialog {

    /**
     * Context from the constructor, passed to the REST client when the rating is sent.
     */
    private final Context mContext;

    /**
     * Cleared and refilled by addPoiUserRatings, read by the send check, and handed to RatePoi for
     * the request.
     */
    private final ArrayList<PoiUserRating> mPoiUserRatings = new ArrayList<>();
    private RatingDialogAdapter mRatingDialogAdapter;
    /**
     * Set only by addPoiUserRatings, and the send handler reads its UUID and locale, so that
     * method must run before the button is pressed.
     */
    private AutohofeApplication mAutohofeApplication;
    /**
     * Poi id passed to sendRating; stays zero until addPoiUserRatings sets it.
     */
    private long mPoiId;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public RatingDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because the platform rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_rating);

        RecyclerView rv = findViewById(R.id.rv);

        // The adapter shares mPoiUserRatings, which addPoiUserRatings fills in place, so its
        // notifyDataSetChanged shows ratings added after this too.
        mRatingDialogAdapter = new RatingDialogAdapter(mPoiUserRatings);

        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(mRatingDialogAdapter);

        ProgressBar pb = findViewById(R.id.pb);
        // SRC_IN tints only the spinner's painted pixels with the dark blue colour, so its shape
        // stays the same.
        pb.getIndeterminateDrawable().setColorFilter(getContext().getResources().getColor(R.color.colorDarkBlue), PorterDuff.Mode.SRC_IN);

        Button button = findViewById(R.id.btn_send);
        button.setOnClickListener(view -> {

            // every category must be rated before sending
            boolean sendRating = true;
            for (PoiUserRating ur : mPoiUserRatings) {
                // A value of exactly 0.0 counts as not yet rated; with an empty list the loop
                // finds nothing and the rating is sent.
                if (ur.getValue() == 0.0F) {
                    sendRating = false;
                    break;
                }
            }

            if (!sendRating) {
                Toast.makeText(getContext(), R.string.poi_details_save_rating_toast_no_rating, Toast.LENGTH_SHORT).show();
            } else {
                // Swapping the button for the spinner keeps the user from sending again while the
                // request runs; the error handler swaps them back.
                pb.setVisibility(View.VISIBLE);
                button.setVisibility(View.GONE);
                RatePoi ratePoi = new RatePoi(mAutohofeApplication.getUUID(), mPoiUserRatings);

                // The network call runs on the IO scheduler and both callbacks run on the main
                // thread, so they can change views and show toasts.
                Disposable d =
                        AutohofeRestClient
                                .getRxServiceWithGsonConverterFactory(mContext)
                                .sendRating(ratePoi, mAutohofeApplication.getLocale(), mPoiId)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        () -> {
                                            RatingDialog.this.hide();
                                            Toast.makeText(getContext(), R.string.poi_details_save_rating_toast, Toast.LENGTH_LONG).show();
                                        },
                                        throwable -> {
                                            pb.setVisibility(View.GONE);
                                            button.setVisibility(View.VISIBLE);

                                            Toast.makeText(getContext(), R.string.general_caption_error, Toast.LENGTH_SHORT).show();
                                        });
                mCompositeDisposable.add(d);
            }
        });
    }

    /**
     * Can be called before or after the dialog is created, and each call replaces all earlier
     * ratings and the poi id.
     */
    public void addPoiUserRatings(AutohofeApplication autohofeApplication, ArrayList<PoiUserRating> ratings, long poiId) {
        mAutohofeApplication = autohofeApplication;
        // Sorts the caller's list in place by ascending category id, so ids 3, 1, 2 become 1, 2, 3
        // and the categories show in a fixed order.
        Collections.sort(ratings, (poiUserRating, t1) -> (int) poiUserRating.getRatingCategoryId() - (int) t1.getRatingCategoryId());
        mPoiUserRatings.clear();
        mPoiUserRatings.addAll(ratings);
        mPoiId = poiId;
        // Before onCreate the adapter does not exist yet, but it is later built over the already
        // filled list, so only calls made after creation need this refresh.
        if (mRatingDialogAdapter != null) {
            mRatingDialogAdapter.notifyDataSetChanged();
        }
    }
}
