/*
 * Application subclass that stores its own instance in a static field on creation, and holds
 * static calendar and button-selection state that screens share.
 */
package es.soldenia.fiestesdeprau;

import android.app.Application;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Aplicacion extends Application {
	private static Aplicacion singleton;
	public static GregorianCalendar month;
	public static Calendar fechaSeleccionada;
	public static int boton_seleccionado = 1;
	
	public static Aplicacion getInstance() {
		return singleton;
	}
	
	@Override
    public void onCreate() {
		super.onCreate();
    	singleton = this;	
	}
}
