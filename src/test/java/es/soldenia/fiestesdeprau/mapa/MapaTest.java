/*
 * Checks the markers Mapa places, read as text from the map view, which lists each marker's title
 * and snippet. There is one marker per enabled fiesta with coordinates, titled "name / place
 * (concejo)", with its dates as day/month. Pressing the position button and then the mark button
 * adds a marker whose text holds coordinates.
 */
package es.soldenia.fiestesdeprau.mapa;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

import es.soldenia.fiestesdeprau.Base;
import es.soldenia.fiestesdeprau.R;

public class MapaTest extends Base {

	private String marcadores(Mapa mapa) {
		return textos((View) mapa.findViewById(R.id.map));
	}

	@Test
	public void unMarcadorPorFiestaConCoordenadasYElBotonMarcaElCentro() {
		// Fiesta 2 has coordinates 0, 0 and fiesta 3 is disabled, so only San Xuan gets a marker,
		// listing both its dates.
		fiesta(1, "San Xuan", "Playa", 24, "S", 43.5, -5.6);
		fiesta(2, "Sin sitio", "Nada", 24, "S", 0, 0);
		fiesta(3, "Apagada", "Nada", 24, "N", 43.1, -5.1);
		sql("INSERT INTO fiesta_fecha VALUES (10, 1, '2026-06-23 21:00:00', '', 'S'), (11, 1, '2026-06-24 12:00:00', '', 'S'),"
				+ " (20, 2, '2026-06-24 12:00:00', '', 'S')");

		Mapa mapa = abrir(Mapa.class, null);
		assertEquals("San Xuan / Playa (Gijón)\n23/06, 24/06\n", marcadores(mapa));

		mapa.findViewById(R.id.bt_mapa_mi_posicion).performClick();
		mapa.findViewById(R.id.bt_mapa_marcar).performClick();
		// The added marker follows a blank line, since the map view joins markers with two line
		// breaks; its text holds only the coordinates.
		assertEquals("San Xuan / Playa (Gijón)\n23/06, 24/06\n\n43.281204, -5.979309\n", marcadores(mapa));
	}
}
