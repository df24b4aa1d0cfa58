/*
 * Checks FichaFiesta against rows inserted into a fresh copy of the database. It shows the name,
 * the place with its concejo's name, and only the enabled dates, sorted by date, and it shows the
 * same after being recreated. Tapping a date opens that date's card with its id, and the back
 * button finishes the screen.
 */
package es.soldenia.fiestesdeprau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import es.soldenia.fiestesdeprau.fichasFechas.FichaFechaViewPager;

public class FichaFiestaTest extends Base {

	@Test
	public void muestraLaFiestaYSusFechasHabilitadas() {
		fiesta(1, "Virgen", "Ermita", 44, "S", 0, 0);
		// The dates are inserted with ids out of date order and one disabled ('N'), so the
		// expected text proves both the sorting by date and the filter.
		sql("INSERT INTO fiesta_fecha VALUES (11, 1, '2026-08-15 12:00:00', '', 'S'), (10, 1, '2026-08-14 20:00:00', '', 'S'),"
				+ " (12, 1, '2026-08-16 12:00:00', '', 'N')");

		ActivityController<FichaFiesta> controlador = Robolectric.buildActivity(FichaFiesta.class, new Intent().putExtra("idFiesta", 1L)).setup();
		esperar();
		// Concejo 44 is shown as Oviedo, a name that comes from the shipped database.
		String textosFicha = "Virgen\nErmita (Oviedo)\nViernes, 14 de agosto de 2026\nSábado, 15 de agosto de 2026\n";
		assertEquals(textosFicha, textos((View) controlador.get().findViewById(R.id.textView_ficha_fiesta_nombreFiesta).getParent()));

		// Rebuilds the activity as after a configuration change; the same texts must come back.
		FichaFiesta ficha = controlador.recreate().get();
		esperar();
		assertEquals(textosFicha, textos((View) ficha.findViewById(R.id.textView_ficha_fiesta_nombreFiesta).getParent()));

		((ViewGroup) ficha.findViewById(R.id.linearLayout_lista_fiesta_fechas)).getChildAt(1).performClick();
		Intent intent = siguiente(ficha);
		assertEquals(FichaFechaViewPager.class.getName(), intent.getComponent().getClassName());
		assertEquals(11, intent.getLongExtra("idFecha", -1));

		ficha.findViewById(R.id.bt_volver).performClick();
		assertTrue(ficha.isFinishing());
	}
}
