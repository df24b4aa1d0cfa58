/*
 * Adapter whose rows all show the same fixed text inviting a return to the list of concejos;
 * tapping any row calls nivelArriba on the FragmentFiestesConcejo passed in. The fiesta Vector
 * only supplies the row count, so n fiestas give n identical rows and an empty Vector gives none.
 */
package es.soldenia.fiestesdeprau.adaptadores;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.soldenia.fiestesdeprau.R;
import es.soldenia.fiestesdeprau.configuracion.Fuentes;
import es.soldenia.fiestesdeprau.data.Fiesta;
import es.soldenia.fiestesdeprau.fiestes.FragmentFiestesConcejo;

import java.util.Vector;

public class AdaptadorListaFiestaNivelArriba extends BaseAdapter {
	
	private Vector<Fiesta> fiestas = new Vector<Fiesta>();
    /**
     * Static and shared by all instances; each constructor replaces it.
     */
    private static LayoutInflater inflater=null;
    private Activity activity;
    
    /**
     * Kept so the click listener can call back into the owning fragment; it must not be null when
     * a row is tapped.
     */
    private FragmentFiestesConcejo fragment;

    public AdaptadorListaFiestaNivelArriba(FragmentFiestesConcejo fragment, Activity a, Vector<Fiesta> fiestas) {
	   
    	activity = a;
    	
    	this.fragment = fragment;
	    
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

    public View getView(int position, View convertView, ViewGroup parent) {

    	// Inflates a new view on every call; neither convertView nor position is used.
    	View vi = inflater.inflate(R.layout.adaptador_lista_fiesta_nivel_arriba, null);

	    TextView texto = (TextView)vi.findViewById(R.id.textView_nivel_arriba);
	    	    
	    texto.setText("Volver a lista de concejos");
	    texto.setTypeface(new Fuentes(activity).getFuenteHelveticaNeu77bc());
	 
	    vi.setOnClickListener(new View.OnClickListener() {
	        
	    	@Override 

	    	public void onClick(View arg0) {
	        	
	    		// Volver a la lista de concejos
	    		fragment.nivelArriba();
	    		
	    	}
	    	
	    });

	    return vi;
	    
    }
    
}
