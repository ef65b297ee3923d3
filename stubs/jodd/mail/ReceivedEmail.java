// Stand-in for jodd-mail's ReceivedEmail (the app calls a jodd-mail API no served version has): one mail read over IMAP, its headers and,
// once its parts are fetched, its text parts, attachments and MIME source.
package jodd.mail;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReceivedEmail {
    private final long uid;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private EmailAddress from;
    private EmailAddress[] to;
    private EmailAddress[] cc;
    private EmailAddress[] bcc;
    private String subject;
    private Date sentDate;
    private Date receiveDate;
    private int size;
    private boolean seen;
    private boolean multipartMixed;
    private String mime;
    private final List<EmailMessage> messages = new ArrayList<>();
    private final List<EmailAttachment> attachments = new ArrayList<>();

    /** Reads the headers, flags and envelope of message, whose folder must be open. */
    ReceivedEmail(long uid, Message message) throws MessagingException {
        this.uid = uid;
        Enumeration<?> all = message.getAllHeaders();
        while (all.hasMoreElements()) {
            Header header = (Header) all.nextElement();
            headers.put(header.getName(), header.getValue());
        }
        Address[] fromAddresses = message.getFrom();
        from = fromAddresses == null || fromAddresses.length == 0 ? null : toEmailAddress(fromAddresses[0]);
        to = toEmailAddresses(message.getRecipients(Message.RecipientType.TO));
        cc = toEmailAddresses(message.getRecipients(Message.RecipientType.CC));
        bcc = toEmailAddresses(message.getRecipients(Message.RecipientType.BCC));
        subject = message.getSubject();
        sentDate = message.getSentDate();
        receiveDate = message.getReceivedDate();
        size = message.getSize();
        seen = message.isSet(Flags.Flag.SEEN);
        multipartMixed = message.isMimeType("multipart/mixed");
    }

    /** Fetches the MIME source, the text parts and the attachments (all of them, or only the one named onlyAttachment). */
    void readParts(Message message, String onlyAttachment) throws MessagingException, IOException {
        if (onlyAttachment == null) {
            ByteArrayOutputStream source = new ByteArrayOutputStream();
            message.writeTo(source);
            mime = new String(source.toByteArray(), "ISO-8859-1");
        }
        readPart(message, onlyAttachment);
    }

    private void readPart(Part part, String onlyAttachment) throws MessagingException, IOException {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                readPart(multipart.getBodyPart(i), onlyAttachment);
            }
            return;
        }
        String fileName = part.getFileName();
        String contentId = part instanceof MimePart ? ((MimePart) part).getContentID() : null;
        boolean attached = fileName != null || Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition());
        String baseType = new ContentType(part.getContentType()).getBaseType().toLowerCase();
        if (!attached && part.isMimeType("text/*")) {
            if (onlyAttachment == null) {
                messages.add(new EmailMessage(readText(part), baseType,
                        new ContentType(part.getContentType()).getParameter("charset")));
            }
            return;
        }
        String name = fileName == null ? (contentId == null ? "attachment" : contentId.replaceAll("[<>]", ""))
                : MimeUtility.decodeText(fileName);
        if (onlyAttachment != null && !onlyAttachment.equals(name)) {
            return;
        }
        byte[] data = readBytes(part.getInputStream());
        EmailAttachment attachment = new EmailAttachment(name, contentId,
                Part.INLINE.equalsIgnoreCase(part.getDisposition()), new ByteArrayDataSource(data, baseType));
        attachment.setSize(data.length);
        attachments.add(attachment);
    }

    private static String readText(Part part) throws MessagingException, IOException {
        try {
            Object content = part.getContent();
            if (content instanceof String) {
                return (String) content;
            }
        } catch (IOException unknownCharset) {
            // falls through to a UTF-8 read of the decoded bytes
        }
        return new String(readBytes(part.getInputStream()), "UTF-8");
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static EmailAddress toEmailAddress(Address address) {
        if (address instanceof InternetAddress) {
            InternetAddress internetAddress = (InternetAddress) address;
            return new EmailAddress(internetAddress.getPersonal(), internetAddress.getAddress());
        }
        return new EmailAddress(address.toString());
    }

    private static EmailAddress[] toEmailAddresses(Address[] addresses) {
        if (addresses == null) {
            return new EmailAddress[0];
        }
        EmailAddress[] result = new EmailAddress[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            result[i] = toEmailAddress(addresses[i]);
        }
        return result;
    }

    public long getUid() {
        return uid;
    }

    public Map<String, String> getAllHeaders() {
        return headers;
    }

    public EmailAddress getFrom() {
        return from;
    }

    public EmailAddress[] getTo() {
        return to;
    }

    public EmailAddress[] getCc() {
        return cc;
    }

    public EmailAddress[] getBcc() {
        return bcc;
    }

    public String getSubject() {
        return subject;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public Date getReceiveDate() {
        return receiveDate;
    }

    public int getSize() {
        return size;
    }

    public boolean isSeen() {
        return seen;
    }

    /** True when the mail has attachments: those read, or before its parts are read, a multipart/mixed body. */
    public boolean hasAttachment() {
        return !attachments.isEmpty() || (mime == null && multipartMixed);
    }

    /** The whole MIME source once the parts are fetched, else null. */
    public String getMIME() {
        return mime;
    }

    public List<EmailMessage> getAllMessages() {
        return messages;
    }

    public List<EmailAttachment> getAttachments() {
        return attachments;
    }
}
