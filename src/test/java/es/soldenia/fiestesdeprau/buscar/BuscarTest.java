/*
 * Checks that Buscar filters enabled fiestas by name, place or concejo name as text is typed,
 * sorted by name. Fewer than 3 characters shows a hint and no match shows a message. The clear
 * button empties the field and brings the hint back, and tapping a result opens its FichaFiesta.
 */
package es.soldenia.fiestesdeprau.buscar;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import es.soldenia.fiestesdeprau.Base;
import es.soldenia.fiestesdeprau.FichaFiesta;
import es.soldenia.fiestesdeprau.R;

public class BuscarTest extends Base {

	private Buscar buscar;

	/**
	 * Runs the main looper after typing so the list has been refreshed before its rows are read.
	 */
	private String buscar(String texto) {
		((EditText) buscar.findViewById(R.id.texto_busqueda)).setText(texto);
		esperar();
		return textos((ListView) buscar.findViewById(R.id.listView_buscar));
	}

	private void abrir() {
		fiesta(1, "San Xuan", "Playa", 24, "S", 0, 0);
		fiesta(2, "Bollo", "Plaza de San Nicolás", 4, "S", 0, 0);
		fiesta(3, "Sella", "Arriondas", 45, "S", 0, 0);
		// Its name matches "san" but it is disabled, so it must not appear in the results.
		fiesta(4, "San Oculto", "Nada", 24, "N", 0, 0);
		buscar = abrir(Buscar.class, null);
	}

	@Test
	public void buscaEnNombreLugarYConcejo() {
		abrir();

		// "san" hits one name and one place; Bollo comes first by name, and concejos 4 and 24 show
		// as Avilés and Gijón.
		assertEquals("BOLLO\nPlaza de San Nicolás (Avilés)\nSAN XUAN\nPlaya (Gijón)\n", buscar("san"));
		// "parres" appears only as the name of concejo 45.
		assertEquals("SELLA\nArriondas (Parres)\n", buscar("parres"));
	}

	@Test
	public void pocosCaracteresONingunResultadoLoDicen() {
		abrir();

		// " sa " has four characters yet still gets the hint, so spaces are trimmed before the
		// count.
		assertEquals("Introduce 3 caractéres como mínimo para buscar\n", buscar(" sa "));
		assertEquals("No se han encontrado resultados\n", buscar("zzz"));

		buscar("sella");
		buscar.findViewById(R.id.imagen_borrar_busqueda).performClick();
		esperar();
		assertEquals("", ((EditText) buscar.findViewById(R.id.texto_busqueda)).getText().toString());
		assertEquals("Introduce 3 caractéres como mínimo para buscar\n", textos((ListView) buscar.findViewById(R.id.listView_buscar)));
	}

	@Test
	public void pulsarUnResultadoAbreSuFicha() {
		abrir();
		buscar("sella");

		filas((ListView) buscar.findViewById(R.id.listView_buscar)).get(0).performClick();

		Intent intent = siguiente(buscar);
		assertEquals(FichaFiesta.class.getName(), intent.getComponent().getClassName());
		assertEquals(3, intent.getLongExtra("idFiesta", -1));
	}
}
