/*
 * Form for reporting a missing fiesta. onCreate opens the keyboard, and the send button hides it
 * and hands the text to TareaEnviarFaltaFiesta. The background task rejects an empty message;
 * otherwise it mails the text, with the device account name, through GMailSender when Utils
 * reports a connection. It records the outcome in mensajeVacio, envioCorrecto and hayConexion.
 * mostrarMensaje reads these on the UI thread once the progress dialog is dismissed.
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
import android.widget.Toast;

import es.soldenia.fiestesdeprau.BaseFragmentActivity;
import es.soldenia.fiestesdeprau.R;
import es.soldenia.fiestesdeprau.Utils;
import es.soldenia.fiestesdeprau.conecta.email.GMailSender;

import java.util.regex.Pattern;

public class FaltaFiesta extends BaseFragmentActivity {

	private EditText input;
	private ProgressDialog pd;
	private String textoFaltaFiesta = "";
	private String textoEnviar = "";
	private String textoGracias = "";
	private String textoNoHayConexion = "";
	private String tituloEnviandoMail = "";
	private String mensajeEnviandoMail = "";
	private boolean envioCorrecto = false;
	private boolean hayConexion = false;
	/**
	 * Reset on every non-empty send, so an earlier empty attempt does not block a later one.
	 */
	private boolean mensajeVacio = false;

	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.mas_falta_fiesta);

		textoFaltaFiesta = "Informa sobre una fiesta que falta";
		textoEnviar = "Enviar";
		textoGracias = "¡Gracias por tu mensaje!";
		textoNoHayConexion = "Problemas con la conexión a Internet";
		tituloEnviandoMail = "";
		mensajeEnviandoMail = "Enviando...";

		input = (EditText) findViewById(R.id.texto_falta_fiesta);
		input.setGravity(Gravity.TOP|Gravity.LEFT);

		Button bt = (Button) findViewById(R.id.boton_enviar_falta_fiesta);
		bt.setText(textoEnviar);
		bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(),0);
				String textoFaltaFiesta = input.getText().toString();
				enviarFaltaFiesta(textoFaltaFiesta);
			}});

		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	private void enviarFaltaFiesta(String textoFaltaFiesta) {
		new TareaEnviarFaltaFiesta().execute(textoFaltaFiesta);
	}

	private void mostrarMensaje() {
		// Checked first, so an empty message gets its own toast. A success then closes the screen.
		// Otherwise, since hayConexion is never set true, the connection toast is shown.
		if (mensajeVacio) {
			Toast toast = Toast.makeText(FaltaFiesta.this, "Debes escribir un mensaje para poder continuar", Toast.LENGTH_LONG);
			toast.show();
		} else if (envioCorrecto) {
			Toast toast = Toast.makeText(FaltaFiesta.this, textoGracias, Toast.LENGTH_SHORT);
			toast.show();
			onBackPressed();
		} else if (!hayConexion) {
			Toast toast = Toast.makeText(getApplicationContext(), textoNoHayConexion, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	private class TareaEnviarFaltaFiesta extends AsyncTask<String, Integer, String> {

		protected void onPreExecute() {

			// Not cancelable, so the form stays blocked until the task's onPostExecute runs.
			pd = ProgressDialog.show(FaltaFiesta.this, tituloEnviandoMail, mensajeEnviandoMail, true, false);
			pd.getWindow().setGravity(Gravity.BOTTOM);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String cuenta = "";
				Pattern emailPattern = Patterns.EMAIL_ADDRESS;

				Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts();
				// The last account whose name matches the e-mail pattern wins; with none, cuenta
				// stays empty.
				for (Account account : accounts) {
					if (emailPattern.matcher(account.name).matches()) {
						cuenta = account.name;
					}
				}

				String texto = "Contacto desde " + cuenta;
				String mensaje = params[0];

				// Only the exact empty string counts as empty, so a message of spaces is sent. The
				// account scan has already run before this check.
				if (mensaje == null || mensaje.compareTo("") == 0) {
					mensajeVacio = true;
					return "";
				} else {
					mensajeVacio = false;
				}

				// The body reads Contacto desde, then the account name, then ### Mensaje: and the
				// typed text.
				texto += " ### Mensaje: " + mensaje;

				String correo = "buzon@correo.example";
				String pass = "YOUR_MAIL_PASSWORD";

				// Connectivity is checked only after the message has passed the empty check.
				if (new Utils(getApplicationContext()).estamosConectados()) {
					GMailSender sender = new GMailSender(correo, pass);
					sender.sendMail("[FALTA FIESTA]", texto, correo, "buzon@correo.example");
					envioCorrecto = true;
				} else {
					hayConexion = false;
					envioCorrecto = false;
				}
			} catch (Exception e) {
				// Only logged. envioCorrecto stays false, so mostrarMensaje shows the connection
				// toast.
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
