/*
 * Starts an external server process once for the class and runs the app's sync and UserFunctions
 * against it. consulta reads a query's rows from the app database as text, one line per row with
 * columns joined by "|", so table contents can be compared as strings. The Splash tests check the
 * rows fetched on a first start, what a second start keeps, and how a changed versionBD or a
 * missing textoInfo setting is handled. sincronizarActualizaLaFilaQueYaExiste calls
 * SincronizacionDatos directly on rows already stored.
 */
package es.soldenia.fiestesdeprau.sincronizacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import es.soldenia.fiestesdeprau.Base;
import es.soldenia.fiestesdeprau.DataBaseHelper;
import es.soldenia.fiestesdeprau.Splash;
import es.soldenia.fiestesdeprau.calendario.Calendario;
import es.soldenia.fiestesdeprau.data.Fiesta;
import es.soldenia.fiestesdeprau.data.FiestaFecha;

import java.util.Vector;

/** The sync from the server stand-in (stubs/servidor), and UserFunctions' other calls. */
public class ServidorTest extends Base {

	private static Process servidor;

	@BeforeClass
	public static void arrancar() throws Exception {
		servidor = arrancarServidor();
	}

	@AfterClass
	public static void parar() throws InterruptedException {
		// waitFor blocks until the process has ended, so it is gone before another class runs.
		servidor.destroy();
		servidor.waitFor();
	}

	private String consulta(String qry) {
		// Each call opens and closes its own database; getString on a numeric column gives its
		// text, for example 43.5453.
		SQLiteDatabase db = new DataBaseHelper(ctx).getReadableDatabase();
		Cursor c = db.rawQuery(qry, null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				sb.append(i > 0 ? "|" : "").append(c.getString(i));
			}
			sb.append('\n');
		}
		c.close();
		db.close();
		return sb.toString();
	}

	@Test
	public void splashGuardaFiestasFechasYTextoYAbreElCalendario() {
		Splash splash = arrancarSplash();

		assertEquals(Calendario.class.getName(), siguiente(splash).getComponent().getClassName());
		// Fiesta 4 comes back disabled and fiesta 5 with coordinates 0|0, so flags and zero
		// coordinates are stored as received.
		assertEquals("1|San Xuan|Playa de San Lorenzo|24|S\n4|Fiesta de la Manzana|Plaza del Ayuntamiento|76|N\n5|Romería de la Guía|Ermita de la Guía|36|S\n",
				consulta("SELECT _id, nombre, localizacion, idConcejo, habilitada FROM fiesta WHERE _id IN (1, 4, 5) ORDER BY _id"));
		assertEquals("43.5453|-5.6615\n0|0\n", consulta("SELECT coordX, coordY FROM fiesta WHERE _id IN (1, 5) ORDER BY _id"));
		assertEquals("10\n", consulta("SELECT COUNT(*) FROM fiesta_fecha"));
		// Only the first 10 characters of dia(8) are compared, joined to the 11:00:00 time of date
		// 6.
		assertEquals("3|" + dia(8).substring(0, 10) + " 11:00:00|Descenso infantil.|N\n",
				consulta("SELECT idFiesta, fecha, programa, habilitada FROM fiesta_fecha WHERE _id = 6"));
		// Each synced table gets one row in log_sincronizacion_tabla.
		assertEquals("fiesta\nfiesta_fecha\n", consulta("SELECT tabla FROM log_sincronizacion_tabla ORDER BY tabla"));
		assertEquals("Fiestes de Prau: les fiestes d'Asturies, día a día.\n", consulta("SELECT valor FROM ajustes WHERE ajuste = 'textoInfo'"));
	}

	@Test
	public void unSegundoArranqueEnviaLasFechasGuardadasYNoTraeNadaOtraVez() {
		arrancarSplash();
		// After a rename and a deleted date, the second start keeps the rename, the count falls
		// from 10 to 9, and the log still has one row per table, so nothing already synced comes
		// back.
		sql("UPDATE fiesta SET nombre = 'Cambiada' WHERE _id = 1");
		sql("DELETE FROM fiesta_fecha WHERE _id = 2");

		Splash splash = arrancarSplash();

		assertEquals(Calendario.class.getName(), siguiente(splash).getComponent().getClassName());
		assertEquals("Cambiada\n", consulta("SELECT nombre FROM fiesta WHERE _id = 1"));
		assertEquals("9\n", consulta("SELECT COUNT(*) FROM fiesta_fecha"));
		assertEquals("2\n", consulta("SELECT COUNT(*) FROM log_sincronizacion_tabla"));
	}

	@Test
	public void sinFechaDelTextoLoGuardaSinTocarLasFechasDeSincronizacion() {
		// With textoInfo removed, the start fetches the text again and still logs both tables.
		sql("DELETE FROM ajustes WHERE ajuste = 'textoInfo'");

		arrancarSplash();

		assertEquals("Fiestes de Prau: les fiestes d'Asturies, día a día.\n", consulta("SELECT valor FROM ajustes WHERE ajuste = 'textoInfo'"));
		assertEquals("fiesta\nfiesta_fecha\n", consulta("SELECT tabla FROM log_sincronizacion_tabla ORDER BY tabla"));
	}

	@Test
	public void unaVersionNuevaSincronizaLaCopiaDesdeSusPropiasFechas() {
		arrancarSplash();
		// After versionBD is set to 11, the next start leaves it at 12 and fiesta 1 with the
		// server's name.
		sql("UPDATE ajustes SET valor = '11' WHERE ajuste = 'versionBD'");

		arrancarSplash();

		assertEquals("San Xuan\n", consulta("SELECT nombre FROM fiesta WHERE _id = 1"));
		assertEquals("12\n", consulta("SELECT valor FROM ajustes WHERE ajuste = 'versionBD'"));
	}

	@Test
	public void sincronizarActualizaLaFilaQueYaExiste() {
		// Fiesta 7 and date 70 exist first, so the sync must update these rows; the single-row
		// results show no duplicate was added.
		fiesta(7, "Antes", "Sitio", 44, "S", 0, 0);
		fecha(70, 7, 1, "Programa viejo", "S");
		Fiesta fiesta = new Fiesta();
		fiesta.set_id(7);
		fiesta.setNombre("Después");
		fiesta.setLocalizacion("Otro sitio");
		fiesta.setIdConcejo(24);
		fiesta.setHabilitada("N");
		Vector<Fiesta> fiestas = new Vector<Fiesta>();
		fiestas.add(fiesta);
		FiestaFecha fecha = new FiestaFecha();
		fecha.set_id(70);
		fecha.setIdFiesta(7);
		fecha.setFecha(dia(2));
		fecha.setPrograma("Programa nuevo");
		fecha.setHabilitada("S");
		Vector<FiestaFecha> fechas = new Vector<FiestaFecha>();
		fechas.add(fecha);

		SincronizacionDatos sincronizacion = new SincronizacionDatos(ctx);
		assertTrue(sincronizacion.sincronizarFiestas(fiestas));
		assertTrue(sincronizacion.sincronizarFechas(fechas));

		assertEquals("7|Después|Otro sitio|24|N\n", consulta("SELECT _id, nombre, localizacion, idConcejo, habilitada FROM fiesta"));
		// The fecha column holds dia(2) exactly as set on the object.
		assertEquals("70|" + dia(2) + "|Programa nuevo\n", consulta("SELECT _id, fecha, programa FROM fiesta_fecha"));
	}

	@Test
	public void puntuarDosVecesDaSuMediaYCuantas() throws Exception {
		// Two scores for fiesta 3 from different users and devices give average (4 + 3) / 2 = 3.5
		// and count 2.
		UserFunctions servidor = new UserFunctions();
		servidor.puntuar(3, 4f, "ana", "movil1");
		servidor.puntuar(3, 3f, "luis", "movil2");

		JSONObject puntuacion = servidor.get_puntuacion_fiesta(3).getJSONObject(0);

		assertEquals(3.5, puntuacion.getDouble("puntuacionMedia"), 0.001);
		assertEquals(2, puntuacion.getInt("numeroPuntuaciones"));
		assertEquals(6, servidor.get_puntuaciones_fiestas().length());
		assertEquals("1.2", servidor.get_version_actual().getJSONObject(0).getString("version"));
	}
}
