/*
 * Adapter that shows each Concejo of a Vector as one row with its name in upper case and its
 * number of fiestas, reusing row views that the list hands back.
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
import es.soldenia.fiestesdeprau.data.Concejo;

import java.util.Vector;

public class AdaptadorListaConcejo extends BaseAdapter {
	
	private Vector<Concejo> concejos = new Vector<Concejo>();
    /**
     * Static, so every adapter instance shares one inflater, replaced each time a constructor
     * runs.
     */
    private static LayoutInflater inflater=null;
    private Activity activity;

    public AdaptadorListaConcejo(Activity a, Vector<Concejo> concejos) {
	   
	    activity = a;
	    
	    this.concejos = concejos;
	    
	    inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
    }

    public int getCount() {
	    
    	return concejos.size();
	    
    }

    public Object getItem(int position) {
	    
    	// Returns the position itself, not the Concejo; code that needs the element must index the
    	// Vector.
    	return position;
	    
    }

    public long getItemId(int position) {
	    
    	return position;
	    
    }

    public View getView(int position, View convertView, ViewGroup parent) {

	    View vi = convertView;
	    
	    // Inflates only when no recycled view is given; a recycled row already holds the TextView,
	    // so its text and typeface are simply overwritten below.
	    if (convertView == null){
	    	
	    	vi = inflater.inflate(R.layout.adaptador_lista_concejo, null);
	    	
	    }

	    TextView nombre_concejo = (TextView)vi.findViewById(R.id.nombre_concejo);

	    String nombre = concejos.get(position).getNombre();

	    String textoFiestas = "fiesta";
	    
	    // Singular unless the count exceeds one, so 0 and 1 both read "fiesta"; a count of 3 shows
	    // the name followed by " (3 fiestes)".
	    if (concejos.get(position).getCuantasFiestas() > 1) {
	    	textoFiestas = "fiestes";
	    }
	    
	    nombre_concejo.setText(nombre.toUpperCase() + " (" + concejos.get(position).getCuantasFiestas() + " " + textoFiestas + ")");
	    
	    nombre_concejo.setTypeface(new Fuentes(activity).getFuenteHelveticaNeu77bc());
	    
	    return vi;
	    
    }
    
}
