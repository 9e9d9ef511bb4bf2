/*
 * Supplies ViewPager pages, one per image path or URL, each loaded into an ImageView by Picasso. A
 * null or empty list is replaced by a single placeholder asset, so the pager always has at least
 * one page. Tapping a page starts ImagesFullSizeActivity with the full list and the index that was
 * tapped.
 */
package com.welsaza.android.fernfahrer.autohof.activities.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.welsaza.android.fernfahrer.autohof.ImagesFullSizeActivity;
import com.welsaza.android.fernfahrer.autohof.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private final Context context;
    /**
     * A copy of the caller's list, so later changes to that list do not alter the page count.
     */
    private final ArrayList<String> images;

    public ImagePagerAdapter(Context context, List<String> images) {
        this.context = context;
        if (images != null && images.size() > 0) {
            this.images = new ArrayList<>();
            this.images.addAll(images);
        } else {
            this.images = new ArrayList<>();
            this.images.add("file:///android_asset/poi_placeholder.jpg");
        }
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own view, as returned by instantiateItem, so an identity
        // check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = inflater.inflate(R.layout.image_page_adapter_layout, null);

        ImageView imgView = itemView.findViewById(R.id.imageView);
        Picasso.get().load(images.get(position)).into(imgView);

        imgView.setOnClickListener(view -> {
            Intent intent = new Intent(context, ImagesFullSizeActivity.class);
            // ImagesFullSizeActivity receives the tapped index and the whole list under these two
            // keys.
            intent.putExtra("extra_position", position);
            intent.putStringArrayListExtra("extra_list", images);
            context.startActivity(intent);
        });

        // Add the page view to the ViewPager
        container.addView(itemView, 0);

        // The view itself is returned as the page key, which is what isViewFromObject compares and
        // destroyItem removes.
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the page view from the ViewPager
        container.removeView((View) object);
    }
}
