/*
 * A map screen for choosing a point: the map's visible centre is recorded each time the camera
 * stops, and the select button or back key returns it with a short address line. The intent extra
 * extra_map_type decides how the map looks. A value of 0, which is also used when the extra or all
 * extras are missing, applies a JSON style from a raw resource; any other value is handed to
 * setMapType. When the map is ready, the camera jumps to the device's last known position if both
 * location permissions are granted; otherwise the permissions are requested.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

public class MapLocationPickerActivity extends BaseActivity
        implements OnMapReadyCallback {

    private GoogleMap mMap;
    private LatLng location;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private AutohofeApplication application;
    /**
     * Zero selects the styled map. onCreate overwrites this from the intent when extras exist.
     */
    private int mGoogleMapType = 0;

    private static final String TAG = "MapLocationPicker";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_location_picker);
        application = (AutohofeApplication) getApplication();

        if (getIntent().getExtras() != null) {
            mGoogleMapType = getIntent().getExtras().getInt("extra_map_type", 0);
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        setUpViews();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Style and map type are alternatives: the custom style is loaded only for type 0, and
        // setMapType is called only for other values.
        if (mGoogleMapType == 0) {
            // Customize the styling of the base map using a JSON object defined
            // in a raw resource file.
            try {
                // setMapStyle returns false for a style it cannot parse, and a missing resource
                // throws. Both cases are only logged, and the map keeps its default look.
                boolean success = googleMap.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(
                                this, R.raw.map_style));

                if (!success) {
                    Log.e(TAG, "Style parsing failed.");
                }
            } catch (Resources.NotFoundException e) {
                Log.e(TAG, "Can't find style. Error: ", e);
            }
        } else {
            googleMap.setMapType(mGoogleMapType);
        }


        // mMap is stored only after styling. Until then, the location callback skips the camera
        // move.
        mMap = googleMap;
        // The listener is set before the first camera move, so the idle after that move records a
        // centre.
        mMap.setOnCameraIdleListener(this::cameraIdle);
        goToLocation(null);
    }

    private void cameraIdle() {
        // The centre of the visible bounds is what select later returns.
        location = mMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
    }

    private void setUpViews() {
        final TextView myLocationButton = findViewById(R.id.mapLocationPickerGoToMyLocationButton);
        myLocationButton.setOnClickListener(this::goToLocation);

        final TextView selectButton = findViewById(R.id.mapLocationPickerSelectButton);
        selectButton.setOnClickListener(this::select);
    }

    public String getAddress(LatLng location) {
        String finalAddress = "";
        // The address language follows the application's locale string.
        Geocoder geocoder = new Geocoder(MapLocationPickerActivity.this, new Locale(application.getLocale()));
        List<Address> addresses;
        try {
            // At most one match is requested. An IOException gives the empty string, and so does a
            // null or empty list.
            addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1);
        } catch (IOException e) {
            return finalAddress;
        }
        if (addresses != null && !addresses.isEmpty()) {
            String address = addresses.get(0).getAddressLine(0);
            address = address.trim();
            finalAddress = generateFinalAddress(address);
        }
        return finalAddress;
    }

    // Drops the first comma-separated part and keeps at most the next two.
    private String generateFinalAddress(String address) {
        // Example: "A, B, C, D" gives " B, C" with the leading space kept, "A, B" gives " B", and
        // text without a comma is returned unchanged.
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

        // Both permissions are needed. Otherwise a request is made with
        // Constants.RC_COARSE_AND_FINE_LOCATION and the camera stays put.
        if (EasyPermissions.hasPermissions(this, perm)) {
            try {
                Task<Location> locationResult = mFusedLocationProviderClient.getLastLocation();
                locationResult.addOnCompleteListener(task -> {
                    // If the task fails, the camera is left where it is.
                    if (task.isSuccessful()) {
                        // Set the map's camera position to the current location of the device.
                        Location mLastKnownLocation = task.getResult();
                        // With no last known location, the camera goes to 0.0, 0.0 at
                        // Constants.CUSTOM_ZOOM.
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
                // Anything thrown while starting the request is logged, and the camera does not
                // move.
                Log.e("Exception: %s", e.getMessage());
            }
        } else {
            EasyPermissions.requestPermissions(this, "Permission rationale",
                    Constants.RC_COARSE_AND_FINE_LOCATION, perm);
        }
    }

    @Override
    public void onBackPressed() {
        // Back selects too, so a result is set before finishing once the camera has come to rest.
        select(null);
    }

    private void select(View view) {
        // If the camera never went idle, there is no point yet: the screen closes without a result.
        if (location == null) {
            finish();
            return;
        }
        // The lookup runs here, before finishing. An empty address is still returned with the
        // point.
        String address = getAddress(location);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("ADDRESS", address);
        // The point goes back as a Parcelable LatLng under LOCATION, and the text goes back under
        // ADDRESS.
        returnIntent.putExtra("LOCATION", location);
        setResult(Constants.RESULT_OK, returnIntent);
        finish();
    }
}
