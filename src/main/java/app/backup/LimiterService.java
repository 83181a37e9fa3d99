package app.backup;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * The e-mail notice service: finds a notice setting and sends the notice through the SMTP server
 * named by mail.smtp.host / mail.smtp.port in config.properties, from mail.from.
 */
public class LimiterService {

	private CrawlerContext services;

	public LimiterService(CrawlerContext services) {
		this.services = services;
	}

	/**
	 * The notice setting stored under this id, or null (also for a null id).
	 */
	public SiteConfig findNotice(Long noticeId) {
		// A null id returns at once without a lookup.
		if (noticeId == null) {
			return null;
		}
		return services.getConfigSource().findById(SiteConfig.class, noticeId);
	}

	/**
	 * Sends a UTF-8 text mail to the addresses in to; a null from uses mail.from, null cc/bcc add
	 * nobody. A failure is logged, not thrown.
	 */
	public void sendNotice(String text, String subject, String from, String[] cc, String[] to, String[] bcc) {
		AppSettings settings = AppSettings.getInstance();
		Properties props = new Properties();
		// A setting that is missing is simply left out, so JavaMail's own default applies to it.
		putSetting(props, settings, "mail.smtp.host");
		putSetting(props, settings, "mail.smtp.port");
		try {
			// A new session is built for each mail, so changed settings take effect on the next
			// send.
			MimeMessage message = new MimeMessage(Session.getInstance(props));
			// With a null from and no mail.from, the From header is left unset.
			String sender = from != null ? from : settings.getString("mail.from");
			if (sender != null) {
				message.setFrom(new InternetAddress(sender));
			}
			addRecipients(message, Message.RecipientType.TO, to);
			addRecipients(message, Message.RecipientType.CC, cc);
			addRecipients(message, Message.RecipientType.BCC, bcc);
			message.setSubject(subject, "UTF-8");
			message.setText(text, "UTF-8");
			message.setSentDate(new Date());
			Transport.send(message);
		} catch (MessagingException e) {
			ErrorLogger.log(e);
		}
	}

	private static void putSetting(Properties props, AppSettings settings, String key) {
		String value = settings.getString(key);
		if (value != null) {
			// Trimmed so that stray spaces in the settings file do not reach JavaMail.
			props.put(key, value.trim());
		}
	}

	private static void addRecipients(MimeMessage message, Message.RecipientType type, String[] addresses)
			throws MessagingException {
		if (addresses == null) {
			return;
		}
		for (String address : addresses) {
			// Null and blank entries are skipped, so an array of {"", null} adds no recipient.
			if (address != null && !address.trim().isEmpty()) {
				message.addRecipient(type, new InternetAddress(address.trim()));
			}
		}
	}
}
