// Stand-in for jodd-mail's ReceiveMailSession (the app calls a jodd-mail API no served version has): an IMAP session on one folder,
// handing on to JavaMail. Each receive or save runs on its own thread and reports to the caller's listener.
package jodd.mail;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPMessage;

import javax.mail.AuthenticationFailedException;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.MimeMessage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ReceiveMailSession {
    /** The folders that sent mail and drafts are saved to. */
    static final String SENT_FOLDER = "\u5df2\u53d1\u9001";
    static final String DRAFT_FOLDER = "\u8349\u7a3f\u7bb1";

    /** Told about each mail of a receive, then of its end: onComplete, onNoMail (nothing matched) or onError. */
    public interface MailRecvListener {
        void onHeaderReceived(ReceivedEmail email);

        void onPartReceived(ReceivedEmail email);

        void onError(Throwable t);

        void onComplete();

        void onNoMail();
    }

    private final Session session;
    private final String host;
    private final int port;
    private final String user;
    private final String password;
    private String folderName = "INBOX";

    private ReceiveMailSession(String host, int port, String user, String password, boolean ssl) {
        this.session = Session.getInstance(properties("imap", host, port, ssl));
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    public static ReceiveMailSession create(String host, int port, String user, String password) {
        return new ReceiveMailSession(host, port, user, password, false);
    }

    public static ReceiveMailSession createSSL(String host, int port, String user, String password) {
        return new ReceiveMailSession(host, port, user, password, true);
    }

    /**
     * The session properties of a protocol: the mail.PROTOCOL.* settings of the system properties (timeouts,
     * fetch sizes, the SSL socket factory), then host, port and whether the connection uses SSL.
     */
    static Properties properties(String protocol, String host, int port, boolean ssl) {
        Properties properties = new Properties();
        String prefix = "mail." + protocol + ".";
        for (Map.Entry<Object, Object> entry : System.getProperties().entrySet()) {
            String key = String.valueOf(entry.getKey());
            if (key.startsWith(prefix) && (ssl || !key.contains("ocketFactory"))) {
                properties.put(key, entry.getValue());
            }
        }
        properties.put(prefix + "host", host);
        properties.put(prefix + "port", String.valueOf(port));
        properties.put(prefix + "ssl.enable", String.valueOf(ssl));
        if ("smtp".equals(protocol)) {
            properties.put("mail.smtp.auth", "true");
        }
        return properties;
    }

    /** Works on the named folder instead of INBOX from now on. */
    public ReceiveMailSession folder(String name) {
        this.folderName = name;
        return this;
    }

    private Store connect() throws MessagingException {
        Store store = session.getStore("imap");
        store.connect(host, port, user, password);
        return store;
    }

    /** Logs in and out: 0 when that worked, 1 when the server refused the user or password, 2 on any other failure. */
    public int testConnection() {
        try {
            connect().close();
            return 0;
        } catch (AuthenticationFailedException e) {
            return 1;
        } catch (Exception e) {
            return 2;
        }
    }

    /** The mails with UIDs start..end (end 0xFFFFFFFF: up to the newest). */
    public void receiveUID(final long start, final long end, Flags flags, boolean parts, boolean peek,
                           MailRecvListener listener) {
        receive(new Selector() {
            @Override
            public Message[] select(IMAPFolder folder) throws MessagingException {
                if (end < 1 || end < start) {
                    return new Message[0];
                }
                return folder.getMessagesByUID(Math.max(1, start), end >= 0xFFFFFFFFL ? UIDFolder.LASTUID : end);
            }
        }, start, end, flags, parts, peek, null, listener);
    }

    public void receiveUID(long uid, Flags flags, boolean parts, boolean peek, MailRecvListener listener) {
        receiveUID(uid, uid, flags, parts, peek, listener);
    }

    public void receiveUID(final long[] uids, Flags flags, boolean parts, boolean peek, MailRecvListener listener) {
        receive(new Selector() {
            @Override
            public Message[] select(IMAPFolder folder) throws MessagingException {
                return folder.getMessagesByUID(uids);
            }
        }, 1, 0xFFFFFFFFL, flags, parts, peek, null, listener);
    }

    /** Fetches only the attachment named fileName of the mail uid; the mail reaches onPartReceived with it alone. */
    public void receiveUID(long uid, Flags flags, String fileName, MailRecvListener listener) {
        final long[] uids = {uid};
        receive(new Selector() {
            @Override
            public Message[] select(IMAPFolder folder) throws MessagingException {
                return folder.getMessagesByUID(uids);
            }
        }, uid, uid, flags, true, true, fileName, listener);
    }

    /** The count newest mails, leaving out the offset newest ones before them. */
    public void receiveLast(final int count, final int offset, Flags flags, boolean parts, boolean peek,
                            MailRecvListener listener) {
        receive(new Selector() {
            @Override
            public Message[] select(IMAPFolder folder) throws MessagingException {
                int last = folder.getMessageCount() - offset;
                int first = Math.max(1, last - count + 1);
                return last < 1 || count < 1 ? new Message[0] : folder.getMessages(first, last);
            }
        }, 1, 0xFFFFFFFFL, flags, parts, peek, null, listener);
    }

    private interface Selector {
        Message[] select(IMAPFolder folder) throws MessagingException;
    }

    /**
     * On a new thread: opens the folder (read-only unless flags are set or parts are read without peeking),
     * reads the selected mails' headers, sets the flags (a DELETED flag is expunged on close) and reads the parts.
     */
    private void receive(final Selector selector, final long minUid, final long maxUid, final Flags flags,
                         final boolean parts, final boolean peek, final String fileName, final MailRecvListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Store store = null;
                IMAPFolder folder = null;
                boolean expunge = flags != null && flags.contains(Flags.Flag.DELETED);
                try {
                    store = connect();
                    folder = (IMAPFolder) store.getFolder(folderName);
                    folder.open(flags != null || (parts && !peek) ? Folder.READ_WRITE : Folder.READ_ONLY);
                    List<Message> selected = new ArrayList<>();
                    for (Message message : selector.select(folder)) {
                        if (message != null && !message.isExpunged()) {
                            long uid = folder.getUID(message);
                            if (uid >= minUid && uid <= maxUid) {
                                selected.add(message);
                            }
                        }
                    }
                    if (selected.isEmpty()) {
                        listener.onNoMail();
                        return;
                    }
                    Message[] messages = selected.toArray(new Message[0]);
                    FetchProfile profile = new FetchProfile();
                    profile.add(FetchProfile.Item.ENVELOPE);
                    profile.add(FetchProfile.Item.FLAGS);
                    profile.add(FetchProfile.Item.CONTENT_INFO);
                    profile.add(FetchProfile.Item.SIZE);
                    profile.add(UIDFolder.FetchProfileItem.UID);
                    profile.add(IMAPFolder.FetchProfileItem.HEADERS);
                    folder.fetch(messages, profile);
                    for (Message message : messages) {
                        ReceivedEmail email = new ReceivedEmail(folder.getUID(message), message);
                        if (fileName == null) {
                            listener.onHeaderReceived(email);
                        }
                        if (flags != null) {
                            message.setFlags(flags, true);
                        }
                        if (parts) {
                            ((IMAPMessage) message).setPeek(peek);
                            email.readParts(message, fileName);
                            listener.onPartReceived(email);
                        }
                    }
                    folder.close(expunge);
                    folder = null;
                    listener.onComplete();
                } catch (Throwable t) {
                    listener.onError(t);
                } finally {
                    close(folder, store);
                }
            }
        }).start();
    }

    private static void close(Folder folder, Store store) {
        try {
            if (folder != null && folder.isOpen()) {
                folder.close(false);
            }
            if (store != null) {
                store.close();
            }
        } catch (MessagingException ignored) {
        }
    }

    /** Appends email to the sent folder (seen). */
    public void saveSent(Email email, MailRecvListener listener) {
        append(SENT_FOLDER, email, new Flags(Flags.Flag.SEEN), listener);
    }

    /** Appends email to the drafts folder, flagged as a draft. */
    public void saveDraft(Email email, MailRecvListener listener) {
        Flags flags = new Flags(Flags.Flag.DRAFT);
        flags.add(Flags.Flag.SEEN);
        append(DRAFT_FOLDER, email, flags, listener);
    }

    private void append(final String name, final Email email, final Flags flags, final MailRecvListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Store store = null;
                try {
                    store = connect();
                    Folder folder = store.getFolder(name);
                    MimeMessage message = email.toMimeMessage(session);
                    message.setFlags(flags, true);
                    folder.appendMessages(new Message[]{message});
                    if (listener != null) {
                        listener.onComplete();
                    }
                } catch (Throwable t) {
                    if (listener != null) {
                        listener.onError(t);
                    }
                } finally {
                    close(null, store);
                }
            }
        }).start();
    }
}
