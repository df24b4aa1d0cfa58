// Stand-in for Google Play services' map marker (the map renderer can't be had here).
package com.google.android.gms.maps.model;

public class Marker {

	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	/**
	 * The marker as plain text: its title (its position when it has none) and its snippet.
	 */
	@Override
	public String toString() {
		String texto = options.title != null ? options.title : String.valueOf(options.position);
		return options.snippet != null ? texto + "\n" + options.snippet : texto;
	}
}
