/*
 * Helpers that turn a Calendar into Spanish text or into a day count relative to now, plus a
 * connectivity check that needs the stored Context. The three formatting methods share one
 * pattern: a null argument falls back to Calendar.getInstance(), switch statements map the weekday
 * and month constants to Spanish words, and primeraLetraMayuscula capitalises a word before the
 * parts are joined. diasDiferencia compares the given Calendar with a fresh one for now. None of
 * the methods change the Calendar passed in; only the local one for now is altered.
 */
package es.soldenia.fiestesdeprau;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Calendar;

public class Utils {
	
	  /**
	   * Context is used only by estamosConectados to reach the connectivity service; the date
	   * methods never read it.
	   */
	  private Context contexto;

	  /**
	   * Constructor de clase
	   * 
	   * @param c
	   */
	  public Utils(Context c) {
	    this.contexto = c;
	  }
	  
	  /**
	   * Método que checkea si hay conexión con Internet o no, válido para celulares y WiFi
	   * 
	   * @return
	   */
	  public boolean estamosConectados() {
		  
		  // Any exception from the service lookup or the query is caught and printed, so the
		  // method falls through to false instead of throwing.
		  try { 
		    
			  ConnectivityManager cm = (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
			  
			  NetworkInfo netInfo = cm.getActiveNetworkInfo();    
			  // getActiveNetworkInfo gives null when no network is active, so the null check must
			  // come first; a network that exists but is not yet connected also yields false.
			  if (netInfo != null && netInfo.isConnected()) {        
				  return true;    
			  }
			  
		  }
		  catch(Exception e) {
		    e.printStackTrace();
		  }
		  
		  return false;
		  
	  }
	  
	
	/**
	 * Método que devuelve una descripción de la fecha en formato legible:
	 * p.e: Viernes, 30 de septiembre de 2014
	 * 
	 * @return
	 */
	public String descripcionFecha(Calendar cal) {
		
	    String cadenaDia = "";
	    String cadenaMes = "";
	    Calendar c;
	    
	    // A null argument means today, in the default time zone; a non-null Calendar is only read,
	    // never changed.
	    if (cal != null) {
	    	c = cal;
	    }else {
	    	c = Calendar.getInstance();	
	    }
	    
	    // Obtener las mismas partes de la fecha sobre la que estamos trabajando:
	    
	    switch (c.get(Calendar.DAY_OF_WEEK)) {
	        
	        case (Calendar.MONDAY):
	        	cadenaDia = "lunes";
	        	break;   
	        case (Calendar.TUESDAY):
	        	cadenaDia = "martes";              
	            break;   
	        case (Calendar.WEDNESDAY):
	        	cadenaDia = "miércoles";              
	            break;
	        case (Calendar.THURSDAY):
	        	cadenaDia = "jueves";              
	            break;
	        case (Calendar.FRIDAY):
	        	cadenaDia = "viernes";              
	            break;
	        case (Calendar.SATURDAY):
	        	cadenaDia = "sábado";              
	            break;  
	        case (Calendar.SUNDAY):
	        	cadenaDia = "domingo";              
	            break;     
	            
	    }
	    
	    // Calendar.MONTH is zero-based (JANUARY is 0), so the cases compare against the constants
	    // rather than against 1..12.
	    switch (c.get(Calendar.MONTH)) {
	    
	    case (Calendar.JANUARY):
        	cadenaMes = "enero";
        	break;   
	    case (Calendar.FEBRUARY):
        	cadenaMes = "febrero";              
            break;   
	    case (Calendar.MARCH):
        	cadenaMes = "marzo";              
            break;
	    case (Calendar.APRIL):
        	cadenaMes = "abril";              
            break;
	    case (Calendar.MAY):
        	cadenaMes = "mayo";              
            break;
	    case (Calendar.JUNE):
        	cadenaMes = "junio";              
            break;  
	    case (Calendar.JULY):
        	cadenaMes = "julio";              
            break;     
	    case (Calendar.AUGUST):
        	cadenaMes = "agosto";              
            break;     
	    case (Calendar.SEPTEMBER):
        	cadenaMes = "septiembre";              
            break;       
	    case (Calendar.OCTOBER):
        	cadenaMes = "octubre";              
            break;            
	    case (Calendar.NOVEMBER):
        	cadenaMes = "noviembre";              
            break;     
	    case (Calendar.DECEMBER):
        	cadenaMes = "diciembre";              
            break;   
              
        }
	    
	    // DAY_OF_WEEK is always one of the seven constants, so cadenaDia is never empty here and
	    // primeraLetraMayuscula has a first letter to take. Example: MONDAY, DAY_OF_MONTH 3 and
	    // MONTH MARCH give "Lunes, 3 de marzo de " followed by the year.
	    cadenaDia = primeraLetraMayuscula(cadenaDia);
	    
	    int dia = c.get(Calendar.DAY_OF_MONTH);
	    int anio = c.get(Calendar.YEAR);
	    
	    return cadenaDia + ", " + dia + " de " + cadenaMes + " de " + anio;
		
	}
	
	/**
	 * Método que coloca una cadena con la primera letra en mayúsculas
	 * 
	 * @param cadena
	 * @return
	 */
	private String primeraLetraMayuscula(String cadena) {
		// The string must be non-null and at least one character long; an empty string makes
		// substring(0, 1) throw StringIndexOutOfBoundsException. Only the first character changes,
		// so "miércoles" becomes "Miércoles".
		return cadena.substring(0, 1).toUpperCase() + cadena.substring(1, cadena.length());
	}
	
	/**
	 * Método que devuelve una descripción de la fecha en formato corto:
	 * p.e: 30 de Septiembre de 2014 (Viernes)
	 * 
	 * @return
	 */
	public String descripcionFechaCorta(Calendar cal) {
		
	    String cadena = "";
	    String cadenaDia = "";
	    String cadenaMes = "";
	    Calendar c;
	    
	    if (cal != null) {
	    	c = cal;
	    }else {
	    	c = Calendar.getInstance();	
	    }
	    
	    // Obtener las mismas partes de la fecha sobre la que estamos trabajando:
	    
	    switch (c.get(Calendar.DAY_OF_WEEK)) {
	        
	        case (Calendar.MONDAY):
	        	cadenaDia = "Lunes";
	        	break;   
	        case (Calendar.TUESDAY):
	        	cadenaDia = "Martes";              
	            break;   
	        case (Calendar.WEDNESDAY):
	        	cadenaDia = "Miércoles";              
	            break;
	        case (Calendar.THURSDAY):
	        	cadenaDia = "Jueves";              
	            break;
	        case (Calendar.FRIDAY):
	        	cadenaDia = "Viernes";              
	            break;
	        case (Calendar.SATURDAY):
	        	cadenaDia = "Sábado";              
	            break;  
	        case (Calendar.SUNDAY):
	        	cadenaDia = "Domingo";              
	            break;     
	            
	    }
	    
	    switch (c.get(Calendar.MONTH)) {
	    
	    case (Calendar.JANUARY):
        	cadenaMes = "enero";
        	break;   
	    case (Calendar.FEBRUARY):
        	cadenaMes = "febrero";              
            break;   
	    case (Calendar.MARCH):
        	cadenaMes = "marzo";              
            break;
	    case (Calendar.APRIL):
        	cadenaMes = "abril";              
            break;
	    case (Calendar.MAY):
        	cadenaMes = "mayo";              
            break;
	    case (Calendar.JUNE):
        	cadenaMes = "junio";              
            break;  
	    case (Calendar.JULY):
        	cadenaMes = "julio";              
            break;     
	    case (Calendar.AUGUST):
        	cadenaMes = "agosto";              
            break;     
	    case (Calendar.SEPTEMBER):
        	cadenaMes = "septiembre";              
            break;       
	    case (Calendar.OCTOBER):
        	cadenaMes = "octubre";              
            break;            
	    case (Calendar.NOVEMBER):
        	cadenaMes = "noviembre";              
            break;     
	    case (Calendar.DECEMBER):
        	cadenaMes = "diciembre";              
            break;   
              
        }
	    
	    // These day names already start with a capital, so this call leaves them as they are; the
	    // lower-case month is capitalised in the concatenation below, giving for example "3 de
	    // Marzo de <year> (Lunes)".
	    cadenaDia = primeraLetraMayuscula(cadenaDia);
	    
	    int dia = c.get(Calendar.DAY_OF_MONTH);
	    int anio = c.get(Calendar.YEAR);
	    
	    cadena = dia + " de " + primeraLetraMayuscula(cadenaMes) + " de " + String.valueOf(anio) + " (" + cadenaDia + ")";
	    
	    return cadena;
		
	}
	
	/**
	 * Método que devuelve la fecha como día/mes
	 * 
	 * @return
	 */
	public String descripcionFechaMapa(Calendar cal) {
		
	    Calendar c;
	    
	    if (cal != null) {
	    	c = cal;
	    }else {
	    	c = Calendar.getInstance();	
	    }
	    
	    // Obtener las mismas partes de la fecha sobre la que estamos trabajando:
	    
	    int dia = c.get(Calendar.DAY_OF_MONTH);
	    // MONTH is zero-based, hence the +1 so the text uses 1..12: DAY_OF_MONTH 7 with MONTH
	    // JANUARY (0) gives "7/1", with no leading zeros.
	    int mes = c.get(Calendar.MONTH) + 1;
	    
	    String cadenaFecha = dia + "/" + mes;
	    
	    return cadenaFecha;
		
	}
	
	/**
	 * Método que devuelve los días de diferencia entre la fecha pasada y hoy
	 * 
	 * @return
	 */
	public int diasDiferencia(Calendar cal) {
		
		// Unlike the other methods, cal must not be null: its fields are read directly, so a null
		// argument throws NullPointerException.
		int dias = 1;
		Calendar hoy = Calendar.getInstance();
		
	    // The same day of year and year gives 0 whatever the hour, so a time earlier today still
	    // counts as today.
	    if (( cal.get(Calendar.DAY_OF_YEAR) == hoy.get(Calendar.DAY_OF_YEAR) ) &&
	    	( cal.get(Calendar.YEAR) == hoy.get(Calendar.YEAR) ))
	    {
	    	
	    	dias = 0;
	    	
	    }else{
		    	// The +1 and +2 shortcuts only match within the same year; a day just past the
		    	// year's end goes to the general case below.
		    	if (( cal.get(Calendar.DAY_OF_YEAR) == hoy.get(Calendar.DAY_OF_YEAR) + 1 ) &&
		    		( cal.get(Calendar.YEAR) == hoy.get(Calendar.YEAR) ))
		    	{
		    		dias = 1;
		    	}else{
		    			if (( cal.get(Calendar.DAY_OF_YEAR) == hoy.get(Calendar.DAY_OF_YEAR) + 2 ) &&
		    			    ( cal.get(Calendar.YEAR) == hoy.get(Calendar.YEAR) ))
		    			{
		    				dias = 2;
		    			}else {
		    				// Días de diferencia como caso general, entre los dos días a la misma hora
		    				// (redondeados por los cambios de hora):
		    				hoy.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
		    				hoy.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
		    				hoy.set(Calendar.SECOND, cal.get(Calendar.SECOND));
		    				hoy.set(Calendar.MILLISECOND, cal.get(Calendar.MILLISECOND));
		    				dias = (int) Math.round((cal.getTime().getTime() - hoy.getTime().getTime()) / (1000d * 60 * 60 * 24));
		    			}
		    	}
	    }
	    
	    return dias;
	    
	}
	
	

}
