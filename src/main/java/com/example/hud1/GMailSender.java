package com.example.hud1;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain-text mail through the user's SMTP server over SSL (smtps, port 465), logged in with
 * the user's address and password. Every failure is thrown to the caller.
 */
public class GMailSender {

	static final int SMTPS_PORT = 465;

	private final String user;
	private final String password;
	private final String mailhost;
	/**
	 * Server, port and credentials all go to connect(), so the session needs no properties.
	 */
	private final Session session = Session.getInstance(new Properties());

	public GMailSender(String user, String password, String mailhost) {
		this.user = user;
		this.password = password;
		this.mailhost = mailhost;
	}

	/**
	 * recipients is a comma-separated list of addresses.
	 */
	public void sendMail(String subject, String body, String sender, String recipients) throws Exception {
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(sender));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		message.setSubject(subject);
		message.setText(body);

		// "smtps" speaks SSL from the first byte, which is what port 465 expects; a STARTTLS port
		// would not accept it.
		Transport transport = session.getTransport("smtps");
		try {
			transport.connect(mailhost, SMTPS_PORT, user, password);
			// The parsed TO list is the only recipient set, so this sends to exactly those
			// addresses.
			transport.sendMessage(message, message.getAllRecipients());
		} finally {
			// Closing in finally keeps a failed send from leaving the connection open.
			transport.close();
		}
	}
}
