package com.bramero.vwechat.mail;

import com.sun.mail.imap.protocol.BASE64MailboxDecoder;
import com.sun.mail.imap.protocol.BASE64MailboxEncoder;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A tiny IMAP and SMTP server on 127.0.0.1 for the mail tests: one account, an INBOX of raw mails (UIDs 1..n),
 * APPENDed mails and SMTP DATA kept as text. It speaks only the commands JavaMail sends for these flows.
 */
public class FakeMailServer {
    public final String user;
    public final String password;
    private final Map<String, List<String>> folders = new ConcurrentHashMap<>();
    public final List<String> inbox = folder("INBOX");
    public final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> imapCommands = Collections.synchronizedList(new ArrayList<String>());
    private final ServerSocket imap;
    private final ServerSocket smtp;

    public FakeMailServer(String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        imap = listen(true);
        smtp = listen(false);
    }

    /** The raw mails of a folder (APPEND adds to it); JavaMail names folders in modified UTF-7. */
    public List<String> folder(String name) {
        String key = BASE64MailboxEncoder.encode(name);
        folders.putIfAbsent(key, Collections.synchronizedList(new ArrayList<String>()));
        return folders.get(key);
    }

    public int imapPort() {
        return imap.getLocalPort();
    }

    public int smtpPort() {
        return smtp.getLocalPort();
    }

    public static String mail(String from, String to, String subject, String body) {
        return "From: " + from + "\r\nTo: " + to + "\r\nSubject: " + subject + "\r\nDate: Mon, 14 Dec 2026 10:00:00 +0000"
                + "\r\nMessage-ID: <" + subject.hashCode() + "@fake>\r\nMIME-Version: 1.0"
                + "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + body + "\r\n";
    }

    public void close() throws IOException {
        imap.close();
        smtp.close();
    }

    private ServerSocket listen(final boolean isImap) throws IOException {
        final ServerSocket server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (isImap) {
                                        imap(socket);
                                    } else {
                                        smtp(socket);
                                    }
                                } catch (IOException ignored) {
                                } finally {
                                    try {
                                        socket.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                bytes.write(c);
            }
        }
        return c == -1 && bytes.size() == 0 ? null : new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private void smtp(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        write(out, "220 fake ESMTP\r\n");
        String command;
        while ((command = line(in)) != null) {
            String verb = command.toUpperCase();
            if (verb.startsWith("EHLO")) {
                write(out, "250-fake\r\n250 AUTH LOGIN\r\n");
            } else if (verb.startsWith("AUTH LOGIN")) {
                write(out, "334 VXNlcm5hbWU6\r\n");
                String name = new String(java.util.Base64.getDecoder().decode(line(in)), StandardCharsets.UTF_8);
                write(out, "334 UGFzc3dvcmQ6\r\n");
                String pass = new String(java.util.Base64.getDecoder().decode(line(in)), StandardCharsets.UTF_8);
                write(out, user.equals(name) && password.equals(pass) ? "235 ok\r\n" : "535 bad\r\n");
            } else if (verb.equals("DATA")) {
                write(out, "354 go\r\n");
                StringBuilder data = new StringBuilder();
                String l;
                while ((l = line(in)) != null && !l.equals(".")) {
                    data.append(l).append("\r\n");
                }
                sent.add(data.toString());
                write(out, "250 queued\r\n");
            } else if (verb.equals("QUIT")) {
                write(out, "221 bye\r\n");
                return;
            } else {
                write(out, "250 ok\r\n");
            }
        }
    }

    private static final Pattern LITERAL = Pattern.compile("\\{(\\d+)\\}$");

    private void imap(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        write(out, "* OK [CAPABILITY IMAP4rev1 UIDPLUS] fake\r\n");
        List<String> selected = inbox;
        String command;
        while ((command = line(in)) != null) {
            imapCommands.add(command);
            String[] words = command.split(" ", 3);
            String tag = words[0];
            String verb = words.length > 1 ? words[1].toUpperCase() : "";
            String args = words.length > 2 ? words[2] : "";
            if (verb.equals("UID") && args.toUpperCase().startsWith("FETCH")) {
                fetch(out, selected, args.substring(6));
            } else if (verb.equals("FETCH")) {
                fetch(out, selected, args);
            } else if (verb.equals("CAPABILITY")) {
                write(out, "* CAPABILITY IMAP4rev1 UIDPLUS\r\n");
            } else if (verb.equals("LOGIN")) {
                if (!args.replace("\"", "").equals(user + " " + password)) {
                    write(out, tag + " NO [AUTHENTICATIONFAILED] wrong user or password\r\n");
                    continue;
                }
            } else if (verb.equals("SELECT") || verb.equals("EXAMINE")) {
                selected = folder(BASE64MailboxDecoder.decode(args.replace("\"", "")));
                write(out, "* FLAGS (\\Seen \\Deleted \\Draft)\r\n* " + selected.size() + " EXISTS\r\n* 0 RECENT\r\n"
                        + "* OK [UIDVALIDITY 1] v\r\n* OK [UIDNEXT " + (selected.size() + 1) + "] n\r\n");
            } else if (verb.equals("LIST")) {
                write(out, "* LIST () \"/\" " + args.substring(args.indexOf(' ') + 1) + "\r\n");
            } else if (verb.equals("APPEND")) {
                Matcher size = LITERAL.matcher(command);
                if (size.find()) {
                    write(out, "+ go\r\n");
                    byte[] data = new byte[Integer.parseInt(size.group(1))];
                    in.readFully(data);
                    line(in);
                    folder(BASE64MailboxDecoder.decode(args.split(" ")[0].replace("\"", ""))).add(new String(data, StandardCharsets.UTF_8));
                }
            } else if (verb.equals("LOGOUT")) {
                write(out, "* BYE\r\n" + tag + " OK\r\n");
                return;
            }
            write(out, tag + " OK done\r\n");
        }
    }

    /** Answers a FETCH of a sequence or UID set with every item JavaMail asks for here, the mail's text included. */
    private void fetch(OutputStream out, List<String> mails, String args) throws IOException {
        String set = args.split(" ")[0];
        String origin = args.contains("]<0.") ? "<0>" : "";
        int n = mails.size();
        for (String range : set.split(",")) {
            String[] ends = range.split(":");
            int from = ends[0].equals("*") ? n : Integer.parseInt(ends[0]);
            int to = ends.length == 1 ? from : ends[1].equals("*") ? n : Integer.parseInt(ends[1]);
            for (int i = Math.max(1, Math.min(from, to)); i <= Math.min(n, Math.max(from, to)); i++) {
                String raw = mails.get(i - 1);
                int split = raw.indexOf("\r\n\r\n") + 4;
                String header = raw.substring(0, split);
                String text = raw.substring(split);
                write(out, "* " + i + " FETCH (UID " + i + " FLAGS () INTERNALDATE \"14-Dec-2026 10:00:00 +0000\" RFC822.SIZE "
                        + raw.length() + " ENVELOPE (\"Mon, 14 Dec 2026 10:00:00 +0000\" \"" + field(raw, "Subject") + "\" "
                        + address(field(raw, "From")) + " NIL NIL " + address(field(raw, "To")) + " NIL NIL NIL NIL)"
                        + " BODYSTRUCTURE (\"TEXT\" \"PLAIN\" (\"CHARSET\" \"UTF-8\") NIL NIL \"7BIT\" "
                        + text.length() + " 1) BODY[HEADER] {" + header.length() + "}\r\n" + header
                        + " BODY[TEXT]" + origin + " {" + text.length() + "}\r\n" + text + " BODY[]" + origin + " {" + raw.length() + "}\r\n" + raw + ")\r\n");
            }
        }
    }

    private static String field(String raw, String name) {
        Matcher m = Pattern.compile("(?m)^" + name + ": ([^\\r\\n]*)").matcher(raw);
        return m.find() ? m.group(1) : "";
    }

    private static String address(String addr) {
        String[] parts = addr.replaceAll(".*<|>.*", "").split("@");
        return "((NIL NIL \"" + parts[0] + "\" \"" + parts[1] + "\"))";
    }
}
