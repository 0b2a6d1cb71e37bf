/*
 * Stand-in for the Google Maps SDK class of the same name (the map renderer needs Google Play
 * services on a phone, which no machine here has). It keeps what the app sets and shows it as
 * plain text; see README.md.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
