/*
 * Checks the texts Utils builds for a fixed Friday in three formats, and that diasDiferencia
 * counts whole days from today both forwards and backwards.
 */
package es.soldenia.fiestesdeprau;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class UtilsTest extends Base {

	/**
	 * Moves today's current time by whole days and keeps the time of day.
	 */
	private static Calendar desdeHoy(int dias) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, dias);
		return c;
	}

	@Test
	public void textosDeFechasYDiasDeDiferencia() {
		Utils utils = new Utils(ctx);
		Calendar dia = new GregorianCalendar(2026, Calendar.AUGUST, 14);

		assertEquals("Viernes, 14 de agosto de 2026", utils.descripcionFecha(dia));
		assertEquals("14 de Agosto de 2026 (Viernes)", utils.descripcionFechaCorta(dia));
		assertEquals("14/8", utils.descripcionFechaMapa(dia));
		assertEquals("Miércoles, 30 de septiembre de 2026", utils.descripcionFecha(new GregorianCalendar(2026, Calendar.SEPTEMBER, 30)));

		assertEquals(0, utils.diasDiferencia(desdeHoy(0)));
		assertEquals(1, utils.diasDiferencia(desdeHoy(1)));
		assertEquals(2, utils.diasDiferencia(desdeHoy(2)));
		assertEquals(12, utils.diasDiferencia(desdeHoy(12)));
		assertEquals(-3, utils.diasDiferencia(desdeHoy(-3)));
		Calendar enTres = desdeHoy(3);
		// The same day at midnight must still count as 3, so the count is in calendar days, not
		// 24-hour spans.
		assertEquals(3, utils.diasDiferencia(new GregorianCalendar(enTres.get(Calendar.YEAR), enTres.get(Calendar.MONTH), enTres.get(Calendar.DATE))));
	}
}
