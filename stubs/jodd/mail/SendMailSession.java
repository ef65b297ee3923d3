// Stand-in for jodd-mail's SendMailSession (the app calls a jodd-mail API no served version has): sends a mail over SMTP, handing on
// to JavaMail, on its own thread, and reports to the caller's listener.
package jodd.mail;

import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

public class SendMailSession {

    /** Told once whether the mail went: onComplete with its Message-ID, or onError. */
    public interface MailSendListener {
        void onError(Throwable t);

        void onComplete(String message);
    }

    private final Session session;
    private final String host;
    private final int port;
    private final String user;
    private final String password;

    private SendMailSession(String host, int port, String user, String password, boolean ssl) {
        this.session = Session.getInstance(ReceiveMailSession.properties("smtp", host, port, ssl));
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    public static SendMailSession create(String host, int port, String user, String password) {
        return new SendMailSession(host, port, user, password, false);
    }

    public static SendMailSession createSSL(String host, int port, String user, String password) {
        return new SendMailSession(host, port, user, password, true);
    }

    /** Sends email; when copyTo is given, a copy is saved to its sent folder after sending. */
    public void send(final Email email, final ReceiveMailSession copyTo, final MailSendListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Transport transport = null;
                try {
                    MimeMessage message = email.toMimeMessage(session);
                    transport = session.getTransport("smtp");
                    transport.connect(host, port, user, password);
                    transport.sendMessage(message, message.getAllRecipients());
                    if (copyTo != null) {
                        copyTo.saveSent(email, null);
                    }
                    listener.onComplete(message.getMessageID());
                } catch (Throwable t) {
                    listener.onError(t);
                } finally {
                    try {
                        if (transport != null) {
                            transport.close();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }).start();
    }
}
