package es.soldenia.fiestesdeprau.adaptadores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.soldenia.fiestesdeprau.R;
import es.soldenia.fiestesdeprau.configuracion.Fuentes;
import es.soldenia.fiestesdeprau.mas.Contacto;
import es.soldenia.fiestesdeprau.mas.FaltaFiesta;

/**
 * Adapter for the "more" list; each row's icon and click action come from its position, not from
 * the text in opciones, so the array order must match TWITTER, FACEBOOK, FALTA_FIESTA, CONTACTO.
 */
public class AdaptadorListaMas extends BaseAdapter {

	private final int TWITTER    = 0;
	private final int FACEBOOK   = 1;
	private final int FALTA_FIESTA   = 2;
	private final int CONTACTO   = 3;

	private String[] opciones;
	/**
	 * Static, so every instance shares one inflater and each constructor call replaces it with one
	 * from the newest activity.
	 */
	private static LayoutInflater inflater = null;
	private Activity activity;
	private String url = "";

	/**
	 * Constructor estandar
	 * @param actividad
	 * @param opciones
	 */
	public AdaptadorListaMas(Activity actividad, String[] opciones) {
		activity = actividad;
		this.opciones = opciones;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return opciones.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the option text; callers needing the label must index
		// opciones.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			// Rows are inflated only when there is no view to recycle; a recycled row keeps its
			// old icon if the position falls outside the switch cases.
			vi = inflater.inflate(R.layout.adaptador_lista_conecta, null);
		}

		String nombre = opciones[position];
		TextView nombre_conecta = (TextView) vi.findViewById(R.id.nombre_conecta);
		nombre_conecta.setText(nombre);
		nombre_conecta.setTypeface(new Fuentes(activity).getFuenteHelveticaNeu77bc());

		ImageView img_conecta = (ImageView) vi.findViewById(R.id.img_conecta);
		// Positions above 3 get no icon and no click action.
		switch (position) {
		case TWITTER:
			img_conecta.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.icono_mas_twitter));
			break;
		case FACEBOOK:
			img_conecta.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.icono_mas_facebook));
			break;
			case FALTA_FIESTA:
				img_conecta.setImageDrawable(activity.getResources().getDrawable(
						R.drawable.icono_mas_falta_fiesta));
				break;
			case CONTACTO:
				img_conecta.setImageDrawable(activity.getResources().getDrawable(
						R.drawable.icono_mas_contacto));
				break;
		}
		// The listener is replaced on every bind, so a recycled row always acts for its current
		// position.
		vi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				switch (position) {
				case TWITTER:
				case FACEBOOK:
					// The url field is shared by all rows and is overwritten before every use, so
					// the value left from an earlier click never leaks into this one.
					if (position == TWITTER)
						url = "https://twitter.com/FiestesDePrau";
					else if (position == FACEBOOK)
						url = "https://www.facebook.com/fiestesdprau";

					// Abrir la url en el navegador
					if (!url.startsWith("http://") && !url.startsWith("https://"))
						url = "http://" + url;
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					activity.startActivity(browserIntent);
					break;

					case FALTA_FIESTA:
						// Abrir pantalla para que el usuario introduzca el nombre o localidad de una fiesta que no contiene la aplicación
						Intent intentFaltaFiesta = new Intent(activity, FaltaFiesta.class);
						activity.startActivity(intentFaltaFiesta);
						break;

					case CONTACTO:
						activity.startActivity(new Intent(activity, Contacto.class));
						break;
				}

			}
		});
		return vi;
	}

}
