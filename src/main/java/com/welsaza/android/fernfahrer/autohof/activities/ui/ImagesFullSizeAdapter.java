/*
 * Shows a list of image addresses as rows, one full-size image per item. onCreateViewHolder
 * inflates a row and caches its ImageView in a ViewHolder, and onBindViewHolder asks Picasso to
 * load the address at that position into it. The list is kept as given, not copied, so changes to
 * it are shown only once the adapter is told of them.
 */
package com.welsaza.android.fernfahrer.autohof.activities.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.welsaza.android.fernfahrer.autohof.R;

import java.util.List;

/**
 * One full-size image per row; a null list shows nothing.
 */
public class ImagesFullSizeAdapter extends RecyclerView.Adapter<ImagesFullSizeAdapter.ViewHolder> {

    private final List<String> mImages;

    public ImagesFullSizeAdapter(List<String> images) {
        mImages = images;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_full_size, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Picasso loads the image asynchronously into the cached view, so a recycled row may
        // briefly show its earlier image.
        Picasso.get().load(mImages.get(position)).into(holder.mImageView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder, which reads the list without a
        // null check, is never reached for it.
        return mImages != null ? mImages.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mImageView;

        ViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.imageView);
        }
    }
}
