/*
 * Checks that MergeAdapter lists the children's rows in the order they were added and maps
 * positions across them. With no rows, the no-items text shows as a single disabled row, and with
 * no text set there is no row at all.
 */
package es.soldenia.fiestesdeprau.adaptadores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;

import es.soldenia.fiestesdeprau.Base;

public class MergeAdapterTest extends Base {

	@Test
	public void muestraLasFilasDeCadaAdaptadorEnOrden() {
		MergeAdapter merge = new MergeAdapter();
		// The text is set before any rows are added, so the first test shows it stays hidden while
		// the children have rows.
		merge.setNoItemsText("Nada");
		merge.addAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		merge.addAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, new String[] { "c" }));
		ListView lista = new ListView(ctx);
		lista.setAdapter(merge);

		assertEquals("a\nb\nc\n", textos(lista));
		// Position 2 passes the first adapter's two rows and lands at position 0 of the second
		// adapter.
		assertEquals("c", merge.getItem(2));
	}

	@Test
	public void sinFilasMuestraElTextoDeNingunElemento() {
		MergeAdapter merge = new MergeAdapter();
		merge.setNoItemsText("No se han encontrado resultados");
		merge.addAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, new String[0]));
		ListView lista = new ListView(ctx);
		lista.setAdapter(merge);

		assertEquals("No se han encontrado resultados\n", textos(lista));
		assertFalse(merge.isEnabled(0));
		assertEquals(0, new MergeAdapter().getCount());
	}
}
