/*
 * Checks the ranking rows: a position number from 1 in list order, not by id, the name in upper
 * case, the place, and the average rounded to two decimals (4.456 gives 4.46, 3 gives 3.0).
 * Tapping a row opens FichaFiesta for that row's fiesta id.
 */
package es.soldenia.fiestesdeprau.adaptadores;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import es.soldenia.fiestesdeprau.Base;
import es.soldenia.fiestesdeprau.FichaFiesta;
import es.soldenia.fiestesdeprau.data.Fiesta;
import es.soldenia.fiestesdeprau.mas.Mas;

import java.util.Vector;

public class AdaptadorListaFiestaRankingTest extends Base {

	@Test
	public void filasConPosicionNombrePuntuacionYFicha() {
		// Mas serves only as a real activity, so a row can start an activity that the test then
		// reads back.
		Mas activity = Robolectric.buildActivity(Mas.class).setup().get();
		Vector<Fiesta> fiestas = new Vector<Fiesta>();
		for (long id : new long[] { 7, 3 }) {
			Fiesta f = new Fiesta();
			f.set_id(id);
			f.setNombre("Fiesta " + id);
			f.setLocalizacion("Sitio " + id);
			f.setPuntuacionMedia(id == 7 ? 4.456f : 3f);
			fiestas.add(f);
		}
		ListView lista = new ListView(activity);
		lista.setAdapter(new AdaptadorListaFiestaRanking(activity, fiestas));

		assertEquals("1\nFIESTA 7\nSitio 7\nPuntuación: 4.46\n2\nFIESTA 3\nSitio 3\nPuntuación: 3.0\n", textos(lista));
		filas(lista).get(1).performClick();
		Intent intent = siguiente(activity);
		assertEquals(FichaFiesta.class.getName(), intent.getComponent().getClassName());
		assertEquals(3, intent.getLongExtra("idFiesta", -1));
	}
}
