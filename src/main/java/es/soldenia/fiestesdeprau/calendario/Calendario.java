/*
 * Shows the fiestas held on one selected day and lets the user step to the previous or next day
 * that has any enabled fiesta. On each resume a background task reads the sorted, distinct enabled
 * dates into fechas. Back on the UI thread, fechasCargadas wires the three selectors and picks a
 * day when none is stored. A second background task then queries that day's fiestas and hands them
 * to the list adapter. The selected day lives in the static Aplicacion.fechaSeleccionada, so it
 * survives pauses and recreations of this activity, and fechas must be loaded before the arrow
 * bounds or the fiestas are computed.
 */
package es.soldenia.fiestesdeprau.calendario;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import es.soldenia.fiestesdeprau.Aplicacion;
import es.soldenia.fiestesdeprau.DataBaseHelper;
import es.soldenia.fiestesdeprau.R;
import es.soldenia.fiestesdeprau.Utils;
import es.soldenia.fiestesdeprau.adaptadores.AdaptadorListaFechaCalendario;
import es.soldenia.fiestesdeprau.configuracion.Fuentes;
import es.soldenia.fiestesdeprau.data.Fiesta;
import es.soldenia.fiestesdeprau.data.FiestaFecha;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

public class Calendario extends FragmentActivity{

	private ImageView imagen_flechita_derecha_fecha;
	private ImageView imagen_flechita_izquierda_fecha;
	private TextView tvDiaActual;
	private AdView adView;

	private LinearLayout linear_selector_fecha_derecha;
	private LinearLayout linear_selector_fecha_izquierda;
	private LinearLayout linear_selector_fecha_actual;
	private ListView lista_fiestas_calendario;
	
	/**
	 * Rebuilt by cargarFiestas on each load, with one entry per matching fiesta_fecha row, and
	 * handed to the list adapter.
	 */
	private Vector<Fiesta> fiestas;
	/**
	 * Distinct enabled dates in ascending order, each carrying the load moment's time of day;
	 * checkLimiteFechas reads the first and last entries as the bounds.
	 */
	private Vector<Calendar> fechas;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendario);

		tvDiaActual = (TextView) findViewById(R.id.textView_dia_actual);
		imagen_flechita_derecha_fecha = (ImageView) findViewById(R.id.imagen_flechita_derecha_fecha);
		imagen_flechita_izquierda_fecha = (ImageView) findViewById(R.id.imagen_flechita_izquierda_fecha);
		linear_selector_fecha_derecha = (LinearLayout) findViewById(R.id.linear_selector_fecha_derecha);
		linear_selector_fecha_izquierda = (LinearLayout) findViewById(R.id.linear_selector_fecha_izquierda);
		linear_selector_fecha_actual = (LinearLayout) findViewById(R.id.linear_selector_fecha_actual);

		// Creamos la vista de publicidad
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.BANNER);

		// The banner goes into a container from the inflated layout, so setContentView must run
		// before this lookup.
		LinearLayout layout = (LinearLayout)findViewById(R.id.linear_publi_calendario);
		layout.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Dates are reloaded on every resume, not only on creation, so coming back to this screen
		// redraws the stored selection against the current enabled dates.
		new TareaCargarFechas().execute();
	}

	/**
	 * Runs on the background thread of TareaCargarFechas. Any exception is printed and swallowed,
	 * leaving fechas with only the dates read so far, possibly none.
	 */
	private void cargarFechas() {
		fechas = new Vector<Calendar>();
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		try {
			SQLiteDatabase db = myDbHelper.getReadableDatabase();
			if (db != null) {
				String qry  = " SELECT DISTINCT ff.fecha " +
								" FROM fiesta_fecha ff " +
								" INNER JOIN fiesta f ON f._id = ff.idFiesta " +
								" WHERE f.habilitada = 'S' AND ff.habilitada = 'S' " +
								" ORDER BY ff.fecha; ";
				Cursor c = db.rawQuery(qry, null);

				// Traemos todas las fechas disponibles
				if (c.moveToFirst()) {
					do {
						// getInstance starts from now, so hour, minute and second keep the load
						// moment's values and only the date fields are overwritten.
						Calendar fecha = Calendar.getInstance();
						// Only the text before the first space is used, so any time part is
						// dropped; the three pieces are year, month and day, and the month is
						// shifted to Calendar's zero-based range (08 becomes 7).
						String[] frag = c.getString(c.getColumnIndex("fecha")).split(" ")[0].split("-");
											
						fecha.set(Calendar.YEAR, Integer.parseInt(frag[0]));
						fecha.set(Calendar.MONTH, Integer.parseInt(frag[1])-1);
						fecha.set(Calendar.DAY_OF_MONTH, Integer.parseInt(frag[2]));
						fechas.add(fecha);

					} while (c.moveToNext());
				}
				c.close();
				db.close();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Called from TareaCargarFechas.onPostExecute on the UI thread. Listeners are set again on
	 * each resume, replacing the previous ones.
	 */
	public void fechasCargadas() {        

		linear_selector_fecha_izquierda.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fechaAnterior();
			}

		});

		linear_selector_fecha_derecha.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fechaSiguiente();
			}

		});

		linear_selector_fecha_actual.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				promptFechas();
			}

		});

		if(fechas.size() > 0) {
			
			// Hay fechas disponibles
			// Cogemos la fecha actual o la más próxima disponible
			// Mostramos las fiestas de esa fecha
			imagen_flechita_derecha_fecha.setVisibility(View.VISIBLE);
			imagen_flechita_izquierda_fecha.setVisibility(View.VISIBLE);
			
			// inicializarFecha must come first, because actualizarFechaSeleccionada formats the
			// selection and reads the bounds of fechas.
			inicializarFecha();
			actualizarFechaSeleccionada();
		} else {
			
			// No hay fechas disponibles
			String noFechasEventos = "No hay fechas con eventos";
			tvDiaActual.setText(noFechasEventos);
			tvDiaActual.setTypeface(new Fuentes(getApplicationContext()).getFuenteHelveticaNeu77bc());
			
			imagen_flechita_derecha_fecha.setVisibility(View.GONE);
			imagen_flechita_izquierda_fecha.setVisibility(View.GONE);
			// With fechas empty, TareaCargarFiestas skips the query and the list shows an empty
			// vector, since no day was chosen.
			new TareaCargarFiestas().execute("");
		}
	
	}

	/**
	 * Opens the calendar view activity; when the user comes back, onResume reloads the dates and
	 * redraws the day held in Aplicacion.fechaSeleccionada.
	 */
	private void promptFechas() {
		Intent intent = new Intent(getApplicationContext(), CalendarView.class);
		startActivity(intent);
	}
	
	/**
	 * Chooses a day only when none is stored, so an earlier selection survives reloads. The order
	 * of preference is today if it has fiestas, else the first later date, else today.
	 */
	private void inicializarFecha() {
		if(Aplicacion.fechaSeleccionada == null) {
			Calendar hoy = Calendar.getInstance();
			boolean esHoy = false;
	
			// Evaluamos si hay alguna fecha igual a hoy
			for(int i=0; i < fechas.size(); i++) {
				if(esHoy(hoy, fechas.get(i))) {
					Aplicacion.fechaSeleccionada = hoy;
					esHoy = true;
					break;
				}
			}
	
			// La fecha actual no se encuentra entre las fechas disponibles
			// Recogemos la primera fecha posterior a la selección
			if(!esHoy) {
				for(int i=0; i < fechas.size(); i++) {
					Calendar aux = fechas.get(i);
					// after() also compares the time of day, but every loaded date carries the
					// load moment's time, which is later than hoy, so a date equal to today would
					// count as after it. The earlier esHoy pass catches that case first. If every
					// date is in the past, the selection is today, the day the screen shows.
					if(aux.after(hoy)) {
						// The selection is a copy: fechaAnterior and fechaSiguiente change it in
						// place, and fechas must keep the dates for checkLimiteFechas.
						Aplicacion.fechaSeleccionada = (Calendar) aux.clone();
						break;
					}
				}
				if(Aplicacion.fechaSeleccionada == null) {
					Aplicacion.fechaSeleccionada = hoy;
				}
			}
		}
	}

	/**
	 * True when both calendars fall on the same year, month and day, whatever their time of day;
	 * DATE is the same field as DAY_OF_MONTH.
	 */
	private boolean esHoy(Calendar hoy, Calendar compara) {
		boolean retorno = false;
		int anioHoy = hoy.get(Calendar.YEAR);
		int mesHoy = hoy.get(Calendar.MONTH);
		int diaHoy = hoy.get(Calendar.DATE);
		
		int anioCompara = compara.get(Calendar.YEAR);
		int mesCompara = compara.get(Calendar.MONTH);
		int diaCompara = compara.get(Calendar.DATE);
		
		if(anioHoy == anioCompara && mesHoy == mesCompara && diaHoy == diaCompara) {
			retorno = true;
		}
		return retorno;
	}

	/**
	 * Moves the selection in place to the latest enabled date strictly before it. The yyyy-MM-dd
	 * strings are fixed width, so SQLite's text comparison orders them as dates. When no earlier
	 * date exists the selection stays as it is, but the label, arrows and list are still
	 * refreshed.
	 */
	private void fechaAnterior() {
		SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd", new Locale("es", "ES"));
		String fechaActual = formato.format(Aplicacion.fechaSeleccionada.getTime());
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		try {
			SQLiteDatabase db = myDbHelper.getReadableDatabase();
			if (db != null) {
				String qry  = " SELECT SUBSTR (ff.fecha, 1, 10) AS fecha " +
								" FROM fiesta_fecha ff " +
								" INNER JOIN fiesta f ON f._id = ff.idFiesta " +
								" WHERE f.habilitada = 'S' AND ff.habilitada = 'S' AND SUBSTR (ff.fecha, 1, 10) < '" + fechaActual + "' " +
								" ORDER BY ff.fecha DESC " +
								" LIMIT 1; ";
				
				Cursor c = db.rawQuery(qry, null);

				// Traemos la fecha anterior
				if (c.moveToFirst()) {
					// Only year, month and day are replaced; the time of day carried by the
					// selection is kept.
					String[] frag = c.getString(c.getColumnIndex("fecha")).split("-");
					Aplicacion.fechaSeleccionada.set(Calendar.DAY_OF_MONTH, Integer.parseInt(frag[2]));
					Aplicacion.fechaSeleccionada.set(Calendar.MONTH, Integer.parseInt(frag[1])-1);
					Aplicacion.fechaSeleccionada.set(Calendar.YEAR, Integer.parseInt(frag[0]));
				}
				c.close();
				db.close();
				actualizarFechaSeleccionada();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
 	}

	/**
	 * Mirror of fechaAnterior: picks the earliest enabled date strictly after the selection and
	 * leaves the selection unchanged when none exists.
	 */
	private void fechaSiguiente() {
		SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd", new Locale("es", "ES"));
		String fechaActual = formato.format(Aplicacion.fechaSeleccionada.getTime());
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		try {
			SQLiteDatabase db = myDbHelper.getReadableDatabase();
			if (db != null) {
				String qry  = " SELECT SUBSTR (ff.fecha, 1, 10) AS fecha " +
								" FROM fiesta_fecha ff " +
								" INNER JOIN fiesta f ON f._id = ff.idFiesta " +
								" WHERE f.habilitada = 'S' AND ff.habilitada = 'S' AND SUBSTR (ff.fecha, 1, 10) > '" + fechaActual + "' " +
								" ORDER BY ff.fecha ASC " +
								" LIMIT 1; ";
				
				Cursor c = db.rawQuery(qry, null);

				// Traemos la fecha siguiente
				if (c.moveToFirst()) {
					String[] frag = c.getString(c.getColumnIndex("fecha")).split("-");
					Aplicacion.fechaSeleccionada.set(Calendar.DAY_OF_MONTH, Integer.parseInt(frag[2]));
					Aplicacion.fechaSeleccionada.set(Calendar.MONTH, Integer.parseInt(frag[1])-1);
					Aplicacion.fechaSeleccionada.set(Calendar.YEAR, Integer.parseInt(frag[0]));
				}
				c.close();
				db.close();
				actualizarFechaSeleccionada();
			}
		} catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Each call starts a new TareaCargarFiestas, so every arrow step shows a loading dialog while
	 * that day's fiestas are read.
	 */
	private void actualizarFechaSeleccionada() {
		String descripcionFecha = new Utils(this).descripcionFecha(Aplicacion.fechaSeleccionada);
		tvDiaActual.setText(descripcionFecha);
		tvDiaActual.setTypeface(new Fuentes(getApplicationContext()).getFuenteHelveticaNeu77bc());
		checkLimiteFechas();
		new TareaCargarFiestas().execute("");
	}

	/**
	 * Hides the left arrow on the first date with fiestas and the right arrow on the last one.
	 */
	private void checkLimiteFechas() {
		// Needs fechas to be non-empty, as firstElement and lastElement throw on an empty vector.
		// Comparing formatted day strings ignores the time of day: a selection on the first date
		// compares as 0, so the left arrow is hidden.
		SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd", new Locale("es", "ES"));
		String actual = formato.format((Aplicacion.fechaSeleccionada != null ? Aplicacion.fechaSeleccionada : Calendar.getInstance()).getTime());
		imagen_flechita_izquierda_fecha.setVisibility(actual.compareTo(formato.format(fechas.firstElement().getTime())) > 0 ? View.VISIBLE : View.GONE);
		imagen_flechita_derecha_fecha.setVisibility(actual.compareTo(formato.format(fechas.lastElement().getTime())) < 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Runs on the background thread of TareaCargarFiestas and needs Aplicacion.fechaSeleccionada
	 * to be set; errors are printed and leave fiestas with the rows read so far.
	 */
	private void cargarFiestas() {
		fiestas = new Vector<Fiesta>();
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		try {
			SQLiteDatabase db = myDbHelper.getReadableDatabase();
			if (db != null) {

				// Pillamos el año actual, mes actual y día actual de la fecha seleccionada
				String cadenaAnio = String.valueOf(Aplicacion.fechaSeleccionada.get(Calendar.YEAR));
				
				String cadenaMes = String.valueOf(Aplicacion.fechaSeleccionada.get(Calendar.MONTH)+1);
				// Zero padding makes the prefix match the stored format: March gives MONTH 2, plus
				// one is 3, padded to 03.
				if (cadenaMes.length() == 1) cadenaMes = "0" + cadenaMes;
				
				String cadenaDia = String.valueOf(Aplicacion.fechaSeleccionada.get(Calendar.DATE));
				if (cadenaDia.length() == 1) cadenaDia = "0" + cadenaDia;
				
				// La cadenaFecha es una cadena AAAA-MM-DD que puede ser una fecha exacta
				// o una fecha que puede contener a cualquier hora
				String cadenaFecha = cadenaAnio + "-" + cadenaMes + "-" + cadenaDia;
				// LIKE with a trailing % matches any fecha that starts with the day, whatever time
				// follows it.
				String qry = " SELECT f._id AS idFiesta, f.nombre, c.nombre AS nombreConcejo, " +
								" f.localizacion, f.coordX, f.coordY, ff._id AS idFecha, ff.fecha, ff.programa AS programaFecha " +
								" FROM fiesta f " +
								" INNER JOIN fiesta_fecha ff ON f._id = ff.idFiesta " +
								" INNER JOIN concejo c ON c._id = f.idConcejo " +
								" WHERE f.habilitada = 'S' AND ff.habilitada = 'S' AND ff.fecha LIKE '" +
								cadenaFecha + "%' " +
								" ORDER BY f.nombre; ";
				Cursor c = db.rawQuery(qry, null);

				// Vamos metiendo cada fiesta encontrada en la lista
				if (c.moveToFirst()) {
					do {
						// Each row becomes a separate Fiesta holding only that row's date, so a
						// fiesta with two entries on the same day is listed twice.
						Fiesta fiesta = new Fiesta();
						fiesta.set_id(c.getLong(c.getColumnIndex("idFiesta")));
						fiesta.setNombre(c.getString(c.getColumnIndex("nombre")));
						// A null localizacion shows as the text "null", not as an empty string.
						fiesta.setLocalizacion(c.getString(c.getColumnIndex("localizacion")) + " (" + c.getString(c.getColumnIndex("nombreConcejo")) + ")");
						fiesta.setCoordX(c.getFloat(c.getColumnIndex("coordX")));
						fiesta.setCoordY(c.getFloat(c.getColumnIndex("coordY")));
						
						FiestaFecha fecha = new FiestaFecha();
						fecha.set_id(c.getLong(c.getColumnIndex("idFecha")));
						fecha.setPrograma(c.getString(c.getColumnIndex("programaFecha")));
						fecha.setFecha(c.getString(c.getColumnIndex("fecha")));
						fecha.setIdFiesta(fiesta.get_id());
						fiesta.getFechas().add(fecha);

						fiestas.add(fiesta);
						
					} while (c.moveToNext());
				}
				c.close();
				db.close();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	private void fiestasCargadas() {
		// A new adapter over the freshly built vector replaces the previous one on each load.
		lista_fiestas_calendario = (ListView) findViewById(R.id.listView_lista_fiestes);
		AdaptadorListaFechaCalendario adapterFiestas = new AdaptadorListaFechaCalendario(this, fiestas);
		lista_fiestas_calendario.setAdapter(adapterFiestas);
	}

	/**
	 * Shows a modal, non-cancelable, indeterminate loading dialog, reads the dates off the UI
	 * thread, then calls fechasCargadas before dismissing the dialog.
	 */
	private class TareaCargarFechas extends AsyncTask<String, Float, Integer>{
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			String textoCargando = "Cargando";
			pd = ProgressDialog.show(Calendario.this, "", textoCargando + "...", true, false);
		}

		@Override
		protected Integer doInBackground(String... urls) {
			cargarFechas();
			return 100;
		}

		@Override
		protected void onPostExecute(Integer bytes) {
			fechasCargadas();
			pd.dismiss();
		}
	}
	
	/**
	 * Same dialog pattern as TareaCargarFechas, but for the selected day's fiestas, ending in
	 * fiestasCargadas.
	 */
	private class TareaCargarFiestas extends AsyncTask<String, Float, Integer>{
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			String textoCargando = "Cargando";
			pd = ProgressDialog.show(Calendario.this, "", textoCargando + "...", true, false);
		}

		@Override
		protected Integer doInBackground(String... urls) {
			// The guard keeps cargarFiestas from running when no dates exist, because no day is
			// selected then and the query would need one.
			if(Calendario.this.fechas != null && Calendario.this.fechas.size() > 0) {
				cargarFiestas();
			} else {
				Calendario.this.fiestas = new Vector<Fiesta>();
			}
			return 100;
		}

		@Override
		protected void onPostExecute(Integer bytes) {
			fiestasCargadas();
			pd.dismiss();
		}
	}

}
