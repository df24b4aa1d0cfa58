package es.soldenia.fiestesdeprau.conecta.email;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one mail through SMTP with JavaMail, logged in as the given account. The server is Gmail's
 * unless the system properties mail.smtp.host / mail.smtp.port name another; STARTTLS is used when
 * the server offers it.
 */
public class GMailSender extends javax.mail.Authenticator {

	private final String user;
	private final String password;
	private final Session session;

	public GMailSender(String user, String password) {
		this.user = user;
		this.password = password;

		Properties props = new Properties();
		// Host and port are read from system properties once, when the sender is built; later
		// changes do not affect this session.
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
		props.setProperty("mail.smtp.port", System.getProperty("mail.smtp.port", "587"));
		props.setProperty("mail.smtp.auth", "true");
		props.setProperty("mail.smtp.starttls.enable", "true");
		// The session calls back getPasswordAuthentication with this account whenever the server
		// asks for login.
		session = Session.getInstance(props, this);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	/**
	 * One send at a time per sender. Any address or transport failure is thrown to the caller.
	 */
	public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(sender));
		message.setSubject(subject, "UTF-8");
		message.setText(body, "UTF-8");
		// recipients may hold several comma-separated addresses. A malformed one throws before
		// anything is sent.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		// Connects, sends and closes on each call.
		Transport.send(message);
	}
}
