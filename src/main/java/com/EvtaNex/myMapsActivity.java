package com.EvtaNex;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class myMapsActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;

    Double gpslat;
    Double gpslong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setup display
        setContentView(R.layout.activity_my_maps);

        SupportMapFragment mapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.map);

        // The map is ready only later, so the marker and camera are set up in onMapReady, not
        // here.
        mapFragment.getMapAsync(this);

    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Shows the user's own location if permitted, switches to hybrid view and
     * places a marker at the bird location passed in the intent.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Enabling the my-location layer without fine location granted would throw a
        // SecurityException, so it is only switched on when already granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        // get lat/long from the calling intent
        gpslong = getIntent().getDoubleExtra("gpslong",0);
        // A missing extra falls back to 0, so without both extras the marker lands at latitude 0,
        // longitude 0.
        gpslat = getIntent().getDoubleExtra("gpslat",0);

        // Add a marker in bird location and move the camera
        LatLng location = new LatLng(gpslat,gpslong);
        mMap.addMarker(new MarkerOptions().position(location).title("bird location"));
        // Zoom level 15 centres the camera on the marker at street scale.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));



    }
}
