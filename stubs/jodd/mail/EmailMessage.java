// Stand-in for jodd-mail's EmailMessage (the app calls a jodd-mail API no served version has): one text part of a mail.
package jodd.mail;

public class EmailMessage {
    private final String content;
    private final String mimeType;
    private final String encoding;

    public EmailMessage(String content, String mimeType, String encoding) {
        this.content = content;
        this.mimeType = mimeType;
        this.encoding = encoding;
    }

    public String getContent() {
        return content;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getEncoding() {
        return encoding;
    }
}
