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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

public final class FragmentFiestesListado extends Fragment {

  private ListView lista;
  /**
   * The vector is refilled from scratch on each view creation.
   */
  private Vector<Fiesta> fiestas = new Vector<Fiesta>();

  public static FragmentFiestesListado newInstance(String content) {
	FragmentFiestesListado fragment = new FragmentFiestesListado();

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fiestes_fragment_listado, container, false);
    lista = (ListView)v.findViewById(R.id.lista_fiestas_listado);
    return v;
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
	  super.onViewCreated(view, savedInstanceState);

	  this.cargarFiestas();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }
  
  private void cargarFiestas() {
    fiestas = new Vector<Fiesta>();
    DataBaseHelper myDbHelper = new DataBaseHelper(getActivity());
	try {
		// Abrimos la base de datos de solo lectura
	    SQLiteDatabase db = myDbHelper.getReadableDatabase();
	    // si la base de datos existe
	    if (db != null) {
	    	// seleccionamos todas las fiestas que se están celebrando o se han de celebrar
    	    String qry =
    	    		" SELECT * " +
    	    		" FROM( " +

		    		" SELECT f._id, f.nombre, f.localizacion, ff.fecha, " +
		    		" c._id AS idConcejo, c.nombre AS nombreConcejo " +
		            " FROM fiesta f, concejo c " +
		            " LEFT JOIN fiesta_fecha ff ON f._id = ff.idFiesta " +
		            // fechas desde hoy en adelante
		            " WHERE SUBSTR(ff.fecha, 0, 11) >= SUBSTR(CURRENT_TIMESTAMP, 0, 11) " +
		            " AND c._id = f.idConcejo " + 
		            " ORDER BY ff.fecha DESC " +
    	            " ) as fiesta_ " +
    	            " GROUP BY fiesta_._id " +
    	            " ORDER BY fiesta_.nombre, fiesta_.localizacion, nombreConcejo; ";
	    	    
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
    	            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	            String haceTreintaDiasStr = sdf.format(haceTreintaDias.getTime());
    	            
    	            String qryFechas =
    	            		" SELECT COUNT(ff._id) AS cuantasFechasAntesHoy " +
    	            		" FROM fiesta_fecha ff " +
    	            		" WHERE ff.idFiesta = " + fiesta.get_id() + " " +
    	            		// fecha entre hace 30 días y hoy
    	            		" AND (ff.fecha BETWEEN '" + haceTreintaDiasStr + "' AND CURRENT_TIMESTAMP) " +
    	            		" GROUP BY ff.idFiesta " +
    	            		// y la última de ellas es hoy
    	            		" HAVING MAX(SUBSTR(ff.fecha, 0, 11)) = SUBSTR(CURRENT_TIMESTAMP, 0, 11); ";
    	            
    	            Cursor c2 = db.rawQuery(qryFechas, null);
    	            if (c2.moveToFirst()) {
    	            	int cuantos = c2.getInt(c2.getColumnIndex("cuantasFechasAntesHoy"));
    	            	System.out.println(fiesta.get_id() + " " + fiesta.getNombre() + " " + cuantos);
    	            	// si tiene más de una fecha ANTES DE HOY (incluido), que contiene el hoy
    	            	if (cuantos > 1) {
    	            		// está en curso
    	            		enCurso = true;
    	            	}
    	            }
    	            c2.close();
    	            
    	            String cadenaFalta;
    	            if (!enCurso) {
	    	            String fecha = c.getString(c.getColumnIndex("fecha"));
		    			// fecha must start with a "yyyy-MM-dd" date. A malformed value throws and
		    			// skips the rest, and the adapter below is then never set.
		    			String[] aux = fecha.split(" ")[0].split("-");
		    			// clona la configuración regional de la máquina
		    			Calendar cal = Calendar.getInstance();
		    			cal.set(Calendar.YEAR, Integer.parseInt(aux[0]));
		    			cal.set(Calendar.MONTH, Integer.parseInt(aux[1])-1);
		    			cal.set(Calendar.DATE, Integer.parseInt(aux[2]));
		
		    			int diasDiferencia = new Utils(getActivity().getApplicationContext()).diasDiferencia(cal);
		    			String falta = "Faltan";
		    			String dias = "días.";
		    			
		    			// For example, a start date 5 days ahead produces "Faltan 5 días.", while
		    			// 0 and 1 get their own messages.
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
		
		// The adapter is attached even when the database was null, in which case it shows an empty
		// list.
		AdaptadorListaFiesta adapter = new AdaptadorListaFiesta(getActivity(), fiestas, true);
	      lista.setAdapter(adapter);
	} catch (Exception e) {
	  e.printStackTrace();
	}
  }
}
