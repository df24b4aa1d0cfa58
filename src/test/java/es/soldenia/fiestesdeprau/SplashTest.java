/*
 * Checks that Splash copies the shipped database. When the file is missing, the copy is made,
 * Calendario is opened and Splash finishes. When the stored version is older, the file is copied
 * again and rows added since are lost.
 */
package es.soldenia.fiestesdeprau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import es.soldenia.fiestesdeprau.calendario.Calendario;


public class SplashTest extends Base {

	private String versionBD() {
		SQLiteDatabase db = new DataBaseHelper(ctx).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT valor FROM ajustes WHERE ajuste = 'versionBD'", null);
		// Reads the first row only; the ajustes table is expected to hold the versionBD setting.
		c.moveToFirst();
		String version = c.getString(0);
		c.close();
		db.close();
		return version;
	}

	@Test
	public void copiaLaBaseDeDatosYAbreElCalendario() {
		ctx.getDatabasePath("fiestesdeprau.db").delete();

		Splash splash = arrancarSplash();

		assertTrue(ctx.getDatabasePath("fiestesdeprau.db").exists());
		assertEquals(Calendario.class.getName(), siguiente(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void unaVersionAntiguaVuelveACopiarLaBaseDeDatos() {
		// An older version plus a marker row: afterwards the version is the shipped 12 and the
		// marker is gone, which shows the file was replaced rather than kept.
		sql("UPDATE ajustes SET valor = '11' WHERE ajuste = 'versionBD'");
		fiesta(1, "Vieja", "Sitio", 44, "S", 0, 0);

		arrancarSplash();

		assertEquals("12", versionBD());
		SQLiteDatabase db = new DataBaseHelper(ctx).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM fiesta WHERE _id = 1", null);
		assertEquals(0, c.getCount());
		c.close();
		db.close();
	}
}
