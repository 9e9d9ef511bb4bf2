package com.welsaza.android.fernfahrer.autohof.activities.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.welsaza.android.fernfahrer.autohof.R;
import com.welsaza.android.fernfahrer.autohof.entity.PoiUserRating;

import java.util.ArrayList;

/**
 * Lists each rating of a point of interest with a star bar and its title; moving a bar writes the
 * new value straight back into the shared list.
 */
public class RatingDialogAdapter extends RecyclerView.Adapter<RatingDialogAdapter.ViewHolder> {
    private ArrayList<PoiUserRating> mPoiUserRatings;

    // Provide a suitable constructor (depends on the kind of dataset)
    public RatingDialogAdapter(ArrayList<PoiUserRating> poiUserRatings) {
        // The list is kept by reference, so edits made through the bars are visible to whoever
        // passed it in.
        mPoiUserRatings = poiUserRatings;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rating, parent, false);

        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setSimpleRatingBar();
        holder.setDescription();
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return mPoiUserRatings != null ? mPoiUserRatings.size() : 0;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleRatingBar simpleRatingBar;
        final TextView description;

        ViewHolder(View itemView) {
            super(itemView);
            simpleRatingBar = itemView.findViewById(R.id.sr_rating);
            description = itemView.findViewById(R.id.tv_description);
        }

        void setSimpleRatingBar() {
            // Reads by getAdapterPosition() rather than the bound position, so it follows the
            // holder if items move.
            simpleRatingBar.setRating(mPoiUserRatings.get(getAdapterPosition()).getValue());
            // Not an indicator, so the user can change the stars.
            simpleRatingBar.setIndicator(false);
            // The listener looks the item up again when it fires, so a recycled holder updates the
            // item it now shows; it is replaced on every bind.
            simpleRatingBar.setOnRatingBarChangeListener((simpleRatingBar1, rating, fromUser) -> mPoiUserRatings.get(getAdapterPosition()).setValue(rating));
        }

        void setDescription() {
            description.setText(mPoiUserRatings.get(getAdapterPosition()).getTitle());
        }
    }
}
