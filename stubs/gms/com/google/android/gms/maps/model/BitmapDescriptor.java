// Stand-in for Google Play services' marker icon (the map renderer can't be had here): the drawable's id.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
