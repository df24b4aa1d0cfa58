/*
 * Shows two list levels in one ListView: first the concejos that have at least one enabled fiesta,
 * then, after one is tapped, that concejo's fiestas, each with a text saying how long until it
 * starts, that it is running, or how long ago it ended. Each level is loaded by an AsyncTask whose
 * doInBackground fills the concejos or fiestas vector from SQLite and whose onPostExecute swaps
 * the adapter on lista. The idConcejo field links the levels: the item click stores it before
 * TareaCargarFiestas runs, and both fiesta queries filter on it. nivelArriba clears the list and
 * reloads the concejos.
 */
package es.soldenia.fiestesdeprau.fiestes;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import es.soldenia.fiestesdeprau.DataBaseHelper;
import es.soldenia.fiestesdeprau.R;
import es.soldenia.fiestesdeprau.Utils;
import es.soldenia.fiestesdeprau.adaptadores.AdaptadorListaConcejo;
import es.soldenia.fiestesdeprau.adaptadores.AdaptadorListaFiesta;
import es.soldenia.fiestesdeprau.adaptadores.AdaptadorListaFiestaNivelArriba;
import es.soldenia.fiestesdeprau.adaptadores.MergeAdapter;
import es.soldenia.fiestesdeprau.data.Concejo;
import es.soldenia.fiestesdeprau.data.Fiesta;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

public final class FragmentFiestesConcejo extends Fragment {

  /**
   * Bundle key under which mContent is saved and restored.
   */
  private static final String KEY_CONTENT = "TestFragment:Content";
  
  private ListView lista;
  /**
   * Keeps "???" unless newInstance set it or a saved state restores it.
   */
  private String mContent = "???";
  /**
   * Row positions at the concejo level index straight into this vector, so it must match the
   * adapter's order.
   */
  private Vector<Concejo> concejos;
  private Vector<Fiesta> fiestas;
  /**
   * Written by the concejo click and read by both fiesta queries, so a fiesta load needs a prior
   * click.
   */
  private long idConcejo;

  /**
   * Repeats content 20 times, separated by spaces, then drops the trailing space; for "A" the
   * result is "A A … A" with 19 spaces.
   */
  public static FragmentFiestesConcejo newInstance(String content) {
	FragmentFiestesConcejo fragment = new FragmentFiestesConcejo();

	StringBuilder builder = new StringBuilder();
    for (int i = 0; i < 20; i++) {
      builder.append(content).append(" ");
    }
    builder.deleteCharAt(builder.length() - 1);
    fragment.mContent = builder.toString();

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restores mContent only when the key exists, so a fresh start keeps the value newInstance
    // gave.
    if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
      mContent = savedInstanceState.getString(KEY_CONTENT);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container.
    View v = inflater.inflate(R.layout.fiestes_fragment_concejos, container, false);
    lista = (ListView)v.findViewById(R.id.lista_fiestas_concejos);
    return v;
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
	  // The load starts here, not in onCreate, because concejosCargados sets an adapter on lista,
	  // which is assigned in onCreateView.
	  super.onViewCreated(view, savedInstanceState);

	  // cargo los concejos
	  new TareaCargarConcejos().execute();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString(KEY_CONTENT, mContent);
  }
  
  /**
   * A new vector each time keeps rows of a previously chosen concejo out of the list; past rows
   * are added first, then future rows, then the whole set is sorted.
   */
  private void cargarFiestas() {
	  fiestas = new Vector<Fiesta>();

	  this.cargarFiestasPasadas();
	  
	  this.cargarFiestasFuturas();
	  
	  this.ordenarFiestas();
  }
  
  /**
   * Copies the vector into an array, sorts it with Ordena, and refills the same vector in sorted
   * order.
   */
  @SuppressWarnings("unchecked")
  private void ordenarFiestas() {
	  Fiesta[] arrayFiestas = new Fiesta[fiestas.size()];
	  
	  for (int i = 0; i < arrayFiestas.length; i++) {
		  arrayFiestas[i] = fiestas.get(i);
	  }
	 	  
	  Arrays.sort(arrayFiestas, new Ordena());
	  
	  fiestas.removeAllElements();
	  
	  for (int i = 0; i < arrayFiestas.length; i++) {
		  fiestas.add(arrayFiestas[i]);
	  }
	  
  }
  
  /**
   * Builds rows for fiestas of the selected concejo that have enabled dates before today. The
   * outer WHERE drops any fiesta with an enabled date equal to today, and GROUP BY leaves one row
   * per fiesta. Dates are compared on the same leading date-part substring of the stored value and
   * CURRENT_TIMESTAMP, so times of day are ignored.
   */
  private void cargarFiestasPasadas() {
	    DataBaseHelper myDbHelper = new DataBaseHelper(getActivity());
		try {
			// Abrimos la base de datos de solo lectura
		    SQLiteDatabase db = myDbHelper.getReadableDatabase();
		    // si la base de datos existe
		    if (db != null) {
		    	// nombre y localización de la primera fecha de cada fiesta
	    	    String qry =
	    	    		
	    	    		" SELECT * " +
	    	    		" FROM( " +

	    	    		" SELECT f._id, f.nombre, f.localizacion, ff.fecha, " +
	    	    		" c._id AS idConcejo, c.nombre AS nombreConcejo " +
	    	            " FROM fiesta f " +
	    	            " INNER JOIN concejo c ON c._id = f.idConcejo " +
	    	            " LEFT JOIN fiesta_fecha ff ON f._id = ff.idFiesta " +
	    	            " WHERE f.habilitada = 'S' AND ff.habilitada = 'S'" +
		    	        // fechas pasadas
		    	        " AND SUBSTR(ff.fecha, 0, 11) < SUBSTR(CURRENT_TIMESTAMP, 0, 11) " +
		    	        " AND f.idConcejo = " + idConcejo +
	    	            " ORDER BY ff.fecha ASC " +
	    	            " ) as fiesta_ " +
	    	            // excluyo las que tienen una fecha que es hoy (esas directamente las promociono a la categoria superior)
	    	            " WHERE _id NOT IN " +
	    	            " ( " +
	    	                " SELECT ff.idFiesta " +
	    	                " FROM fiesta_fecha ff " +
	    	                " WHERE ff.habilitada = 'S' AND SUBSTR(ff.fecha, 0, 11) = SUBSTR(CURRENT_TIMESTAMP, 0, 11) " +
	    	            ") " +
	    	            " GROUP BY fiesta_._id " +
	    	            " ORDER BY fiesta_.nombre, fiesta_.localizacion, nombreConcejo; ";
	    	    
		    	// movemos a la posición 1 del cursor que es donde están los datos válidos
		    	Cursor c = db.rawQuery(qry, null);
		    	// An empty cursor skips the loop and adds nothing.
		    	if (c.moveToFirst()) {
		    		// movemos uno por los datos obtenidos
		    		do {
		    			String nombre = c.getString(c.getColumnIndex("nombre"));
		    			String localizacion = c.getString(c.getColumnIndex("localizacion"));
		    			// The location shown becomes "location (concejo name)", for example "X
		    			// (Y)".
		    			localizacion += " (" + c.getString(c.getColumnIndex("nombreConcejo")) + ")";
		    			long idFiesta = c.getLong(c.getColumnIndex("_id"));
		    			Fiesta fiesta = new Fiesta();
		    			fiesta.set_id(idFiesta);
		    			fiesta.setNombre(nombre);
		    			fiesta.setLocalizacion(localizacion);
		    			
		    			String fecha = c.getString(c.getColumnIndex("fecha"));
		    			// Takes the part before the first space and splits it on "-", giving year,
		    			// month and day strings.
		    			String[] aux = fecha.split(" ")[0].split("-");
		    			// clona la configuración regional de la máquina
		    			Calendar cal = Calendar.getInstance();
		    			cal.set(Calendar.YEAR, Integer.parseInt(aux[0]));
		    			// Calendar months count from zero, so a stored month "08" becomes 7.
		    			cal.set(Calendar.MONTH, Integer.parseInt(aux[1])-1);
		    			cal.set(Calendar.DATE, Integer.parseInt(aux[2]));
		
		    			int diasDiferencia = new Utils(getActivity().getApplicationContext()).diasDiferencia(cal);
		    			// The result is negated, and only values above zero are kept: -3 becomes 3
		    			// and shows "Acabó hace 3 días."; zero or less adds no row.
		    			diasDiferencia *= -1;

		    			if (diasDiferencia > 0) {
		    				String falta = "Acabó hace";
		    				String dias = "días.";
		    				String cadenaFalta;

		    				// A difference of exactly 1 shows "¡ACABÓ AYER!" instead of the
		    				// counted form.
		    				if (diasDiferencia == 1) {
		    					cadenaFalta = "¡ACABÓ AYER!";
		    				} else {
		    					cadenaFalta = falta + " " + diasDiferencia + " " + dias;	    					
		    				}
	
			    			fiesta.setDescripcionFalta(cadenaFalta);
			    			fiestas.add(fiesta);
		    			}
		    		} while(c.moveToNext());    		
		        }
		        // The cursor and database are closed only on the normal path. Any exception is
		        // printed and swallowed, leaving whatever fiestas were already added.
		        c.close();
		        db.close();
			}
		} catch (Exception e) {
		  e.printStackTrace();
		}
  }
  
  /**
   * Builds rows for fiestas of the selected concejo that have enabled dates from today on, one row
   * per fiesta after GROUP BY. For each row it then decides whether the fiesta is running now or
   * still to start.
   */
  private void cargarFiestasFuturas() {
	    DataBaseHelper myDbHelper = new DataBaseHelper(getActivity());
		try {
			// Abrimos la base de datos de solo lectura
		    SQLiteDatabase db = myDbHelper.getReadableDatabase();
		    // si la base de datos existe
		    if (db != null) {
		    	// nombre y localización de la primera fecha de cada fiesta
	    	    String qry =
		    		" SELECT * " +
		    		" FROM( " +

		    		" SELECT f._id, f.nombre, f.localizacion, ff.fecha, " +
		    		" c._id AS idConcejo, c.nombre AS nombreConcejo " +
		            " FROM fiesta f " +
		            " INNER JOIN concejo c ON c._id = f.idConcejo " +
		            " LEFT JOIN fiesta_fecha ff ON f._id = ff.idFiesta " +
		            " WHERE f.habilitada = 'S' AND ff.habilitada = 'S' " +
		            // fechas desde hoy en adelante
		            " AND SUBSTR(ff.fecha, 0, 11) >= SUBSTR(CURRENT_TIMESTAMP, 0, 11) " +
		            " AND f.idConcejo = " + idConcejo + " " +
		            " ORDER BY ff.fecha DESC " +
		            " ) as fiesta_ " +
		            " GROUP BY fiesta_._id " +
		            " ORDER BY fiesta_.nombre, fiesta_.localizacion, nombreConcejo; ";
	    	    
		    	// Writes the SQL text to standard output.
		    	System.out.println(qry);

		    	// movemos a la posición 1 del cursor que es donde están los datos válidos
		    	Cursor c = db.rawQuery(qry, null);
		    	if (c.moveToFirst()) {
		    		// movemos uno por los datos obtenidos
		    		do {
		    			String nombre = c.getString(c.getColumnIndex("nombre"));
		    			String localizacion = c.getString(c.getColumnIndex("localizacion"));
		    			localizacion += " (" + c.getString(c.getColumnIndex("nombreConcejo")) + ")";
		    			long idFiesta = c.getLong(c.getColumnIndex("_id"));
		    			Fiesta fiesta = new Fiesta();
		    			fiesta.set_id(idFiesta);
		    			fiesta.setNombre(nombre);
		    			fiesta.setLocalizacion(localizacion);

		    			System.out.println(fiesta.getNombre());
		    			
		    			boolean enCurso = false;
		    			
		    			// vamos a saber si realmente NO TIENEN SOLO UNA FECHA, y ESTAN CELEBRANDOSE
	    	            Calendar haceTreintaDias = Calendar.getInstance();
	    	            haceTreintaDias.add(Calendar.DATE, -30); // le restamos 30 días
	    	            // Same textual layout as CURRENT_TIMESTAMP, so BETWEEN compares strings of
	    	            // the same shape.
	    	            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    	            String haceTreintaDiasStr = sdf.format(haceTreintaDias.getTime());
	    	            
	    	            String qryFechas =
	    	            		" SELECT COUNT(ff._id) AS cuantasFechasAntesHoy " +
	    	            		" FROM fiesta_fecha ff " +
	    	            		" WHERE ff.habilitada = 'S' AND ff.idFiesta = " + fiesta.get_id() + " " +
	    	            		// fecha entre hace 30 días y hoy
	    	            		" AND (ff.fecha BETWEEN '" + haceTreintaDiasStr + "' AND CURRENT_TIMESTAMP) " +
	    	            		" GROUP BY ff.idFiesta " +
	    	            		// y la última de ellas es hoy
	    	            		" HAVING MAX(SUBSTR(ff.fecha, 0, 11)) = SUBSTR(CURRENT_TIMESTAMP, 0, 11); ";
	    	            
	    	            Cursor c2 = db.rawQuery(qryFechas, null);
	    	            // No row, meaning no date in the window or a latest date that is not
	    	            // today, leaves enCurso false.
	    	            if (c2.moveToFirst()) {
	    	            	int cuantos = c2.getInt(c2.getColumnIndex("cuantasFechasAntesHoy"));
	    	            	System.out.println(fiesta.get_id() + " " + fiesta.getNombre() + " " + cuantos);
	    	            	// si tiene más de una fecha ANTES DE HOY (incluido), que contiene el hoy
	    	            	if (cuantos > 1) {
	    	            		// está en curso
	    	            		enCurso = true;
	    	            	}
	    	            }
	    	            // The per-row cursor is closed on each pass, so one cursor per fiesta is
	    	            // not left open.
	    	            c2.close();
	    	            
	    	            String cadenaFalta;
	    	            if (!enCurso) {
		    	            String fecha = c.getString(c.getColumnIndex("fecha"));
			    			String[] aux = fecha.split(" ")[0].split("-");
			    			// clona la configuración regional de la máquina
			    			Calendar cal = Calendar.getInstance();
			    			cal.set(Calendar.YEAR, Integer.parseInt(aux[0]));
			    			cal.set(Calendar.MONTH, Integer.parseInt(aux[1])-1);
			    			cal.set(Calendar.DATE, Integer.parseInt(aux[2]));
			
			    			int diasDiferencia = new Utils(getActivity().getApplicationContext()).diasDiferencia(cal);
			    			String falta = "Faltan";
			    			String dias = "días.";
			    			
			    			// A difference of 0 shows "¡EMPIEZA HOY!", 1 shows "¡EMPIEZA MAÑANA!",
			    			// and any other value, say 5, shows "Faltan 5 días.".
			    			if (diasDiferencia == 0) {
			    				cadenaFalta = "¡EMPIEZA HOY!";
			    			} else if (diasDiferencia == 1) {
			    				cadenaFalta = "¡EMPIEZA MAÑANA!";
			    			} else {
			    				cadenaFalta = falta + " " + diasDiferencia + " " + dias;
			    			}
	    	            } else {
	    	            	// hoy es un día de la celebración actual
	    	            	cadenaFalta = "¡SE ESTÁ CELEBRANDO!";
	    	            }
		    			
		    			fiesta.setDescripcionFalta(cadenaFalta);
		    			fiestas.add(fiesta);
		    		} while(c.moveToNext());    		
		        }
		        c.close();
		        db.close();
			}
		} catch (Exception e) {
		  e.printStackTrace();
		}
  }
  
  
  /**
   * Builds the fiesta level: a one-item adapter holding an empty Fiesta, which receives this
   * fragment, is added to the MergeAdapter ahead of the fiesta adapter.
   */
  private void fiestasCargadas() {
	  Vector<Fiesta> fiestasAux = new Vector<Fiesta>();
	  Fiesta f = new Fiesta();
	  fiestasAux.add(f);
	  AdaptadorListaFiestaNivelArriba adapterNivelArriba = new AdaptadorListaFiestaNivelArriba(this, getActivity(), fiestasAux);
	  AdaptadorListaFiesta adapter = new AdaptadorListaFiesta(getActivity(), fiestas, true);
	  
	  MergeAdapter merge = new MergeAdapter();
	  
	  merge.addAdapter(adapterNivelArriba);
	  merge.addAdapter(adapter); 
	  lista.setAdapter(merge);
  }
  
  /**
   * Loads every concejo by name and asks cuantasFiestasConcejo for each one's enabled fiesta
   * count. That call opens its own helper per row.
   */
  private void cargarConcejos() {
	  	concejos = new Vector<Concejo>();
	  	
	    DataBaseHelper myDbHelper = new DataBaseHelper(getActivity());
		try {
			// Abrimos la base de datos de solo lectura
		    SQLiteDatabase db = myDbHelper.getReadableDatabase();
		    // si la base de datos existe
		    if (db != null) {
		    	// seleccionamos todos los concejos
	    	    String qry =
	    	    		" SELECT c.* " +
	    	            " FROM concejo c " +
	    	            " ORDER BY c.nombre; ";
	    	    
		    	// movemos a la posición 1 del cursor que es donde están los datos válidos
		    	Cursor c = db.rawQuery(qry, null);
		    	if (c.moveToFirst()) {
		    		// movemos uno por los datos obtenidos
		    		do {
		    			String nombre = c.getString(c.getColumnIndex("nombre"));
		    			// This local shadows the field, so loading concejos never changes the
		    			// selected concejo.
		    			long idConcejo = c.getLong(c.getColumnIndex("_id"));
		    			Concejo concejo = new Concejo();
		    			concejo.setIdConcejo(idConcejo);
		    			concejo.setNombre(nombre);		    			
		    			int cuantasFiestas = this.cuantasFiestasConcejo(idConcejo);
		    			concejo.setCuantasFiestas(cuantasFiestas);
		    			// Concejos with zero enabled fiestas are left out, so the list never
		    			// offers an empty fiesta level.
		    			if (concejo.getCuantasFiestas() > 0) {
		    				// solo se muestran los concejos que tienen fiestas
		    				concejos.add(concejo);
		    			}
		    		} while(c.moveToNext());    		
		        }
		        c.close();
		        db.close();
			}
		} catch (Exception e) {
		  e.printStackTrace();
		}
  }
  
  private void concejosCargados() {
	  AdaptadorListaConcejo adapter = new AdaptadorListaConcejo(getActivity(), concejos);
	  lista.setAdapter(adapter);
	  
	  // The click uses position as a direct index into concejos; extra or reordered adapter rows
	  // would pick the wrong concejo.
	  lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		  @Override  
		  public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
			  Concejo c = concejos.get(position);		
			  idConcejo = c.getIdConcejo();
			  
			  // cargo los listado de fiestas del concejo
			  new TareaCargarFiestas().execute();
		  }  
	  });
  }

  /**
   * Loads concejos off the UI thread. An indeterminate, non-cancelable dialog stays up until
   * onPostExecute, which runs on the UI thread and may touch lista.
   */
  private class TareaCargarConcejos extends AsyncTask<String, Float, Integer>{
	  
	  ProgressDialog pd;
	  	  
	  @Override
	  protected void onPreExecute(){
		  String textoCargando = "Cargando";
	      pd = ProgressDialog.show(getActivity(), "", textoCargando+"...", true, false);
	  }
	  
	  @Override
	  protected Integer doInBackground(String... params) {
		  cargarConcejos();
			
		  // The returned value is not read by onPostExecute.
		  return 100;
	  }
	   
	  protected void onPostExecute(Integer bytes) {		 
		  concejosCargados();
		  
		  pd.dismiss(); 
	  }
  }
  
  /**
   * Same pattern as the concejo task; the fiesta queries read idConcejo when doInBackground runs.
   */
  private class TareaCargarFiestas extends AsyncTask<String, Float, Integer>{
	  
	  ProgressDialog pd;
	  	  
	  @Override
	  protected void onPreExecute(){
		  String textoCargando = "Cargando";
	      pd = ProgressDialog.show(getActivity(), "", textoCargando+"...", true, false);
	  }
	  
	  @Override
	  protected Integer doInBackground(String... params) {
		  cargarFiestas();
			
		  return 100;
	  }
	   
	  protected void onPostExecute(Integer bytes) {		 
		  fiestasCargadas();
		  
		  pd.dismiss(); 
	  }
  }
  
  /**
   * Returns 0 when the database is null, the query fails, or the concejo has no enabled fiestas.
   */
  private int cuantasFiestasConcejo(long idConcejo) {
	int cuantas = 0;
    DataBaseHelper myDbHelper = new DataBaseHelper(getActivity());
	try {
		// Abrimos la base de datos de solo lectura
	    SQLiteDatabase db = myDbHelper.getReadableDatabase();
	    // si la base de datos existe
	    if (db != null) {
	    	// cantidad de fiestas de un concejo
    	    String qry =
    	    		" SELECT COUNT (_id) AS cuantas " +
    	    		" FROM fiesta f " +
    	    		" WHERE f.habilitada = 'S' AND f.idConcejo = " + idConcejo;
    	    
	    	// movemos a la posición 1 del cursor que es donde están los datos válidos
	    	Cursor c = db.rawQuery(qry, null);
	    	if (c.moveToFirst()) {
    			cuantas = c.getInt(c.getColumnIndex("cuantas"));
	        }
	        c.close();
	        db.close();
		}
	} catch (Exception e) {
	  e.printStackTrace();
	}
	
	return cuantas;
  }
  
  private void limpiarLista() {
	  // An empty fiesta adapter clears the old rows while the concejo task runs.
	  AdaptadorListaFiesta adapter = new AdaptadorListaFiesta(getActivity(), new Vector<Fiesta>(), true);
      lista.setAdapter(adapter);	  
  }
  
  /**
   * Public entry back to the concejo level; it empties the list first, then reloads concejos in
   * the background.
   */
  public void nivelArriba() {
	  this.limpiarLista();
	  
	  new TareaCargarConcejos().execute();
  }
}
