/*
 * Shows one festival's detail screen: its name, place and enabled dates, read from the local
 * SQLite database for the id passed in the launching intent. Each time the activity resumes,
 * TareaCargarFiesta shows a blocking progress dialog and runs cargarFiesta on a background thread
 * to fill the fiesta field. It then calls fiestaCargada on the UI thread to build the views from
 * that field. The fiesta field is shared between those two steps, so fiestaCargada must only run
 * after cargarFiesta has finished. Tapping a date row opens FichaFechaViewPager for that date, and
 * a banner ad is loaded into its own container.
 */
package es.soldenia.fiestesdeprau;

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
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import es.soldenia.fiestesdeprau.configuracion.Fuentes;
import es.soldenia.fiestesdeprau.data.Fiesta;
import es.soldenia.fiestesdeprau.data.FiestaFecha;
import es.soldenia.fiestesdeprau.fichasFechas.FichaFechaViewPager;

import java.util.Calendar;
import java.util.Vector;

public class FichaFiesta extends FragmentActivity {

	/**
	 * Festival key used in the query; 0 when the intent carries no extras.
	 */
	private long idFiesta;
	/**
	 * Filled in the background by cargarFiesta and read on the UI thread by fiestaCargada.
	 */
	private Fiesta fiesta;
	private AdView adView;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ficha_fiesta);
		
		// On recreation with a saved state idFiesta comes back from onSaveInstanceState.
		if (savedInstanceState == null) {
		    Bundle extras = getIntent().getExtras(); 
		    if(extras == null) {
		        idFiesta= 0;
		    } else {
		        idFiesta= extras.getLong("idFiesta");
		    }
		} else {
		    idFiesta = savedInstanceState.getLong("idFiesta");
		}
		
		ImageView bt_volver = (ImageView)findViewById(R.id.bt_volver);
		bt_volver.setVisibility(View.VISIBLE);
		bt_volver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The banner is built in code and appended to the ad container, then a default request
		// starts loading it.
		adView = new AdView(FichaFiesta.this);
	    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	    adView.setAdSize(AdSize.BANNER);
	    LinearLayout layout = (LinearLayout)findViewById(R.id.linear_publi_ficha_fiesta);
	    layout.addView(adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("idFiesta", idFiesta);
	}
	
	@Override
	public void onResume() {
		super.onResume();	
		// Runs on every resume, so the data is read again after returning from a date screen;
		// fiestaCargada clears the old rows so they are not duplicated.
		new TareaCargarFiesta().execute(); 
	}
	
	private class TareaCargarFiesta extends AsyncTask<String, Float, Integer>{
		
		ProgressDialog pd;
		
		@Override
		protected void onPreExecute() {
			String textoCargando = "Cargando fiesta...";
			// Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
			// it.
			pd = ProgressDialog.show(FichaFiesta.this, "", textoCargando, true,false);
		}
		
		@Override
		protected Integer doInBackground(String... urls) {
			cargarFiesta();
			return 100;
		}
		
		@Override
		protected void onPostExecute(Integer bytes) {
			// onPostExecute runs on the UI thread, where views may be touched; the dialog closes
			// only after the views are built.
			fiestaCargada();
			pd.dismiss();
		}
		
	}
	
	private void cargarFiesta(){
		// A new Fiesta on each load; if no row matches the id, the screen shows this object's
		// default values.
		fiesta = new Fiesta();
		
		DataBaseHelper myDbHelper = new DataBaseHelper(FichaFiesta.this);
        try {
			SQLiteDatabase db = myDbHelper.getReadableDatabase();								
			
			if(db != null){   		    		
				String qry = ""
					+ " SELECT f._id AS idFiesta, f.nombre, f.localizacion, f.coordX, f.coordY, " 
					+ " c.nombre AS nombreConcejo "
					+ " FROM fiesta f " 
					+ " INNER JOIN concejo c ON f.idConcejo = c._id "
					+ " WHERE f._id = '"+ idFiesta +"'; ";				
				
				Cursor c = db.rawQuery(qry, null);
				if(c.moveToFirst()){	
					fiesta.set_id(c.getLong(c.getColumnIndex("idFiesta")));
					fiesta.setNombre(c.getString(c.getColumnIndex("nombre")));
					// Place and council are joined into one string, e.g. localizacion Plaza and
					// council Centro give Plaza (Centro).
					fiesta.setLocalizacion(c.getString(c.getColumnIndex("localizacion")) + " (" + c.getString(c.getColumnIndex("nombreConcejo")) + ")");
					fiesta.setCoordX(c.getFloat(c.getColumnIndex("coordX")));
					fiesta.setCoordY(c.getFloat(c.getColumnIndex("coordY")));
					
					// Dates whose habilitada is 'N' are left out, and rows are ordered by the
					// stored fecha text, which is in year-month-day form as parsed in
					// fiestaCargada.
					qry = ""
							+ " SELECT ff._id, ff.fecha "
							+ " FROM fiesta_fecha ff "
							+ " WHERE ff.idFiesta = " + fiesta.get_id() + " "
							+ " AND ff.habilitada <> 'N' "
							+ " ORDER BY ff.fecha ASC; ";				
						
					Cursor c2 = db.rawQuery(qry, null);					
					
					while(c2.moveToNext()){
						FiestaFecha fecha = new FiestaFecha();
						fecha.set_id(c2.getLong(c2.getColumnIndex("_id")));
						fecha.setFecha(c2.getString(c2.getColumnIndex("fecha")));
						fecha.setIdFiesta(fiesta.get_id());

						fiesta.getFechas().add(fecha);
					}
					c2.close();
				}
				c.close();
				db.close();
			}
        }
        catch (Exception e) {
            // Failures are only printed; whatever was set on fiesta before the error is still
            // shown.
            e.printStackTrace();
        }
	}
	
	private void fiestaCargada(){
		TextView textView_nombreFiesta = (TextView)findViewById(R.id.textView_ficha_fiesta_nombreFiesta);
		textView_nombreFiesta.setText(fiesta.getNombre());
		textView_nombreFiesta.setTypeface(new Fuentes(getApplicationContext()).getFuenteHelveticaNeu77bc());
		
		TextView textView_localizacion = (TextView)findViewById(R.id.textView_ficha_fiesta_localizacion);
		textView_localizacion.setText(fiesta.getLocalizacion());
		textView_localizacion.setTypeface(new Fuentes(getApplicationContext()).getFuenteHelveticaNeu77bc());
		
		LinearLayout listaFechas = (LinearLayout)findViewById(R.id.linearLayout_lista_fiesta_fechas);
		// Removes the rows added on an earlier resume before adding the current ones.
		listaFechas.removeAllViews();
		
		Vector<FiestaFecha> fechas = fiesta.getFechas();
		
		for (int i = 0; i < fechas.size(); i++) {
			final FiestaFecha fecha = fechas.get(i);
			LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.adaptador_lista_fiesta_fecha, null);
			
			TextView textView_fecha = (TextView)ll.findViewById(R.id.textView_lista_fiesta_fecha_fecha);
			String f = fecha.getFecha();
			Calendar cal = Calendar.getInstance();
			// Only the part before the first space is used, split on '-' into year, month and day;
			// Calendar months start at 0, so a stored month of 8 is set as 7. The time fields keep
			// the current time.
			String[] aux = f.split(" ")[0].split("-");
			cal.set(Calendar.YEAR, Integer.parseInt(aux[0]));
			cal.set(Calendar.MONTH, Integer.parseInt(aux[1])-1);
			cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(aux[2]));
			textView_fecha.setText(new Utils(getApplicationContext()).descripcionFecha(cal));
			
			LinearLayout separadorInferior = (LinearLayout)ll.findViewById(R.id.separador_inferior);
			// The last row, which is also the only row of a one-item list, gets no bottom
			// separator.
			if(fechas.size() == 1 || i == fechas.size()-1){
				separadorInferior.setVisibility(View.GONE);
			}
			else{
				separadorInferior.setVisibility(View.VISIBLE);
			}
			
			listaFechas.addView(ll);
			
			// fecha is final per iteration, so each row opens its own date by its id.
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(), FichaFechaViewPager.class);
					i.putExtra("idFecha", fecha.get_id());
					startActivity(i);
				}
			});
		}
	}
}
