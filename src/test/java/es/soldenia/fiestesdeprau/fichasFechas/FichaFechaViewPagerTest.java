/*
 * Checks the pager of date cards opened with an "idFecha" extra. It should hold one page per
 * enabled date of that date's fiesta, in date order, and start on the page of the given date. Each
 * page's fragment is found under the tag FragmentPagerAdapter gives it, "android:switcher:<pager
 * id>:<position>", and its text is compared. The second test saves the activity's state and builds
 * a new activity from it, checking that the same page and content come back.
 */
package es.soldenia.fiestesdeprau.fichasFechas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import es.soldenia.fiestesdeprau.Base;
import es.soldenia.fiestesdeprau.R;

public class FichaFechaViewPagerTest extends Base {

	@Test
	public void unaPaginaPorFechaHabilitadaAbiertaEnLaPulsada() {
		fiesta(1, "Virgen", "Ermita", 44, "S", 0, 0);
		fiesta(2, "Otra", "Sitio", 44, "S", 0, 0);
		// Rows go in out of order (11 before 10), with a disabled date and a date of another
		// fiesta, so three pages are expected (14, 15 and 17 August), with date 11 at position 1.
		sql("INSERT INTO fiesta_fecha VALUES (11, 1, '2026-08-15 12:00:00', 'Misa', 'S'), (10, 1, '2026-08-14 20:00:00', 'Pregón', 'S'),"
				+ " (12, 1, '2026-08-16 12:00:00', 'Nada', 'N'), (13, 1, '2026-08-17 12:00:00', 'Baile', 'S'), (20, 2, '2026-08-15 12:00:00', 'Otra', 'S')");

		FichaFechaViewPager pager = abrir(FichaFechaViewPager.class, new Intent().putExtra("idFecha", 11L));
		ViewPager vp = (ViewPager) pager.findViewById(R.id.ficha_fecha_pager);

		assertEquals(3, vp.getAdapter().getCount());
		assertEquals(1, vp.getCurrentItem());
		String[] paginas = new String[3];
		for (int i = 0; i < 3; i++) {
			// Each page is selected and waited for before its fragment is looked up, so the
			// fragment exists when findFragmentByTag runs.
			vp.setCurrentItem(i);
			esperar();
			Fragment f = pager.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.ficha_fecha_pager + ":" + i);
			paginas[i] = textos(f.getView());
		}
		assertEquals("Virgen\nErmita (Oviedo)\nViernes, 14 de agosto de 2026\nPregón\n", paginas[0]);
		assertEquals("Virgen\nErmita (Oviedo)\nSábado, 15 de agosto de 2026\nMisa\n", paginas[1]);
		assertEquals("Virgen\nErmita (Oviedo)\nLunes, 17 de agosto de 2026\nBaile\n", paginas[2]);

		// The back button must finish the pager activity.
		pager.findViewById(R.id.bt_volver).performClick();
		assertTrue(pager.isFinishing());
	}

	@Test
	public void elSistemaLaRehaceDesdeSuEstadoGuardado() {
		fiesta(1, "Virgen", "Ermita", 44, "S", 0, 0);
		sql("INSERT INTO fiesta_fecha VALUES (10, 1, '2026-08-14 20:00:00', 'Pregón', 'S'), (11, 1, '2026-08-15 12:00:00', 'Misa', 'S')");
		Intent intent = new Intent(ctx, FichaFechaViewPager.class).putExtra("idFecha", 11L);
		ActivityController<FichaFechaViewPager> antes = Robolectric.buildActivity(FichaFechaViewPager.class, intent).setup();
		esperar();
		Bundle estado = new Bundle();
		// Pause, save into the bundle, then stop, as the system does before destroying an
		// activity; the second build is set up from that bundle.
		antes.pause().saveInstanceState(estado).stop();

		FichaFechaViewPager pager = Robolectric.buildActivity(FichaFechaViewPager.class, intent).setup(estado).get();
		esperar();

		assertEquals(1, ((ViewPager) pager.findViewById(R.id.ficha_fecha_pager)).getCurrentItem());
		Fragment f = pager.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.ficha_fecha_pager + ":1");
		assertEquals("Virgen\nErmita (Oviedo)\nSábado, 15 de agosto de 2026\nMisa\n", textos(f.getView()));
	}
}
