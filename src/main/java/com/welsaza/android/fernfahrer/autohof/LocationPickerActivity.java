/*
 * Lets the user pick a map point by panning: the point is the centre of the visible map, recorded
 * each time the camera comes to rest. Once the map is ready, an idle listener is registered and
 * the camera is moved to the device's last known position if both location permissions are held;
 * otherwise the permissions are requested. The go-back button and the back key both return the
 * last recorded centre to the caller, together with a shortened address looked up from it.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.Manifest;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

public class LocationPickerActivity extends BaseActivity
        implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs, so the location callback checks it before moving the camera.
     */
    private GoogleMap mMap;
    /**
     * Centre of the map at the last camera idle, and null until the first one; goBack treats null
     * as a signal to close without a result.
     */
    private LatLng location;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private AutohofeApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_picker_cl);
        application = (AutohofeApplication) getApplication();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment != null) {
            // onMapReady is called later on the main thread. If the fragment is missing, it never
            // runs and no point is ever recorded.
            mapFragment.getMapAsync(this);
        }
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        setUpViews();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Registered before the first camera move, so the idle that follows that move already
        // records a centre.
        mMap.setOnCameraIdleListener(this::cameraIdle);
        goToLocation(null);
    }

    private void cameraIdle() {
        location = mMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
    }

    private void setUpViews() {
        final FloatingActionButton fabMyLocation = findViewById(R.id.fab_my_location);
        fabMyLocation.setOnClickListener(this::goToLocation);

        final FloatingActionButton fabGoBack = findViewById(R.id.fab_go_back);
        fabGoBack.setOnClickListener(this::goBack);
    }

    public String getAddress(LatLng location) {
        String finalAddress = "";
        // The language of the address text comes from the application's locale string.
        Geocoder geocoder = new Geocoder(LocationPickerActivity.this, new Locale(application.getLocale()));
        List<Address> addresses;
        try {
            // Asks for at most one match. An IOException, such as one caused by a missing network,
            // gives the empty string.
            addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1);
        } catch (IOException e) {
            return finalAddress;
        }
        // Only the first line of the first match is used. A null or empty list also leaves the
        // empty string.
        if (addresses != null && !addresses.isEmpty()) {
            String address = addresses.get(0).getAddressLine(0);
            address = address.trim();
            finalAddress = generateFinalAddress(address);
        }
        return finalAddress;
    }

    // Drops the first comma-separated part and keeps at most the next two.
    private String generateFinalAddress(String address) {
        // Example: "A, B, C, D" splits into four parts and gives " B, C", keeping the leading
        // space. "A, B" gives " B", and text without a comma comes back unchanged.
        String[] addressParts = address.split(",");
        if (addressParts.length >= 3) {
            return addressParts[1] + "," + addressParts[2];
        } else if (addressParts.length == 2) {
            return addressParts[1];
        } else {
            return addressParts[0];
        }
    }


    private void goToLocation(View view) {
        String[] perm = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};

        // Both coarse and fine access must be granted. If either is missing, the permission
        // request is made instead and the map stays where it is.
        if (EasyPermissions.hasPermissions(this, perm)) {
            try {
                Task<Location> locationResult = mFusedLocationProviderClient.getLastLocation();
                locationResult.addOnCompleteListener(task -> {
                    // A failed task leaves the camera unchanged.
                    if (task.isSuccessful()) {
                        // Set the map's camera position to the current location of the device.
                        Location mLastKnownLocation = task.getResult();
                        // When no last known location exists, the camera moves to latitude 0.0,
                        // longitude 0.0 at Constants.CUSTOM_ZOOM rather than staying put.
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                                new LatLng(mLastKnownLocation != null
                                        ? mLastKnownLocation.getLatitude()
                                        : 0.0,
                                        mLastKnownLocation != null
                                                ? mLastKnownLocation.getLongitude()
                                                : 0.0)
                                , Constants.CUSTOM_ZOOM);
                        // A tap before the map has loaded is dropped: onMapReady then centres on
                        // the device itself.
                        if (mMap != null) {
                            mMap.moveCamera(cameraUpdate);
                        }
                    }
                });
            } catch (Exception e) {
                // Anything thrown while starting the request is only logged, and the camera does
                // not move.
                Log.e("Exception: %s", e.getMessage());
            }
        } else {
            EasyPermissions.requestPermissions(this, "Permission rationale",
                    Constants.RC_COARSE_AND_FINE_LOCATION, perm);
        }
    }

    @Override
    public void onBackPressed() {
        // Back also returns a result, so leaving the screen hands over the current camera centre
        // once the camera has come to rest.
        goBack(null);
    }

    private void goBack(View view) {
        // If the camera has never gone idle, there is no point yet: the screen closes without a
        // result.
        if (location == null) {
            finish();
            return;
        }
        // The lookup runs here, before finishing. The address can be the empty string while the
        // point itself is still returned.
        String address = getAddress(location);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("ADDRESS", address);
        // LatLng is Parcelable, so the point travels as an extra next to the address text.
        returnIntent.putExtra("LOCATION", location);
        setResult(Constants.RESULT_OK, returnIntent);
        finish();
    }
}
