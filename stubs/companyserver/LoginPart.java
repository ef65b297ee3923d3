// Stand-in for the company server, which can't be had (see README): login and start (server.md section 1).
package companyserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Update check (1102/1103), picture captcha (6039), the logins (9010 password, 9005 SMS code,
 * 9006 session) with their codes (6030/6031/6035 send, 6032 check), number checks (6001/6002),
 * register and reset (6033/6036), password change (6040), trial company (120001, 6034), company
 * features (6011) and the IM address (9007).
 */
public class LoginPart implements Part {

    private CompanyServer server;
    private State state;

    @Override
    public void register(CompanyServer server) {
        this.server = server;
        this.state = server.state;
        server.code("1102", this::version);
        server.code("1103", this::version);
        server.code("6039", this::captcha);
        server.code("9010", call -> login(call, "password"));
        server.code("9005", call -> login(call, "sms"));
        server.code("9006", call -> login(call, "session"));
        server.code("6030", call -> sendCode(call, "SMS"));
        server.code("6031", call -> sendCode(call, "voice"));
        server.code("6035", call -> sendCode(call, "SMS"));
        server.code("6032", this::checkCode);
        server.code("6001", call -> state.registered(call.get("telNum"))
                ? Answer.fail("-1014", "该号码已注册，请直接登录") : Answer.ok(null));
        server.code("6002", call -> state.registered(call.get("telNum"))
                ? Answer.ok(null) : Answer.fail("-1015", "该号码未注册"));
        server.code("6033", this::register);
        server.code("6036", this::resetPassword);
        server.code("6040", this::changePassword);
        server.code("120001", this::sensitive);
        server.code("6034", this::createCompany);
        server.code("6011", this::features);
        server.code("9007", this::imAddress);
    }

    private Answer version(Call call) {
        JSONObject info = state.object("version").clone();
        if (info.getString("ver") == null || info.getString("ver").isEmpty()) {
            info.put("ver", call.get("versionName"));
        }
        return Answer.ok(info);
    }

    private Answer captcha(Call call) throws IOException {
        String imei = call.get("imei");
        if (imei.isEmpty()) {
            return Answer.fail("-1", "缺少设备号");
        }
        return Answer.envelope("0000", "成功", picture(state.newCaptcha(imei)));
    }

    /** The text drawn with noise lines into a PNG, as Base64. */
    private static String picture(String text) throws IOException {
        BufferedImage image = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Random random = new Random();
        g.setColor(new Color(236, 240, 245));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 5; i++) {
            g.setColor(new Color(random.nextInt(160), random.nextInt(160), random.nextInt(160)));
            g.drawLine(random.nextInt(120), random.nextInt(44), random.nextInt(120), random.nextInt(44));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        for (int i = 0; i < text.length(); i++) {
            g.setColor(new Color(20 + random.nextInt(100), 20 + random.nextInt(100), 60 + random.nextInt(120)));
            g.drawString(String.valueOf(text.charAt(i)), 12 + i * 26, 32 + random.nextInt(6));
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    /**
     * 9010, 9005, 9006: checks the proof, then opens a login with a new AES key. A password login
     * without a captcha, or the first after a reset of its number (the app's own, which re-sends the
     * captcha typed before the reset), is checked by its password; a number listed in the seed's
     * devices logs in by password only from a device it verified by SMS code (9005).
     */
    private Answer login(Call call, String proof) {
        String telNum = call.get("username");
        if ("password".equals(proof) && !state.takeReset(telNum) && call.data.containsKey("code")) {
            String captcha = state.takeCaptcha(call.get("imei"));
            if (captcha == null) {
                return Answer.fail("-1104", "图形验证码已失效");
            }
            if (!captcha.equalsIgnoreCase(call.get("code").trim())) {
                return Answer.fail("-1103", "图形验证码错误");
            }
        }
        if (!state.registered(telNum)) {
            return Answer.fail("-1024", "该号码未注册");
        }
        if ("password".equals(proof) && !state.passwordMatches(telNum, call.get("password"))) {
            return Answer.fail("-1028", "账号或密码错误");
        }
        if ("sms".equals(proof)) {
            Answer refused = smsRefusal(state.checkSmsCode(telNum, call.get("verifyCode")));
            if (refused != null) {
                return refused;
            }
        }
        if ("session".equals(proof) && !state.sessionMatches(telNum, call.get("sessionId"))) {
            return Answer.fail("-1099", "会话已失效，请重新验证");
        }
        JSONObject devices = state.find("devices", "telNum", telNum);
        if (devices != null) {
            synchronized (state) {
                JSONArray verified = devices.getJSONArray("imeis");
                if ("sms".equals(proof) && !verified.contains(call.get("imei"))) {
                    verified.add(call.get("imei"));
                } else if ("password".equals(proof) && !verified.contains(call.get("imei"))) {
                    return Answer.fail("-1100", "您在新设备上登录，请验证身份");
                }
            }
        }
        State.Login login = state.newLogin(telNum);
        JSONObject login9010 = state.object("login");
        JSONObject body = new JSONObject(true);
        body.put("newFileUrl", server.fileUrl());
        body.put("sysSocket", String.valueOf(server.socketPort()));
        body.put("aesKey", login.aesKey);
        body.put("VFCurl", server.url().substring(0, server.url().length() - 1));
        body.put("SSOURL", server.url().substring(0, server.url().length() - 1));
        body.put("shareUrl", server.url() + "h5/invite/share.html");
        body.put("PwdIsNull", false);
        body.put("addressThreshold", login9010.getIntValue("addressThreshold"));
        body.put("numberLimit", login9010.getString("numberLimit"));
        body.put("companyList", state.companyList(telNum));
        return Answer.ok(body);
    }

    private static Answer smsRefusal(String check) {
        return "ok".equals(check) ? null : "wrong".equals(check) ? Answer.fail("-1016", "验证码错误")
                : Answer.fail("-1020", "验证码已失效，请重新获取");
    }

    private Answer sendCode(Call call, String how) {
        String telNum = call.get("telNum");
        if (!telNum.matches("1\\d{10}")) {
            return Answer.fail("-1", "请输入正确的手机号码");
        }
        state.newSmsCode(telNum, how);
        return Answer.ok(null);
    }

    /** 6032: the code right, a session for the number, and whether it is registered. */
    private Answer checkCode(Call call) {
        String telNum = call.get("telNum");
        Answer refused = smsRefusal(state.checkSmsCode(telNum, call.get("verifyCode")));
        if (refused != null) {
            return refused;
        }
        JSONObject body = new JSONObject(true);
        body.put("sessionId", state.session(telNum));
        if (state.registered(telNum)) {
            return Answer.envelope("-2702", "已注册", body);
        }
        body.put("regionInfo", state.section("regions"));
        return Answer.envelope("-2701", "未注册", body);
    }

    /** 6033: a new number proves itself by code and keeps its password for 6034. */
    private Answer register(Call call) {
        String telNum = call.get("telNum");
        if (state.registered(telNum)) {
            return Answer.fail("-1014", "该号码已注册，请直接登录");
        }
        Answer refused = smsRefusal(state.checkSmsCode(telNum, call.get("verifyCode")));
        if (refused != null) {
            return refused;
        }
        synchronized (state) {
            state.object("pendingRegistrations").put(telNum, call.get("password"));
        }
        state.session(telNum);
        JSONObject body = new JSONObject();
        body.put("regionInfo", state.section("regions"));
        return Answer.ok(body);
    }

    private Answer resetPassword(Call call) {
        String telNum = call.get("telNum");
        if (!state.registered(telNum)) {
            return Answer.fail("-1015", "该号码未注册");
        }
        Answer refused = smsRefusal(state.checkSmsCode(telNum, call.get("verifyCode")));
        if (refused != null) {
            return refused;
        }
        state.setPassword(telNum, call.get("password"));
        state.markReset(telNum);
        return Answer.ok(null);
    }

    /** 6040 (aes): the logged-in user, proven by token "tel:uid:millis" and SMS code, sets a new password. */
    private Answer changePassword(Call call) throws Exception {
        String telNum = call.login.telNum;
        String[] token = server.crypto.decryptRSA(call.get("token")).split(":");
        if (!telNum.equals(call.get("telNum")) || !telNum.equals(token[0])) {
            return Answer.fail("-1028", "账号不一致");
        }
        Answer refused = smsRefusal(state.checkSmsCode(telNum, call.get("code")));
        if (refused != null) {
            return refused;
        }
        state.setPassword(telNum, call.get("newPwd"));
        return Answer.ok(null);
    }

    private Answer sensitive(Call call) {
        String content = call.get("content");
        boolean found = false;
        for (Object word : state.section("sensitiveWords")) {
            found |= content.contains(word.toString());
        }
        JSONObject flag = new JSONObject();
        flag.put("isSensitive", found ? "1" : "0");
        JSONObject body = new JSONObject();
        body.put("response_body", flag);
        return Answer.ok(body);
    }

    /** 6034: a trial company for a number registered by 6033: root department, the user its administrator. */
    private Answer createCompany(Call call) {
        String telNum = call.get("telNum");
        synchronized (state) {
            String password = (String) state.object("pendingRegistrations").remove(telNum);
            if (password == null) {
                return Answer.fail("-1053", "注册信息已失效，请重新注册");
            }
            String corpId = state.nextId("companies", "corpId");
            long now = System.currentTimeMillis();
            JSONObject company = new JSONObject(true);
            company.put("corpId", corpId);
            company.put("companyName", call.get("corpName"));
            company.put("shortName", call.get("corpName"));
            company.put("regionName", call.get("regionName"));
            company.put("internet", true);
            company.put("customerId", "");
            company.put("features", new JSONArray());
            state.section("companies").add(company);
            JSONObject root = new JSONObject(true);
            root.put("id", corpId);
            root.put("orgNum", "1");
            root.put("partName", call.get("corpName"));
            root.put("partFullName", call.get("corpName"));
            root.put("actTime", now);
            root.put("corpId", corpId);
            root.put("sort", 1);
            state.section("departments").add(root);
            JSONObject member = new JSONObject(true);
            member.put("id", state.nextId("members", "id"));
            member.put("orgNum", corpId);
            member.put("partName", call.get("corpName"));
            member.put("telNum", telNum);
            member.put("memberName", call.get("memberName"));
            member.put("activation", "1");
            member.put("roleAuth", 1);
            member.put("visitAuth", 0);
            member.put("corpId", corpId);
            member.put("actTime", now);
            member.put("spell", spell(call.get("memberName"), false));
            member.put("firstSpell", spell(call.get("memberName"), true));
            for (String key : state.section("members").getJSONObject(0).keySet()) {
                member.putIfAbsent(key, "");
            }
            state.section("members").add(member);
            state.setPassword(telNum, password);
        }
        state.session(telNum);
        return Answer.ok(null);
    }

    /** The name in pinyin without tones (or its initials); other characters kept if letters or digits. */
    static String spell(String name, boolean initials) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder out = new StringBuilder();
        for (char c : name.toCharArray()) {
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // a valid format: not thrown
            }
            String part = pinyin != null && pinyin.length > 0 ? pinyin[0]
                    : Character.isLetterOrDigit(c) ? String.valueOf(Character.toLowerCase(c)) : "";
            out.append(initials && !part.isEmpty() ? part.substring(0, 1) : part);
        }
        return out.length() == 0 ? "x" : out.toString();
    }

    /** 6011 (normal): the company's feature keys at the top level, beside the envelope. */
    private Answer features(Call call) {
        JSONObject company = state.company(call.get("corpId"));
        if (company == null) {
            return Answer.fail("-1", "企业不存在");
        }
        JSONArray keys = new JSONArray();
        for (Object key : company.getJSONArray("features")) {
            JSONObject entry = new JSONObject();
            entry.put("key", key);
            keys.add(entry);
        }
        return Answer.ok(null).with("resultPosition", keys);
    }

    /** 9007: for a logged-in number proven by its token, the IM server's address and a login ticket. */
    private Answer imAddress(Call call) throws Exception {
        String telNum = call.get("telNum");
        String[] token = server.crypto.decryptRSA(call.get("token")).split(":");
        List<JSONObject> members = state.membersOf(telNum);
        boolean roleHeld = false;
        for (JSONObject member : members) {
            roleHeld |= member.getString("id").equals(call.get("userId"));
        }
        if (!telNum.equals(token[0]) || !roleHeld || state.loginsOf(telNum).isEmpty()) {
            return Answer.fail("-1028", "登录已失效");
        }
        JSONObject body = new JSONObject(true);
        body.put("imServerIp", CompanyServer.HOST);
        body.put("imServerPort", server.imPort());
        body.put("token", state.newImTicket(telNum));
        body.put("IMS_DURATION", state.object("login").getString("imsDuration"));
        body.put("newShareUrl", server.url() + "h5/invite/share.html");
        return Answer.ok(body);
    }
}
