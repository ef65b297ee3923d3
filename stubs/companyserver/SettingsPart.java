// Stand-in for the company server, which can't be had (see README): the Me page and More settings (server.md section 6).
package companyserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Avatar upload (1601, kept as a file and on the member row with a new actTime, so the contacts'
 * 5003 carries it), the avatar-change switch (110132), points (1308), log upload (6014), usage log
 * (6015); the 139-mailbox binding under VFCURL ({@code VFC/mail/*}); the customer manager's
 * questions ({@code requestion.do}) and business offers ({@code business.do}). 6040 is LoginPart's.
 */
public class SettingsPart implements Part {

    private CompanyServer server;
    private State state;

    @Override
    public void register(CompanyServer server) {
        this.server = server;
        this.state = server.state;
        server.code("1601", this::avatar);
        server.code("110132", this::dictValue);
        server.code("1308", this::points);
        server.code("6014", this::clientLog);
        server.code("6015", this::usageLog);
        server.route("VFC/mail/", this::mail139);
        server.route("requestion.do", this::requestion);
        server.route("business.do", this::business);
    }

    /** 1601 (multipart): the member's new avatar file; its path on the row, actTime now. */
    private Answer avatar(Call call) {
        if (call.file == null || call.file.length == 0) {
            return Answer.fail("-1", "请选择头像图片");
        }
        String path;
        synchronized (state) {
            JSONObject member = state.member(call.get("userId"));
            if (member == null) {
                return Answer.fail("-1", "用户不存在");
            }
            path = state.storeFile(call.fileName == null ? "avatar.png" : call.fileName, call.file);
            member.put("avatar", path);
            member.put("actTime", Math.max(System.currentTimeMillis(), member.getLongValue("actTime") + 1));
        }
        JSONObject body = new JSONObject();
        body.put("avatar", path);
        return Answer.ok(body);
    }

    /** 110132 (aes): "1" when the company in use lets its members change their avatar. */
    private Answer dictValue(Call call) {
        JSONObject row = state.find("avatarChange", "corpId", call.login.corpId);
        JSONObject body = new JSONObject();
        body.put("dictValue", row == null ? "0" : row.getString("dictValue"));
        return Answer.ok(body);
    }

    /** 1308 (aes): the logged-in number's points. */
    private Answer points(Call call) {
        JSONObject row = state.find("points", "telNum", call.login.telNum);
        JSONObject body = new JSONObject();
        body.put("totalIntegral", row == null ? 0 : row.getIntValue("totalIntegral"));
        return Answer.ok(body);
    }

    /** 6014 (multipart): a zipped client log whose MD5 matches md5Str (when sent) is kept. */
    private Answer clientLog(Call call) throws Exception {
        if (call.file == null) {
            return Answer.fail("-1", "没有日志文件");
        }
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(call.file)));
        if (!call.get("md5Str").isEmpty() && !md5.equalsIgnoreCase(call.get("md5Str"))) {
            return Answer.fail("-1", "日志文件校验失败");
        }
        JSONObject log = new JSONObject(true);
        log.put("telNum", call.get("telNum"));
        log.put("corpId", call.get("corpId"));
        log.put("fileType", call.get("fileType"));
        log.put("path", state.storeFile(call.fileName, call.file));
        log.put("time", System.currentTimeMillis());
        synchronized (state) {
            state.section("clientLogs").add(log);
        }
        JSONObject body = new JSONObject();
        body.put("uploadStatus", "true");
        return Answer.ok(body);
    }

    /** 6015 (normal): one usage record (module, operation, success) of a member. */
    private Answer usageLog(Call call) {
        JSONObject record = call.data.clone();
        record.put("time", System.currentTimeMillis());
        synchronized (state) {
            state.section("usageLogs").add(record);
        }
        return Answer.ok(null);
    }

    private static Answer form(String result, String message) {
        JSONObject json = new JSONObject(true);
        json.put("result", result);
        json.put("resultMsg", message);
        return Answer.json(json);
    }

    /** VFC/mail/*: the 139 number bound to a V-net number (vwtTel), proven by an SMS code to it. */
    private Answer mail139(Call call) {
        String vwtTel = call.field("vwtTel");
        String mailTel = call.field("mailTel");
        if (!state.registered(vwtTel)) {
            return form("-1", "用户不存在");
        }
        String action = call.path.substring("VFC/mail/".length());
        synchronized (state) {
            JSONObject bound = state.find("mail139", "vwtTel", vwtTel);
            switch (action) {
                case "useMail":
                case "getMailAccount":
                    if (bound == null) {
                        return form("0", "尚未绑定139邮箱");
                    }
                    return form("200", "成功").with("mailtel", bound.getString("mailTel"))
                            .with("Mobile_No", bound.getString("mailTel"))
                            .with("url", server.url() + "h5/mail139/index.html?mobile=" + bound.getString("mailTel"));
                case "getVerifyCodeMsg":
                    if (!mailTel.matches("1\\d{10}")) {
                        return form("-1", "请输入正确的手机号码");
                    }
                    state.newSmsCode(mailTel, "SMS");
                    return form("200", "验证码已发送");
                case "bindMailAccount":
                case "editMailTel":
                    String check = state.checkSmsCode(mailTel, call.field("code"));
                    if (!"ok".equals(check)) {
                        return form("-1", "wrong".equals(check) ? "验证码错误" : "验证码已失效，请重新获取");
                    }
                    if (bound == null) {
                        bound = new JSONObject(true);
                        bound.put("vwtTel", vwtTel);
                        state.section("mail139").add(bound);
                    }
                    bound.put("mailTel", mailTel);
                    return form("200", "绑定成功");
                case "unbunding":
                    if (bound == null) {
                        return form("-1", "尚未绑定139邮箱");
                    }
                    state.section("mail139").remove(bound);
                    return form("200", "解绑成功");
                default:
                    return Answer.bytes(404, "text/plain", new byte[0]);
            }
        }
    }

    /** requestion.do: a member's questions to the customer manager (list) and a new one (send). */
    private Answer requestion(Call call) {
        String account = call.field("account");
        if (state.member(account) == null) {
            return form("-1", "用户不存在");
        }
        synchronized (state) {
            JSONArray questions = state.section("requestions");
            if ("send".equals(call.field("act"))) {
                if (call.field("content").trim().isEmpty()) {
                    return form("-1", "请输入问题内容");
                }
                JSONObject question = new JSONObject(true);
                question.put("quest_Id", Integer.parseInt(state.nextId("requestions", "quest_Id")));
                question.put("account", account);
                question.put("content", call.field("content"));
                question.put("reply_Content", "");
                questions.add(question);
                return form("200", "提交成功").with("quest_Id", question.getIntValue("quest_Id"));
            }
            JSONArray mine = new JSONArray();
            for (Object row : questions) {
                if (account.equals(((JSONObject) row).getString("account"))) {
                    mine.add(row);
                }
            }
            return form("200", "成功").with("custList", mine);
        }
    }

    /** business.do?act=list: the offers for the member's company, newest first; updateCount = new since currentCount. */
    private Answer business(Call call) {
        JSONObject member = state.member(call.field("userAccount"));
        if (member == null) {
            return form("-1", "用户不存在");
        }
        JSONArray offers = new JSONArray();
        for (Object row : state.section("businessInfos")) {
            String corpId = ((JSONObject) row).getString("corpId");
            if (corpId == null || corpId.equals(member.getString("corpId"))) {
                offers.add(0, row);
            }
        }
        int held = 0;
        try {
            held = Integer.parseInt(call.field("currentCount"));
        } catch (NumberFormatException e) {
            // none held
        }
        return form("200", "成功").with("updateCount", Math.max(0, offers.size() - held)).with("BusinessInfos", offers);
    }
}
