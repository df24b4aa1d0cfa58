/*
 * Adapter for a ranking list: each row shows a fiesta's name, location, average score rounded to
 * two decimals and its place counted from 1, and a tap opens FichaFiesta for it. The place comes
 * from the position alone, so the Vector's order is the ranking shown. A new row is inflated on
 * every call.
 */
package es.soldenia.fiestesdeprau.adaptadores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.soldenia.fiestesdeprau.FichaFiesta;
import es.soldenia.fiestesdeprau.R;
import es.soldenia.fiestesdeprau.configuracion.Fuentes;
import es.soldenia.fiestesdeprau.data.Fiesta;

import java.util.Vector;

public class AdaptadorListaFiestaRanking extends BaseAdapter {
	
	private Vector<Fiesta> fiestas = new Vector<Fiesta>();
    /**
     * Static and shared by all instances; each constructor replaces it.
     */
    private static LayoutInflater inflater=null;
    private Activity activity;

    public AdaptadorListaFiestaRanking(Activity a, Vector<Fiesta> fiestas) {
	   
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

    public View getView(final int position, View convertView, ViewGroup parent) {

    	View vi = inflater.inflate(R.layout.adaptador_lista_fiesta_ranking, null);

	    String nombre = fiestas.get(position).getNombre();
	    String localizacion = fiestas.get(position).getLocalizacion();

	    TextView textView_nombre = (TextView)vi.findViewById(R.id.textView_lista_ranking_nombre);
	    TextView textView_localizacion = (TextView)vi.findViewById(R.id.textView_lista_ranking_localizacion);
	    TextView textView_puntuacion = (TextView)vi.findViewById(R.id.textView_lista_ranking_puntuacion);
	    TextView textView_posicion = (TextView)vi.findViewById(R.id.textView_lista_ranking_posicion);
	    
	    textView_nombre.setText(nombre.toUpperCase());
	    textView_nombre.setTypeface(new Fuentes(activity).getFuenteHelveticaNeu77bc());
	    
	    textView_localizacion.setText(localizacion);
	    textView_localizacion.setTypeface(new Fuentes(activity).getFuenteHelveticaNeu77bc());
	    
	    // Rounds by scaling: an average of 3.456 becomes 345.6, rounds to 346, and dividing the
	    // double by 100 gives 3.46; a whole 4 prints as "4.0". The cast to double before dividing
	    // keeps the decimals that integer division would drop.
	    textView_puntuacion.setText("Puntuación: " + (double)Math.round(fiestas.get(position).getPuntuacionMedia() * 100) / 100);
	    textView_puntuacion.setTypeface(new Fuentes(activity).getFuenteHelveticaNeu77bc());
	    
	    // Position 0 shows as "1", so the first element of the Vector is ranked first.
	    textView_posicion.setText(""+(position+1));
	    textView_posicion.setTypeface(new Fuentes(activity).getFuenteHelveticaNeu77bc());

	    vi.setOnClickListener(new View.OnClickListener() {
	        
	    	@Override 

	    	public void onClick(View arg0) {
	        	
	    		// Ir a la ficha de la fiesta seleccionada
	    		Intent i = new Intent(activity.getApplicationContext(), FichaFiesta.class);
	    		
	    		// The Vector is read at tap time through the final position, so it must still hold
	    		// the same fiesta at that index.
	    		i.putExtra("idFiesta", fiestas.get(position).get_id());
	    		
	    		activity.startActivity(i);

	    	}
	    	
	    });

	    return vi;
	    
    }
    
}
