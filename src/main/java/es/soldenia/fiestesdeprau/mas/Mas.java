/*
 * Shows four fixed option labels in a list through AdaptadorListaMas. Once the screen is attached
 * to the window, it calls reestablecerBotonesNormales on the bottom button fragment from its
 * layout. The list's adapter is created anew on every onResume.
 */
package es.soldenia.fiestesdeprau.mas;

import android.os.Bundle;
import android.widget.ListView;

import es.soldenia.fiestesdeprau.BaseFragmentActivity;
import es.soldenia.fiestesdeprau.R;
import es.soldenia.fiestesdeprau.adaptadores.AdaptadorListaMas;
import es.soldenia.fiestesdeprau.fragments.FragmentBotoneraInferior;

/**
 * The "Más" section listing the social links, the missing-fiesta option and the contact form.
 */
public class Mas extends BaseFragmentActivity {

	private String twitter = "Twitter";
	private String facebook = "Facebook";
	private String falta_fiesta = "¿No encuentras una fiesta?";
	private String contacto = "Ponte en contacto con nosotros";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mas);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// The cast and the call assume the mas layout holds a FragmentBotoneraInferior with this
		// id.
		FragmentBotoneraInferior fragmentInferior = (FragmentBotoneraInferior) getSupportFragmentManager().findFragmentById(R.id.fragment_botonera_inferior);
		fragmentInferior.reestablecerBotonesNormales();
	}

	public void onResume()
	{
		super.onResume();
		cargarConecta();
	}


	private void cargarConecta() {
		ListView listaConecta = (ListView) findViewById(R.id.lista_conecta);
		// The labels reach the adapter in this order; a new array and adapter are made on each
		// resume.
		String[] opciones = {twitter, facebook, falta_fiesta, contacto};
		AdaptadorListaMas adapterConecta = new AdaptadorListaMas(Mas.this, opciones);
		listaConecta.setAdapter(adapterConecta);
	}
}
