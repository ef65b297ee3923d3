// Stand-in for the company server, which can't be had (see README): mail (server.md section 7).
package companyserver;

import com.alibaba.fastjson.JSONObject;
import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * The mail host is a served package, GreenMail (IMAP and SMTP without SSL on 127.0.0.1, free
 * ports), started with the server: a mailbox per row of the seed section "mailboxes" (telNum,
 * address, password) with the folders the app uses (INBOX, 已发送, 草稿箱), and the seed's "mails"
 * (from, to, subject, body) in the inboxes. 2102 answers a domain of "mailDomains" with this host's
 * address and ports; 2103 keeps the settings a user reports (section "mailSettings", per telNum).
 */
public class MailPart implements Part {

    /** The folders the app opens besides INBOX: sent and drafts. */
    public static final String[] FOLDERS = {"已发送", "草稿箱"};

    public GreenMail mail;
    private State state;

    @Override
    public void register(CompanyServer server) throws Exception {
        state = server.state;
        mail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[]{
                new ServerSetup(0, CompanyServer.HOST, ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(0, CompanyServer.HOST, ServerSetup.PROTOCOL_IMAP)}));
        mail.start();
        server.onStop(mail::stop);
        ImapHostManager folders = mail.getManagers().getImapHostManager();
        for (Object row : state.section("mailboxes")) {
            JSONObject box = (JSONObject) row;
            String address = box.getString("address");
            GreenMailUser user = mail.setUser(address, address, box.getString("password"));
            for (String folder : FOLDERS) {
                folders.createMailbox(user, folder);
            }
        }
        for (Object row : state.section("mails")) {
            JSONObject seeded = (JSONObject) row;
            store(seeded.getString("to"), "INBOX", seeded.getString("from"), seeded.getString("to"),
                    seeded.getString("subject"), seeded.getString("body"));
        }
        server.code("2102", this::settings);
        server.code("2103", this::reported);
        System.out.println("[companyserver] mail host: IMAP " + CompanyServer.HOST + ":" + mail.getImap().getPort()
                + ", SMTP " + CompanyServer.HOST + ":" + mail.getSmtp().getPort());
    }

    /** Puts a plain text mail into a folder of the owner's mailbox (INBOX, 已发送, 草稿箱). */
    public void store(String owner, String folder, String from, String to, String subject, String body) throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom(new InternetAddress(from));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
        message.setSubject(subject, "UTF-8");
        message.setText(body, "UTF-8");
        message.setSentDate(new Date());
        message.saveChanges();
        mail.getManagers().getImapHostManager().getFolder(mail.getUserManager().getUserByEmail(owner), folder)
                .store(message);
    }

    /** 2102: the mail settings of a domain, pointing at this host. */
    private Answer settings(Call call) {
        JSONObject domain = state.find("mailDomains", "maildomain", call.get("domain"));
        if (domain == null) {
            return Answer.fail("-1", "未找到该邮箱域名的配置");
        }
        JSONObject config = domain.clone();
        config.put("receiveadderss", CompanyServer.HOST);
        config.put("receiveport", String.valueOf(mail.getImap().getPort()));
        config.put("receivessl", 0);
        config.put("receiveprotocol", "imap");
        config.put("smtpaddress", CompanyServer.HOST);
        config.put("smtpport", String.valueOf(mail.getSmtp().getPort()));
        config.put("smtpssl", 0);
        return Answer.ok(config);
    }

    /** 2103: the settings the user bound with, kept per number. */
    private Answer reported(Call call) {
        synchronized (state) {
            JSONObject kept = state.find("mailSettings", "telNum", call.login.telNum);
            if (kept == null) {
                kept = new JSONObject(true);
                kept.put("telNum", call.login.telNum);
                state.section("mailSettings").add(kept);
            }
            kept.putAll(call.data);
        }
        return Answer.ok(null);
    }
}
