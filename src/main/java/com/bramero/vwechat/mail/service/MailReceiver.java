/*
 * Reads one MimeMessage's fields for storage. Header values come straight from the message, while
 * the body, the HTML flag, and the attachment names and sizes come from a single lazy walk of the
 * MIME tree that all four body getters share. The uid is not read from the message, so callers
 * must set it. Addresses become "name<address>" text, and recipient lists are comma joined.
 */
package com.bramero.vwechat.mail.service;

import android.os.Environment;

import java.io.IOException;
import java.util.ArrayList;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

/**
 * Reads the fields of one received MIME message for the legacy mail tables: addresses, subject,
 * date, flags, the text body and the attachment names and sizes.
 */
public class MailReceiver {
    private final MimeMessage message;
    private String uid;
    private String content;
    private boolean html;
    private final ArrayList<String> attachments = new ArrayList<>();
    private final ArrayList<Long> sizeList = new ArrayList<>();
    /**
     * Set before the walk starts, so later getters reuse its results. If parsePart throws midway,
     * later calls return whatever had been collected so far.
     */
    private boolean parsed;

    public MailReceiver(MimeMessage message) {
        this.message = message;
    }

    /** Where mail files (attachments, shared copies) are kept. */
    public static String getFileDir() {
        // The public external directory named V_WeChat with /ol/mail appended.
        return Environment.getExternalStoragePublicDirectory("V_WeChat") + "/ol/mail";
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getMessageID() throws MessagingException {
        return message.getMessageID();
    }

    public String getFrom() throws MessagingException {
        Address[] from = message.getFrom();
        // Only the first From address is used. With none, the result is an empty string.
        return from == null || from.length == 0 ? "" : decode(from[0]);
    }

    public String getSubject() throws MessagingException {
        return message.getSubject();
    }

    /** The sent date in milliseconds, as text. */
    public String getSentData() throws MessagingException {
        // A missing Date header gives an empty string, not zero.
        return message.getSentDate() == null ? "" : String.valueOf(message.getSentDate().getTime());
    }

    public boolean isNew() throws MessagingException {
        return !message.isSet(Flags.Flag.SEEN);
    }

    public int getSize() throws MessagingException {
        return message.getSize();
    }

    public String getCharset() throws MessagingException {
        // Null when the content type has no charset parameter. A malformed content type throws
        // ParseException, which is a MessagingException.
        return new ContentType(message.getContentType()).getParameter("charset");
    }

    /** The addresses of type "TO", "CC" or "BCC", comma separated. */
    public String getMailAddress(String type) throws MessagingException {
        // Any type other than CC or BCC, null included, falls back to TO.
        Message.RecipientType recipientType = "CC".equalsIgnoreCase(type) ? Message.RecipientType.CC
                : "BCC".equalsIgnoreCase(type) ? Message.RecipientType.BCC : Message.RecipientType.TO;
        Address[] addresses = message.getRecipients(recipientType);
        StringBuilder sb = new StringBuilder();
        if (addresses != null) {
            for (Address address : addresses) {
                // Example: two recipients give "Ann<ann@x>,bob@y".
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(decode(address));
            }
        }
        return sb.toString();
    }

    /** True when the message asks for a read receipt. */
    public boolean getReplySign() throws MessagingException {
        return message.getHeader("Disposition-Notification-To") != null;
    }

    public String getMailContent() throws MessagingException, IOException {
        parse();
        return content == null ? "" : content;
    }

    public boolean isHtml() throws MessagingException, IOException {
        parse();
        return html;
    }

    public ArrayList<String> getAttachments() throws MessagingException, IOException {
        parse();
        return attachments;
    }

    public ArrayList<Long> getSizeList() throws MessagingException, IOException {
        parse();
        return sizeList;
    }

    private void parse() throws MessagingException, IOException {
        if (!parsed) {
            parsed = true;
            parsePart(message);
        }
    }

    private void parsePart(Part part) throws MessagingException, IOException {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                parsePart(multipart.getBodyPart(i));
            }
        } else if (part.getFileName() != null || Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
            attachments.add(part.getFileName() == null ? "attachment" : MimeUtility.decodeText(part.getFileName()));
            // Part.getSize returns -1 when the size is unknown, and that value is stored as is.
            sizeList.add((long) part.getSize());
        } else if (part.isMimeType("text/html")) {
            // HTML wins: it replaces any plain text seen earlier and blocks later plain parts, so
            // multipart/alternative keeps the HTML body in either order. If there are several HTML
            // parts, the last one is kept.
            content = String.valueOf(part.getContent());
            html = true;
        } else if (part.isMimeType("text/plain") && !html) {
            content = String.valueOf(part.getContent());
        }
    }

    private static String decode(Address address) {
        if (address instanceof InternetAddress) {
            InternetAddress internetAddress = (InternetAddress) address;
            // Example: personal "Ann" with address ann@x gives "Ann<ann@x>". Without a personal
            // name, only the address is returned.
            return internetAddress.getPersonal() == null ? internetAddress.getAddress()
                    : internetAddress.getPersonal() + "<" + internetAddress.getAddress() + ">";
        }
        return address.toString();
    }
}
