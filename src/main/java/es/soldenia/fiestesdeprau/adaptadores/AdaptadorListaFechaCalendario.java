/*
 * Adapter listing fiestas for the calendar: each row shows a fiesta's name in upper case and its
 * location, and a tap opens FichaFechaViewPager for that fiesta's first date. A new row is
 * inflated on every getView call; convertView is not reused.
 */
package es.soldenia.fiestesdeprau.adaptadores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.soldenia.fiestesdeprau.R;
import es.soldenia.fiestesdeprau.configuracion.Fuentes;
import es.soldenia.fiestesdeprau.data.Fiesta;
import es.soldenia.fiestesdeprau.fichasFechas.FichaFechaViewPager;

import java.util.Vector;

public class AdaptadorListaFechaCalendario extends BaseAdapter {
	
	private Vector<Fiesta> fiestas = new Vector<Fiesta>();
    /**
     * Static, so all instances share one inflater, replaced by each constructor call.
     */
    private static LayoutInflater inflater=null;
    private Activity activity;

    ImageView imagenPelicula;

    public AdaptadorListaFechaCalendario(Activity a, Vector<Fiesta> fiestas) {
	    
    	activity = a;
	    
    	this.fiestas = fiestas;
    	
	    inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
    }

    public int getCount() {
	    
    	return fiestas.size();
	    
    }

    public Object getItem(int position) {
	    
    	// Returns the position, not the Fiesta.
    	return position;
	    
    }

    public long getItemId(int position) {
	    
    	return position;
	    
    }

    /**
     * position is final because the click listener reads it later to find the fiesta.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

    	View vi = inflater.inflate(R.layout.adaptador_lista_fecha_calendario, null);

	    String nombre = fiestas.get(position).getNombre();
	    String localizacion = fiestas.get(position).getLocalizacion();

	    TextView textView_nombre = (TextView)vi.findViewById(R.id.textView_lista_fiesta_calendario_nombre);
	    TextView textView_localizacion = (TextView)vi.findViewById(R.id.textView_lista_fiesta_calendario_localizacion);
	    
	    textView_nombre.setText(nombre.toUpperCase());
	    textView_nombre.setTypeface(new Fuentes(activity).getFuenteHelveticaNeu77bc());
	    
	    textView_localizacion.setText(localizacion);
	    textView_localizacion.setTypeface(new Fuentes(activity).getFuenteHelveticaNeu77bc());
	    
	    vi.setOnClickListener(new View.OnClickListener() {
	        
	    	@Override 

	    	public void onClick(View arg0) {
	        	
	    		// Ir a la ficha de la fecha seleccionada
	    		Intent i = new Intent(activity.getApplicationContext(), FichaFechaViewPager.class);
	    		
	    		// Sends the id of the first entry of getFechas(), so each listed fiesta needs at
	    		// least one date or get(0) throws. The Vector is read at tap time, so it must
	    		// still hold the same fiesta at this position.
	    		i.putExtra("idFecha", fiestas.get(position).getFechas().get(0).get_id());
	    		
	    		activity.startActivity(i);

	    	}
	    	
	    });

	    return vi;
	    
    }
    
}
