// Stand-in for the company server, which can't be had (see README): video meetings (server.md sections 8.1 and 8.2).
package companyserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.netty.VWTProtocol;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The meeting codes (13004 token, 13005 invite, 13006 members with their meeting-platform ids,
 * 13008 list, 13009 a meeting's members, 13010/13011/13012 reserve, edit, delete) over section
 * "meetings", and the meeting
 * platform at {@code YSX_SERVER_URL} (= the server's root): {@code c20/config/getConfig},
 * {@code c20/user/loginByToken} (a 13004 token, an app of section "meetingApps" and its Sign) and
 * {@code c20/user/offline}. An invitee (13010 with members, 13005) gets the type-8 meeting push.
 * A member's id on the platform is "v" + member id. The conference itself runs in the meeting SDK's
 * stand-in, not here.
 */
public class MeetingPart implements Part {

    static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";

    private CompanyServer server;
    private State state;
    /** 13004 tokens and platform sessions: token -> member id. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    @Override
    public void register(CompanyServer server) {
        this.server = server;
        this.state = server.state;
        server.code("13004", this::token);
        server.code("13005", this::invite);
        server.code("13006", this::members);
        server.code("13008", this::list);
        server.code("13009", this::detail);
        server.code("13010", call -> reserve(call, null));
        server.code("13011", call -> reserve(call, call.get("meetId")));
        server.code("13012", this::delete);
        server.route("c20/config/getConfig", call -> platform(0, null, null));
        server.route("c20/user/loginByToken", this::loginByToken);
        server.route("c20/user/offline", call -> {
            sessions.remove(call.field("Ticket"));
            return platform(0, null, null);
        });
    }

    /** The member of the logged-in number in the company, or null. */
    private JSONObject caller(Call call) {
        if (!call.login.telNum.equals(call.get("mobile"))) {
            return null;
        }
        for (JSONObject member : state.membersOf(call.login.telNum)) {
            if (member.getString("corpId").equals(call.get("corpId"))) {
                return member;
            }
        }
        return null;
    }

    private static Answer refused() {
        return Answer.fail("-1028", "用户与企业不符");
    }

    /** 13004: a platform login token for a member of a company that has meetings. */
    private Answer token(Call call) {
        JSONObject member = caller(call);
        if (member == null) {
            return refused();
        }
        if (state.find("meetingAccess", "corpId", member.getString("corpId")) == null) {
            return Answer.fail("-1026", "企业未开通视频会议");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, member.getString("id"));
        JSONObject body = new JSONObject();
        body.put("token", token);
        return Answer.ok(body);
    }

    /** 13006: a page of the company's members with their platform ids; nums = pages. */
    private Answer members(Call call) {
        List<JSONObject> all = new ArrayList<>();
        for (Object row : state.section("members")) {
            if (((JSONObject) row).getString("corpId").equals(call.login.corpId)
                    && call.login.corpId.equals(call.get("corpId"))) {
                all.add((JSONObject) row);
            }
        }
        int size = Math.max(1, intOf(call.get("size"), 20));
        int page = Math.max(1, intOf(call.get("page"), 1));
        JSONObject ids = new JSONObject(true);
        JSONArray memberIds = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            String id = all.get(i).getString("id");
            ids.put(id, "v" + id);
            memberIds.add(id);
        }
        JSONObject body = new JSONObject(true);
        body.put("data", ids);
        body.put("userIdArray", memberIds);
        body.put("nums", (all.size() + size - 1) / size);
        return Answer.ok(body);
    }

    private static int intOf(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** A stored meeting's status now: a reserved one whose end has passed has ended. */
    private static int status(JSONObject meeting) {
        int status = meeting.getIntValue("Status");
        if (status == 0) {
            try {
                long start = new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).parse(meeting.getString("StartTime")).getTime();
                if (start + meeting.getIntValue("Duration") * 60000L < System.currentTimeMillis()) {
                    return 2;
                }
            } catch (ParseException e) {
                return status;
            }
        }
        return status;
    }

    /** 13008: a page (size 10) of the caller's meetings in the status asked for; nums = pages. */
    private Answer list(Call call) {
        JSONObject member = caller(call);
        if (member == null) {
            return refused();
        }
        String id = member.getString("id");
        int wanted = intOf(call.get("status"), 0);
        List<JSONObject> found = new ArrayList<>();
        synchronized (state) {
            for (Object row : state.section("meetings")) {
                JSONObject meeting = (JSONObject) row;
                if (meeting.getString("corpId").equals(member.getString("corpId")) && status(meeting) == wanted
                        && (id.equals(meeting.getString("OwnerId")) || meeting.getJSONArray("members").contains(id))) {
                    found.add(meeting);
                }
            }
        }
        int size = Math.max(1, intOf(call.get("size"), 10));
        int page = Math.max(1, intOf(call.get("page"), 1));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            JSONObject meeting = found.get(i);
            JSONObject item = new JSONObject(true);
            for (String key : new String[]{"Id", "Topic", "MeetingNo", "OwnerId", "StartTime", "Duration", "MeetingType"}) {
                item.put(key, meeting.get(key));
            }
            JSONObject owner = state.member(meeting.getString("OwnerId"));
            item.put("HostName", owner == null ? "" : owner.getString("memberName"));
            item.put("Status", status(meeting));
            item.put("EndTime", endTime(meeting));
            JSONArray participants = new JSONArray();
            participants.add(meeting.getString("OwnerId"));
            participants.addAll(meeting.getJSONArray("members"));
            item.put("realUserIds", participants);
            data.add(item);
        }
        JSONObject body = new JSONObject(true);
        body.put("data", data);
        body.put("nums", (found.size() + size - 1) / size);
        return Answer.ok(body);
    }

    /** 13009: a meeting of the caller's, its owner (HostId) and members (Contacts) with their platform ids. */
    private Answer detail(Call call) {
        JSONObject member = caller(call);
        if (member == null) {
            return refused();
        }
        List<String> ids = new ArrayList<>();
        synchronized (state) {
            JSONObject meeting = state.find("meetings", "Id", call.get("meetId"));
            if (meeting == null || !meeting.getString("corpId").equals(member.getString("corpId"))) {
                return Answer.fail("-1", "会议不存在");
            }
            ids.add(meeting.getString("OwnerId"));
            for (Object id : meeting.getJSONArray("members")) {
                ids.add((String) id);
            }
        }
        if (!ids.contains(member.getString("id"))) {
            return Answer.fail("-1", "会议不存在");
        }
        JSONArray contacts = new JSONArray();
        for (String id : ids) {
            JSONObject row = state.member(id);
            if (row == null) {
                continue;
            }
            JSONObject contact = new JSONObject(true);
            contact.put("Id", "v" + id);
            contact.put("MobileNo", row.getString("telNum"));
            contact.put("Name", row.getString("memberName"));
            contact.put("realUserId", id);
            contacts.add(contact);
        }
        JSONObject body = new JSONObject(true);
        body.put("HostId", "v" + ids.get(0));
        body.put("Contacts", contacts);
        return Answer.ok(body);
    }

    private static String endTime(JSONObject meeting) {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.CHINA);
        try {
            return format.format(new Date(format.parse(meeting.getString("StartTime")).getTime()
                    + meeting.getIntValue("Duration") * 60000L));
        } catch (ParseException e) {
            return "";
        }
    }

    /** The member ids of platform ids ("v" + member id) in the company; null if one is unknown. */
    private List<String> memberIds(String virtualIds, String corpId) {
        List<String> ids = new ArrayList<>();
        for (String virtualId : virtualIds.split(",")) {
            if (virtualId.trim().isEmpty()) {
                continue;
            }
            JSONObject member = state.member(virtualId.trim().substring(1));
            if (!virtualId.trim().startsWith("v") || member == null || !corpId.equals(member.getString("corpId"))) {
                return null;
            }
            if (!ids.contains(member.getString("id"))) {
                ids.add(member.getString("id"));
            }
        }
        return ids;
    }

    /** 13010 (meetId null) and 13011: a reserved meeting, its invitees get the invitation push. */
    private Answer reserve(Call call, String meetId) {
        JSONObject owner = caller(call);
        if (owner == null) {
            return refused();
        }
        String topic = call.get("topic").trim();
        int duration = intOf(call.get("duration"), 0);
        Date start;
        try {
            start = new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).parse(call.get("startTime"));
        } catch (ParseException e) {
            return Answer.fail("-1", "开始时间格式错误");
        }
        if (topic.isEmpty() || duration <= 0) {
            return Answer.fail("-1", "会议主题和时长不能为空");
        }
        if (meetId == null && start.getTime() < System.currentTimeMillis() - 60000L) {
            return Answer.fail("-1", "开始时间须晚于当前时间");
        }
        List<String> invitees = memberIds(call.get("virtualUserIds"), owner.getString("corpId"));
        if (invitees == null) {
            return Answer.fail("-1", "参会人不存在");
        }
        invitees.remove(owner.getString("id"));
        JSONObject meeting;
        synchronized (state) {
            meeting = meetId == null ? null : state.find("meetings", "Id", meetId);
            if (meetId != null && (meeting == null || !owner.getString("id").equals(meeting.getString("OwnerId")))) {
                return Answer.fail("-1", "会议不存在或无权修改");
            }
            if (meeting == null) {
                meeting = new JSONObject(true);
                String id = state.nextId("meetings", "Id");
                meeting.put("Id", id);
                meeting.put("MeetingNo", 600000000 + Integer.parseInt(id));
                meeting.put("OwnerId", owner.getString("id"));
                meeting.put("Status", 0);
                meeting.put("MeetingType", 1);
                meeting.put("corpId", owner.getString("corpId"));
                meeting.put("members", new JSONArray());
                state.section("meetings").add(meeting);
            }
            meeting.put("Topic", topic);
            meeting.put("StartTime", call.get("startTime"));
            meeting.put("Duration", duration);
            if (meetId == null || !invitees.isEmpty()) {
                meeting.put("members", new JSONArray(new ArrayList<Object>(invitees)));
            }
        }
        for (String invitee : invitees) {
            invitation(meeting, owner, invitee);
        }
        JSONObject body = new JSONObject();
        body.put("meetId", meeting.getString("Id"));
        return Answer.ok(body);
    }

    /** 13012: the owner deletes a meeting. */
    private Answer delete(Call call) {
        JSONObject owner = caller(call);
        if (owner == null) {
            return refused();
        }
        synchronized (state) {
            JSONObject meeting = state.find("meetings", "Id", call.get("meetId"));
            if (meeting == null || !owner.getString("id").equals(meeting.getString("OwnerId"))) {
                return Answer.fail("-1", "会议不存在或无权删除");
            }
            state.section("meetings").remove(meeting);
        }
        return Answer.ok(null);
    }

    /** 13005: a participant invites members of the meeting's company; with sendMsg "1" they get the push. */
    private Answer invite(Call call) {
        JSONObject meeting = state.find("meetings", "Id", call.get("meetId"));
        JSONObject inviter = state.member(call.get("userId"));
        if (meeting == null || inviter == null || !call.login.telNum.equals(inviter.getString("telNum"))
                || !inviter.getString("corpId").equals(meeting.getString("corpId"))) {
            return Answer.fail("-1", "会议不存在");
        }
        List<String> invitees = new ArrayList<>();
        for (String id : call.get("receiverIds").split(",")) {
            JSONObject member = state.member(id.trim());
            if (member == null || !member.getString("corpId").equals(meeting.getString("corpId"))) {
                return Answer.fail("-1", "参会人不存在");
            }
            invitees.add(member.getString("id"));
        }
        synchronized (state) {
            for (String id : invitees) {
                if (!meeting.getJSONArray("members").contains(id) && !id.equals(meeting.getString("OwnerId"))) {
                    meeting.getJSONArray("members").add(id);
                }
            }
        }
        if ("1".equals(call.get("sendMsg"))) {
            for (String id : invitees) {
                invitation(meeting, inviter, id);
            }
        }
        return Answer.ok(null);
    }

    /** The type-8 meeting push (ImMeetingAction) that the app's OtherBusinessHandler hands to the ring screen. */
    private void invitation(JSONObject meeting, JSONObject from, String toRoleId) {
        JSONObject content = new JSONObject(true);
        content.put("isSendForCreator", "0");
        content.put("meetId", meeting.getString("Id"));
        content.put("meetingNo", meeting.getString("MeetingNo"));
        content.put("topic", meeting.getString("Topic"));
        content.put("sendName", from.getString("memberName"));
        server.push(toRoleId, VWTProtocol.Packet.Head.ImMeetingAction, VWTProtocol.ImMeetingAction.newBuilder()
                .setRequestId(UUID.randomUUID().toString())
                .setType(8)
                .setToRoleId(toRoleId)
                .setFromUsername(from.getString("memberName"))
                .setSendDate(String.valueOf(System.currentTimeMillis()))
                .setTitle(meeting.getString("Topic"))
                .setMsgId(meeting.getLongValue("Id"))
                .setContent(content.toJSONString())
                .build());
    }

    private static Answer platform(int code, String message, JSONObject data) {
        JSONObject json = new JSONObject(true);
        json.put("Code", code);
        if (message != null) {
            json.put("Message", message);
        }
        if (data != null) {
            json.put("Data", data);
        }
        return Answer.json(json);
    }

    /** c20/user/loginByToken: a registered app, its Sign md5(md5(appKey + "1" + token + timestamp) + secret), a 13004 token. */
    private Answer loginByToken(Call call) {
        JSONObject request = JSON.parseObject(new String(call.body, java.nio.charset.StandardCharsets.UTF_8));
        String token = request.getString("Token");
        JSONObject app = state.find("meetingApps", "appKey", request.getString("APPKey"));
        if (app == null) {
            return platform(1003, "应用未注册", null);
        }
        String sign = Crypto.md5(Crypto.md5(request.getString("APPKey") + "1" + token + request.getString("Timestamp"))
                + app.getString("secret"));
        if (!sign.equalsIgnoreCase(request.getString("Sign"))) {
            return platform(1002, "签名错误", null);
        }
        String memberId = token == null ? null : tokens.get(token);
        JSONObject member = memberId == null ? null : state.member(memberId);
        if (member == null) {
            return platform(1001, "token无效", null);
        }
        String ticket = UUID.randomUUID().toString().replace("-", "");
        sessions.put(ticket, memberId);
        JSONObject data = new JSONObject(true);
        data.put("UserId", "v" + memberId);
        data.put("Email", member.getString("telNum") + "@meeting.example");
        data.put("IMId", "im" + memberId);
        data.put("EnterpriseId", member.getString("corpId"));
        data.put("UserName", member.getString("memberName"));
        data.put("Token", ticket);
        data.put("Expires", 7200);
        data.put("IsTrial", false);
        data.put("IsLimitNumber", false);
        return platform(0, null, data);
    }
}
