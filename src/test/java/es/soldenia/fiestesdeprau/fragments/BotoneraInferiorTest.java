/*
 * Checks the bottom button bar on the main screens, starting from Calendario. Each button in turn
 * must start its own screen, and that screen must show only its own button highlighted. Pressing
 * the current screen's button again must start nothing. A button counts as highlighted when its
 * background is a ColorDrawable in the azul_oscuro color.
 */
package es.soldenia.fiestesdeprau.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;

import es.soldenia.fiestesdeprau.Base;
import es.soldenia.fiestesdeprau.R;
import es.soldenia.fiestesdeprau.buscar.Buscar;
import es.soldenia.fiestesdeprau.calendario.Calendario;
import es.soldenia.fiestesdeprau.fiestes.FiestesPrincipal;
import es.soldenia.fiestesdeprau.mapa.Mapa;

public class BotoneraInferiorTest extends Base {

	/**
	 * Both checks are needed: a background that is not a ColorDrawable, or one in another color,
	 * counts as not highlighted.
	 */
	private static boolean resaltado(Activity activity, int boton) {
		return activity.findViewById(boton).getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) activity.findViewById(boton).getBackground()).getColor() == activity.getResources().getColor(R.color.azul_oscuro);
	}

	@Test
	public void cadaBotonAbreSuPantallaResaltadoYElDeLaPantallaActualNoHaceNada() {
		// botones and pantallas are parallel arrays; index i pairs a button with the screen it
		// opens.
		int[] botones = { R.id.bt_fiestes, R.id.bt_mapa, R.id.bt_buscar, R.id.bt_calendario };
		Class<?>[] pantallas = { FiestesPrincipal.class, Mapa.class, Buscar.class, Calendario.class };
		Activity actual = abrir(Calendario.class, null);
		assertEquals(true, resaltado(actual, R.id.bt_calendario));

		for (int i = 0; i < botones.length; i++) {
			actual.findViewById(botones[i]).performClick();
			Intent intent = siguiente(actual);
			assertEquals(pantallas[i].getName(), intent.getComponent().getClassName());

			// The next pass clicks from this newly opened screen, so each button is pressed from
			// the previous button's screen.
			actual = abrir(pantallas[i].asSubclass(Activity.class), intent);
			for (int boton : botones) {
				assertEquals(boton == botones[i], resaltado(actual, boton));
			}
			actual.findViewById(botones[i]).performClick();
			// A press on the current screen's own button must leave no started intent.
			assertNull(siguiente(actual));
		}
	}
}
