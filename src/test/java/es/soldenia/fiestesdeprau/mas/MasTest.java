/*
 * Runs a local GreenMail SMTP server around each test and points the mail system properties at it,
 * so FaltaFiesta and Contacto really send and the received messages can be checked. Each form test
 * types a message, presses send and waits, then checks the toast and whether the activity
 * finished. In these tests the activity finishes only after a successful send. The last test opens
 * Mas from Calendario's "más" button and follows each row of its list.
 */
package es.soldenia.fiestesdeprau.mas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ListView;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import es.soldenia.fiestesdeprau.Aplicacion;
import es.soldenia.fiestesdeprau.Base;
import es.soldenia.fiestesdeprau.R;
import es.soldenia.fiestesdeprau.calendario.Calendario;

import java.net.ServerSocket;
import java.util.List;

/** The mail forms, sent to a GreenMail SMTP server on this machine, and the Mas screen that opens them. */
public class MasTest extends Base {

	private GreenMail correo;

	@Before
	public void arrancarCorreo() throws Exception {
		// A free port is taken by opening and closing a ServerSocket on port 0, so runs don't
		// depend on a fixed port.
		int puerto;
		try (ServerSocket libre = new ServerSocket(0)) {
			puerto = libre.getLocalPort();
		}
		correo = new GreenMail(new ServerSetup(puerto, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		correo.start();
		// Set after start so the server is already listening when a form sends through this host
		// and port.
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(puerto));
	}

	@After
	public void pararCorreo() {
		correo.stop();
		// Cleared so later tests in the same JVM don't inherit the port.
		System.clearProperty("mail.smtp.host");
		System.clearProperty("mail.smtp.port");
	}

	/**
	 * Fills the text field, clicks send, then waits for the send to finish before the caller
	 * checks the inbox and toast.
	 */
	private void enviar(Activity activity, int texto, int boton, String mensaje) {
		((EditText) activity.findViewById(texto)).setText(mensaje);
		activity.findViewById(boton).performClick();
		esperar();
	}

	@Test
	public void faltaFiestaEnviaElMensajeYSeCierra() throws Exception {
		FaltaFiesta falta = abrir(FaltaFiesta.class, null);

		enviar(falta, R.id.texto_falta_fiesta, R.id.boton_enviar_falta_fiesta, "Falta la fiesta de Tineo");

		MimeMessage[] recibidos = correo.getReceivedMessages();
		assertEquals(1, recibidos.length);
		assertEquals("[FALTA FIESTA]", recibidos[0].getSubject());
		// Only the labelled message line is checked, not the whole body.
		assertTrue(GreenMailUtil.getBody(recibidos[0]).contains("### Mensaje: Falta la fiesta de Tineo"));
		assertEquals("¡Gracias por tu mensaje!", ShadowToast.getTextOfLatestToast());
		assertTrue(falta.isFinishing());
	}

	@Test
	public void faltaFiestaSinMensajeNoEnviaNada() {
		FaltaFiesta falta = abrir(FaltaFiesta.class, null);

		// An empty message is rejected before sending: nothing arrives, a toast asks for text and
		// the form stays open.
		enviar(falta, R.id.texto_falta_fiesta, R.id.boton_enviar_falta_fiesta, "");

		assertEquals(0, correo.getReceivedMessages().length);
		assertEquals("Debes escribir un mensaje para poder continuar", ShadowToast.getTextOfLatestToast());
		assertFalse(falta.isFinishing());
	}

	@Test
	public void contactoEnviaElMensaje() throws Exception {
		Contacto contacto = abrir(Contacto.class, null);

		enviar(contacto, R.id.texto_contacto, R.id.boton_enviar_contacto, "Hola");

		MimeMessage[] recibidos = correo.getReceivedMessages();
		assertEquals(1, recibidos.length);
		assertEquals("[CONTACTO]", recibidos[0].getSubject());
		assertTrue(GreenMailUtil.getBody(recibidos[0]).endsWith("Hola"));
		assertTrue(contacto.isFinishing());
	}

	@Test
	public void sinServidorDeCorreoLoDiceYSeQueda() {
		// Stopping the server first makes the send fail; the form then reports a connection
		// problem and stays open.
		correo.stop();
		Contacto contacto = abrir(Contacto.class, null);

		enviar(contacto, R.id.texto_contacto, R.id.boton_enviar_contacto, "Hola");

		assertEquals("Problemas con la conexión a Internet", ShadowToast.getTextOfLatestToast());
		assertFalse(contacto.isFinishing());
	}

	@Test
	public void masAbreCadaOpcion() {
		// Set before any screen opens; with it, all four bar buttons on Mas are expected on a
		// black background.
		Aplicacion.boton_seleccionado = 5;
		Calendario calendario = abrir(Calendario.class, null);
		calendario.findViewById(R.id.bt_mas).performClick();
		assertEquals(Mas.class.getName(), siguiente(calendario).getComponent().getClassName());

		Mas mas = abrir(Mas.class, null);
		for (int id : new int[] { R.id.bt_calendario, R.id.bt_fiestes, R.id.bt_mapa, R.id.bt_buscar }) {
			assertEquals(Color.BLACK, ((ColorDrawable) mas.findViewById(id).getBackground()).getColor());
		}
		// The list has four rows: two open web addresses with ACTION_VIEW and two start
		// FaltaFiesta and Contacto; the loop records the URL for view intents and the class name
		// otherwise.
		List<android.view.View> filas = filas((ListView) mas.findViewById(R.id.lista_conecta));
		assertEquals(4, filas.size());
		String[] destinos = new String[4];
		for (int i = 0; i < 4; i++) {
			filas.get(i).performClick();
			Intent intent = siguiente(mas);
			destinos[i] = Intent.ACTION_VIEW.equals(intent.getAction()) ? intent.getDataString() : intent.getComponent().getClassName();
		}
		assertEquals("https://twitter.com/FiestesDePrau", destinos[0]);
		assertEquals("https://www.facebook.com/fiestesdprau", destinos[1]);
		assertEquals(FaltaFiesta.class.getName(), destinos[2]);
		assertEquals(Contacto.class.getName(), destinos[3]);
		assertEquals("Twitter\nFacebook\n¿No encuentras una fiesta?\nPonte en contacto con nosotros\n",
				textos((ListView) mas.findViewById(R.id.lista_conecta)));
	}
}
