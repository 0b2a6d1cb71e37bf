/*
 * Stand-in for the Google Maps SDK class of the same name (the map renderer needs Google Play
 * services on a phone, which no machine here has). It keeps what the app sets and shows it as
 * plain text; see README.md.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_HYBRID = 4;

    private final TextView view;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private int mapType = 1;
    private boolean myLocationEnabled;
    private CameraUpdate camera;

    GoogleMap(TextView view) {
        this.view = view;
        show();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        show();
    }

    public void setMapType(int type) {
        mapType = type;
        show();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        show();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        show();
    }

    private void show() {
        StringBuilder text = new StringBuilder("Map type: ")
                .append(mapType == MAP_TYPE_HYBRID ? "hybrid" : String.valueOf(mapType));
        if (camera != null) {
            text.append("\nCamera: ").append(camera.target).append(" zoom ").append(camera.zoom);
        }
        for (MarkerOptions m : markers) {
            text.append("\nMarker: ").append(m.getTitle()).append(" at ").append(m.getPosition());
        }
        text.append("\nMy location: ").append(myLocationEnabled ? "on" : "off");
        view.setText(text);
    }
}
