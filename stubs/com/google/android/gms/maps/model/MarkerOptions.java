/*
 * Stand-in for the Google Maps SDK class of the same name (the map renderer needs Google Play
 * services on a phone, which no machine here has). It keeps what the app sets and shows it as
 * plain text; see README.md.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions title(String text) {
        title = text;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
