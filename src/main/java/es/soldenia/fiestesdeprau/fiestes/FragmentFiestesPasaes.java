package es.soldenia.fiestesdeprau.fiestes;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import es.soldenia.fiestesdeprau.DataBaseHelper;
import es.soldenia.fiestesdeprau.R;
import es.soldenia.fiestesdeprau.Utils;
import es.soldenia.fiestesdeprau.adaptadores.AdaptadorListaFiesta;
import es.soldenia.fiestesdeprau.data.Fiesta;

import java.util.Calendar;
import java.util.Vector;

/**
 * Lists the festivals whose dates are already past, excluding any that also have a date today,
 * each labelled with how many days ago it ended.
 */
public final class FragmentFiestesPasaes extends Fragment {

	private ListView lista;
	/**
	 * Refilled from scratch by every call to cargarFiestas, so recreating the view lists each
	 * festival once.
	 */
	private Vector<Fiesta> fiestas = new Vector<Fiesta>();

	
	/**
	 * The content argument is ignored; the fragment carries no arguments.
	 */
	public static FragmentFiestesPasaes newInstance(String content) {
		FragmentFiestesPasaes fragment = new FragmentFiestesPasaes();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fiestes_fragment_listado,
				container, false);
		lista = (ListView) v.findViewById(R.id.lista_fiestas_listado);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		cargarFiestas();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Any failure, including a malformed date or a missing view, is only printed, and the list
	 * stays without an adapter.
	 */
	private void cargarFiestas() {
		fiestas = new Vector<Fiesta>();
		DataBaseHelper helper = new DataBaseHelper(getActivity());
		try {
			// Obtenemos la BD
			SQLiteDatabase db = helper.getReadableDatabase();
			if (db != null) {

				// Seleccionamos las fiestas que ya han pasado y que no se
				// celebran hoy. Hay que seleccionar: nombre, localización y
				// fecha de dicha fiesta y por supuesto que sea una fecha
				// menor que el día actual.
				
				String qry = " SELECT *" +
						" FROM(" +
						" SELECT f._id, f.nombre, f.localizacion, ff.fecha, " +
						" c._id AS idConcejo, c.nombre AS nombreConcejo " +
						" FROM fiesta f, concejo c " +
						" LEFT JOIN fiesta_fecha ff ON f._id = ff.idFiesta " +
						" WHERE SUBSTR(ff.fecha, 0, 11) < SUBSTR(CURRENT_TIMESTAMP, 0, 11) " +
						" AND c._id = f.idConcejo " +
						" ORDER BY ff.fecha ASC " +
						" ) as fiesta_ " +
						" WHERE _id NOT IN " +
						" ( SELECT ff.idFiesta " +
						" FROM fiesta_fecha ff " +
						" WHERE SUBSTR(ff.fecha, 0, 11) = SUBSTR(CURRENT_TIMESTAMP, 0, 11) ) GROUP BY fiesta_._id " +
						" ORDER BY fiesta_.nombre, fiesta_.localizacion, nombreConcejo; ";

				// GROUP BY keeps one row per festival; which of its past dates supplies the fecha
				// column is left to SQLite.
				Cursor c = db.rawQuery(qry, null);

				if (c.moveToFirst()) {
					do {

						// Recuperamos nombre y localización de la fiesta para
						// crear un objeto de tipo fiesta.

						String nombre = c.getString(c
								.getColumnIndex("nombre"));

						String localizacion = c.getString(c
								.getColumnIndex("localizacion"))+ " (" + c.getString(c
										.getColumnIndex("nombreConcejo")) + ")";

						long idFiesta = c.getLong
								(c.getColumnIndex("_id"));
						
						Fiesta fiesta = new Fiesta();

						fiesta.set_id(idFiesta);
						fiesta.setNombre(nombre);
						fiesta.setLocalizacion(localizacion);
						
						// Calculamos cuántos días han pasado y creamos el
						// mensaje de texto que tendrá el item de la lista.

						String fecha = c.getString
								(c.getColumnIndex("fecha"));

						// Expects fecha to start with a yyyy-MM-dd date, e.g. "2014-08-15 21:00"
						// gives year 2014, month 7 (Calendar months start at 0) and day 15.
						String[] aux = fecha.split(" ");

						String[] aux2 = aux[0].split("-");

						// Only year, month and day are set, so the time of day stays at the
						// current moment.
						Calendar cal = Calendar.getInstance();

						cal.set(Calendar.YEAR,
								Integer.parseInt(aux2[0]));
						cal.set(Calendar.MONTH,
								Integer.parseInt(aux2[1]) - 1);
						cal.set(Calendar.DAY_OF_MONTH,
								Integer.parseInt(aux2[2]));


						// The sign is flipped so a past date gives a positive count of days.
						int diasDiferencia = (new Utils(getActivity().getApplicationContext()))
								.diasDiferencia(cal) * -1;

						// Zero or negative counts are dropped, so only festivals that ended at
						// least a day ago are shown.
						if (diasDiferencia > 0) {
							// Si ha pasado aunque sea un día, agregamos la
							// fiesta a la lista.

							String falta = "Acabó hace";

							String dias = "días.";

							String cadenaFalta = "";

							// Exactly one day gets its own message instead of "Acabó hace 1
							// días.".
							if (diasDiferencia == 1) {
								cadenaFalta = "¡ACABÓ AYER!";
							} else {
								cadenaFalta = falta + " " + diasDiferencia
										+ " " + dias;
							}

							fiesta.setDescripcionFalta(cadenaFalta);
							fiestas.add(fiesta);
						}
					} while (c.moveToNext());
				}

				c.close();
				db.close();
			}

			// Mostramos la lista de fiestas pasadas.

			AdaptadorListaFiesta adapter = new AdaptadorListaFiesta(
					getActivity(), fiestas, true);
			// Reached even when db is null, giving an empty list.
			lista.setAdapter(adapter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
