/*
 * Builds the top bar. A button always opens the Mas screen. A button opening FaltaFiesta is made
 * visible here only on the search screen. A back button that closes the current activity is shown
 * on three detail screens. Visibility is decided once, in onCreateView, from the exact class of
 * the host activity.
 */
package es.soldenia.fiestesdeprau.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import es.soldenia.fiestesdeprau.R;
import es.soldenia.fiestesdeprau.buscar.Buscar;
import es.soldenia.fiestesdeprau.fichasFechas.FichaFechaViewPager;
import es.soldenia.fiestesdeprau.mas.Contacto;
import es.soldenia.fiestesdeprau.mas.FaltaFiesta;
import es.soldenia.fiestesdeprau.mas.Mas;

public class FragmentBotoneraSuperior extends Fragment {

	private ImageView bt_falta_fiesta;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.botonera_superior, container,
				false);

		bt_falta_fiesta = (ImageView) view.findViewById(R.id.bt_falta_fiesta);

		bt_falta_fiesta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity()
						.getApplicationContext(), FaltaFiesta.class);
				
				getActivity().startActivity(i);
			}
		});
		
		view.findViewById(R.id.bt_mas).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity().getApplicationContext(), Mas.class));
			}
		});

		// Class equality is used rather than instanceof, so subclasses of these screens do not get
		// the extra buttons.
		if (getActivity().getClass().equals(Buscar.class)) {

			bt_falta_fiesta.setVisibility(View.VISIBLE);
		}

		// En estas pantallas se muestra el botón de volver
		if (getActivity().getClass().equals(FichaFechaViewPager.class)
				|| getActivity().getClass().equals(Contacto.class)
				|| getActivity().getClass().equals(FaltaFiesta.class)) {

			ImageView bt_volver = (ImageView) view
					.findViewById(R.id.bt_volver);

			bt_volver.setVisibility(View.VISIBLE);

			// The back button only finishes the host activity and starts nothing new.
			bt_volver.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		}

		return view;
	}
}
