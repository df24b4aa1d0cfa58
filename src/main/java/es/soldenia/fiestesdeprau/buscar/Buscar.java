/*
 * Runs a search screen over fiestas stored in SQLite. A text watcher and onResume read the trimmed
 * query. At three or more characters, cargarResultados shows a new empty MergeAdapter with the
 * no-results text and starts TareaCargarFiestas. That task fills the fiestas field off the UI
 * thread, then adds an AdaptadorListaFiestaBuscar to that MergeAdapter on the UI thread. Shorter
 * queries replace the list with an empty MergeAdapter showing the minimum-characters text, and a
 * banner ad is loaded once in onCreate.
 */
package es.soldenia.fiestesdeprau.buscar;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import es.soldenia.fiestesdeprau.DataBaseHelper;
import es.soldenia.fiestesdeprau.R;
import es.soldenia.fiestesdeprau.adaptadores.AdaptadorListaFiestaBuscar;
import es.soldenia.fiestesdeprau.adaptadores.MergeAdapter;
import es.soldenia.fiestesdeprau.data.Fiesta;

import java.util.Vector;

public class Buscar extends FragmentActivity {

	// Para cargar las fiestas que se van a visualizar
	private Vector<Fiesta> fiestas;

	private ListView lista_fiestas_buscar;
	private MergeAdapter mergeAdapter;

	private AdView adView;

	private String textoBusqueda = "Buscar";
	private String textoMinimosCaracteres = "Introduce 3 caractéres como mínimo para buscar";
	private String textoNoResultados = "No se han encontrado resultados";

	/**
	 * Trimmed query shared between the UI thread, which writes it, and the background load, which
	 * builds its LIKE pattern from it.
	 */
	private String busqueda = "";
	private boolean dibujando = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.buscar);

		final EditText editText_busqueda = (EditText) findViewById(R.id.texto_busqueda);
		editText_busqueda.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				busqueda = editText_busqueda.getText().toString().trim();
				// A length above 2 means at least three characters after trimming. For example, "
				// ab " trims to "ab" (length 2) and shows the minimum-characters message, while
				// "abc" starts a search.
				if (busqueda.length() > 2) {
					cargarResultados(busqueda);
				} else {
					mostrarMinimosCaracteres();
				}
			}
		});

		ImageView imagen_borrar_busqueda = (ImageView) findViewById(R.id.imagen_borrar_busqueda);
		imagen_borrar_busqueda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText_busqueda.setText("");
			}
		});

		//--------------------------------------------------------------------------------------
		// Mostrar publi en la actividad
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSize(AdSize.BANNER);

		LinearLayout layout = (LinearLayout) findViewById(R.id.linear_publi_buscar);
		layout.addView(adView);

		AdRequest adRequest = new AdRequest.Builder()
				.build();
		adView.loadAd(adRequest);

	}

	/**
	 * Re-reads the field and rebuilds the list each time the activity resumes, so it matches the
	 * current text.
	 */
	public void onResume() {
		super.onResume();
		EditText editText_busqueda = (EditText) findViewById(R.id.texto_busqueda);
		busqueda = editText_busqueda.getText().toString().trim();
		if (busqueda.length() > 2) {
			cargarResultados(busqueda);
		} else {
			mostrarMinimosCaracteres();
		}
	}

	/**
	 * Método para cargar las fiestas que coinciden con la búsqueda
	 */
	private void cargarFiestas() {
		// Recuperar de la base de datos las fiestas que coinciden con la búsqueda
		fiestas = new Vector<Fiesta>();

		// Cargar las fiestas.
		// Acceso a la base de datos:
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		try {
			SQLiteDatabase db = myDbHelper.getReadableDatabase();
			if (db != null) {
				// Cargar todas las fiestas que tengan como localidad, nombre o
				// concejo el texto buscado
				String qry = " SELECT f._id AS idFiesta, f.nombre, c.nombre AS nombreConcejo, "
						+ " f.localizacion, f.coordX, f.coordY, f.puntuacionMedia "
						+ " FROM fiesta f "
						+ " INNER JOIN concejo c ON c._id = f.idConcejo "
						+ " WHERE f.habilitada = 'S' AND (f.nombre LIKE ?"
						+ " OR f.localizacion LIKE ?"
						+ " OR c.nombre LIKE ?) "
						+ " ORDER BY f.nombre, f.localizacion, c.nombre; ";
				// Wrapping the query in % makes LIKE match it anywhere in the column, so "pra"
				// becomes "%pra%". The same pattern is bound to all three ? placeholders (festival
				// name, location and council name).
				String patron = "%" + busqueda + "%";
				Cursor c = db.rawQuery(qry, new String[] { patron, patron, patron });
				if (c.moveToFirst()) {
					do {
						Fiesta fiesta = new Fiesta();
						fiesta.set_id(c.getLong(c.getColumnIndex("idFiesta")));
						fiesta.setNombre(c.getString(c.getColumnIndex("nombre")));
						// The council name is appended in parentheses, so a location "X" in
						// council "Y" is stored as "X (Y)".
						fiesta.setLocalizacion(c.getString(c
								.getColumnIndex("localizacion"))
								+ " ("
								+ c.getString(c.getColumnIndex("nombreConcejo"))
								+ ")");
						fiesta.setCoordX(c.getFloat(c.getColumnIndex("coordX")));
						fiesta.setCoordY(c.getFloat(c.getColumnIndex("coordY")));
						fiesta.setPuntuacionMedia(c.getFloat(c
								.getColumnIndex("puntuacionMedia")));
						fiestas.add(fiesta);
					} while (c.moveToNext());
				}
				c.close();
				db.close();
			}
		} catch (Exception e) {
			// Any failure during the query leaves fiestas holding only the rows added so far,
			// possibly none, and the list then shows those or the no-results text.
			e.printStackTrace();
		}
	}

	/**
	 * Método para añadir las fiestas a la lista
	 */
	private void fiestasCargadas() {
		lista_fiestas_buscar = (ListView) findViewById(R.id.listView_buscar);

		// Añadir todos los datos a la lista; with none, the MergeAdapter shows its no-results text
		AdaptadorListaFiestaBuscar adapterFiestas = new AdaptadorListaFiestaBuscar(
				Buscar.this, fiestas, false);
		// The results go into the adapter created by cargarResultados. The list is then given the
		// adapter again so that it shows the added section.
		mergeAdapter.addAdapter(adapterFiestas);
		lista_fiestas_buscar.setAdapter(mergeAdapter);
	}

	private void mostrarMinimosCaracteres() {
		// Set here and cleared in cargarResultados; nothing else in this class reads it.
		dibujando = true;

		lista_fiestas_buscar = (ListView) findViewById(R.id.listView_buscar);

		mergeAdapter = new MergeAdapter();
		mergeAdapter.setNoItemsText(textoMinimosCaracteres);
		lista_fiestas_buscar.setAdapter(mergeAdapter);
	}

	private void cargarResultados(String busqueda) {
		dibujando = false;

		lista_fiestas_buscar = (ListView) findViewById(R.id.listView_buscar);
		// An empty MergeAdapter is shown with the no-results text until the background load
		// adds the results to it.
		lista_fiestas_buscar.setAdapter(null);
		mergeAdapter = new MergeAdapter();
		mergeAdapter.setNoItemsText(textoNoResultados);
		lista_fiestas_buscar.setAdapter(mergeAdapter);

		// Cargar las fiestas
		new TareaCargarFiestas().execute();
	}

	/**
	 * The String parameters and the Float progress type go unused, and the returned 100 is ignored
	 * by onPostExecute.
	 */
	private class TareaCargarFiestas extends AsyncTask<String, Float, Integer> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			String textoCargando = "Cargando";
			// The dialog is indeterminate and not cancelable, so it covers the screen until
			// onPostExecute dismisses it.
			pd = ProgressDialog.show(Buscar.this, "", textoCargando + "...",
					true, false);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Only touches the fiestas field and the database, because views may be changed only
			// in onPostExecute, which runs on the UI thread.
			cargarFiestas();
			return 100;
		}

		@Override
		protected void onPostExecute(Integer result) {
			fiestasCargadas();
			pd.dismiss();
		}
	}

}
