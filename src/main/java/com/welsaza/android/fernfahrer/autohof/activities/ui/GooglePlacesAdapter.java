/*
 * Lists place search results as address rows in a RecyclerView. Tapping a row returns that
 * result's formatted address and coordinates to whoever started GooglePlaceSearchActivity, then
 * finishes that activity. Each bind and each click read the PlaceResult currently held in
 * mPlaceResult. setPlaceResult therefore swaps the data, but the list only redraws after a notify
 * call from the caller.
 */
package com.welsaza.android.fernfahrer.autohof.activities.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.jakewharton.rxbinding3.view.RxView;
import com.welsaza.android.fernfahrer.autohof.Constants;
import com.welsaza.android.fernfahrer.autohof.GooglePlaceSearchActivity;
import com.welsaza.android.fernfahrer.autohof.R;
import com.welsaza.android.fernfahrer.autohof.entity.PlaceResult;

import java.util.concurrent.TimeUnit;

public class GooglePlacesAdapter extends RecyclerView.Adapter<GooglePlacesAdapter.ViewHolder> {

    private final GooglePlaceSearchActivity mGooglePlaceSearchActivity;
    /**
     * Null means no results; getItemCount then reports 0.
     */
    private PlaceResult mPlaceResult;

    public GooglePlacesAdapter(PlaceResult placeResult, GooglePlaceSearchActivity googlePlaceSearchActivity) {
        mPlaceResult = placeResult;
        mGooglePlaceSearchActivity = googlePlaceSearchActivity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.list_item_place_result, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Both helpers look the result up through getAdapterPosition rather than the position
        // argument.
        holder.setTextView();
        holder.setClickListener();
    }

    @Override
    public int getItemCount() {
        // A null PlaceResult gives an empty list instead of throwing.
        return (mPlaceResult == null) ? 0 : mPlaceResult.getResults().size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ConstraintLayout mConstraintLayout;
        final TextView mTextView;

        ViewHolder(View view) {
            super(view);
            mConstraintLayout = view.findViewById(R.id.cl_item);
            mTextView = view.findViewById(R.id.tv_title);
        }

        void setTextView() {
            // A null address clears the text, so a recycled row shows no previous address.
            String place_address = mPlaceResult.getResults().get(getAdapterPosition()).getFormattedAddress();
            if (place_address != null) {
                mTextView.setText(place_address);
            } else {
                mTextView.setText("");
            }
        }

        /**
         * Subscribes to clicks on the whole row. throttleFirst lets through only the first click
         * in each Constants.CLICK_WINDOW_DURATION_1000 millisecond window, so a quick double tap
         * does not set the result and finish twice. Each bind subscribes again on the row view.
         */
        void setClickListener() {
            RxView.clicks(mConstraintLayout)
                    .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                    .subscribe(unit -> {
                        // The position is read when the click happens, so it follows the row's
                        // current result rather than the one at bind time.
                        String formatted_address = mPlaceResult.getResults().get(getAdapterPosition()).getFormattedAddress();
                        PlaceResult.Location lat_long = mPlaceResult.getResults().get(getAdapterPosition()).getGeometry().getLocation();
                        LatLng latLng = new LatLng(lat_long.getLat(), lat_long.getLng());
                        // return address and location to the calling activity
                        Intent intent = new Intent();
                        // The caller has to read these exact keys; LatLng is Parcelable, which
                        // lets it travel as an intent extra.
                        intent.putExtra("ADDRESS", formatted_address);
                        intent.putExtra("LOCATION", latLng);

                        mGooglePlaceSearchActivity.setResult(Constants.RESULT_OK, intent);
                        mGooglePlaceSearchActivity.finish();
                    });
        }
    }

    /**
     * Only replaces the reference; it does not notify the RecyclerView, so the caller must do that
     * itself.
     */
    public void setPlaceResult(PlaceResult placeResult) {
        mPlaceResult = placeResult;
    }
}
