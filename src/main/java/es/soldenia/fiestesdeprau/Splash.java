/*
 * Startup screen that waits a fixed delay, prepares the local SQLite database, and then pulls
 * festivals, dates and an info text from the server before opening Calendario. The delayed
 * Runnable creates the database, then reads the stored schema version and the last sync dates.
 * When the bundled version is newer, it replaces the database and starts over. It then launches
 * TareaObtenerDatos, which on a background thread calls getFiestas, getFechas and getTextoInfo in
 * that order, storing the first two batches through SincronizacionDatos. The sync-date fields and
 * the fiestas and fechas vectors are state shared between the Runnable, the get methods and the
 * task.
 */
package es.soldenia.fiestesdeprau;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Patterns;
import android.widget.Toast;

import es.soldenia.fiestesdeprau.calendario.Calendario;
import es.soldenia.fiestesdeprau.data.Fiesta;
import es.soldenia.fiestesdeprau.data.FiestaFecha;
import es.soldenia.fiestesdeprau.sincronizacion.SincronizacionDatos;
import es.soldenia.fiestesdeprau.sincronizacion.UserFunctions;

import java.io.IOException;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Splash extends Activity {
	
	/**
	 * Delay in milliseconds before the startup Runnable runs, here 3 seconds.
	 */
	private int SPLASH_DISPLAY_LENGTH = 3000;
	/**
	 * Schema version bundled with the app; a stored versionBD below it triggers replacing the
	 * database.
	 */
	private final int VERSION_BD = 12;
	/**
	 * Last sync dates read from the database; an empty string means none was found, which makes
	 * the get methods insert rather than update and is sent to the server as the date.
	 */
	private String fechaActualizacionFiestas = "";
	private String fechaActualizacionFechas = "";
	private String fechaActualizacionTextoInfo = "";
	/**
	 * Filled by getFiestas and getFechas from the server response and handed to
	 * SincronizacionDatos by the task.
	 */
	private Vector<Fiesta> fiestas;
	private Vector<FiestaFecha> fechas;
	
	public Splash(){
		fiestas = new Vector<Fiesta>();
		fechas = new Vector<FiestaFecha>();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.splash);
    	
		Handler handler = new Handler();
		// The Handler is created on the UI thread, so the Runnable runs there after the delay and
		// can start the AsyncTask from that thread.
		handler.postDelayed(getRunnableStartApp(), SPLASH_DISPLAY_LENGTH);
    }
    
    private Runnable getRunnableStartApp(){
    	Runnable runnable = new Runnable(){
    		public void run(){    			
    			//Creamos la BD y la copiamos de los assets (si es necesario)
    	    	DataBaseHelper myDbHelper = new DataBaseHelper(Splash.this);
    	        try {
    	        	myDbHelper.createDataBase();
    	 	} catch (IOException ioe) {
    	 		throw new Error("Unable to create database");
    	 	}
    		     
    		    //Comprobamos la version de la BD
    		    try {
    		    	SQLiteDatabase db = myDbHelper.getReadableDatabase();
    		    	String versionBD = "";
    		    	
    		    	if(db != null){
    		    		String qry = " SELECT valor " 
    		    					 + " FROM ajustes " 
    		    					 + " WHERE ajuste = 'versionBD'; ";
    		    		
    		    		Cursor c = db.rawQuery(qry, null);
    					// If several rows match, the loop keeps the last value; with none,
    					// versionBD stays empty and the version check below is skipped.
    					if(c.moveToFirst()){
    						do{   	
    							versionBD = c.getString(c.getColumnIndex("valor"));
    						}while(c.moveToNext());
    					} 
    					c.close();
    					
    					//Obtenemos la fecha de actualizacion de la tabla fiesta
    					qry = " SELECT fechaSincronizacion " 
	    					 + " FROM log_sincronizacion_tabla " 
	    					 + " WHERE tabla = 'fiesta'; ";
    					c = db.rawQuery(qry, null);
    					if(c.moveToFirst()){
    						fechaActualizacionFiestas = c.getString(c.getColumnIndex("fechaSincronizacion"));
    					} 
    					c.close();
    					
    					//Obtenemos la fecha de actualizacion de la tabla fiesta_fecha
    					qry = " SELECT fechaSincronizacion " 
	    					 + " FROM log_sincronizacion_tabla " 
	    					 + " WHERE tabla = 'fiesta_fecha'; ";
    					c = db.rawQuery(qry, null);
    					if(c.moveToFirst()){
    						fechaActualizacionFechas = c.getString(c.getColumnIndex("fechaSincronizacion"));
    					} 
    					c.close();
    					
    					//Obtenemos la fecha de actualizacion del textoInfo
    					qry = " SELECT fechaActualizacion " 
	    					 + " FROM ajustes " 
	    					 + " WHERE ajuste = 'textoInfo'; ";
    					c = db.rawQuery(qry, null);
    					if(c.moveToFirst()){
    						fechaActualizacionTextoInfo = c.getString(c.getColumnIndex("fechaActualizacion"));
    					} 
    					c.close();
    					
    					db.close();
    					
    					if(versionBD != null && !versionBD.equals("")){
    						// Example: a stored version of 11 is below 12, so the database is
    						// replaced; a stored 12 or higher keeps it.
    						if (VERSION_BD > Long.parseLong(versionBD)){
    							//Reemplazamos la base de datos
        						try {
        							// The copy replaces the stored sync dates too, so they are read
        							// again from it below before this sync.
        							myDbHelper.copyDataBase();						 
        				 		} catch (IOException ioe) {
        				 			throw new Error("Error reemplazando la base de datos");
        						}
        				 		
        				 		//Cambiamos la versión de la base de datos
        				 		String sql = " UPDATE ajustes " 
        				 				 + " SET valor = '" + VERSION_BD + "' "
        				 				 + " WHERE ajuste = 'versionBD'; ";
        				 		
        				 		// Writing VERSION_BD here is what lets the rerun below pass the
        				 		// version check instead of copying again.
        				 		db = myDbHelper.getWritableDatabase();
        				 		db.execSQL(sql);
        				 		db.close();

        				 		// Starts again on the copy, which now holds VERSION_BD, to read its own
        				 		// dates.
        				 		fechaActualizacionFiestas = "";
        				 		fechaActualizacionFechas = "";
        				 		fechaActualizacionTextoInfo = "";
        				 		run();
        				 		// Returning here means the data task is started only once, from
        				 		// the rerun.
        				 		return;
    						}
    					}
    					
    					// Reached when the stored version is current or absent; the network sync
    					// then runs off the UI thread.
    					new TareaObtenerDatos().execute();
    		    	}
    		} catch (SQLException sqle) {
    			// Database errors are rethrown, so the task is not started.
    			throw sqle;
    		}
        }
    };
	return runnable;
    }
        
    private void getFiestas() {
        try {
        	String mail = "";
        	
        	String android_id = Settings.Secure.getString(
        			getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID); 

        	Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        	// Takes the first device account whose name matches the email pattern; with none, mail
        	// stays empty and is sent that way.
        	Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts();
        	for (Account account : accounts) {
        		if (emailPattern.matcher(account.name).matches()) {
        			mail = account.name;
       		        break;
        		}
        	}
        	
            //Llamada al script para obtener el listado de fiestas
            UserFunctions userFunction = new UserFunctions();
            // Sends the last fiesta sync date and the email; a null result skips both parsing and
            // the log write.
            JSONArray json = userFunction.get_fiestas(fechaActualizacionFiestas, mail);

            if(json != null){
            	Fiesta fiesta;
	            // Each object becomes a Fiesta in the shared vector; a missing key makes the
	            // getter throw, ending the method in the catch with the items parsed so far kept.
	            for(int i = 0; i < json.length(); i++){
	            	JSONObject object =  json.getJSONObject(i);
	            		            	
	            	fiesta = new Fiesta();
	            	fiesta.set_id(object.getLong("_id"));
	            	fiesta.setIdConcejo(object.getLong("idConcejo"));
	            	fiesta.setCoordX((float) object.getDouble("coordX"));
	            	fiesta.setCoordY((float) object.getDouble("coordY"));
	            	fiesta.setLocalizacion(object.getString("localizacion"));
	            	fiesta.setNombre(object.getString("nombre"));
	            	fiesta.setHabilitada(object.getString("habilitada"));
	            	fiestas.add(fiesta);
	            }
	            
	            //Actualizamos la fecha de sincronizacion
	            String sql;
	            // A known previous date means a log row for 'fiesta' exists, so it is updated;
	            // otherwise a row is inserted. Both stamp the database's current time.
	            if(fechaActualizacionFiestas != null && !fechaActualizacionFiestas.equals("")){
		    		sql = ""
	    				+ " UPDATE log_sincronizacion_tabla "
	    				+ " SET fechaSincronizacion = CURRENT_TIMESTAMP "
	    				+ " WHERE tabla = 'fiesta'; ";
		    	}
		    	else{
		    		sql = ""
	    				+ " INSERT INTO log_sincronizacion_tabla "
	    				+ " (fechaSincronizacion, tabla) "
	    				+ " VALUES (CURRENT_TIMESTAMP, 'fiesta'); ";
		    	}
	          
	            DataBaseHelper myDbHelper = new DataBaseHelper(this);
	            try {
	            	myDbHelper.createDataBase();
	     	} 
	            catch (IOException ioe) {
	     		throw new Error("Unable to create database");
	     	}
	            
	            SQLiteDatabase db = myDbHelper.getWritableDatabase();
		        if(db != null){
		        	db.execSQL(sql);
		        	db.close();
		        }
            }
        }
        catch (Exception e) {
            // Errors are only printed, so failures here never set the task's error flag.
            e.printStackTrace();
        }
    }
    
    private void getFechas() {
        try {
            //Llamada al script para obtener el listado de fechas
            UserFunctions userFunction = new UserFunctions();
            // Same flow as getFiestas for the fiesta_fecha table, without the account email.
            JSONArray json = userFunction.get_fechas(fechaActualizacionFechas);

            if(json != null){
            	
	            FiestaFecha fecha;
	            for(int i = 0; i < json.length(); i++){
	            	JSONObject object =  json.getJSONObject(i);
	            		            	
	            	fecha = new FiestaFecha();
	            	fecha.set_id(object.getLong("_id"));
	            	fecha.setFecha(object.getString("fecha"));
	            	fecha.setIdFiesta(object.getLong("idFiesta"));
	            	fecha.setPrograma(object.getString("programa"));
	            	fecha.setHabilitada(object.getString("habilitada"));
	            	fechas.add(fecha);
	            }
	            
	            //Actualizamos la fecha de sincronizacion
	            String sql;
	            // Same update-or-insert choice as for festivals, keyed on 'fiesta_fecha'.
	            if(fechaActualizacionFechas != null && !fechaActualizacionFechas.equals("")){
		    		sql = ""
	    				+ " UPDATE log_sincronizacion_tabla "
	    				+ " SET fechaSincronizacion = CURRENT_TIMESTAMP "
	    				+ " WHERE tabla = 'fiesta_fecha'; ";
		    	}
		    	else{
		    		sql = ""
	    				+ " INSERT INTO log_sincronizacion_tabla "
	    				+ " (fechaSincronizacion, tabla) "
	    				+ " VALUES (CURRENT_TIMESTAMP, 'fiesta_fecha'); ";
		    	}

		        DataBaseHelper myDbHelper = new DataBaseHelper(this);
		        try {
		        	myDbHelper.createDataBase();
		 	} 
		        catch (IOException ioe) {
		 		throw new Error("Unable to create database");
		 	}
		            
		        SQLiteDatabase db = myDbHelper.getWritableDatabase();
			    if(db != null){
			        db.execSQL(sql);
			        db.close();
			    }
            }
        }
        catch (Exception e) {
            // As in getFiestas, failures here do not reach the task.
            e.printStackTrace();
        }
    }
    
    private void getTextoInfo(){
    	try {
            //Llamada al script para obtener el texto informativo
            UserFunctions userFunction = new UserFunctions();
            // Only the first array element is read; an empty array makes getJSONObject(0) throw,
            // and nothing is stored.
            JSONArray json = userFunction.get_texto_info(fechaActualizacionTextoInfo);

            if(json != null){
	            String sql;
	            // The UPDATE path has no bind arguments, since its value is inlined with single
	            // quotes doubled, e.g. it's becomes it''s; the INSERT path binds the text instead.
	            Object[] args = {};
            	JSONObject object =  json.getJSONObject(0);
            	String textoInfo = object.getString("valor");
            	
            	//Actualizamos la fecha de actualizacion
	            if(fechaActualizacionTextoInfo != null && !fechaActualizacionTextoInfo.equals("")){
		    		sql = ""
	    				+ " UPDATE ajustes "
	    				+ " SET valor = '" + textoInfo.replace("'", "''") + "' "
	    				+ " WHERE ajuste = 'textoInfo'; ";
		    	}
		    	else{
		    		// INSERT OR REPLACE also stamps fechaActualizacion with the current time.
		    		sql = ""
	    				+ " INSERT OR REPLACE INTO ajustes "
	    				+ " (ajuste, valor, fechaActualizacion) "
	    				+ " VALUES ('textoInfo', ?, CURRENT_TIMESTAMP); ";
		    		args = new Object[] {textoInfo};
		    	}
	          
	            DataBaseHelper myDbHelper = new DataBaseHelper(this);
	            try {
	            	myDbHelper.createDataBase();
	     	} 
	            catch (IOException ioe) {
	     		throw new Error("Unable to create database");
	     	}
	            
	            SQLiteDatabase db = myDbHelper.getWritableDatabase();
		        if(db != null){
		        	db.execSQL(sql, args);
		        	db.close();
		        }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void datosCargados(){
    	//Vamos al calendario
        Intent intent = new Intent(Splash.this, Calendario.class);
        Splash.this.startActivity(intent);
        // finish removes the splash from the back stack, so Back from the calendar does not return
        // here.
        Splash.this.finish();
    }
    
    class TareaObtenerDatos extends AsyncTask<String, Integer, Void>{

    	private ProgressDialog pd;
    	/**
    	 * Set only when an exception reaches doInBackground's catch; decides between the warning
    	 * toast and moving on.
    	 */
    	private boolean error = false;
    	
		@Override 
		protected void onPreExecute() {
			pd = ProgressDialog.show(Splash.this,"", "Actualizando datos",true,false);
		}
		
		@Override 
		protected Void doInBackground(String... urls) {
			try{
				//Comprobamos que estemos conectados a la red.
				Utils utils = new Utils(getApplicationContext());
				// With no connection nothing is fetched, error stays false and onPostExecute goes
				// straight to the calendar.
				if(utils.estamosConectados()){
					// Progress codes 0 to 3 map to the dialog messages in onProgressUpdate.
					publishProgress(0);
					getFiestas();

					//Guardamos las fiestas obtenidas.
					SincronizacionDatos sincronizarDatos = new SincronizacionDatos(getApplicationContext());
					// Festivals are stored before the dates are fetched and stored.
					sincronizarDatos.sincronizarFiestas(fiestas);
	
					publishProgress(1);
					getFechas();
					
					//Guardamos las fechas obtenidas.
					new SincronizacionDatos(getApplicationContext()).sincronizarFechas(fechas);
					
					publishProgress(2);
					getTextoInfo();
					
					publishProgress(3);
				}
			}
			catch(Exception e){
				// Any exception stops the remaining steps; the three get methods catch their own,
				// so this is reached from the other calls in the block.
				error = true;
			}
			return null;
		}

		@Override 
		protected void onProgressUpdate(Integer... progUpdate) {
			String mensaje = "";
			// A code outside 0 to 3 leaves the message empty.
			switch(progUpdate[0]) {      
	            case 0: mensaje = "Actualizando fiestas.";
	            	break;
	            case 1: mensaje = "Actualizando fechas.";
            		break;
	            case 2: mensaje = "Finalizando actualización.";
            		break;
	            case 3: mensaje = "Datos actualizados.";
	        		break;
			}
			pd.setMessage(mensaje);
		}
		
		@Override 
		protected void onPostExecute(Void result) {
			pd.dismiss();
			
			// On error the splash stays open under the toast and the calendar is not started.
			if(error){
                Toast.makeText(getApplicationContext(), "Se han detectado problemas actualizando datos. Si no es la primera vez que te pasa, prueba a actualizar la aplicación en Google Play.", Toast.LENGTH_LONG).show();
			}
			else{
				datosCargados();
			}
		}
    } 
}
