/*
 * Shows a map of points of interest that the REST client fetches for the visible camera region,
 * grouped by a maps-utils ClusterManager, with a bottom sheet that summarizes the tapped point and
 * a drawer and buttons that open the app's other screens. onCreate builds the views, asks for the
 * map asynchronously, prepares the connectivity receiver and the location callback, and fetches
 * the notification count. onMapReady wires the camera and click listeners and the cluster manager,
 * then enables my-location; once permission is held, a GoogleApiClient is built and its
 * onConnected starts location updates. Every camera idle reloads the points, except the one caused
 * by a marker or cluster click. The flags markerClick, mClusterIsClicked, mapState and
 * noConnectivity are shared state that lets these asynchronous callbacks coordinate.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.ClusterManager;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.welsaza.android.fernfahrer.autohof.activities.ui.cluster.AutohofeClusterRenderer;
import com.welsaza.android.fernfahrer.autohof.activities.ui.cluster.MarkerClusterItem;
import com.welsaza.android.fernfahrer.autohof.authentication.UserData;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterest;
import com.welsaza.android.fernfahrer.autohof.network.AutohofeRestClient;
import com.welsaza.android.fernfahrer.autohof.utils.SharedPreferencesUtil;
import com.welsaza.android.fernfahrer.autohof.view.DrawerBadge;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The activity registers itself as the map, permission, API-client and camera listener, so all of
 * those callbacks arrive on this instance and share its fields.
 */
public class MapsActivity extends BaseActivity implements OnMapReadyCallback, NavigationView.OnNavigationItemSelectedListener, EasyPermissions.PermissionCallbacks, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnMapClickListener {
    /**
     * Request code for the location-settings resolution dialog; when that dialog returns
     * RESULT_CANCELED, onActivityResult shows the GPS warning once.
     */
    private static final int RC_CHECK_SETTINGS_GPS = 124;
    private final String TAG = getClass().getSimpleName();
    /**
     * Request code for FilterActivity, whose RESULT_OK hides an expanded bottom sheet and reloads
     * the points.
     */
    private final int RC_HIDE_BOTTOM_SHEET = 123;
    /**
     * Starts as true, so loadPointsRx does nothing until the connectivity receiver gets a
     * broadcast whose EXTRA_NO_CONNECTIVITY is false.
     */
    private boolean noConnectivity = true;
    private GoogleMap mMap;
    private GoogleApiClient googleApiClient;
    /**
     * API means the camera was last moved by code, USER means by a gesture or API animation;
     * location updates only recenter the camera while this is API, so panning by hand stops the
     * map from following the user.
     */
    private MapState mapState = MapState.API;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    /**
     * Set by a cluster item click so that the next onCameraIdle, caused by the camera move that
     * follows the click, skips one reload and clears the flag.
     */
    private boolean markerClick = false;
    private NavigationView navigationView;
    /**
     * Touch coordinates used by the bottom sheet's swipe detection: x1/y1 at finger down, x2/y2 at
     * finger up, dx/dy their difference.
     */
    private float x1, x2, y1, y2, dx, dy;
    private ConstraintLayout mLlBottomSheetBox;
    private FloatingActionButton mFabMyLocation;
    private ImageView mSponsor;
    private TextView spOpeningHours;
    private TextView spName;
    private SimpleRatingBar mSimpleRatingBar;
    private TextView spRatingNone;
    private ImageView spRouteIcon;
    private Location mLastLocation;
    /**
     * Marker icon size in pixels, read from dimensions in onCreate and used both for Picasso
     * resizing and for the selected-marker bitmap.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Same role as markerClick, but set by the cluster click listener so that the zoom-in
     * animation does not trigger a reload.
     */
    private boolean mClusterIsClicked;
    /**
     * Three separate containers so each group can be cleared on its own: point loads before every
     * new request, drawer count and user data in onPause.
     */
    private final CompositeDisposable mLoadPointsRxCompositeDisposable = new CompositeDisposable();
    private final CompositeDisposable mCountDrawerCompositeDisposable = new CompositeDisposable();
    private final CompositeDisposable mUserDataCompositeDisposable = new CompositeDisposable();
    private ProgressBar mProgressBar;
    private BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;
    private AlertDialog mInternetConnectivityAlertDialog;
    private BroadcastReceiver mInternetConnectivityReceiver;
    private ClusterManager<MarkerClusterItem> mClusterManager;
    private AutohofeClusterRenderer mAutohofeClusterRenderer;
    /**
     * The item whose marker currently shows the selected icon; its normal icon is restored when
     * another item is picked or the sheet is hidden, and it is reset to null whenever the items
     * are reloaded.
     */
    private MarkerClusterItem mPreviousMarkerClusterItem;
    /**
     * Cached selected-marker icon, created lazily by getMarkedPoiBitmapDescriptor.
     */
    private BitmapDescriptor mMarkedPoiBitmapDescriptor;
    private AutohofeApplication application;
    /**
     * Login prompt shown by goToAddPoi; cancelled in onStop and set back to null when either
     * button dismisses it.
     */
    private AlertDialog mAlertDialog;
    private boolean mSignedInSuccessfully;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Toolbar mToolbar;
    /**
     * Keeps the location-settings resolution and the GPS warning dialog to at most once per
     * activity instance.
     */
    private boolean mLocationWarningWasShown = false;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Holds the Picasso target that restores the previous marker's icon, as Picasso holds its
     * targets only weakly.
     */
    private Target mPreviousMarkerIconTarget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // getDimension returns float pixels and the cast truncates, for example 40.5 becomes 40.
        mWidth = (int) getResources().getDimension(R.dimen.marker_width);
        mHeight = (int) getResources().getDimension(R.dimen.marker_height);
        application = (AutohofeApplication) getApplication();
        setLanguage(application.getLocale());
        mSignedInSuccessfully = SharedPreferencesUtil.isSignedInSuccessfully(MapsActivity.this);
        mToolbar = setUpToolbar();
        setUpViews();
        // The map arrives later in onMapReady, so mMap stays null until then; goToLocation checks
        // for that.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        // The receiver is only created here; registering and unregistering it happen in onResume
        // and onPause.
        setupInternetConnectivityReceiver();
        setupLocationClientAndCallback();
        // The notification count is requested once per creation; its disposable is cleared in
        // onPause, so a response that arrives after pausing is dropped and the badge is not
        // updated.
        initializeCountDrawer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sign-in may have changed in another activity while this one was paused, so the flag is
        // read again before the drawer is rebuilt.
        mSignedInSuccessfully = SharedPreferencesUtil.isSignedInSuccessfully(MapsActivity.this);
        if (mInternetConnectivityReceiver != null) {
            // Registration here is paired with unregisterReceiver in onPause, so connectivity
            // dialogs only appear while the activity is in the foreground.
            final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mInternetConnectivityReceiver, intentFilter);
        }
        // The drawer is rebuilt on every resume so that the signed-in-only menu items and the
        // header click follow the current sign-in state.
        setUpNavigationDrawer(mToolbar);
        if (mSignedInSuccessfully) {
            // Stored user data is shown directly; when none is stored, it is fetched from the
            // server, saved asynchronously and then shown. Errors are only printed.
            final UserData userData = SharedPreferencesUtil.getUserData(this);
            if (userData == null) {
                mUserDataCompositeDisposable.add(AutohofeRestClient.getRxServiceWithGsonConverterFactory(this)
                        .getUserData(application.getLocale()).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(userDataResult -> {
                            SharedPreferencesUtil.saveUserDataAsync(this, userDataResult);
                            setProfileImageAndUserName(userDataResult);
                        }, Throwable::printStackTrace)
                );
            } else {
                setProfileImageAndUserName(userData);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mInternetConnectivityReceiver != null) {
            unregisterReceiver(mInternetConnectivityReceiver);
        }
        // Clearing drops any pending count or user-data responses so their callbacks never touch
        // views after pausing.
        mCountDrawerCompositeDisposable.clear();
        mUserDataCompositeDisposable.clear();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Location updates stopped in onStop start again; before the API client has connected
        // this does nothing, and onConnected starts them.
        getLocationUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Of the dialogs only the login prompt is cancelled here; the connectivity dialog is
        // handled separately by the receiver.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.cancel();
            mAlertDialog = null;
        }
        // No fixes are asked for while the map is not seen; onStart asks again.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only leaves the activity when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request code of the EasyPermissions app settings screen
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            setMyLocationEnabled();
        } else if (requestCode == RC_HIDE_BOTTOM_SHEET && resultCode == Activity.RESULT_OK) {
            // Only an expanded sheet is hidden; a collapsed or hidden sheet stays as it is.
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
            // The filter changed the selected categories: the points are loaded again for them.
            loadPointsRx();
        } else if(requestCode == RC_CHECK_SETTINGS_GPS && resultCode == Activity.RESULT_CANCELED && !mLocationWarningWasShown){
            mLocationWarningWasShown = true;
            showGpsDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Every drawer item maps to one navigation method; the drawer closes afterwards whichever
        // item was chosen, and true marks the item as handled.
        if (id == R.id.nav_search) {
            goToSearch();
        } else if (id == R.id.nav_notifications) {
            goToNotifications();
        } else if (id == R.id.nav_profile) {
            goToProfile();
        } else if (id == R.id.nav_feedback) {
            goToFeedback();
        } else if (id == R.id.nav_filter) {
            goToFilter();
        } else if (id == R.id.nav_add_poi) {
            goToAddPoi();
        } else if (id == R.id.nav_settings) {
            goToSettings();
        } else if (id == R.id.nav_impressum) {
            goToImprint();
        } else if (id == R.id.nav_privacy_policy) {
            goToPrivacyPolicy();
        } else if (id == R.id.nav_terms) {
            goToTermsAndConditions();
        } else if (id == R.id.nav_logout) {
            logOutTheUser();
        }
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions inspects the results and calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(final int requestCode, @NonNull final List<String> perms) {

        // With permission now held, setMyLocationEnabled takes its granted branch and sets up the
        // location client.
        setMyLocationEnabled();
    }

    @Override
    public void onPermissionsDenied(final int requestCode, @NonNull final List<String> perms) {
        // A denial that is not permanent leads to a new request through setMyLocationEnabled;
        // after a permanent denial nothing happens here.
        if (!EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            setMyLocationEnabled();
        }
    }

    @Override
    public void onConnected(@Nullable final Bundle bundle) {
        // Location updates need a connected client, so they only start once the API client reports
        // that it is connected.
        getLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(final int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull final ConnectionResult connectionResult) {

    }

    @Override
    public void onMapReady(@NonNull final GoogleMap googleMap) {
        try {
            // A style that fails to parse returns false and a missing raw resource throws; both
            // are only logged, and the map keeps its default style.
            final boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));
            if (!success) {
                Log.e(TAG, "Style parsing failed.");
            }
        } catch (final Resources.NotFoundException e) {
            Log.e(TAG, "Can't find style. Error: ", e);
        }
        mMap = googleMap;

        mMap.setOnCameraIdleListener(this);
        mMap.setOnCameraMoveStartedListener(this);
        mMap.setOnMapClickListener(this);
        // The renderer is built with the same map and manager so it draws the manager's items and
        // clusters; animation is off, so reclustering swaps markers immediately.
        mClusterManager = new ClusterManager<>(this, mMap);
        mAutohofeClusterRenderer = new AutohofeClusterRenderer(this, mMap, mClusterManager);
        mClusterManager.setRenderer(mAutohofeClusterRenderer);
        mClusterManager.setAnimation(false);
        // Marker clicks go to the cluster manager, which then dispatches them to the cluster
        // listener or the item listener set below.
        mMap.setOnMarkerClickListener(mClusterManager);
        setOnClusterItemClickListener();
        mClusterManager.setOnClusterClickListener(cluster -> {
            // Zooms to the next whole zoom level over 300 ms, for example zoom 7.6 becomes
            // floor(8.6) = 8. The flag makes the following camera idle skip the reload and
            // recluster at the new zoom, and returning true consumes the click.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(),(float) Math.floor(mMap.getCameraPosition().zoom + 1)), 300, null);
            mClusterManager.cluster();
            mClusterIsClicked = true;
            return true;
        });


        // Needs mMap, so it only runs once the map is ready; goToLocation then centers on the last
        // fix or, with none yet, on the fixed fallback view.
        setMyLocationEnabled();
        goToLocation();

    }

    @Override
    public void onCameraIdle() {
        // Each click flag suppresses exactly one reload; both are reset together on that idle, so
        // the next camera stop loads points again. After a cluster click the zoom has changed
        // only now, so the items are reclustered here.
        if(!markerClick && !mClusterIsClicked) {
            loadPointsRx();
        } else {
            if (mClusterIsClicked) {
                mClusterManager.cluster();
            }
            markerClick = false;
            mClusterIsClicked = false;
        }
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Gestures and API animations both count as user moves; only developer animations, such as
        // goToLocation, put the map back into following mode.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            mapState = MapState.USER;
        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
            mapState = MapState.USER;
        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) {
            mapState = MapState.API;
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on the map hides an expanded sheet, and the STATE_HIDDEN callback then restores
        // the previous marker's icon.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    private void setUpViews() {
        mFabMyLocation = findViewById(R.id.fab_my_location);
        mSponsor = findViewById(R.id.sponsor);
        // Both sponsor views open the same target.
        mSponsor.setOnClickListener(view -> goToSponsorUrl());
        findViewById(R.id.sponsor2).setOnClickListener(view -> goToSponsorUrl());
        final FloatingActionButton mFabFilter = findViewById(R.id.fab_filter);
        final FloatingActionButton mFabAdd = findViewById(R.id.fab_add);
        mFabAdd.setOnClickListener(view -> goToAddPoi());
        mProgressBar = findViewById(R.id.pb_loadingPois);
        // Tints the indeterminate spinner with the app's dark blue.
        mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorDarkBlue), PorterDuff.Mode.SRC_IN);
        ConstraintLayout llBottomSheet = findViewById(R.id.bottom_sheet);
        mLlBottomSheetBox = findViewById(R.id.cl_box);
        // The outline reaches 40 px below the view, so with radius 40 the bottom corners fall
        // outside it and only the top two corners appear rounded.
        mLlBottomSheetBox.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int left = 0;
                int top = 0;
                int right = view.getWidth();
                int bottom = view.getHeight() + 40;
                outline.setRoundRect(left, top, right, bottom, 40);
            }
        });
        // Without clipping to the outline, the children would draw over the rounded corners.
        mLlBottomSheetBox.setClipToOutline(true);
        bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet);
        // The sheet starts hidden and is only expanded by a cluster item click.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                // The location button and sponsor image are shown only when the sheet is collapsed
                // or hidden, so the sheet never covers them in mid-motion or when open.
                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        mFabMyLocation.setVisibility(View.VISIBLE);
                        mSponsor.setVisibility(View.VISIBLE);
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                    case BottomSheetBehavior.STATE_HALF_EXPANDED:
                    case BottomSheetBehavior.STATE_DRAGGING:
                    case BottomSheetBehavior.STATE_SETTLING:
                        mFabMyLocation.setVisibility(View.INVISIBLE);
                        mSponsor.setVisibility(View.INVISIBLE);
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        mFabMyLocation.setVisibility(View.VISIBLE);
                        mSponsor.setVisibility(View.VISIBLE);
                        // When the sheet closes, the previously selected marker gets its own icon
                        // back, loaded by Picasso and resized to the marker size; if loading
                        // fails, the marker keeps the selected icon.
                        if (mPreviousMarkerClusterItem != null) {
                            final Marker marker = mAutohofeClusterRenderer.getMarker(mPreviousMarkerClusterItem);
                            if (marker != null) {
                                Picasso.get().load(mPreviousMarkerClusterItem.getPointOfInterest().getIcon())
                                        .placeholder(R.drawable.default_pin)
                                        .resize(mWidth, mHeight).into(mPreviousMarkerIconTarget = new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                                    }

                                    @Override
                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    }
                                });
                            }
                        }
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }

        });

        spOpeningHours = findViewById(R.id.spOpeningHours);
        spName = findViewById(R.id.spName);
        mSimpleRatingBar = findViewById(R.id.sr_overall_rating);
        spRatingNone = findViewById(R.id.spRatingNone);
        spRouteIcon = findViewById(R.id.spIcon);
        // The location button recenters on the last fix, and goToLocation resets mapState to API
        // so the camera follows updates again.
        mFabMyLocation.setOnClickListener(view -> goToLocation());
        mFabFilter.setOnClickListener(view -> goToFilter());
    }

    private void goToFilter() {
        final Intent intent = new Intent(this, FilterActivity.class);
        // Started for a result so that a RESULT_OK from the filter screen hides an expanded sheet,
        // whose content may no longer match the filtered points.
        startActivityForResult(intent, RC_HIDE_BOTTOM_SHEET);
    }

    private void goToAddPoi() {

        // Sign-in is checked again at click time, not taken from the cached flag, because this is
        // also reachable from the add button.
        mSignedInSuccessfully = SharedPreferencesUtil.isSignedInSuccessfully(MapsActivity.this);
        if (mSignedInSuccessfully) {
            startActivity(new Intent(this, AddPoiActivity.class));
            mFirebaseAnalytics.logEvent("adding_poi_initiated", null);
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.login_to_add_a_new_location);
            builder.setPositiveButton(R.string.login_dialog_confirm,
                    (dialog, which) -> {
                        dialog.dismiss();
                        mAlertDialog = null;
                        // Records AddPoiActivity as the screen to open after login, so the user
                        // lands on adding a point once signed in.
                        application.mNextActivityAfterLogin = AddPoiActivity.class.getName();
                        startActivity(new Intent(this, LoginOrRegisterActivity.class));
                    });

            builder.setNegativeButton(R.string.login_dialog_cancel,
                    (dialog, id) -> {
                        dialog.dismiss();
                        mAlertDialog = null;
                    });
            mAlertDialog = builder.create();
            mAlertDialog.show();
        }
    }

    private void setUpNavigationDrawer(Toolbar toolbar) {
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle connects the toolbar's navigation icon with the drawer, and syncState sets
        // the icon to match the drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.empty, R.string.empty);
        // The previous resume's toggle is taken off, so only one listens to the drawer.
        drawer.removeDrawerListener(mDrawerToggle);
        mDrawerToggle = toggle;
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        final FloatingActionButton fabMenu = findViewById(R.id.fab_menu);
        fabMenu.setOnClickListener(view -> drawer.openDrawer(navigationView));
        final FloatingActionButton fabSearch = findViewById(R.id.fab_search);
        fabSearch.setOnClickListener(view -> goToSearch());
        navigationView = findViewById(R.id.nav_view);
        navigationView.setItemBackground(getResources().getDrawable(R.drawable.navviewline));
        navigationView.setNavigationItemSelectedListener(this);
        // Profile, add-point and logout only make sense for a signed-in user, so they are hidden
        // otherwise.
        if (mSignedInSuccessfully) {
            navigationView.getMenu().findItem(R.id.nav_profile).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_add_poi).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_logout).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.nav_profile).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_add_poi).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_logout).setVisible(false);
        }

        setupHeaderClick();
    }

    private void setupHeaderClick() {
        final View headerView = navigationView.getHeaderView(0);
        headerView.setOnClickListener(view -> {
            // A signed-out user goes to login with this map as the next screen, and the activity
            // finishes so a new map instance opens after login.
            if (!mSignedInSuccessfully) {
                application.mNextActivityAfterLogin = MapsActivity.class.getName();
                startActivity(new Intent(this, LoginOrRegisterActivity.class));
                finish();
            } else {
                goToProfile();
            }
        });
    }

    private void initializeCountDrawer() {
        // Asks the server how many notifications appeared since the last time they were checked.
        String lastDateTime = application.getLastNotificationCheckedDateTime();
        Disposable disposable = AutohofeRestClient.getRxServiceWithGsonConverterFactory(this)
                .getNotificationCount(application.getLocale(), lastDateTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(notificationCount -> {
                    final int c = notificationCount.getCount();
                    if (c > 0) {
                        // Counts above 99 are capped in the label, so 150 shows "+99" and 7 shows
                        // "7".
                        final String number = c > 99 ? "+99" : String.valueOf(c);
                        new DrawerBadge(
                                MapsActivity.this,
                                navigationView,
                                R.id.nav_notifications,
                                number,
                                "#FFFFFF",
                                "#FF0000",
                                "#FF0000");
                    } else {
                        // A zero count, and the error path below, build a badge with empty text
                        // and all-white colors; the badge instance isn't stored anywhere.
                        new DrawerBadge(
                                MapsActivity.this,
                                navigationView,
                                R.id.nav_notifications,
                                "",
                                "#FFFFFF",
                                "#FFFFFF",
                                "#FFFFFF");
                    }

                }, throwable -> {
                    new DrawerBadge(
                            MapsActivity.this,
                            navigationView,
                            R.id.nav_notifications,
                            "",
                            "#FFFFFF",
                            "#FFFFFF",
                            "#FFFFFF");
                });
        mCountDrawerCompositeDisposable.add(disposable);
    }

    private Toolbar setUpToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title is set on both the support action bar and the activity.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title));
        }
        setTitle(R.string.title);
        return toolbar;
    }

    private void goToFeedback() {
        // Send all emails to the same address
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
        // This ensures only email apps handle this intent.
        mailIntent.setData(Uri.parse("mailto:"));
        mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Fernfahrer Truck Stops - Feedback");
        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@publisher.example"});

        // Without an app that can handle mailto, a toast is shown instead of starting the intent.
        if (mailIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mailIntent);
        } else {
            Toast.makeText(this, "error sending email !.", Toast.LENGTH_SHORT).show();
        }
    }

    private void goToProfile() {
        Intent intent = new Intent(MapsActivity.this, ProfileActivity.class);
        startActivity(intent);
    }

    private void goToSettings() {
        Intent intent = new Intent(MapsActivity.this, SettingsActivity.class);
        startActivity(intent);
        // This activity finishes when settings opens, so it is no longer on the back stack.
        finish();
    }

    private void goToSearch() {
        mFirebaseAnalytics.logEvent("open_search", new Bundle());
        Intent intent = new Intent(MapsActivity.this, SearchActivity.class);
        startActivity(intent);
    }

    private void goToImprint() {
        Intent intent = new Intent(this, ImprintActivity.class);
        startActivity(intent);
    }

    private void goToNotifications() {
        // Replaces the badge with an empty white one before the notifications screen opens.
        new DrawerBadge(this, navigationView, R.id.nav_notifications, "", "#FFFFFF", "#FFFFFF", "#FFFFFF");
        Intent intent = new Intent(MapsActivity.this, NotificationsActivity.class);
        startActivity(intent);
    }

    private void goToTermsAndConditions() {
        // Opens the terms page with ACTION_VIEW in whatever app handles web links.
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.publisher.example/agb/"));
        startActivity(i);
    }

    private void goToPrivacyPolicy() {
        // Same as the terms page, but for the privacy policy.
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.publisher.example/datenschutz/"));
        startActivity(i);
    }

    private void setupInternetConnectivityReceiver() {
        mInternetConnectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    // A missing extra counts as connected because of the false default, and the
                    // result also gates loadPointsRx.
                    noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                            false);
                    // Display the "no network" popup.
                    if (noConnectivity) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this)
                                .setMessage(R.string.warning_internet)
                                .setPositiveButton(R.string.dialog_button_ok,
                                        (dialog, which) -> dialog.dismiss());
                        // Any showing dialog is dismissed before a new one is created, so repeated
                        // disconnect broadcasts leave at most one dialog on screen.
                        if (mInternetConnectivityAlertDialog != null && mInternetConnectivityAlertDialog.isShowing()) {
                            mInternetConnectivityAlertDialog.dismiss();
                        }
                        mInternetConnectivityAlertDialog = builder.create();
                        mInternetConnectivityAlertDialog.show();
                    } else {
                        // Reconnecting only dismisses the dialog; points load again on the next
                        // camera idle.
                        if (mInternetConnectivityAlertDialog != null && mInternetConnectivityAlertDialog.isShowing()) {
                            mInternetConnectivityAlertDialog.dismiss();
                        }
                    }
                }
            }
        };
    }

    private void setOnClusterItemClickListener() {
        // The sheet's listeners are replaced on every click, so they capture the point that was
        // just tapped.
        mClusterManager.setOnClusterItemClickListener(markerClusterItem -> {
            final PointOfInterest pointOfInterest = markerClusterItem.getPointOfInterest();
            if (pointOfInterest != null) {
                mLlBottomSheetBox.setOnClickListener(view -> goToDetails(pointOfInterest));
                // An upward swipe opens the details: with a finger down at (100,300) and up at
                // (120,200), dx=20 and dy=-100, the motion is mostly vertical and upward, so
                // goToDetails runs. Downward or mostly horizontal swipes do nothing.
                mLlBottomSheetBox.setOnTouchListener((view, motionEvent) -> {
                    // Get the action that was done on this touch event
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // store the X value when the user's finger was pressed down
                            x1 = motionEvent.getX();
                            y1 = motionEvent.getY();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            // Get the X value when the user released his/her finger
                            x2 = motionEvent.getX();
                            y2 = motionEvent.getY();

                            //get the difference in X value from the first press to when it was released
                            dx = x2 - x1;
                            dy = y2 - y1;
                            if (Math.abs(dx) < Math.abs(dy)) {
                                if (dy < 0) {
                                    goToDetails(pointOfInterest);
                                }
                            }
                            break;
                        }
                    }
                    return true;
                });
                // A null or empty name both display as empty text.
                final String name = (pointOfInterest.getName() != null && !pointOfInterest.getName().isEmpty()) ? pointOfInterest.getName() : "";
                spName.setText(name);
                spName.setOnClickListener(view -> goToDetails(pointOfInterest));
                Double totalRating;
                // Missing ratings or a null total hide the rating bar; the "no rating" text stays
                // hidden in both branches.
                if (pointOfInterest.getRatings() == null) {
                    totalRating = null;
                } else {
                    totalRating = pointOfInterest.getRatings().getTotal();
                }
                if (totalRating == null) {
                    mSimpleRatingBar.setVisibility(View.GONE);
                    spRatingNone.setVisibility(View.GONE);
                } else {
                    mSimpleRatingBar.setVisibility(View.VISIBLE);
                    spRatingNone.setVisibility(View.GONE);
                    mSimpleRatingBar.setRating(totalRating.floatValue());
                }
                // Shows the opening-hours label followed by today's hours, or clears the text so
                // the previous point's hours do not remain.
                if (pointOfInterest.getOpeningHours() != null && pointOfInterest.getOpeningHours().getToday() != null) {
                    final StringBuilder openingHours = new StringBuilder(getResources().getString(R.string.poi_details_opening_hours));
                    openingHours.append(" ").append(pointOfInterest.getOpeningHours().getToday());
                    spOpeningHours.setText(openingHours);
                } else {
                    spOpeningHours.setText("");
                }
                spRouteIcon.setOnClickListener(view -> goToRoute(pointOfInterest));
                // Returning false below lets the map run its default marker-click handling and
                // move the camera, so markerClick stops the resulting idle from reloading the
                // points and wiping the selection.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                markerClick = true;
                // A different item was picked, so the old highlighted marker gets its own icon
                // back; clicking the same item again skips this step.
                if (!markerClusterItem.equals(mPreviousMarkerClusterItem)) {
                    if (mPreviousMarkerClusterItem != null) {
                        final Marker marker = mAutohofeClusterRenderer.getMarker(mPreviousMarkerClusterItem);
                        if (marker != null) {
                            Picasso.get().load(mPreviousMarkerClusterItem.getPointOfInterest().getIcon())
                                    .placeholder(R.drawable.default_pin)
                                    .resize(mWidth, mHeight).into(mPreviousMarkerIconTarget = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                                }

                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                }
                            });
                        }
                    }
                }
                // The new item becomes the highlighted one; getMarker can return null, in which
                // case no icon is changed.
                mPreviousMarkerClusterItem = markerClusterItem;
                final Marker marker = mAutohofeClusterRenderer.getMarker(mPreviousMarkerClusterItem);
                if (marker != null) {
                    marker.setIcon(getMarkedPoiBitmapDescriptor());
                }
            }
            return false;
        });
    }

    private BitmapDescriptor getMarkedPoiBitmapDescriptor() {
        // Decoded and scaled once to mWidth by mHeight without filtering, then reused for every
        // selected marker.
        if (mMarkedPoiBitmapDescriptor == null) {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_poi_selected);
            mMarkedPoiBitmapDescriptor = BitmapDescriptorFactory
                    .fromBitmap(Bitmap.createScaledBitmap(icon, mWidth, mHeight, false));
        }
        return mMarkedPoiBitmapDescriptor;
    }

    private void setMyLocationEnabled() {
        final String[] perms = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        // Both coarse and fine location are required; without them, EasyPermissions requests them
        // and its callbacks call this method again.
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Already have permission, do the thing
            mMap.setMyLocationEnabled(true);
            // The built-in my-location button and map toolbar are turned off; recentering is done
            // by the floating location button.
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.getUiSettings().setMapToolbarEnabled(false);

            setUpGoogleApiClient();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, null, Constants.RC_COARSE_AND_FINE_LOCATION, perms);
        }
    }

    private synchronized void setUpGoogleApiClient() {
        // enableAutoManage with client id 0 ties the connection to this activity's lifecycle and
        // routes failures to onConnectionFailed; connect() then leads to onConnected.
        googleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, 0, this).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        googleApiClient.connect();
    }

    private void setupLocationClientAndCallback() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {

                // Every location in the batch is stored in turn, so the last one wins, and the
                // camera follows only while mapState is API.
                if (locationResult == null) {
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    mLastLocation = location;
                    if (mapState == MapState.API) {
                        goToLocation();
                    }
                }
            }
        };
    }

    private void getLocationUpdates() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // Asks for high-accuracy fixes every 3 seconds, and only after moving at least 5
            // metres.
            LocationRequest request = new LocationRequest()
                    .setInterval(Constants.LOCATION_REQUEST_INTERVAL)
                    .setFastestInterval(Constants.LOCATION_REQUEST_FASTEST_INTERVAL)
                    .setSmallestDisplacement(Constants.LOCATION_REQUEST_SMALLEST_DISPLACEMENT)
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest
                    .Builder()
                    .addLocationRequest(request)
                    .setAlwaysShow(true);
            mFusedLocationClient.requestLocationUpdates(request, mLocationCallback, null);
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                    .checkLocationSettings(
                            googleApiClient,
                            builder.build());
            // RESOLUTION_REQUIRED opens the system dialog, whose result comes back through
            // onActivityResult, unless the warning was already shown; a failed launch is ignored.
            // SUCCESS requests updates; other statuses are not handled.
            result.setResultCallback(locationSettingsResult -> {
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        if (!mLocationWarningWasShown) {
                            try {
                                status.startResolutionForResult(MapsActivity.this, RC_CHECK_SETTINGS_GPS);
                            } catch (IntentSender.SendIntentException e) {
                            }
                        }
                        break;
                    case LocationSettingsStatusCodes.SUCCESS:
                        mFusedLocationClient.requestLocationUpdates(request, mLocationCallback, null);
                        break;
                }
            });

        }
    }

    private void showGpsDialog() {
        // OK opens the system location settings; Close finishes the activity.
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setMessage(R.string.warning_gps)
                .setPositiveButton(R.string.dialog_button_ok,
                        (dialog, which) -> startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(R.string.dialog_button_close,
                        (dialog, which) -> {
                            finish();
                        })
                .show();
    }

    private void goToLocation() {
        if (mLastLocation != null && mMap != null) {
            // With a fix, the camera zooms to level 10 around it; without one, it shows the fixed
            // fallback point at zoom 3. Both set mapState to API, and nothing happens while the
            // map is not ready.
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), Constants.DEFAULT_ZOOM);
            mMap.animateCamera(update);
            mapState = MapState.API;
        } else if (mLastLocation == null && mMap != null) {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(Constants.DEFAULT_LOCATION_LAT, Constants.DEFAULT_LOCATION_LON), Constants.DEFAULT_LOCATION_ZOOM);
            mMap.animateCamera(update);
            mapState = MapState.API;
        }
    }

    private void loadPointsRx() {
        if (!noConnectivity) {
            // Clearing first cancels any older request still in flight, so only the newest camera
            // position's response updates the markers.
            mLoadPointsRxCompositeDisposable.clear();
            final List<Long> selectedCategoriesIds = application.getRepository().getSelectedCategoriesIds();
            if (selectedCategoriesIds != null && selectedCategoriesIds.size() > 0) {
                mProgressBar.setVisibility(View.VISIBLE);
                // The search radius is the distance in metres from the camera center to the
                // northeast corner of the visible region; for a corner 12,000 m away, points
                // within 12,000 m are requested, a circle that covers the visible rectangle.
                double mapRange = SphericalUtil.computeDistanceBetween(mMap.getCameraPosition().target, mMap.getProjection().getVisibleRegion().latLngBounds.northeast);
                Disposable disposable = AutohofeRestClient.getRxServiceWithGsonConverterFactory(this)
                        .listPoi(application.getLocale(), mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude, null, null, null, null, mapRange, null, null, selectedCategoriesIds, application.getRepository().getSelectedAttributeIds())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(pointOfInterests -> {
                            // On success, pointOfInterestsToMarkers hides the progress bar and
                            // replaces the markers; on error, only the bar is hidden and the old
                            // markers stay.
                            pointOfInterestsToMarkers(pointOfInterests.points);
                        }, throwable -> {
                            Log.d(TAG, "loadPointsRx: failed to load");
                            mProgressBar.setVisibility(View.GONE);
                        });
                mLoadPointsRxCompositeDisposable.add(disposable);
            } else {
                // With no category selected, no request is sent and all markers are removed.
                mClusterManager.clearItems();
                mClusterManager.cluster();
            }
        }
    }

    private void pointOfInterestsToMarkers(List<PointOfInterest> pointOfInterestList) {
        mProgressBar.setVisibility(View.GONE);
        mClusterManager.clearItems();
        // The old items are gone after clearItems, so the highlighted-item reference is dropped to
        // avoid restoring an icon on a marker that no longer exists.
        mPreviousMarkerClusterItem = null;
        for (PointOfInterest pointOfInterest : pointOfInterestList){
            mClusterManager.addItem(new MarkerClusterItem(pointOfInterest));
        }
        // cluster() must run after adding the items or the new points are not rendered.
        mClusterManager.cluster();
    }

    private void goToDetails(PointOfInterest pointOfInterest) {
        final Bundle bundle = new Bundle();
        // Logs an analytics event with the point's name and id, then starts the details screen
        // with the id as a long under the key "poi id".
        bundle.putString("name", pointOfInterest.getName());
        bundle.putString("id", String.valueOf(pointOfInterest.getId()));
        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("open_poi", bundle);

        Intent intent = new Intent(this, DetailsActivity.class);
        Bundle args = new Bundle();
        args.putLong("poi id", pointOfInterest.getId());
        intent.putExtras(args);
        startActivity(intent);
    }

    /**
     * Who last moved the camera: code (API) or the user (USER); see mapState.
     */
    enum MapState {API, USER}

    private void goToRoute(PointOfInterest pointOfInterest) {
        mFirebaseAnalytics.logEvent("start_navigation", null);
        // Builds a directions URI with the point's latitude and longitude as the destination and
        // hands it to any app that handles ACTION_VIEW.
        String url = "http://maps.google.com/maps?&daddr=" + pointOfInterest.getLocation().getLat() + "," + pointOfInterest.getLocation().getLon();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void setProfileImageAndUserName(UserData userData) {
        final View headerView = ((NavigationView) findViewById(R.id.nav_view)).getHeaderView(0);
        final CircleImageView imgProfile = headerView.findViewById(R.id.circle_image_view);
        final TextView textView = headerView.findViewById(R.id.navigation_header_login_text);
        if (mSignedInSuccessfully && userData != null) {
            if (userData.profilePicture != null) {
                // The view's tag holds the last loaded picture URL, so resuming with the same URL,
                // compared case-insensitively, skips a new download.
                String imgUrl = (String) imgProfile.getTag();
                if (imgUrl == null || !imgUrl.equalsIgnoreCase(userData.profilePicture)) {
                    Picasso.get().load(userData.profilePicture).into(imgProfile);
                }
                imgProfile.setTag(userData.profilePicture);
            } else {
                Picasso.get().load(R.drawable.profile).into(imgProfile);
            }

            // The name is shown only when both parts are present; otherwise the header keeps its
            // previous text.
            if (userData.firstName != null && userData.lastName != null) {
                textView.setText(userData.firstName.concat(" ").concat(userData.lastName));
            }

        } else {
            textView.setText(R.string.navigation_login);
        }
    }

    private void logOutTheUser() {
        // Sign-out is written asynchronously, then recreate rebuilds the activity so the drawer
        // and header are set up again for the new state.
        SharedPreferencesUtil.signOutUserAsync(MapsActivity.this);
        recreate();
    }
}
