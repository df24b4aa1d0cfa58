/*
 * Drives the Calendario screen under Robolectric through the Base helpers. Each test seeds fiesta
 * and fiesta_fecha rows, opens the activity, and reads back the day label and the text of the
 * fiesta list. The private helpers read the day TextView, build the expected label for a day
 * counted from today, and press the arrow selectors. They wait after each click so the screen has
 * redrawn before the next assertion. The last test goes through CalendarView, the month grid, and
 * checks that the day clicked there is the one the newly opened Calendario shows.
 */
package es.soldenia.fiestesdeprau.calendario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import es.soldenia.fiestesdeprau.Aplicacion;
import es.soldenia.fiestesdeprau.Base;
import es.soldenia.fiestesdeprau.R;
import es.soldenia.fiestesdeprau.Utils;
import es.soldenia.fiestesdeprau.fichasFechas.FichaFechaViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarioTest extends Base {

	private String diaMostrado(Calendario calendario) {
		return ((TextView) calendario.findViewById(R.id.textView_dia_actual)).getText().toString();
	}

	/**
	 * Builds the label expected for the day desdeHoy days from now, so assertions hold whatever
	 * day the test runs; for example -5 gives the label of five days ago.
	 */
	private String descripcion(int desdeHoy) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, desdeHoy);
		return new Utils(ctx).descripcionFecha(c);
	}

	private String lista(Calendario calendario) {
		return textos((ListView) calendario.findViewById(R.id.listView_lista_fiestes));
	}

	private int flecha(Calendario calendario, int id) {
		return calendario.findViewById(id).getVisibility();
	}

	/**
	 * Clicks the view with the given id and then waits, so the day label, list and arrows reflect
	 * the new date before the caller asserts on them.
	 */
	private void pulsar(Calendario calendario, int id) {
		calendario.findViewById(id).performClick();
		esperar();
	}

	@Test
	public void abreEnHoyYListaSusFiestas() {
		// Fiesta 2 is disabled ("N") and fiesta 1's other date is 3 days ahead, so only San Xuan,
		// with today's date, should be listed; date 20 shows that a disabled fiesta stays out even
		// with a date today.
		fiesta(1, "San Xuan", "Playa", 24, "S", 0, 0);
		fiesta(2, "Oculta", "Sitio", 24, "N", 0, 0);
		fecha(10, 1, 0, "Hoguera", "S");
		fecha(20, 2, 0, "Nada", "S");
		fecha(11, 1, 3, "Misa", "S");

		Calendario calendario = abrir(Calendario.class, null);

		assertEquals(descripcion(0), diaMostrado(calendario));
		// Names are upper-cased and each place is followed by its concejo in brackets; concejo 24
		// shows as Gijón.
		assertEquals("SAN XUAN\nPlaya (Gijón)\n", lista(calendario));
	}

	@Test
	public void sinFiestasHoyAbreEnLaSiguienteFechaYLasFlechasRecorrenLasFechas() {
		// The dates fall 5 days back and 2 and 6 days ahead, none today, so the screen opens on
		// the nearest upcoming one, 2 days ahead, with the left arrow visible because an earlier
		// date exists.
		fiesta(1, "Antigua", "A", 44, "S", 0, 0);
		fiesta(2, "Próxima", "B", 44, "S", 0, 0);
		fecha(10, 1, -5, "", "S");
		fecha(20, 2, 2, "", "S");
		fecha(21, 2, 6, "", "S");

		Calendario calendario = abrir(Calendario.class, null);
		assertEquals(descripcion(2), diaMostrado(calendario));
		assertEquals("PRÓXIMA\nB (Oviedo)\n", lista(calendario));
		assertEquals(View.VISIBLE, flecha(calendario, R.id.imagen_flechita_izquierda_fecha));

		// From 2 days ahead one step right reaches 6 days ahead, the last date, so the right arrow
		// goes and the left one stays.
		pulsar(calendario, R.id.linear_selector_fecha_derecha);
		assertEquals(descripcion(6), diaMostrado(calendario));
		assertEquals(View.GONE, flecha(calendario, R.id.imagen_flechita_derecha_fecha));
		assertEquals(View.VISIBLE, flecha(calendario, R.id.imagen_flechita_izquierda_fecha));

		// Two steps left go from 6 to 2 to -5 days, the first date, where the left arrow is hidden
		// and the right one returns.
		pulsar(calendario, R.id.linear_selector_fecha_izquierda);
		pulsar(calendario, R.id.linear_selector_fecha_izquierda);
		assertEquals(descripcion(-5), diaMostrado(calendario));
		assertEquals("ANTIGUA\nA (Oviedo)\n", lista(calendario));
		assertEquals(View.GONE, flecha(calendario, R.id.imagen_flechita_izquierda_fecha));
		assertEquals(View.VISIBLE, flecha(calendario, R.id.imagen_flechita_derecha_fecha));

		// A further left press on the first date leaves the shown day unchanged.
		pulsar(calendario, R.id.linear_selector_fecha_izquierda);
		assertEquals(descripcion(-5), diaMostrado(calendario));
	}

	@Test
	public void conTodasLasFechasPasadasAbreEnHoyYLaFlechaIzquierdaVaALaUltima() {
		// With both dates past, the screen opens on today with an empty list and no right arrow;
		// one left press jumps to the latest past date, 3 days ago, not the earliest.
		fiesta(1, "Pasada", "A", 44, "S", 0, 0);
		fecha(10, 1, -5, "", "S");
		fecha(11, 1, -3, "", "S");

		Calendario calendario = abrir(Calendario.class, null);
		assertEquals(descripcion(0), diaMostrado(calendario));
		assertEquals("", lista(calendario));
		assertEquals(View.GONE, flecha(calendario, R.id.imagen_flechita_derecha_fecha));

		pulsar(calendario, R.id.linear_selector_fecha_izquierda);
		assertEquals(descripcion(-3), diaMostrado(calendario));
		assertEquals("PASADA\nA (Oviedo)\n", lista(calendario));
	}

	@Test
	public void sinFechasLoDice() {
		Calendario calendario = abrir(Calendario.class, null);

		assertEquals("No hay fechas con eventos", diaMostrado(calendario));
		assertEquals("", lista(calendario));
	}

	@Test
	public void pulsarUnaFiestaAbreLaFichaDeEsaFecha() {
		fiesta(1, "San Xuan", "Playa", 24, "S", 0, 0);
		fecha(10, 1, 0, "Hoguera", "S");
		Calendario calendario = abrir(Calendario.class, null);

		// Clicking the first row must start FichaFechaViewPager carrying the clicked date's id,
		// 10, as the long extra "idFecha".
		filas((ListView) calendario.findViewById(R.id.listView_lista_fiestes)).get(0).performClick();

		android.content.Intent intent = siguiente(calendario);
		assertEquals(FichaFechaViewPager.class.getName(), intent.getComponent().getClassName());
		assertEquals(10, intent.getLongExtra("idFecha", -1));
	}

	@Test
	public void elMesMarcaLosDiasConFiestasYPulsarUnoLoMuestraEnElCalendario() {
		fiesta(1, "Mayo", "Plaza", 44, "S", 0, 0);
		fiesta(2, "Apagada", "Plaza", 44, "N", 0, 0);
		// In May 2030 fiesta 1 has enabled dates on the 3rd and 20th, a disabled date on the 21st,
		// and one on 3 June outside the month; the 22nd belongs to disabled fiesta 2, so only 3
		// and 20 should be marked.
		sql("INSERT INTO fiesta_fecha VALUES (10, 1, '2030-05-03 00:00:00', '', 'S'), (11, 1, '2030-05-20 18:00:00', '', 'S'),"
				+ " (12, 1, '2030-05-21 00:00:00', '', 'N'), (20, 2, '2030-05-22 00:00:00', '', 'S'), (13, 1, '2030-06-03 00:00:00', '', 'S')");
		Calendar seleccionada = Calendar.getInstance();
		seleccionada.set(2030, Calendar.MAY, 20);
		// Set before CalendarView is built; the assertions below expect the grid to show May 2030.
		Aplicacion.fechaSeleccionada = seleccionada;

		CalendarView mes = Robolectric.buildActivity(CalendarView.class).setup().get();
		GridView rejilla = (GridView) mes.findViewById(R.id.gridView_dias);
		List<String> marcados = new ArrayList<String>();
		int posicionDia3 = -1;
		// Each cell is built straight from the adapter; a ColorDrawable background counts as a
		// marked day, and the first seven positions are skipped when looking for the day 3 cell.
		for (int i = 0; i < rejilla.getAdapter().getCount(); i++) {
			TextView celda = (TextView) rejilla.getAdapter().getView(i, null, rejilla);
			if (celda.getBackground() instanceof ColorDrawable) {
				marcados.add(celda.getText().toString());
			}
			if (i >= 7 && celda.getText().toString().equals("3")) {
				posicionDia3 = i;
			}
		}
		assertEquals("[3, 20]", marcados.toString());
		// Position 11 = 7 leading cells + 2 cells for Monday and Tuesday before Wednesday 1 May
		// 2030 + 2 for days 1 and 2.
		assertEquals(7 + 2 + 2, posicionDia3);

		// Clicking day 3 must finish the month view; the Calendario opened next shows Friday 3 May
		// 2030 and its fiesta.
		rejilla.performItemClick(null, posicionDia3, posicionDia3);
		assertTrue(mes.isFinishing());
		Calendario calendario = abrir(Calendario.class, null);

		assertEquals("Viernes, 3 de mayo de 2030", diaMostrado(calendario));
		assertEquals("MAYO\nPlaza (Oviedo)\n", lista(calendario));
	}
}
