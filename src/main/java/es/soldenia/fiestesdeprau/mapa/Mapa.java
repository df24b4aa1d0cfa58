/*
 * Shows a Google map centred on a fixed point and covers it with one marker per enabled fiesta
 * that has non-zero coordinates, read from the local SQLite database. Each onResume starts
 * TareaCargarFiestas. Its background step runs cargarFiestas, which rebuilds the shared fiestas
 * vector. Only after that does its UI-thread step run fiestasCargadas, which redraws the markers
 * from that vector. The map field is set in onCreate, so every camera and marker method depends on
 * onCreate having run first.
 */
package es.soldenia.fiestesdeprau.mapa;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import es.soldenia.fiestesdeprau.DataBaseHelper;
import es.soldenia.fiestesdeprau.R;
import es.soldenia.fiestesdeprau.data.Fiesta;
import es.soldenia.fiestesdeprau.data.FiestaFecha;

import java.util.Vector;

public class Mapa extends FragmentActivity implements GoogleMap.OnMapClickListener {
	/**
	 * Replaced with a new vector on each load. It is written on the background thread and read on
	 * the UI thread only after AsyncTask hands over to onPostExecute.
	 */
	private Vector<Fiesta> fiestas;
	private GoogleMap mapa;
	/**
	 * Initial camera centre, shown at zoom 7, and the target of moveCamera.
	 */
	private final LatLng ASTURIAS = new LatLng(43.281204, -5.979309);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.mapa);

	    // Every other method uses this map, including the load that onResume starts right after
	    // onCreate.
	    mapa = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	    mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	    mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(ASTURIAS, 7));

	    mapa.getUiSettings().setZoomControlsEnabled(true);
	    mapa.getUiSettings().setCompassEnabled(true);

	    mapa.setOnMapClickListener(this);
	}

	@Override
	public void onResume() {
		// Runs on every resume; fiestasCargadas clears the markers of the previous load first.
		new TareaCargarFiestas().execute();
		super.onResume();
	}

	public void moveCamera(View view) {
	    // newLatLng keeps the current zoom, unlike the zoom 7 set in onCreate.
	    mapa.moveCamera(CameraUpdateFactory.newLatLng(ASTURIAS));
	}

	public void animateCamera(View view) {
	  // With no known location nothing happens; otherwise the camera animates to it at zoom 15.
	  if (mapa.getMyLocation() != null)
	  {
	      mapa.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mapa.getMyLocation().getLatitude(), mapa.getMyLocation().getLongitude()), 15));
	  }
	}

	public void addMarker(View view) {
	    // Drops a default marker at the current camera centre; the next load's mapa.clear removes
	    // it.
	    mapa.addMarker(new MarkerOptions().position(new LatLng(mapa.getCameraPosition().target.latitude, mapa.getCameraPosition().target.longitude)));
	}

	@Override
	public void onMapClick(LatLng puntoPulsado) {
	}

	private void cargarFiestas() {
		// A new vector each time, so an empty query or a missing database gives an empty list
		// rather than the entries from the last load.
		fiestas = new Vector<Fiesta>();
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		try {
			SQLiteDatabase db = myDbHelper.getReadableDatabase();
			if (db != null)
			{
				// Joins each fiesta to its concejo for the name and leaves out rows with either
				// coordinate equal to 0, so only placeable fiestas reach the map, sorted by name.
				String qry = " SELECT f.*, c.nombre AS nombreConcejo " +
						" FROM fiesta f, concejo c " +
						" WHERE f.idConcejo = c._id " +
						" AND f.habilitada = 'S' " +
						" AND f.coordX <> 0 " +
						" AND f.coordY <> 0 " +
						" ORDER BY f.nombre; ";

				Cursor c = db.rawQuery(qry, null);
				if (c.moveToFirst()) {
					do {
						// Información principal de la fiesta
						String nombre = c.getString(c.getColumnIndex("nombre"));
						// For example, localizacion X in concejo Y becomes X (Y), which later
						// forms the second half of the marker title.
						String localizacion = c.getString(c.getColumnIndex("localizacion")) + " (" + c.getString(c.getColumnIndex("nombreConcejo")) + ")";
						long idFiesta = c.getLong(c.getColumnIndex("_id"));
						Fiesta fiesta = new Fiesta();
						fiesta.set_id(idFiesta);
						fiesta.setNombre(nombre);
						fiesta.setCoordX(c.getFloat(c.getColumnIndex("coordX")));
						fiesta.setCoordY(c.getFloat(c.getColumnIndex("coordY")));
						fiesta.setLocalizacion(localizacion);

						// One extra query per fiesta. The id is a long, so the concatenation is a
						// plain number. DISTINCT and ASC give each date once, in order.
						String qryFechas = " SELECT DISTINCT ff.fecha " +
									" FROM fiesta_fecha ff " +
									" WHERE ff.idFiesta = " + fiesta.get_id() +
									" ORDER BY ff.fecha ASC;";

						Cursor cursorFechas = db.rawQuery(qryFechas, null);
						while (cursorFechas.moveToNext()) {
							FiestaFecha fecha = new FiestaFecha();
							fecha.setFecha(cursorFechas.getString(cursorFechas.getColumnIndex("fecha")));
							fiesta.getFechas().add(fecha);
						}
						cursorFechas.close();
					 	fiestas.add(fiesta);
					} while (c.moveToNext());
				}
				c.close();
				db.close();
			}
		} catch (Exception e) {
			// A failure is only printed. fiestas keeps whatever was added before it, and
			// fiestasCargadas still draws that partial list.
			e.printStackTrace();
		}
	}

	private void fiestasCargadas() {
		mapa.clear();
		for(int i=0;i<fiestas.size();i++) {
			Fiesta fiesta = fiestas.get(i);
			String cadenaFechas = "";
			for (int j=0;j<fiesta.getFechas().size();j++) {
				// Fechas mostradas como día/mes
				String[] frag = fiesta.getFechas().get(j).getFecha().split(" ")[0].split("-");
				cadenaFechas += frag[2] + "/" + frag[1];
				// The separator only goes between entries, so three dates give a, b, c with no
				// trailing comma.
				if (j<fiesta.getFechas().size()-1) {
					cadenaFechas += ", ";
				}
			}
			// coordX is used as latitude and coordY as longitude. Anchor 0.5, 0.5 centres the icon
			// on the point.
			mapa.addMarker(new MarkerOptions()
				.position(new LatLng(fiesta.getCoordX(), fiesta.getCoordY()))
				.title(fiesta.getNombre()+ " / " + fiesta.getLocalizacion())
				.snippet(cadenaFechas)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.marcador_mapa))
				.anchor(0.5f, 0.5f)
			);
		}
	}

	private class TareaCargarFiestas extends AsyncTask<String, Float, Integer> {
    	private ProgressDialog pd;

    	@Override
    	protected void onPreExecute() {

    		String textoCargando = "Cargando";
			// Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
			// it.
			pd = ProgressDialog.show(Mapa.this, "", textoCargando	+ "...", true, false);
    	}

    	@Override
    	protected Integer doInBackground(String... params) {

    		cargarFiestas();
    		return 100;
    	}

    	@Override
    	protected void onPostExecute(Integer result) {

			// Markers are drawn before the dialog is dismissed, so the dialog covers the redraw.
			fiestasCargadas();
			pd.dismiss();
    	}
	};
}
