/*
 * Sends a mail over SMTP with authentication, through JavaMail, to the server that
 * GlobalParameter.smtp_host and smtp_port name, signed in as the given account.
 */
package com.mivolix.prezencam;

import java.io.ByteArrayOutputStream;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

public class GMailSender extends Authenticator {
    private final String user;
    private final String password;

    public GMailSender(String user, String password) {
        this.user = user;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    /**
     * recipients may hold several addresses separated by commas. With an attachment its bytes go
     * along as the JPEG file filename; without one the mail is plain text. Throws on failure.
     */
    public synchronized void sendMail(String subject, String body, String sender, String recipients,
                                      ByteArrayOutputStream attachment, String filename) throws Exception {
        Properties props = new Properties();
        props.put("mail.smtp.host", GlobalParameter.smtp_host);
        props.put("mail.smtp.port", Integer.toString(GlobalParameter.smtp_port));
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        Session session = Session.getInstance(props, this);

        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        message.setSubject(subject);
        if (attachment == null) {
            message.setText(body);
        } else {
            MimeBodyPart text = new MimeBodyPart();
            text.setText(body);
            MimeBodyPart picture = new MimeBodyPart();
            picture.setDataHandler(new DataHandler(new ByteArrayDataSource(attachment.toByteArray(), "image/jpeg")));
            picture.setFileName(filename);
            MimeMultipart multipart = new MimeMultipart();
            multipart.addBodyPart(text);
            multipart.addBodyPart(picture);
            message.setContent(multipart);
        }
        Transport.send(message);
    }
}
