package com.EvtaNex;

import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The test phone's LocationManager. Android 12 and later refuse GpsStatus listeners only to apps
 * that target a later level than 30; this app targets 29, so they are accepted as on a phone.
 * Robolectric's own shadow refuses them on every level above 30, whatever the target.
 */
@Implements(LocationManager.class)
public class TargetSdkLocationManager extends ShadowLocationManager {
	private final Set<GpsStatus.Listener> listeners = new LinkedHashSet<>();

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.R) {
			return super.addGpsStatusListener(listener);
		}
		listeners.add(listener);
		return true;
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		listeners.remove(listener);
	}

	@Override
	public List<GpsStatus.Listener> getGpsStatusListeners() {
		return new ArrayList<>(listeners);
	}
}
