package es.soldenia.fiestesdeprau.sincronizacion;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import es.soldenia.fiestesdeprau.DataBaseHelper;
import es.soldenia.fiestesdeprau.data.Fiesta;
import es.soldenia.fiestesdeprau.data.FiestaFecha;

import java.util.Vector;

/**
 * Clase que se encarga de sincronizar (añadiendo nuevos registros o
 * actualizando los existentes) los registros existentes en la base de datos
 * local con la información actualizada en la base de datos remota.
 * 
 */
public class SincronizacionDatos {

	/**
	 * Constructor de la clase. Recibe como parámetro el Context de la actividad
	 * desde la que es invocada.
	 * 
	 * @param contexto
	 *            Context de la actividad desde la que es invocada esta clase.
	 */
	public SincronizacionDatos(Context contexto) {
		this.contexto = contexto;
	}

	/**
	 * Se encarga de sincronizar (actualizando o añadiendo nuevos registros) las
	 * fiestas recibidas por parámetro.
	 * 
	 * @param vFiestas
	 *            vector que contiene todas las fiestas a sincronizar.
	 * @return true si todo se ejecutó correctamente o false en caso contrario.
	 */
	public boolean sincronizarFiestas(Vector<Fiesta> vFiestas) {

		boolean todoOK = true;

		String sql;
		String[] args;

		for (int i = 0; i < vFiestas.size(); i++) {

			Fiesta fiesta = vFiestas.get(i);

			long idFiesta = fiesta.get_id();

			DataBaseHelper myDbHelper = new DataBaseHelper(contexto);

			try {

				// Abrir la base de datos:
				SQLiteDatabase db = myDbHelper.getWritableDatabase();

				// Each pass of the loop opens and closes its own connection, so a failure on one
				// item does not stop the remaining items from being processed.
				if (db != null) {

					// Comprobamos si existe la fiesta en la base de datos
					// local:
					String qry = " SELECT _id " + " FROM fiesta "
							+ " WHERE _id = '" + idFiesta + "'; ";

					Cursor cursor = db.rawQuery(qry, null);

					// The lookup only decides between UPDATE and INSERT; the id is interpolated
					// into the text, while the written values go in as bound arguments.
					if (cursor.moveToFirst()) {
						// Ya existe: Actualizar:
						sql = " UPDATE fiesta" + " SET nombre = ?, "
								+ " localizacion = ?, "
								+ " coordX = ?, "
								+ " coordY = ?, "
								+ " habilitada = ?, "
								+ " idConcejo = ?, "
								+ " puntuacionMedia = ?, "
								+ " numeroPuntuaciones = ? "
								+ " WHERE _id = " + idFiesta;
						// The order of this array must match the order of the placeholders in the
						// UPDATE; the id is not bound here because it is already part of the WHERE
						// text.
						args = new String[] {
								String.valueOf(fiesta.getNombre()),
								String.valueOf(fiesta.getLocalizacion()),
								String.valueOf(fiesta.getCoordX()),
								String.valueOf(fiesta.getCoordY()),
								String.valueOf(fiesta.getHabilitada()),
								String.valueOf(fiesta.getIdConcejo()),
								String.valueOf(fiesta.getPuntuacionMedia()),
								String.valueOf(fiesta.getNumeroPuntuaciones()) };
					} else {
						// No existe: Insertar:
						sql = " INSERT INTO fiesta" + " ("
								+ "_id, nombre, localizacion, coordX, "
								+ "coordY, habilitada, "
								+ "idConcejo, puntuacionMedia, numeroPuntuaciones) "
								+ " VALUES" + " (?, ?, ?,  ?, ?,  ?, ?,  ?, ?); ";
						// The id is inserted explicitly, so the local row keeps the same _id as
						// the remote record and later syncs find it again.
						args = new String[] {
								String.valueOf(fiesta.get_id()),
								String.valueOf(fiesta.getNombre()),
								String.valueOf(fiesta.getLocalizacion()),
								String.valueOf(fiesta.getCoordX()),
								String.valueOf(fiesta.getCoordY()),
								String.valueOf(fiesta.getHabilitada()),
								String.valueOf(fiesta.getIdConcejo()),
								String.valueOf(fiesta.getPuntuacionMedia()),
								String.valueOf(fiesta.getNumeroPuntuaciones()) };
					}

					// Cerramos cursor:
					cursor.close();

					// Insertar/actualizar registro:
					db.execSQL(sql, args);

					// Cerrar la conexión con la base de datos:
					db.close();
				}
			} catch (SQLException sqle) {
				// A failed row is logged and marked as an error, but the loop carries on; the rows
				// already written are kept.
				sqle.printStackTrace();
				todoOK = false;
			}
		}
		// This is true for an empty vector, and also when getWritableDatabase returns null,
		// because that case is skipped without clearing the flag.
		return todoOK;
	}

	/**
	 * Se encarga de sincronizar (actualizando o añadiendo nuevos registros) las
	 * fechas de las fiestas recibidas por parámetro.
	 * 
	 * @param vFechas
	 *            vector que contiene todas las fechas a insertar.
	 * @return true si todo se ejecutó correctamente o false en caso contrario.
	 */
	public boolean sincronizarFechas(Vector<FiestaFecha> vFechas) {

		boolean todoOK = true;

		String sql;
		String[] args;

		for (int i = 0; i < vFechas.size(); i++) {

			FiestaFecha fecha = vFechas.get(i);

			long idFecha = fecha.get_id();

			DataBaseHelper myDbHelper = new DataBaseHelper(contexto);

			try {

				// Abrir la base de datos:
				SQLiteDatabase db = myDbHelper.getWritableDatabase();

				if (db != null) {

					// Comprobamos si existe la fecha en la base de datos
					// local:
					String qry = " SELECT _id " + " FROM fiesta_fecha "
							+ " WHERE _id = '" + idFecha + "'; ";

					Cursor cursor = db.rawQuery(qry, null);

					// This follows the same pattern as the festivals: the existence of the row by
					// _id chooses UPDATE or INSERT.
					if (cursor.moveToFirst()) {
						// Ya existe la fecha: Actualizar:
						sql = " UPDATE fiesta_fecha" + " SET idFiesta = ?, "
								+ " fecha = ?, " + " programa = ?, "
								+ " habilitada = ? "
								+ " WHERE _id = " + idFecha;
						// This array has four values for the four placeholders, in the SET order;
						// the fifth value only appears in the INSERT.
						args = new String[] {
								String.valueOf(fecha.getIdFiesta()),
								String.valueOf(fecha.getFecha()),
								String.valueOf(fecha.getPrograma()),
								String.valueOf(fecha.getHabilitada()) };
					} else {
						// No existe la fecha: Insertar:
						sql = " INSERT INTO fiesta_fecha"
								+ " (_id, idFiesta, fecha, programa, habilitada) "
								+ " VALUES" + " (?, ?, ?,  ?, ?); ";
						args = new String[] {
								String.valueOf(idFecha),
								String.valueOf(fecha.getIdFiesta()),
								String.valueOf(fecha.getFecha()),
								String.valueOf(fecha.getPrograma()),
								String.valueOf(fecha.getHabilitada()) };
					}

					// Cerramos cursor:
					cursor.close();

					// Insertar/actualizar registro:
					System.out.println(sql);
					db.execSQL(sql, args);

					// Cerrar la conexión con la base de datos:
					db.close();
				}
			} catch (SQLException sqle) {
				sqle.printStackTrace();
				// This has the same behaviour as the festivals: one failed date does not stop the
				// rest, and the method returns false at the end.
				todoOK = false;
			}
		}
		return todoOK;
	}

	private Context contexto;
}
