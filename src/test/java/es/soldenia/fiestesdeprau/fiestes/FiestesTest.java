/*
 * Checks FiestesPrincipal's three-page pager of fiestas: past, upcoming and by concejo. The abrir
 * helper seeds a fixed set of fiestas with dates around today, opens the screen and keeps it in
 * the principal field. lista uses that field to find a page's ListView through its fragment's
 * "android:switcher" tag; page 2 holds a different list view from pages 0 and 1. Expected texts
 * give an initial letter line, the name, the place with its concejo, and a countdown or elapsed
 * phrase.
 */
package es.soldenia.fiestesdeprau.fiestes;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import es.soldenia.fiestesdeprau.Base;
import es.soldenia.fiestesdeprau.FichaFiesta;
import es.soldenia.fiestesdeprau.R;

public class FiestesTest extends Base {

	private FiestesPrincipal principal;

	private ListView lista(int pagina) {
		View v = principal.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.fiestes_pager + ":" + pagina).getView();
		return (ListView) v.findViewById(pagina == 2 ? R.id.lista_fiestas_concejos : R.id.lista_fiestas_listado);
	}

	private void abrir() {
		// Descenso has dates yesterday, today and tomorrow, so it is running; Larga runs from two
		// days ago to tomorrow with no date today and appears in both lists; date 61 gives Bollo a
		// date 40 days back as well as today; fiesta 7 has no dates and is disabled.
		fiesta(1, "Bollo", "Plaza", 4, "S", 0, 0);
		fecha(10, 1, 0, "", "S");
		fiesta(2, "Descenso", "Arriondas", 45, "S", 0, 0);
		fecha(20, 2, 1, "", "S");
		fecha(21, 2, -1, "", "S");
		fecha(22, 2, 0, "", "S");
		fiesta(3, "Dos Fechas", "Río", 24, "S", 0, 0);
		fecha(30, 3, 10, "", "S");
		fecha(31, 3, 20, "", "S");
		fiesta(4, "Larga", "Prau", 24, "S", 0, 0);
		fecha(40, 4, -2, "", "S");
		fecha(41, 4, -1, "", "S");
		fecha(42, 4, 1, "", "S");
		fiesta(5, "Ayer", "Calle", 24, "S", 0, 0);
		fecha(50, 5, -1, "", "S");
		fiesta(6, "Vieja", "Campo", 44, "S", 0, 0);
		fecha(60, 6, -5, "", "S");
		fecha(61, 1, -40, "", "S");
		fiesta(7, "Apagada", "Nada", 1, "N", 0, 0);
		principal = abrir(FiestesPrincipal.class, null);
	}

	@Test
	public void tresPaginasQueAbrenEnLasProximas() {
		abrir();
		ViewPager pager = (ViewPager) principal.findViewById(R.id.fiestes_pager);

		// The pager starts on page 1, the upcoming list.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("PASAES PRÓXIMES CONCEJOS", pager.getAdapter().getPageTitle(0) + " " + pager.getAdapter().getPageTitle(1) + " " + pager.getAdapter().getPageTitle(2));
	}

	@Test
	public void proximasYPasadasConLoQueFalta() {
		abrir();

		// A letter line appears only before the first name with a new initial, so DOS FECHAS
		// follows DESCENSO without its own "D".
		assertEquals("B\nBOLLO\nPlaza (Avilés)\n¡EMPIEZA HOY!\n"
				+ "D\nDESCENSO\nArriondas (Parres)\n¡SE ESTÁ CELEBRANDO!\n"
				+ "DOS FECHAS\nRío (Gijón)\nFaltan 10 días.\n"
				+ "L\nLARGA\nPrau (Gijón)\n¡EMPIEZA MAÑANA!\n", textos(lista(1)));
		String pasadas = "A\nAYER\nCalle (Gijón)\n¡ACABÓ AYER!\n"
				+ "L\nLARGA\nPrau (Gijón)\nAcabó hace 2 días.\n"
				+ "V\nVIEJA\nCampo (Oviedo)\nAcabó hace 5 días.\n";
		assertEquals(pasadas, textos(lista(0)));

		// Going to the last page drops the first page's view; coming back makes it again.
		ViewPager pager = (ViewPager) principal.findViewById(R.id.fiestes_pager);
		// Passing false switches pages at once, without the smooth scroll.
		pager.setCurrentItem(2, false);
		esperar();
		pager.setCurrentItem(0, false);
		esperar();
		assertEquals(pasadas, textos(lista(0)));
	}

	@Test
	public void porConcejoListaSusFiestasYVuelve() {
		abrir();
		ListView concejos = lista(2);
		// Gijón counts Dos Fechas, Larga and Ayer (concejo 24) and takes the plural "fiestes"; one
		// fiesta gives "fiesta"; disabled Apagada counts nowhere.
		String listaConcejos = "AVILÉS (1 fiesta)\nGIJÓN (3 fiestes)\nOVIEDO (1 fiesta)\nPARRES (1 fiesta)\n";
		assertEquals(listaConcejos, textos(concejos));

		// Position 1 is Gijón; the same ListView then shows a back row followed by Gijón's
		// fiestas, so only the start of its text is compared.
		concejos.performItemClick(null, 1, 1);
		esperar();
		String primeras = "Volver a lista de concejos\nA\nAYER\nCalle (Gijón)\n¡ACABÓ AYER!\nD\nDOS FECHAS\nRío (Gijón)\nFaltan 10 días.\n";
		assertEquals(primeras, textos(concejos).substring(0, primeras.length()));
		// Row 1, Ayer, must open FichaFiesta with "idFiesta" 5; row 0, the back row, brings the
		// concejo list back.
		filas(concejos).get(1).performClick();
		Intent intent = siguiente(principal);
		assertEquals(FichaFiesta.class.getName(), intent.getComponent().getClassName());
		assertEquals(5, intent.getLongExtra("idFiesta", -1));

		filas(concejos).get(0).performClick();
		esperar();
		assertEquals(listaConcejos, textos(concejos));
	}
}
