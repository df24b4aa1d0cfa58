/*
 * Adapter for a list of fiestas where each row shows the name in upper case, the location and the
 * text from getDescripcionFalta, and a tap opens FichaFiesta with the fiesta's id. When separador
 * is true, a row also shows a header with the first character of its name whenever that differs
 * from the previous row's, which groups letters only if the Vector is ordered by name. Each call
 * inflates a fresh row; convertView is not reused.
 */
package es.soldenia.fiestesdeprau.adaptadores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.soldenia.fiestesdeprau.FichaFiesta;
import es.soldenia.fiestesdeprau.R;
import es.soldenia.fiestesdeprau.configuracion.Fuentes;
import es.soldenia.fiestesdeprau.data.Fiesta;

import java.util.Vector;

public class AdaptadorListaFiesta extends BaseAdapter {
	
	private Vector<Fiesta> fiestas = new Vector<Fiesta>();
    /**
     * Static, so all instances share one inflater, replaced by each constructor call.
     */
    private static LayoutInflater inflater=null;
    /**
     * Set once in the constructor; when false the separator views keep whatever state the layout
     * gives them.
     */
    private boolean separador = false;
    private Activity activity;

    public AdaptadorListaFiesta(Activity a, Vector<Fiesta> fiestas, boolean separador) {
	   
    	activity = a;
	    
    	this.fiestas = fiestas;
    	
	    inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
	    this.separador = separador;
	    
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

    	View vi = inflater.inflate(R.layout.adaptador_lista_fiesta, null);

	    String nombre = fiestas.get(position).getNombre();
	    String localizacion = fiestas.get(position).getLocalizacion();
	    
	    // Read now into a final local so the listener opens the fiesta this row was built for.
	    final long idFiesta = fiestas.get(position).get_id();

	    TextView nombre_fiesta = (TextView)vi.findViewById(R.id.textView_nombre_fiesta);
	    
	    nombre_fiesta.setText(nombre.toUpperCase());
	    nombre_fiesta.setTypeface(new Fuentes(activity).getFuenteHelveticaNeu77bc());
	    
	    TextView localizacion_fiesta = (TextView)vi.findViewById(R.id.textView_localizacion_fiesta);
	    
	    // String.valueOf turns a null location into the text "null" rather than failing.
	    localizacion_fiesta.setText(String.valueOf(localizacion));
	    localizacion_fiesta.setTypeface(new Fuentes(activity).getFuenteHelveticaNeu77bc());
	    
	    TextView fiesta_falta = (TextView)vi.findViewById(R.id.textView_fiesta_falta);
	    
	    fiesta_falta.setText(String.valueOf(fiestas.get(position).getDescripcionFalta()));
	    fiesta_falta.setTypeface(new Fuentes(activity).getFuenteHelveticaNeu77bc());
	    
	    
	    if (separador) {
	    	
	    	// The first row always gets a header, since there is no previous name; names must be
	    	// non-empty for charAt(0).
	    	if (position == 0) {
	    		
	    		LinearLayout separator = (LinearLayout)vi.findViewById (R.id.separator);
		    	TextView texto_separator = (TextView)vi.findViewById (R.id.texto_separator);
		    	separator.setVisibility(View.VISIBLE);
	    		texto_separator.setText(String.valueOf(nombre.charAt(0)));
	    		
	    	} else {
	    	
			    	String nombre_anterior = fiestas.get(position-1).getNombre();
			    	
			    	// The comparison is on one char and case-sensitive, so "a" and "A" make
			    	// separate headers. Example: names "Alba", "Arco", "Boj" show headers "A" on
			    	// row 0 and "B" on row 2 only.
			    	if (nombre.charAt(0) != nombre_anterior.charAt(0)) {
			    		
			    		LinearLayout separator = (LinearLayout)vi.findViewById (R.id.separator);
				    	TextView texto_separator = (TextView)vi.findViewById (R.id.texto_separator);
				    	separator.setVisibility(View.VISIBLE);
			    		texto_separator.setText(String.valueOf(nombre.charAt(0)));
			    		
			    	}else{
			    		
			    		// GONE rather than INVISIBLE, so a row without a header takes no space for
			    		// it.
			    		LinearLayout separator = (LinearLayout)vi.findViewById (R.id.separator);
				    	separator.setVisibility(View.GONE);
			    		
			    	}
	    	
	    	}
	    	
	    }
	    
	  
	    vi.setOnClickListener(new View.OnClickListener() {
	        
	    	@Override 

	    	public void onClick(View arg0) {
	        	
	    		// Ir a la ficha de la fiesta seleccionada
	    		Intent i = new Intent(activity.getApplicationContext(), FichaFiesta.class);
	    		
	    		i.putExtra("idFiesta", idFiesta);
	    		
	    		activity.startActivity(i);

	    	}
	    	
	    });

	    return vi;
	    
    }
    
}
