// Stand-in for Google Play services' map fragment (the map renderer can't be had here): instead of
// a map, its view lists each marker's title and snippet as plain text.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

	private TextView texto;
	private final GoogleMap map = new GoogleMap(new Runnable() {
		public void run() {
			mostrarMarcadores();
		}
	});

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scroll = new ScrollView(getActivity());
		texto = new TextView(getActivity());
		texto.setPadding(16, 16, 16, 16);
		scroll.addView(texto);
		mostrarMarcadores();
		return scroll;
	}

	private void mostrarMarcadores() {
		if (texto != null) {
			texto.setText(TextUtils.join("\n\n", map.getMarkers()));
		}
	}
}
