// Stand-in for jodd-mail's Email (the app calls a jodd-mail API no served version has): a mail being written, built with chained calls.
package jodd.mail;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Collects sender, To and Cc addresses, subject, HTML parts and attachments through chained
 * setters that return the same instance, and toMimeMessage turns them into a UTF-8 multipart
 * MimeMessage: every HTML part first, then every attachment, marked inline when flagged or given a
 * Content-ID. Null address arrays and null entries are dropped by nonNull, both in getTo and
 * before the recipients are set.
 */
public class Email {
    private String from;
    private InternetAddress[] to = new InternetAddress[0];
    private InternetAddress[] cc = new InternetAddress[0];
    private String subject;
    private final List<String> htmlParts = new ArrayList<>();
    private final List<EmailAttachment> attachments = new ArrayList<>();

    public static Email create() {
        return new Email();
    }

    public Email from(String from) {
        this.from = from;
        return this;
    }

    public Email to(InternetAddress[] to) {
        this.to = to;
        return this;
    }

    /** The To addresses given so far. */
    public EmailAddress[] getTo() {
        InternetAddress[] addresses = nonNull(to);
        EmailAddress[] result = new EmailAddress[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            result[i] = new EmailAddress(addresses[i].getPersonal(), addresses[i].getAddress());
        }
        return result;
    }

    public Email cc(InternetAddress[] cc) {
        this.cc = cc;
        return this;
    }

    public Email subject(String subject) {
        this.subject = subject;
        return this;
    }

    public Email addHtml(String html) {
        htmlParts.add(html);
        return this;
    }

    public Email attach(EmailAttachment attachment) {
        attachments.add(attachment);
        return this;
    }

    /** The MIME form of this mail: the HTML text, then each attachment (inline ones keep their Content-ID). */
    MimeMessage toMimeMessage(Session session) throws MessagingException {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(from));
        message.setRecipients(Message.RecipientType.TO, nonNull(to));
        message.setRecipients(Message.RecipientType.CC, nonNull(cc));
        message.setSubject(subject, "UTF-8");
        message.setSentDate(new Date());
        MimeMultipart multipart = new MimeMultipart();
        for (String html : htmlParts) {
            MimeBodyPart part = new MimeBodyPart();
            part.setText(html, "UTF-8", "html");
            multipart.addBodyPart(part);
        }
        for (EmailAttachment attachment : attachments) {
            MimeBodyPart part = new MimeBodyPart();
            part.setDataHandler(new DataHandler(attachment.getDataSource()));
            try {
                part.setFileName(MimeUtility.encodeText(attachment.getName(), "UTF-8", null));
            } catch (UnsupportedEncodingException e) {
                part.setFileName(attachment.getName());
            }
            if (attachment.getContentId() != null) {
                part.setContentID("<" + attachment.getContentId() + ">");
            }
            part.setDisposition(attachment.isInline() || attachment.getContentId() != null
                    ? MimeBodyPart.INLINE : MimeBodyPart.ATTACHMENT);
            multipart.addBodyPart(part);
        }
        message.setContent(multipart);
        message.saveChanges();
        return message;
    }

    private static InternetAddress[] nonNull(InternetAddress[] addresses) {
        List<InternetAddress> list = new ArrayList<>();
        if (addresses != null) {
            for (InternetAddress address : addresses) {
                if (address != null) {
                    list.add(address);
                }
            }
        }
        return list.toArray(new InternetAddress[0]);
    }
}
