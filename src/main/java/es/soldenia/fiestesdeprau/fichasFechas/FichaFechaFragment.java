/*
 * Shows the name, place, date and programme of one fiesta date, chosen by its fiesta_fecha id,
 * with an ad banner under them. onCreateView inflates the layout and adds the banner;
 * onViewCreated binds the text views and starts TareaCargarFecha. That task shows a progress
 * dialog, runs cargarFecha off the UI thread to fill the shared fiesta field from one database
 * query, then calls fechaCargada on the UI thread to put the values into the views. The id
 * survives recreation through onSaveInstanceState.
 */
package es.soldenia.fiestesdeprau.fichasFechas;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import es.soldenia.fiestesdeprau.DataBaseHelper;
import es.soldenia.fiestesdeprau.R;
import es.soldenia.fiestesdeprau.Utils;
import es.soldenia.fiestesdeprau.configuracion.Fuentes;
import es.soldenia.fiestesdeprau.data.Fiesta;
import es.soldenia.fiestesdeprau.data.FiestaFecha;

import java.util.Calendar;

public class FichaFechaFragment extends Fragment
{
	/**
	 * The fiesta_fecha _id to show; it comes from the constructor or, after recreation, from the
	 * "idFecha" entry of the saved state.
	 */
	private long idFecha;
	/**
	 * Written by cargarFecha on the background thread and read by fechaCargada only after that
	 * work ends, in onPostExecute.
	 */
	private Fiesta fiesta;

	private AdView adView;
	
	private TextView textView_nombreFiesta;
	private TextView textView_localizacion;
	private TextView textView_fecha;
    private TextView textViewPrograma;
	
	/**
	 * Used when the system recreates the fragment; idFecha then comes from the saved state.
	 */
	public FichaFechaFragment()
	{
		this(0);
	}
	
	public FichaFechaFragment(long idFecha)
	{
		super();
		this.idFecha = idFecha;
	
		// Keeps this instance across configuration changes, so idFecha and the loaded data stay in
		// its fields.
		setRetainInstance(true);
	}
	
	@Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// A saved value replaces the constructor's, which is 0 when the system rebuilds the
		// fragment through the no-argument constructor.
		if (savedInstanceState != null) 
    		idFecha = savedInstanceState.getLong("idFecha");
		
		View v = inflater.inflate(R.layout.ficha_fecha, container, false);
		
		//PUBLICIDAD
		adView = new AdView(FichaFechaFragment.this.getActivity());
		
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSize(AdSize.BANNER);
		
		// The banner goes into the layout's own container, so the layout must include
		// linear_publi_ficha_fecha or this line throws.
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.linear_publi_ficha_fecha);
		layout.addView(adView);
		
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		return v;
    }
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		//ENLAZAR
		textView_nombreFiesta =(TextView) view.findViewById(R.id.textView_ficha_fecha_nombreFiesta);
        textView_localizacion =(TextView) view.findViewById(R.id.textView_ficha_fecha_localizacion);
        textView_fecha =(TextView) view.findViewById(R.id.textView_ficha_fecha_fecha);
        textViewPrograma = (TextView) view.findViewById(R.id.textView_ficha_fecha_programa);
        
        // The load starts only after the views are bound, because fechaCargada writes into these
        // fields.
        new TareaCargarFecha().execute();
    }
	
	@Override
    public void onSaveInstanceState(Bundle outState) 
    {
    	super.onSaveInstanceState(outState);
        outState.putLong("idFecha", idFecha);
    }
	

	private void cargarFecha()
	{
		// A fresh Fiesta on every load starts with no dates, so if the query finds no row, or
		// fails, fechaCargada sees an empty list and stops after name and place.
		fiesta = new Fiesta();
		
	   	DataBaseHelper myDbHelper = new DataBaseHelper(getActivity());
    	
	   	SQLiteDatabase db;
    	
    	try
		{
    		db = myDbHelper.getReadableDatabase();
        
    		if (db != null)
    		{   
    			// fiesta
    			String qry = " SELECT f._id AS idFiesta, f.nombre, f.localizacion, f.coordX, f.coordY," +
    					 // fecha
    					 " ff._id AS idFecha, ff.fecha, ff.programa AS programaFecha," +
    					 // concejo
    					 " c.nombre AS nombreConcejo" +
    					 " FROM fiesta f" +
    					 " INNER JOIN fiesta_fecha ff ON f._id = ff.idFiesta" +
    					 " INNER JOIN concejo c ON f.idConcejo = c._id" +
    					 " WHERE ff._id = '" + idFecha + "'; ";
    			
				Cursor c = db.rawQuery(qry,null);
		        
				// Only the first row is read, which is enough because the WHERE matches a single
				// fiesta_fecha _id.
				if (c.moveToFirst()) 
				{
					//FIESTA
					fiesta.set_id(c.getLong(c.getColumnIndex("idFiesta")));
					fiesta.setNombre(c.getString(c.getColumnIndex("nombre")));
					// The concejo name is added in brackets after the place, so a place "Centro"
					// in concejo "Norte" shows as "Centro (Norte)".
					fiesta.setLocalizacion(c.getString(c.getColumnIndex("localizacion")) + " (" + c.getString(c.getColumnIndex("nombreConcejo"))+ ")");
					fiesta.setCoordX(c.getFloat(c.getColumnIndex("coordX")));
					fiesta.setCoordY(c.getFloat(c.getColumnIndex("coordY")));

					//FECHA
					FiestaFecha fecha = new FiestaFecha();
					fecha.set_id(c.getLong(c.getColumnIndex("idFecha")));
					fecha.setPrograma(c.getString(c.getColumnIndex("programaFecha")));
					fecha.setFecha(c.getString(c.getColumnIndex("fecha")));
					fecha.setIdFiesta(fiesta.get_id());
					
					fiesta.getFechas().add(fecha);
				}
				
				c.close();
			    db.close();		
    		}
		}
    	catch (Exception e) 
    	{
    		// The error is only printed; fiesta keeps whatever fields were set before it, and the
    		// UI still shows them.
    		e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the UI thread after cargarFecha. Expects exactly one date in fiesta; with none,
	 * only the name and place are shown.
	 */
	private void fechaCargada()
	{
		textView_nombreFiesta.setText(fiesta.getNombre());
		textView_nombreFiesta.setTypeface(new Fuentes(getActivity()).getFuenteHelveticaNeu77bc());
		
		textView_localizacion.setText(fiesta.getLocalizacion());
		textView_localizacion.setTypeface(new Fuentes(getActivity()).getFuenteHelveticaNeu77bc());
		
		if (fiesta.getFechas().isEmpty()) return;
		
		// Expects fecha as year-month-day, optionally followed by a space and a time: splitting at
		// the space keeps the date part, then splitting at the hyphens gives year, month and day.
		String[] aux = fiesta.getFechas().get(0).getFecha().split(" ");
		aux = aux[0].split("-");
		// Only year, month and day are set, so hour and minute stay at the current time.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, Integer.parseInt(aux[0]));
		// Calendar counts months from 0, so a stored month 08 becomes 7.
		cal.set(Calendar.MONTH, Integer.parseInt(aux[1])-1);
		cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(aux[2]));
		
		String descripcionFecha = new Utils(getActivity().getApplicationContext()).descripcionFecha(cal);
		textView_fecha.setText(descripcionFecha);
		textView_fecha.setTypeface(new Fuentes(getActivity()).getFuenteHelveticaNeu77bc());
		
		textViewPrograma.setText(fiesta.getFechas().get(0).getPrograma());
		textViewPrograma.setTypeface(new Fuentes(getActivity()).getFuenteHelveticaNeu77bc());
	}
	
	/**
	 * Runs cargarFecha in doInBackground, then fechaCargada and the dialog dismissal in
	 * onPostExecute on the UI thread; the returned 100 is not read.
	 */
	private class TareaCargarFecha extends AsyncTask<String, Float, Integer> 
	{
		ProgressDialog pd;
		
		@Override
		protected void onPreExecute() 
		{
			String textoCargando ="Cargando fiesta..."; 
			
			// Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
			// it.
			pd = ProgressDialog.show(getActivity(), "", textoCargando, true, false);
		}

		@Override
		protected Integer doInBackground(String... urls) 
		{
			cargarFecha();
			
			return 100;
		}

		@Override
		protected void onPostExecute(Integer bytes) 
		{
			fechaCargada();
			
			pd.dismiss();
		}
	}
}
