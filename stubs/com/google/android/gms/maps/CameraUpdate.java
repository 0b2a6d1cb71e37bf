/*
 * Stand-in for the Google Maps SDK class of the same name (the map renderer needs Google Play
 * services on a phone, which no machine here has). It keeps what the app sets and shows it as
 * plain text; see README.md.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
