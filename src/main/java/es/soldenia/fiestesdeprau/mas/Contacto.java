/*
 * Contact form screen. The send button hides the keyboard and passes the typed text to
 * TareaEnviarFaltaFiesta. That task builds a mail in the background and sends it through
 * GMailSender only if Utils reports a connection. doInBackground sets the envioCorrecto and
 * hayConexion fields, and mostrarMensaje reads them on the UI thread after onPostExecute dismisses
 * the progress dialog. A successful send thanks the user and leaves the screen.
 */
package es.soldenia.fiestesdeprau.mas;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import es.soldenia.fiestesdeprau.BaseFragmentActivity;
import es.soldenia.fiestesdeprau.R;
import es.soldenia.fiestesdeprau.Utils;
import es.soldenia.fiestesdeprau.conecta.email.GMailSender;

import java.util.regex.Pattern;

public class Contacto extends BaseFragmentActivity {

	private ProgressDialog pd;
	private String textoContacto = "";
	private String textoEnviar = "";
	private String textoGracias = "";
	private String textoNoHayConexion = "";
	private String tituloEnviandoMail = "";
	private String mensajeEnviandoMail = "";
	private boolean envioCorrecto = false;
	/**
	 * Starts false and is only ever set to false, so mostrarMensaje shows the connection message
	 * for every send that did not succeed, including one that threw.
	 */
	private boolean hayConexion = false;

	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.mas_contacto);

		textoContacto = "Ponte en contacto con nosotros";
		textoEnviar = "Enviar";
		textoGracias = "Gracias!";
		textoNoHayConexion = "Problemas con la conexión a Internet";
		tituloEnviandoMail = "";
		mensajeEnviandoMail = "Enviando...";

		TextView texto = (TextView) findViewById(R.id.etiqueta_contacto);
		texto.setText(textoContacto);

		final EditText input = (EditText) findViewById(R.id.texto_contacto);
		input.setGravity(Gravity.TOP|Gravity.LEFT);
		// Tapping the label hides the keyboard, which gives a way out of the multi-line input.
		texto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(),0);
			}
		});

		Button bt = (Button) findViewById(R.id.boton_enviar_contacto);
		bt.setText(textoEnviar);
		bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(),0);
				String textoFaltaFiesta = input.getText().toString();
				enviarFaltaFiesta(textoFaltaFiesta);
			}});

	}

	private void enviarFaltaFiesta(String textoFaltaFiesta) {

		new TareaEnviarFaltaFiesta().execute(textoFaltaFiesta);
	}

	private void mostrarMensaje() {
		if (envioCorrecto) {
			Toast toast = Toast.makeText(Contacto.this, textoGracias, Toast.LENGTH_SHORT);
			toast.show();
			// After a success, the thanks toast is shown and the screen closes.
			onBackPressed();
		} else if (!hayConexion) {
			Toast toast = Toast.makeText(getApplicationContext(), textoNoHayConexion, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	private class TareaEnviarFaltaFiesta extends AsyncTask<String, Integer, String> {

		protected void onPreExecute() {

			// Not cancelable, so the form stays blocked until the send task finishes.
			pd = ProgressDialog.show(Contacto.this, tituloEnviandoMail, mensajeEnviandoMail, true, false);
			pd.getWindow().setGravity(Gravity.BOTTOM);
		}

		protected String doInBackground(String... theParams) {
			try {
				String cuenta = "";
				Pattern emailPattern = Patterns.EMAIL_ADDRESS;

				Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts();
				// Keeps the last account whose name matches the e-mail pattern. With three
				// accounts where the second and third match, the third is used; with none, cuenta
				// stays empty.
				for (Account account : accounts) {
					if (emailPattern.matcher(account.name).matches()) {
						cuenta = account.name;
					}
				}

				String texto = "Contacto desde " + cuenta;
				// The text goes straight after the account name. An empty message is still sent.
				texto += theParams[0];

				String correo = "buzon@correo.example";
				String pass = "YOUR_MAIL_PASSWORD";

				// Connectivity is checked only after the body is built; without a connection
				// nothing is sent.
				if (new Utils(getApplicationContext()).estamosConectados()) {
					GMailSender sender = new GMailSender(correo, pass);
					sender.sendMail("[CONTACTO]", texto, correo, "buzon@correo.example");
					// Set only after sendMail returns; if sendMail throws, the catch leaves this
					// false.
					envioCorrecto = true;
				} else {
					hayConexion = false;
					envioCorrecto = false;
				}
			} catch (Exception e) {
				// Failures are only logged. The task still returns normally, so onPostExecute
				// dismisses the dialog.
				Log.e("SendMail", e.getMessage(), e);
			}
			return "";
		}

		protected void onPostExecute(String result) {

			pd.dismiss();
			mostrarMensaje();
		}
	};
}
