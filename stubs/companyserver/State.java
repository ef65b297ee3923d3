// Stand-in for the company server, which can't be had (see README): the data it keeps in memory.
package companyserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The server's state: the seed data file (seed.json, one section per part) as JSON, and what the
 * running server adds (logins, captchas, SMS codes, sessions, IM tickets, stored files). Handlers
 * lock this object while they change the seed sections. Passwords of the seed's members are
 * plain text there and kept here only as MD5, per phone number.
 */
public final class State {

    /** Captchas and SMS codes stay valid this long. */
    public static final long CODE_LIFE = 5 * 60 * 1000L;

    private final JSONObject seed;
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, Code> captchas = new ConcurrentHashMap<>();
    private final Map<String, Code> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Code> sessions = new ConcurrentHashMap<>();
    private final Map<String, Code> resets = new ConcurrentHashMap<>();
    private final Map<String, ImTicket> imTickets = new ConcurrentHashMap<>();
    private final List<Login> logins = new ArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicLong nextFile = new AtomicLong(1);

    State(Path seedFile) throws IOException {
        seed = JSON.parseObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8), Feature.OrderedField);
        for (Object row : section("members")) {
            JSONObject member = (JSONObject) row;
            Object plain = member.remove("password");
            if (plain != null) {
                passwords.putIfAbsent(member.getString("telNum"), Crypto.md5(plain.toString()));
            }
        }
    }

    /** A code with its time of issue (captcha text, SMS code, session id). */
    public static final class Code {
        public final String text;
        public final long issued = System.currentTimeMillis();

        Code(String text) {
            this.text = text;
        }

        boolean live() {
            return System.currentTimeMillis() - issued < CODE_LIFE;
        }
    }

    /** A login: its AES session key and phone number; corpId is the company in use. */
    public static final class Login {
        public final String aesKey;
        public final String telNum;
        public volatile String corpId;

        Login(String aesKey, String telNum, String corpId) {
            this.aesKey = aesKey;
            this.telNum = telNum;
            this.corpId = corpId;
        }
    }

    /** What an IM login token (9007) stands for: the phone number and its '#'-joined role ids. */
    public static final class ImTicket {
        public final String telNum;
        public final String roleIds;

        ImTicket(String telNum, String roleIds) {
            this.telNum = telNum;
            this.roleIds = roleIds;
        }
    }

    // ---- seed sections ----

    /** A list section of the seed ("members", "departments", "apps" ...); empty when absent. */
    public synchronized JSONArray section(String name) {
        JSONArray list = seed.getJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            seed.put(name, list);
        }
        return list;
    }

    /** An object section of the seed ("version", "login" ...); empty when absent. */
    public synchronized JSONObject object(String name) {
        JSONObject object = seed.getJSONObject(name);
        if (object == null) {
            object = new JSONObject(true);
            seed.put(name, object);
        }
        return object;
    }

    /** The row of a list section whose key field has the value, or null. */
    public synchronized JSONObject find(String section, String key, String value) {
        for (Object row : section(section)) {
            if (value != null && value.equals(((JSONObject) row).getString(key))) {
                return (JSONObject) row;
            }
        }
        return null;
    }

    public JSONObject member(String id) {
        return find("members", "id", id);
    }

    public JSONObject company(String corpId) {
        return find("companies", "corpId", corpId);
    }

    public JSONObject department(String id) {
        return find("departments", "id", id);
    }

    /** The member rows of a phone number, one per company, earliest activation first. */
    public synchronized List<JSONObject> membersOf(String telNum) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object row : section("members")) {
            if (telNum != null && telNum.equals(((JSONObject) row).getString("telNum"))) {
                rows.add((JSONObject) row);
            }
        }
        rows.sort((a, b) -> Long.compare(a.getLongValue("actTime"), b.getLongValue("actTime")));
        return rows;
    }

    /** The number's company entries (EnterpriseInfo of 9010 and 5001), one per member row. */
    public JSONArray companyList(String telNum) {
        JSONArray list = new JSONArray();
        for (JSONObject member : membersOf(telNum)) {
            JSONObject company = company(member.getString("corpId"));
            JSONObject department = department(member.getString("orgNum"));
            int roleAuth = member.getIntValue("roleAuth");
            JSONObject entry = new JSONObject(true);
            entry.put("corpId", member.getString("corpId"));
            entry.put("memberID", member.getString("id"));
            entry.put("companyName", company.getString("companyName"));
            entry.put("shortName", company.getString("shortName"));
            entry.put("departmentName", department == null ? "" : department.getString("partName"));
            entry.put("memberName", member.getString("memberName"));
            entry.put("internetManager", roleAuth != 0 && roleAuth != 3);
            entry.put("internet", company.getBooleanValue("internet"));
            entry.put("activateTime", member.getString("actTime"));
            entry.put("customerId", company.getString("customerId"));
            entry.put("roleAuth", roleAuth);
            list.add(entry);
        }
        return list;
    }

    /** The member ids of a phone number joined with '#', as the app's roleIds. */
    public String roleIds(String telNum) {
        StringBuilder ids = new StringBuilder();
        for (JSONObject member : membersOf(telNum)) {
            ids.append(ids.length() == 0 ? "" : "#").append(member.getString("id"));
        }
        return ids.toString();
    }

    /** A new numeric id for a list section: one more than the largest numeric id there. */
    public synchronized String nextId(String section, String key) {
        long max = 0;
        for (Object row : section(section)) {
            try {
                max = Math.max(max, Long.parseLong(((JSONObject) row).getString(key)));
            } catch (NumberFormatException e) {
                // not numeric: ignored
            }
        }
        return String.valueOf(max + 1);
    }

    // ---- passwords ----

    public boolean registered(String telNum) {
        return !membersOf(telNum).isEmpty();
    }

    public boolean passwordMatches(String telNum, String md5) {
        String kept = passwords.get(telNum);
        return kept != null && kept.equalsIgnoreCase(md5);
    }

    public void setPassword(String telNum, String md5) {
        passwords.put(telNum, md5.toLowerCase());
    }

    // ---- captchas and SMS codes (printed, as an SMS gateway would send them) ----

    /** A new captcha text for the device, replacing its last one. */
    public String newCaptcha(String imei) {
        String alphabet = "23456789abcdefghjkmnpqrstuvwxyz";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append(alphabet.charAt(Crypto.nextInt(alphabet.length())));
        }
        captchas.put(imei, new Code(text.toString()));
        send("captcha for device " + imei + ": " + text);
        return text.toString();
    }

    /**
     * Prints what an SMS gateway would send; with the setting companyserver.outbox (a file), also
     * appends it there, where the app's start reads the captcha a person would read off the screen.
     */
    private static void send(String line) {
        System.out.println("[companyserver] " + line);
        String outbox = System.getProperty("companyserver.outbox");
        if (outbox != null && !outbox.isEmpty()) {
            try {
                Files.write(java.nio.file.Paths.get(outbox), (line + "\n").getBytes(StandardCharsets.UTF_8),
                        java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
            } catch (IOException e) {
                System.out.println("[companyserver] outbox not written: " + e);
            }
        }
    }

    /** The device's live captcha text, or null (tests type it as a person reads the picture). */
    public String captcha(String imei) {
        Code code = captchas.get(imei);
        return code == null || !code.live() ? null : code.text;
    }

    /** Uses up the device's captcha: null when there is none or it expired, else its text. */
    public String takeCaptcha(String imei) {
        Code code = captchas.remove(imei);
        return code == null || !code.live() ? null : code.text;
    }

    /** Marks a number whose password was just reset by SMS code (6036): its next password login needs no captcha. */
    public void markReset(String telNum) {
        resets.put(telNum, new Code(""));
    }

    /** Uses up the number's reset mark: true when it had a live one. */
    public boolean takeReset(String telNum) {
        Code mark = resets.remove(telNum);
        return mark != null && mark.live();
    }

    /** Sends (prints) a new SMS code to the number and keeps it; voice codes the same way. */
    public String newSmsCode(String telNum, String how) {
        String text = Crypto.digits(6);
        smsCodes.put(telNum, new Code(text));
        send(how + " code to " + telNum + ": " + text);
        return text;
    }

    /** The number's live SMS code, or null. */
    public String smsCode(String telNum) {
        Code code = smsCodes.get(telNum);
        return code == null || !code.live() ? null : code.text;
    }

    /** Checks an SMS code: "ok" (and uses it up), "wrong" or "expired" (none or too old). */
    public String checkSmsCode(String telNum, String typed) {
        Code code = smsCodes.get(telNum);
        if (code == null || !code.live()) {
            return "expired";
        }
        if (!code.text.equals(typed)) {
            return "wrong";
        }
        smsCodes.remove(telNum);
        return "ok";
    }

    // ---- sessions (a number that proved itself by SMS code may log in by session id, 9006) ----

    public String session(String telNum) {
        Code session = sessions.get(telNum);
        if (session == null || !session.live()) {
            session = new Code(Crypto.random(12).replace('/', '_').replace('+', '-'));
            sessions.put(telNum, session);
        }
        return session.text;
    }

    /** True when the number has a live session and the id given (if any) is it. */
    public boolean sessionMatches(String telNum, String sessionId) {
        Code session = sessions.get(telNum);
        return session != null && session.live() && (sessionId == null || sessionId.isEmpty()
                || session.text.equals(sessionId));
    }

    // ---- logins and their AES keys ----

    public synchronized Login newLogin(String telNum) {
        List<JSONObject> members = membersOf(telNum);
        Login login = new Login(Crypto.random(32), telNum, members.isEmpty() ? null : members.get(0).getString("corpId"));
        logins.add(login);
        return login;
    }

    /** The live logins of a number. */
    public synchronized List<Login> loginsOf(String telNum) {
        List<Login> found = new ArrayList<>();
        for (Login login : logins) {
            if (login.telNum.equals(telNum)) {
                found.add(login);
            }
        }
        return found;
    }

    /** The login whose key opens the data (padding right and JSON text), with the text; else null. */
    public synchronized Object[] openAES(String data) {
        for (int i = logins.size() - 1; i >= 0; i--) {
            Login login = logins.get(i);
            try {
                String text = Crypto.decryptAES(data, login.aesKey);
                JSON.parse(text);
                return new Object[]{login, text};
            } catch (Exception e) {
                // not this key
            }
        }
        return null;
    }

    // ---- IM tickets (9007 hands them out; the IM server checks them) ----

    public String newImTicket(String telNum) {
        String token = Crypto.random(24);
        imTickets.put(token, new ImTicket(telNum, roleIds(telNum)));
        return token;
    }

    public ImTicket imTicket(String token) {
        return token == null ? null : imTickets.get(token);
    }

    // ---- files (served at newFileUrl + path) ----

    /** Keeps an uploaded file; returns its path, "group1/M00/00/<n>.<ext>", as the app stores paths. */
    public String storeFile(String name, byte[] bytes) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot).replaceAll("[^.A-Za-z0-9]", "");
        String path = "group1/M00/00/" + nextFile.getAndIncrement() + ext;
        files.put(path, bytes);
        return path;
    }

    public byte[] file(String path) {
        return files.get(path.startsWith("/") ? path.substring(1) : path);
    }
}
