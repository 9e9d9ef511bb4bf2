package com.welsaza.android.fernfahrer.autohof.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welsaza.android.fernfahrer.autohof.DetailsActivity;
import com.welsaza.android.fernfahrer.autohof.R;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterest;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows the user's rated or favourite points of interest; tapping a row opens its details.
 */
public class MyRatingsAndFavouritesAdapter extends RecyclerView.Adapter<MyRatingsAndFavouritesAdapter.ViewHolder> {

    private final List<PointOfInterest> mPointOfInterests;
    /**
     * Used to start the details activity, so it must be able to launch activities.
     */
    private final Context mContext;

    // Provide a suitable constructor (depends on the kind of dataset)
    public MyRatingsAndFavouritesAdapter(List<PointOfInterest> pointOfInterests, Context context) {
        mPointOfInterests = pointOfInterests;
        mContext = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_my_ratings, parent, false);

        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.setIcon();
        // Icon, title and click handler are all read from the item at the holder's current adapter
        // position.
        holder.setTitle();
        // The listener resolves the item when clicked, not when bound, so it follows moved rows.
        holder.setClickListener();
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return mPointOfInterests != null ? mPointOfInterests.size() : 0;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class ViewHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout mItem;
        private final ImageView mIcon;
        private final TextView mTitle;

        ViewHolder(View itemView) {
            super(itemView);
            mItem = itemView.findViewById(R.id.cl_item);
            mIcon = itemView.findViewById(R.id.iv_icon);
            mTitle = itemView.findViewById(R.id.tv_title);
        }

        void setClickListener() {
            mItem.setOnClickListener(view -> {
                Intent intent = new Intent(mContext, DetailsActivity.class);
                Bundle bundle = new Bundle();
                // DetailsActivity must read the id under this exact key.
                bundle.putLong("poi id", mPointOfInterests.get(getAdapterPosition()).getId());
                intent.putExtras(bundle);
                // From a non-activity context this start needs a new-task flag, which is not set
                // here.
                mContext.startActivity(intent);
            });
        }

        void setIcon() {
            // The icon is loaded asynchronously by Picasso and fills the view when ready.
            Picasso.get().load(mPointOfInterests.get(getAdapterPosition()).getIcon()).into(mIcon);
        }

        void setTitle() {
            String title = mPointOfInterests.get(getAdapterPosition()).getName();
            // A null name clears the text, so a recycled row does not keep the previous title.
            if (title != null) {
                mTitle.setText(title);
            } else {
                mTitle.setText("");
            }
        }
    }
}
