/*
 * Renders point-of-interest markers for the cluster manager, swapping in a per-item icon where one
 * exists. Before a marker is created, its options get a shared default pin, built once and scaled
 * to the marker size. If the item has an icon, Picasso also starts a resized load into those
 * options. After the marker exists, it is tagged, and Glide loads the icon again and sets it
 * directly on the live marker. Both loads use mWidth and mHeight, and pending Picasso targets are
 * kept in poiTargets until they finish.
 */
package com.welsaza.android.fernfahrer.autohof.activities.ui.cluster;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.welsaza.android.fernfahrer.autohof.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

public class AutohofeClusterRenderer extends DefaultClusterRenderer<MarkerClusterItem> {
    private final Context context;
    /**
     * Marker size in pixels from dimension resources. The default pin and both icon loads are
     * scaled to it.
     */
    private final int mWidth;
    private final int mHeight;
    /**
     * Built lazily on the first item render and then reused for every later item.
     */
    private Bitmap mDefaultMarkerClusterItemBitmap;
    /**
     * Holds pending Picasso targets strongly, since Picasso keeps only weak references to targets.
     * Each target removes itself when its load succeeds or fails.
     */
    private final Set<PoiTarget> poiTargets = new HashSet<>();

    public AutohofeClusterRenderer(final Context context, final GoogleMap map, ClusterManager clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
        // getDimension returns a float in pixels, and the cast truncates it, so 48.7 becomes 48.
        mWidth = (int) context.getResources().getDimension(R.dimen.marker_width);
        mHeight = (int) context.getResources().getDimension(R.dimen.marker_height);
    }

    @Override
    public MarkerClusterItem getClusterItem(Marker marker) {
        return super.getClusterItem(marker);
    }

    @Override
    protected void onBeforeClusterItemRendered(MarkerClusterItem markerClusterItem, MarkerOptions markerOptions) {
        // Use default image
        if (mDefaultMarkerClusterItemBitmap == null) {
            final IconGenerator iconGenerator = new IconGenerator(context);
            iconGenerator.setBackground(resize(context.getResources().getDrawable(R.drawable.default_pin)));
            mDefaultMarkerClusterItemBitmap = iconGenerator.makeIcon();
        }
        // The default icon is set first, so a marker still shows a pin when the item has no icon
        // or its load fails.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mDefaultMarkerClusterItemBitmap));

        // Load the POI icon
        if (markerClusterItem != null && markerClusterItem.getPointOfInterest() != null && markerClusterItem.getPointOfInterest().getIcon() != null) {
            PoiTarget poiTarget = new PoiTarget(markerOptions);
            poiTargets.add(poiTarget);
            // The target is added to the set before the load starts, so it cannot be collected
            // while the request is pending.
            Picasso.get().load(markerClusterItem.getPointOfInterest().getIcon()).resize(mWidth, mHeight).into(poiTarget);
        }
    }

    @Override
    protected void onClusterItemRendered(MarkerClusterItem clusterItem, final Marker marker) {
        super.onClusterItemRendered(clusterItem, marker);

        // Tag the marker so that the icon loaded below is applied to it
        if (marker.getTag() == null) {
            // Any non-null tag serves here; the Glide callback only checks that some tag is
            // present.
            marker.setTag("anything");
        }

        // Glide.with must not be called for a destroyed or finishing Activity, so the load is
        // skipped in that case.
        if (clusterItem != null && clusterItem.getPointOfInterest() != null && clusterItem.getPointOfInterest().getIcon() != null && isValidContextForGlide(context)) {
            CustomSimpleTarget customSimpleTarget = new CustomSimpleTarget();
            customSimpleTarget.mMarker = marker;
            // The thumbnail(0.1f) request can deliver a small image before the full one, so
            // onResourceReady may run twice for one marker.
            Glide
                    .with(context)
                    .load(clusterItem.getPointOfInterest().getIcon())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .thumbnail(0.1f)
                    .apply(new RequestOptions().override(mWidth, mHeight))
                    .into(customSimpleTarget);
        }
    }

    /**
     * Raw SimpleTarget. The resource arrives as Object and is cast to Drawable, which is Glide's
     * default load type.
     */
    class CustomSimpleTarget extends SimpleTarget {
        /**
         * Assigned by the caller right after construction, before the load starts.
         */
        Marker mMarker;

        public CustomSimpleTarget() {
        }

        @Override
        public void onResourceReady(Object resource, Transition transition) {
            IconGenerator iconGenerator = new IconGenerator(context);
            // Wrapping the drawable as an IconGenerator background turns it into a marker bitmap
            // through makeIcon.
            iconGenerator.setBackground((Drawable) resource);
            Bitmap bitmap = iconGenerator.makeIcon();

            // Only markers that carry a tag and still show an item get the new icon; a marker that
            // reclustering removed has none.
            if (mMarker.getTag() != null && getClusterItem(mMarker) != null) {
                mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            }
        }
    }

    /**
     * Works only on a BitmapDrawable; any other drawable type throws ClassCastException at the
     * cast.
     */
    private Drawable resize(Drawable image) {
        Bitmap b = ((BitmapDrawable) image).getBitmap();
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, mWidth, mHeight, false);
        return new BitmapDrawable(context.getResources(), bitmapResized);
    }

    private Bitmap resize(Bitmap image) {
        return Bitmap.createScaledBitmap(image, mWidth, mHeight, false);
    }

    /**
     * Only a null context, or an Activity that is destroyed or finishing, fails this check. Other
     * kinds of context pass.
     */
    private boolean isValidContextForGlide(final Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }
        }
        return true;
    }

    class PoiTarget implements Target {
        private final MarkerOptions mMarkerOptions;

        PoiTarget(MarkerOptions markerOptions) {
            this.mMarkerOptions = markerOptions;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // A null bitmap leaves the default pin in the options.
            if (bitmap != null) {
                mMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            }
            poiTargets.remove(this);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            poiTargets.remove(this);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }
}
