/*
 * Draws the bottom navigation bar with four buttons that open the map, festivals, calendar and
 * search screens, and highlights the one for the current screen. The choice travels between
 * screens through the static Aplicacion.boton_seleccionado. Each click stores its button's ID
 * there before starting the new activity. That activity's bar reads it in onCreateView to set one
 * flag. onResume then resets every button's text colour and gives the flagged button a dark blue
 * background.
 */
package es.soldenia.fiestesdeprau.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.Toast;

import es.soldenia.fiestesdeprau.Aplicacion;
import es.soldenia.fiestesdeprau.R;
import es.soldenia.fiestesdeprau.buscar.Buscar;
import es.soldenia.fiestesdeprau.calendario.Calendario;
import es.soldenia.fiestesdeprau.fiestes.FiestesPrincipal;
import es.soldenia.fiestesdeprau.mapa.Mapa;

public class FragmentBotoneraInferior extends Fragment {

	private Button botonMapa;
	private Button botonFiestes;
	private Button botonBuscar;
	private Button botonCalendario;
	private TableRow tr;
	private int cuantosBotones = 0;

	/**
	 * onCreateView sets at most one of these per call, and the selecciona methods also set their
	 * own. Only reestablecerBotonesNormales clears one, and that one is calendario.
	 */
	private boolean calendario = false;
	private boolean fiestes = false;
	private boolean mapa = false;
	private boolean buscar = false;

	/**
	 * Values stored in Aplicacion.boton_seleccionado. They must match both the switch cases below
	 * and the values the click handlers write.
	 */
	private final int ID_CALENDARIO = 1;
	private final int ID_FIESTES = 2;
	private final int ID_MAPA = 3;
	private final int ID_BUSCAR = 5;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// This runs before any listener exists, so it reflects the button pressed to open this
		// screen. An ID matching no case sets no flag, so no button is highlighted.
		switch (Aplicacion.boton_seleccionado) {
		case ID_CALENDARIO:
			calendario = true;
			break;
		case ID_FIESTES:
			fiestes = true;
			break;
		case ID_MAPA:
			mapa = true;
			break;
		case ID_BUSCAR:
			buscar = true;
			break;

		default:
			break;
		}

		View view = inflater.inflate(R.layout.botonera_inferior, container,
				false);

		botonMapa = (Button) view.findViewById(R.id.bt_mapa);
		botonMapa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The launch is skipped when the host is already the map screen or a subclass
					// of it, so repeated taps do not stack copies. Any failure shows a short toast
					// with the exception text instead of crashing.
					if (!(getActivity() instanceof Mapa)) {
						Aplicacion.boton_seleccionado = ID_MAPA;
						Intent intent = new Intent(getActivity(), Mapa.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					Toast notificacionToast = Toast.makeText(getActivity()
							.getApplicationContext(), "Exc " + e,
							Toast.LENGTH_SHORT);
					notificacionToast.show();
				}
			}
		});

		botonFiestes = (Button) view.findViewById(R.id.bt_fiestes);
		botonFiestes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (!(getActivity() instanceof FiestesPrincipal)) {
						Aplicacion.boton_seleccionado = ID_FIESTES;

						Intent intent = new Intent(getActivity(),
								FiestesPrincipal.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					Toast notificacionToast = Toast.makeText(getActivity()
							.getApplicationContext(), "Exc " + e,
							Toast.LENGTH_SHORT);
					notificacionToast.show();
				}
			}
		});

		botonCalendario = (Button) view.findViewById(R.id.bt_calendario);
		botonCalendario.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Unlike the other buttons, this one also relaunches from inside the calendar
					// screen when the calendario flag is false, for example after
					// reestablecerBotonesNormales has cleared it.
					if (!(getActivity() instanceof Calendario) || !calendario) {
						Aplicacion.boton_seleccionado = ID_CALENDARIO;
						Intent intent = new Intent(getActivity(),
								Calendario.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					Toast notificacionToast = Toast.makeText(getActivity()
							.getApplicationContext(), "Exc " + e,
							Toast.LENGTH_SHORT);
					notificacionToast.show();
				}
			}
		});

		botonBuscar = (Button) view.findViewById(R.id.bt_buscar);
		botonBuscar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (!(getActivity() instanceof Buscar)) {
						Aplicacion.boton_seleccionado = ID_BUSCAR;

						Intent intent = new Intent(getActivity(),
								Buscar.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					Toast notificacionToast = Toast.makeText(getActivity()
							.getApplicationContext(), "Exc " + e,
							Toast.LENGTH_SHORT);
					notificacionToast.show();
				}
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Establecemos el texto, siempre hemos de iniciar el color de los
		// botones a su estado inicial sin seleccionar
		String texto = "Mapa";

		botonMapa.setText(texto);
		botonMapa.setTextColor(getResources().getColor(
				R.color.texto_menu_inferior));
		texto = "Fiestes";

		botonFiestes.setText(texto);
		botonFiestes.setTextColor(getResources().getColor(
				R.color.texto_menu_inferior));
		texto = "Calendario";

		botonCalendario.setText(texto);
		botonCalendario.setTextColor(getResources().getColor(
				R.color.texto_menu_inferior));
		texto = "Buscar";

		botonBuscar.setText(texto);
		botonBuscar.setTextColor(getResources().getColor(
				R.color.texto_menu_inferior));

		// Only the first flag found true, checked in the order map, festivals, calendar, search,
		// is highlighted. The reset above changes text colour only, so a background painted
		// earlier stays.
		if (mapa) {
			seleccionaBotonMapa();
		} else if (fiestes) {
			seleccionaBotonFiestes();
		} else if (calendario) {

			seleccionaBotonCalendario();
		} else if (buscar) {

			seleccionaBotonBuscar();
		}

	}

	/**
	 * It sets the flag as well as the background, so the next onResume highlights this button
	 * again.
	 */
	public void seleccionaBotonCalendario() {
		calendario = true;
		botonCalendario.setBackgroundColor(getResources().getColor(
				R.color.azul_oscuro));
	}

	public void seleccionaBotonFiestes() {
		fiestes = true;
		botonFiestes.setBackgroundColor(getResources().getColor(
				R.color.azul_oscuro));
	}

	public void seleccionaBotonMapa() {
		mapa = true;
		botonMapa.setBackgroundColor(getResources().getColor(R.color.azul_oscuro));
	}

	public void seleccionaBotonBuscar() {
		buscar = true;
		botonBuscar.setBackgroundColor(getResources().getColor(
				R.color.azul_oscuro));
	}

	/**
	 * The bar must be attached to the activity, because the row is looked up through
	 * getActivity(). Every child of the row is cast to Button and painted black. Only the
	 * calendario flag is cleared, so onResume will highlight any other flagged button again.
	 */
	public void reestablecerBotonesNormales() {
		calendario = false;
		tr = (TableRow) getActivity().findViewById(R.id.fila_botonera_inferior);
		cuantosBotones = tr.getChildCount();

		for (int i = 0; i < cuantosBotones; i++) {
			Button boton = (Button) tr.getChildAt(i);
			boton.setBackgroundColor(Color.BLACK);
		}
	}

}
