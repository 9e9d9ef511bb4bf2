/*
 * Shows search results as clustered markers on a Google map, with a bottom sheet that describes
 * the tapped point of interest. onCreate wires the views and requests the map asynchronously.
 * onMapReady then styles the map, builds the cluster manager and renderer, centers on the last
 * known device location and calls loadMarkers. loadMarkers turns intent extras into a search
 * request whose result, pointOfInterestsToMarkers, becomes cluster items, camera bounds and an
 * optional route polyline. Selecting a marker swaps in a highlighted icon; the previous icon comes
 * back through Picasso loads into PoiMarkerTarget objects. mPreviousMarkerClusterItem, ne and sw
 * are state shared between these callbacks.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.clustering.ClusterManager;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.welsaza.android.fernfahrer.autohof.activities.ui.cluster.AutohofeClusterRenderer;
import com.welsaza.android.fernfahrer.autohof.activities.ui.cluster.MarkerClusterItem;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterest;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterests;
import com.welsaza.android.fernfahrer.autohof.network.AutohofeRestClient;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Receives the map through OnMapReadyCallback once the fragment requested in onCreate is ready,
 * and hides an expanded bottom sheet on map taps through OnMapClickListener.
 */
public class SearchResultActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener {

    private static final String TAG = "Search Result";

    /**
     * Used only for the locale sent with the search request.
     */
    private AutohofeApplication application;

    /**
     * Null until onMapReady runs, so every method that touches the map or cluster manager relies
     * on the map being ready first.
     */
    private GoogleMap mMap;
    private ClusterManager<MarkerClusterItem> mClusterManager;
    private AutohofeClusterRenderer mAutohofeClusterRenderer;

    private FusedLocationProviderClient mFusedLocationProviderClient;

    private FloatingActionButton mFabMyLocation;
    private ProgressBar mProgressBar;

    private ImageView mSponsor;

    private BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;
    private ConstraintLayout mLlBottomSheetBox;

    /**
     * Marker size in pixels. It is used both for resizing Picasso icons and for scaling the
     * selected-marker bitmap, so default and highlighted icons match in size.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Gesture state for the bottom sheet: the position at ACTION_DOWN, the position at ACTION_UP,
     * and their difference, used to detect an upward fling.
     */
    private float x1, x2, y1, y2, dx, dy;

    // Overall rating of the selected poi
    private SimpleRatingBar mSimpleRatingBar;

    private TextView spName;
    private TextView spOpeningHours;

    // SimpleRatingBar + TextView("spRatingNone") to show rating OR "No rating"
    private TextView spRatingNone;

    private ImageView spRouteIcon;

    /**
     * Holds strong references to pending Picasso targets, because Picasso keeps only a weak
     * reference to a Target. Each target removes itself when its load succeeds or fails.
     */
    private final Set<PoiMarkerTarget> poiMarkerTargets = new HashSet<>();
    /**
     * Collects the search subscription so onDestroy can dispose of it.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * The item whose marker currently shows the highlighted icon. It is null before the first tap
     * and after each new result set.
     */
    private MarkerClusterItem mPreviousMarkerClusterItem;
    /**
     * Built lazily by getMarkedPoiBitmapDescriptor and reused for every selection.
     */
    private BitmapDescriptor mMarkedPoiBitmapDescriptor;

    /**
     * Optional corners of a rectangular search region from the intent. loadMarkers sets them and
     * pointOfInterestsToMarkers reads them to extend the camera bounds.
     */
    private LatLng ne;
    private LatLng sw;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_result);

        application = (AutohofeApplication) getApplication();
        // getDimension returns pixels as a float, and the cast truncates it; for example, 40.5 px
        // becomes 40.
        mWidth = (int) getResources().getDimension(R.dimen.marker_width);
        mHeight = (int) getResources().getDimension(R.dimen.marker_height);

        // Obtain Support map fragment and notify when map is ready to use callback.
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
        if (mapFragment != null) {
            // onMapReady is called later, so map-dependent setup cannot run here.
            mapFragment.getMapAsync(this);
        }

        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        // assign all fields to its variables
        setUpViews();
    }

    @Override
    protected void onDestroy() {
        // Clearing disposes of a search still in flight, so its callbacks cannot update views of a
        // destroyed activity.
        super.onDestroy();

        // clear all disposable
        mCompositeDisposable.clear();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // Set the map style to the map_style raw resource.
            boolean success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            this, R.raw.map_style));

            // A style that fails to parse is logged only, and the map keeps its default look.
            if (!success) {
                Log.e(TAG, "Style parsing failed.");
            }
        }
        catch (Resources.NotFoundException e) {
            Log.e(TAG, "Can't find style. Error: ", e);
        }

        mMap = googleMap;
        mMap.setOnMapClickListener(this);

        // The renderer needs the same map and manager so it can map cluster items to their
        // markers, which the click handlers look up with getMarker.
        mClusterManager = new ClusterManager<>(this, mMap);
        mAutohofeClusterRenderer = new AutohofeClusterRenderer(this, mMap, mClusterManager);
        mClusterManager.setRenderer(mAutohofeClusterRenderer);
        mClusterManager.setAnimation(false);

        // The cluster manager must receive marker clicks to dispatch them to the item and cluster
        // listeners, and camera-idle events to re-cluster after each zoom or pan.
        mMap.setOnMarkerClickListener(mClusterManager);
        mMap.setOnCameraIdleListener(mClusterManager);

        // The item click listener is registered before any markers exist, so it covers every later
        // result set.
        setOnClusterItemClickListener();

        // Zooms in one whole level toward the tapped cluster over 300 ms. For example, zoom 7.6
        // becomes floor(8.6) = 8. Returning true suppresses the map's default marker-click
        // handling.
        mClusterManager.setOnClusterClickListener(item -> {
            // On Clicking - Go to next zoom level
            mMap.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                            item.getPosition(),
                            (float) Math.floor(mMap.getCameraPosition().zoom + 1)),
                    300,
                    null);

            mClusterManager.cluster();

            return true;
        });

        // Each of these three calls reads mMap, which is why they run only here. goToLocation and
        // the search result can both move the camera, and whichever completes later decides the
        // final view.
        setMyLocationEnabled();

        goToLocation();

        loadMarkers();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Only a fully expanded sheet is hidden, and hiding it triggers the icon restore in the
        // sheet callback.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    private void setOnClusterItemClickListener() {
        // Fills the bottom sheet for the tapped item and moves the highlight from the previous
        // marker to this one.
        mClusterManager.setOnClusterItemClickListener(item -> {
            PointOfInterest poi = item.getPointOfInterest();
            if (poi != null) {

                // set onClickListener to all views to call on poi to open details onClick
                mLlBottomSheetBox.setOnClickListener(v -> goToDetails(poi));

                // also onFlingUpListener trigger goToDetails Activity
                mLlBottomSheetBox.setOnTouchListener((v, event) -> {
                    // Records the touch start and end points on the sheet to detect an upward
                    // swipe.
                    switch (event.getAction()) {
                        // when user first touches the screen
                        case MotionEvent.ACTION_DOWN: {
                            x1 = event.getX();
                            y1 = event.getY();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            x2 = event.getX();
                            y2 = event.getY();

                            //calculate distance
                            dx = x2 - x1;
                            dy = y2 - y1;

                            // Use dx and dy to determine the direction of the move
                            if (Math.abs(dx) < Math.abs(dy) && dy < 0) {
                                goToDetails(poi);
                                // Consuming the up event keeps the click listener from opening
                                // details a second time.
                                return true;
                            }
                            break;
                        }
                    }
                    // Only a fling up is consumed; other touches go on to the view, so a tap reaches
                    // the click listener.
                    return false;
                });


                // A null or empty name is shown as an empty string.
                String name = poi.getName() != null && !poi.getName().isEmpty() ? poi.getName() : "";
                spName.setText(name);
                // set onClickListener to each item
                spName.setOnClickListener(v -> goToDetails(poi));

                // With no ratings object or no total, the rating bar is hidden. spRatingNone is
                // hidden in both branches.
                Double rating = poi.getRatings() == null ? null : poi.getRatings().getTotal();
                if (rating == null) {
                    mSimpleRatingBar.setVisibility(View.GONE);
                    spRatingNone.setVisibility(View.GONE);
                } else {
                    mSimpleRatingBar.setVisibility(View.VISIBLE);
                    spRatingNone.setVisibility(View.GONE);

                    mSimpleRatingBar.setRating(rating.floatValue());
                }
                if (poi.getOpeningHours() != null && poi.getOpeningHours().getToday() != null) {
                    // Shows the localized label, a space, and then today's hours.
                    spOpeningHours.setText(new StringBuilder().append(this.getResources().getString(R.string.poi_details_opening_hours)).append(" ").append(poi.getOpeningHours().getToday()));
                } else {
                    spOpeningHours.setText("");
                }

                // set onClickListener to route icon
                spRouteIcon.setOnClickListener(v -> goToRoute(poi));

                // expand bottom sheet
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                // restore the default icon of the previous item
                if (!item.equals(mPreviousMarkerClusterItem) && mPreviousMarkerClusterItem != null) {
                    // getMarker returns null when the previous item is currently drawn inside a
                    // cluster, and then no restore is attempted.
                    Marker marker = mAutohofeClusterRenderer.getMarker(mPreviousMarkerClusterItem);
                    if (marker != null) {
                        PoiMarkerTarget target = new PoiMarkerTarget(marker);
                        // The target is stored before loading starts so it survives until Picasso
                        // calls back.
                        poiMarkerTargets.add(target);
                        Picasso.get()
                                .load(mPreviousMarkerClusterItem.getPointOfInterest().getIcon())
                                .placeholder(R.drawable.default_pin)
                                .resize(mWidth, mHeight)
                                .into(target);
                    }
                }
                // Updated even when the same item is tapped again, in which case no restore
                // happens.
                mPreviousMarkerClusterItem = item;

                // update the icon of the current item
                Marker clickedMarker = mAutohofeClusterRenderer.getMarker(item);
                // A null marker, for example one not rendered yet, keeps its default icon.
                if (clickedMarker != null) {
                    clickedMarker.setIcon(getMarkedPoiBitmapDescriptor());
                }
            }
            // Returning false leaves the map's default marker-click handling in place after the
            // sheet is filled.
            return false;
        });
    }

    private BitmapDescriptor getMarkedPoiBitmapDescriptor() {
        // The resource is decoded and scaled to the marker size once; later calls return the
        // cached descriptor.
        if (mMarkedPoiBitmapDescriptor == null) {
            Bitmap markedPoiBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_poi_selected);
            Bitmap scaledMarkedPoiBitmap = Bitmap.createScaledBitmap(markedPoiBitmap, mWidth, mHeight, false);
            mMarkedPoiBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(scaledMarkedPoiBitmap);
        }
        return mMarkedPoiBitmapDescriptor;
    }

    // function to get all arguments from the intent to load markers from api and set markers on map
    private void loadMarkers() {
        // hold all arguments into that variables
        LatLng center = null;
        LatLng start = null;
        LatLng end = null;
        Double distance = null;
        String query_text = null;
        List<Long> motorway_ids = null;
        List<Long> category_ids = null;
        List<Long> attribute_ids = null;
        // Reset on each load so corners from an earlier intent are never reused when the current
        // extras lack them.
        ne = null;
        sw = null;

        final Bundle extras = getIntent().getExtras();
        // Without extras, every parameter stays null and the search runs unfiltered.
        if (extras != null) {
            // if intent contains this value - hold map center that will be used to show poi list and map center
            if (extras.containsKey("CENTER")) {
                center = extras.getParcelable("CENTER");
            }
            if (extras.containsKey("NE")) {
                ne = extras.getParcelable("NE");
            }
            if (extras.containsKey("SW")) {
                sw = extras.getParcelable("SW");
            }
            // the start position in case we do search base on route
            if (extras.containsKey("start_lat_long")) {
                start = extras.getParcelable("start_lat_long");
            }
            // the end position in case we do search base on route
            if (extras.containsKey("end_lat_long")) {
                end = extras.getParcelable("end_lat_long");
            }
            // search distance
            if (extras.containsKey("DISTANCE")) {
                // getDouble is reached only when the key exists, so a missing distance stays null
                // and not 0.0.
                distance = extras.getDouble("DISTANCE");
            }
            // the search text
            if (extras.containsKey("NAME")) {
                query_text = extras.getString("NAME");
            }
            // ids of the selected motorways
            if (extras.containsKey("MOTORWAY IDS")) {
                // The motorway list is created as soon as the key exists, so an empty list is sent
                // even when the stored list is null or empty. Category and attribute ids instead
                // stay null when empty.
                motorway_ids = new ArrayList<>();
                ArrayList<Integer> ids = extras.getIntegerArrayList("MOTORWAY IDS");
                if (ids != null) {
                    for (Integer id : ids) {
                        // The extras hold Integer ids, and the API takes Long, so each id is
                        // widened.
                        motorway_ids.add(id.longValue());
                    }
                }
            }
            // ids of the selected categories
            if (extras.containsKey("CATEGORY IDS")) {
                ArrayList<Integer> ids = extras.getIntegerArrayList("CATEGORY IDS");
                if (ids != null && !ids.isEmpty()) {
                    category_ids = new ArrayList<>();
                    for (Integer id : ids) {
                        category_ids.add(id.longValue());
                    }
                }
            }
            // ids of the selected attributes
            if (extras.containsKey("ATTRIBUTE IDS")) {
                ArrayList<Integer> ids = extras.getIntegerArrayList("ATTRIBUTE IDS");
                if (ids != null && !ids.isEmpty()) {
                    attribute_ids = new ArrayList<>();
                    for (Integer id : ids) {
                        attribute_ids.add(id.longValue());
                    }
                }
            }
        }

        // load all Points of Interest based on the previous arguments
        loadPoints(center, start, end, distance, query_text, motorway_ids, category_ids, attribute_ids);
    }

    // function to get list of Poi based on above arguments
    private void loadPoints(@Nullable LatLng center,
                            @Nullable LatLng start,
                            @Nullable LatLng end,
                            @Nullable Double distance,
                            @Nullable String query_text,
                            @Nullable List<Long> motorway_ids,
                            @Nullable List<Long> category_ids,
                            @Nullable List<Long> attribute_ids) {

        // The progress bar is hidden again by the success handler or the error handler.
        mProgressBar.setVisibility(View.VISIBLE);

        // A null point sends null for both its latitude and longitude. The request runs on the IO
        // scheduler, and results are delivered on the main thread because both handlers touch
        // views.
        mCompositeDisposable.add(AutohofeRestClient.getRxServiceWithGsonConverterFactory(this)
                .searchPoi(
                        application.getLocale(),
                        center == null ? null : center.latitude,
                        center == null ? null : center.longitude,
                        start == null ? null : start.latitude,
                        start == null ? null : start.longitude,
                        end == null ? null : end.latitude,
                        end == null ? null : end.longitude,
                        distance,
                        query_text,
                        motorway_ids,
                        category_ids,
                        attribute_ids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::pointOfInterestsToMarkers, error -> {
                    // String.valueOf keeps a null message from breaking the log call.
                    Log.e(TAG, String.valueOf(error.getMessage()));

                    mProgressBar.setVisibility(View.GONE);
                }));
    }

    private void setUpViews() {
        mFabMyLocation = findViewById(R.id.fab_my_location);
        // The FAB replaces the built-in my-location button, which setMyLocationEnabled disables.
        mFabMyLocation.setOnClickListener(v -> goToLocation());

        mProgressBar = findViewById(R.id.pb_loadingPois);
        // Tints the indeterminate spinner dark blue.
        mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorDarkBlue), PorterDuff.Mode.SRC_IN);

        mSponsor = findViewById(R.id.sponsor);
        mSponsor.setOnClickListener(v -> goToSponsorUrl());

        // Initialize FAB and assign onClickListener to it.
        FloatingActionButton goBackView = findViewById(R.id.fab_go_back);
        goBackView.setOnClickListener(this::goBack);

        ConstraintLayout bottomSheet = findViewById(R.id.bottom_sheet);
        mLlBottomSheetBox = findViewById(R.id.cl_box);

        mLlBottomSheetBox.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline extends 40 px below the view, so only the top corners show the 40 px
                // rounding and the bottom corners are clipped away.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight() + 40, 40);
            }
        });
        // The "clipToOutline" attribute must be set true (false ignores setOutlineProvider).
        mLlBottomSheetBox.setClipToOutline(true);

        // initialize the bottom sheet behavior
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Starts hidden; the sheet appears only after a marker tap expands it.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // add a listener to enable/disable different views when bottomSheet state changed
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {}
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // The location FAB and sponsor image are hidden while the sheet is moving, half
                // expanded or expanded, and shown again when it is collapsed or hidden.
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        mFabMyLocation.setVisibility(View.INVISIBLE);
                        mSponsor.setVisibility(View.INVISIBLE);
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        mFabMyLocation.setVisibility(View.INVISIBLE);
                        mSponsor.setVisibility(View.INVISIBLE);
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        mFabMyLocation.setVisibility(View.INVISIBLE);
                        mSponsor.setVisibility(View.INVISIBLE);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        mFabMyLocation.setVisibility(View.VISIBLE);
                        mSponsor.setVisibility(View.VISIBLE);
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        mFabMyLocation.setVisibility(View.VISIBLE);
                        // Hiding the sheet reloads the default icon of the selected marker.
                        // mPreviousMarkerClusterItem is left unchanged, so a later tap on another
                        // item reloads it again.
                        mSponsor.setVisibility(View.VISIBLE);
                        // restore the selected item to its default icon
                        if (mPreviousMarkerClusterItem != null) {
                            Marker marker = mAutohofeClusterRenderer.getMarker(mPreviousMarkerClusterItem);
                            if (marker != null) {
                                PoiMarkerTarget target = new PoiMarkerTarget(marker);
                                poiMarkerTargets.add(target);
                                Picasso.get()
                                        .load(mPreviousMarkerClusterItem.getPointOfInterest().getIcon())
                                        .placeholder(R.drawable.default_pin)
                                        .resize(mWidth, mHeight)
                                        .into(target);
                            }
                        }
                        break;
                    case BottomSheetBehavior.STATE_HALF_EXPANDED:
                        mFabMyLocation.setVisibility(View.INVISIBLE);
                        mSponsor.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        });

        // poi info fields
        spOpeningHours = findViewById(R.id.spOpeningHours);
        spName = findViewById(R.id.spName);
        mSimpleRatingBar = findViewById(R.id.sr_overall_rating);
        spRatingNone = findViewById(R.id.spRatingNone);
        spRouteIcon = findViewById(R.id.spIcon);
    }

    /**
     * Turns on the blue-dot location layer only with location permission. The built-in button and
     * the map toolbar are switched off, so the FAB stays the only way to recenter.
     */
    private void setMyLocationEnabled() {
        String[] PERMISSIONS = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        if (EasyPermissions.hasPermissions(this, PERMISSIONS)) {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);

            // hide toolbar
            mMap.getUiSettings().setMapToolbarEnabled(false);
        } else {
            // Asks for both location permissions, identified by this request code.
            EasyPermissions.requestPermissions(this, "Permission rationale", Constants.RC_COARSE_AND_FINE_LOCATION, PERMISSIONS);
        }
    }

    /**
     * Moves the camera instantly to the last known location at Constants.CUSTOM_ZOOM. When the
     * task fails or has no cached location, the camera stays where it is.
     */
    private void goToLocation() {
        String[] PERMISSIONS = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        if (EasyPermissions.hasPermissions(this, PERMISSIONS)) {
            try {
                @SuppressWarnings("MissingPermission") final Task<Location> locationResult =
                        mFusedLocationProviderClient.getLastLocation();

                locationResult.addOnCompleteListener(task -> {
                    if (task.isSuccessful() && task.getResult() != null) {
                        // Set the map's camera position to the current location of the device.
                        Location location = task.getResult();
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                                new LatLng(location.getLatitude(), location.getLongitude()),
                                Constants.CUSTOM_ZOOM);
                        mMap.moveCamera(cameraUpdate);
                    }
                });
            } catch (Exception e) {
                Log.e("Exception: %s", e.getMessage());
            }
        } else {
            EasyPermissions.requestPermissions(this, "Permission rationale", Constants.RC_COARSE_AND_FINE_LOCATION, PERMISSIONS);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through goBack so the caller always gets RESULT_OK.
        goBack(null);
    }

    private void goBack(View view) {
        final Intent intent = new Intent();
        // The result intent carries no extras, so RESULT_OK only signals that the screen closed.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Success handler for the search: replaces all cluster items, computes the camera target and
     * draws the route.
     */
    private void pointOfInterestsToMarkers(PointOfInterests pointOfInterests) {
        mProgressBar.setVisibility(View.GONE);

        // Only when both corners were supplied is the search region included in the camera bounds.
        boolean isRectangularRegion = ne != null && sw != null;

        // hasBoundsPoints starts true for a rectangular region because both corners are added to
        // the builder below, even when no results arrive.
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // the bounds can only be built once at least one point was included
        boolean hasBoundsPoints = isRectangularRegion;

        // clear previous selected item;
        mPreviousMarkerClusterItem = null;

        // Clear Map
        mClusterManager.clearItems();

        // An empty or missing result shows a non-cancelable dialog whose OK button finishes the
        // activity. Even then, a rectangular region still moves the camera.
        if (pointOfInterests != null && pointOfInterests.getPoints() != null && pointOfInterests.getPoints().size() > 0) {
            for (PointOfInterest poi : pointOfInterests.getPoints()) {
                mClusterManager.addItem(new MarkerClusterItem(poi));
                if (poi.getLocation() != null) {
                    // Only pois with a location extend the bounds, but every poi becomes a cluster
                    // item.
                    boundsBuilder.include(new LatLng(poi.getLocation().getLat(), poi.getLocation().getLon()));
                    hasBoundsPoints = true;
                }
            }
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.search_result_popup_no_results)
                    .setPositiveButton(R.string.dialog_button_ok, (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    })
                    .setCancelable(false)
                    .create().show();
        }

        // Re-renders markers after clearItems and addItem, which do not redraw on their own.
        mClusterManager.cluster();

        if (isRectangularRegion) {
            boundsBuilder.include(ne);
            boundsBuilder.include(sw);
        }
        // Fits every included point with 30 px padding. For example, two pois and no region give
        // bounds spanning exactly those two points. The camera update is built after cluster() but
        // applied only after the polyline is drawn.
        CameraUpdate camera = hasBoundsPoints ? CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 30) : null;

        // Add Polyline
        if (pointOfInterests != null && pointOfInterests.getMeta() != null) {
            // Decodes the encoded polyline string in meta into points, and a non-empty result is
            // drawn as a single blue line.
            List<LatLng> routePoints = PolyUtil.decode(pointOfInterests.getMeta().getRoute());
            if (routePoints.size() > 0) {
                // Create new Options for the Polyline
                PolylineOptions polylineOptions = new PolylineOptions();

                // Set the Polyline Color
                polylineOptions.color(0xFF2075FC);

                // Add each latLng to the Option
                for(LatLng latLng : routePoints) {
                    // Points are added in decoded order, which sets the path of the line.
                    polylineOptions.add(latLng);
                }

                // Add new Polyline to the Map
                mMap.addPolyline(polylineOptions);
            }
        }

        if (camera != null) {
            // Moves the camera instantly, with no animation, to the computed bounds.
            mMap.moveCamera(camera);
        }
    }

    // called to open poi details activity when item clicked
    private void goToDetails(final PointOfInterest pointOfInterest) {
        // DetailsActivity receives only the poi id under the key "poi id".
        final Intent intent = new Intent(this, DetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("poi id", pointOfInterest.getId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void goToRoute(final PointOfInterest pointOfInterest) {
        // Builds a maps URL with the poi as destination address, and ACTION_VIEW lets any matching
        // app handle it.
        String url = "http://maps.google.com/maps?&daddr=" + pointOfInterest.getLocation().getLat() + "," + pointOfInterest.getLocation().getLon();
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Picasso target that sets a loaded bitmap as the icon of one marker and then drops itself
     * from poiMarkerTargets.
     */
    class PoiMarkerTarget implements Target {
        private final Marker marker;

        public PoiMarkerTarget(final Marker marker) {
            this.marker = marker;
        }

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            try {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            } catch (Exception e) {
            } finally {
                // The finally block removes the target from the set whether or not setting the
                // icon throws.
                poiMarkerTargets.remove(this);
            }
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // On failure the marker keeps whatever icon it had, usually the highlighted one.
            poiMarkerTargets.remove(this);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }
}
