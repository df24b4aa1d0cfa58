// Stand-in for Google Play services' map (the map renderer can't be had here): it keeps the
// camera's target and the markers added, and draws no tiles.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private final Runnable onChange;

	GoogleMap(Runnable onChange) {
		this.onChange = onChange;
	}

	List<Marker> getMarkers() {
		return markers;
	}

	public void setMapType(int type) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * The listener is dropped, so taps never reach it, unlike on the real map.
	 */
	public void setOnMapClickListener(OnMapClickListener listener) {
	}

	public void moveCamera(CameraUpdate update) {
		camera = new CameraPosition(update.target, update.zoom != null ? update.zoom : camera.zoom);
	}

	/**
	 * Moves instantly, where the real map animates.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/**
	 * Null, as for a real map whose location layer was never enabled.
	 */
	public Location getMyLocation() {
		return null;
	}

	public void clear() {
		markers.clear();
		onChange.run();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		onChange.run();
		return marker;
	}
}
