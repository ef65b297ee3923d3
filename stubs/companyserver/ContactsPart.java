// Stand-in for the company server, which can't be had (see README): contacts and company (server.md section 4) and the card holder (section 6).
package companyserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.netty.VWTProtocol;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The address-book sync by change times and deletion lists (5001 check, 5002 departments, 5003
 * members), common contacts (5006-5008), error reports (5009), person card and details (2207,
 * 130501, 2301, 2202), company certification (2501-2504) and management (2601-2608), and the
 * card holder's cards kept per user (10011 list, 10013 delete, 10014 add or update).
 * <p>
 * Every change stamps the rows it touches with a new actTime (a department's head count and full
 * name count as its own), records deleted ids with their time in "deletedDepartments" and
 * "deletedMembers", and pushes an AddressUpdateAction to the company's members.
 */
public class ContactsPart implements Part {

    /** The 30 values of a member row (5003), in the order of the app's member_info table. */
    private static final String[] MEMBER_FIELDS = {"id", "orgNum", "partName", "telNum", "memberName", "shortNum",
            "spell", "firstSpell", "activation", "duty", "sex", "email", "jobNum", "avatar", "clique", "sort",
            "reserveField1", "reserveField2", "reserveField3", "reserveField4", "reserveField5", "reserveField6",
            "reserveField7", "reserveField8", "reserveField9", "reserveField10", "roleAuth", "visitAuth", "corpId",
            "actTime"};
    private static final Set<String> NUMBERS = new HashSet<>(java.util.Arrays.asList("sort", "roleAuth",
            "visitAuth", "actTime"));

    private CompanyServer server;
    private State state;
    private long lastStamp;
    private final ExecutorService pushes = Executors.newSingleThreadExecutor();

    @Override
    public void register(CompanyServer server) {
        this.server = server;
        this.state = server.state;
        server.onStop(pushes::shutdown);
        server.code("5001", this::check);
        server.code("5002", this::departments);
        server.code("5003", this::members);
        server.code("5006", this::commonContacts);
        server.code("5007", this::addCommon);
        server.code("5008", this::removeCommon);
        server.code("5009", call -> keep("errorReports", call, "memberId", "content"));
        server.code("130501", call -> keep("removalRequests", call, "user_id"));
        server.code("2207", this::personCard);
        server.code("2301", call -> Answer.ok(null));
        server.code("2202", this::icons);
        server.code("2501", this::companyInfo);
        server.code("2502", this::officialLetter);
        server.code("2503", this::certification);
        server.code("2504", this::submitCertification);
        server.code("2601", this::addDepartment);
        server.code("2602", this::renameDepartment);
        server.code("2603", this::deleteDepartment);
        server.code("2604", this::addMember);
        server.code("2605", this::editMember);
        server.code("2606", this::deleteMember);
        server.code("2607", this::deregisterCompany);
        server.code("2608", this::leaveCompany);
        server.code("10011", this::cards);
        server.code("10013", this::deleteCard);
        server.code("10014", this::saveCard);
    }

    // ---- the sync ----

    /** 5001: per company of the user, how many rows changed and were deleted since the times held. */
    private Answer check(Call call) {
        String telNum = call.login.telNum;
        synchronized (state) {
            List<JSONObject> roles = state.membersOf(telNum);
            if (roles.isEmpty()) {
                return Answer.fail("-1013", "您的权限已被收回,请联系管理员");
            }
            Set<String> mine = new HashSet<>();
            for (JSONObject role : roles) {
                mine.add(role.getString("corpId"));
            }
            JSONArray held = call.data.getJSONArray("corpIds");
            boolean same = held == null || held.isEmpty() || mine.equals(new HashSet<>(held.toJavaList(String.class)));
            JSONArray updates = new JSONArray();
            for (String corpId : mine) {
                JSONObject info = new JSONObject();
                JSONArray infos = call.data.getJSONArray("corpAddressInfo");
                for (int i = 0; infos != null && i < infos.size(); i++) {
                    if (corpId.equals(infos.getJSONObject(i).getString("corpId"))) {
                        info = infos.getJSONObject(i);
                    }
                }
                JSONObject entry = new JSONObject(true);
                entry.put("corpId", corpId);
                entry.put("orgCount", changed("departments", corpId, info.getLongValue("orgLastTime")).size());
                entry.put("memberCount", changed("members", corpId, info.getLongValue("memberLastTime")).size());
                entry.put("delOrgCount", deleted("deletedDepartments", corpId, info.getLongValue("orgDeleteTime")).size());
                entry.put("delMemberCount", deleted("deletedMembers", corpId, info.getLongValue("memberDeleteTime")).size());
                updates.add(entry);
            }
            JSONObject body = new JSONObject(true);
            body.put("checkFlag", same);
            body.put("companyList", state.companyList(telNum));
            body.put("corpUpdateInfo", updates);
            return Answer.ok(body);
        }
    }

    /** 5002: the company's departments changed after lastTime, and those deleted after deleteTime. */
    private Answer departments(Call call) {
        synchronized (state) {
            JSONArray rows = new JSONArray();
            for (JSONObject dept : changed("departments", call.get("corpId"), number(call.get("lastTime")))) {
                rows.add(quote(dept.getString("id")) + "," + quote(dept.getString("orgNum")) + ","
                        + quote(dept.getString("partName")) + "," + quote(dept.getString("partFullName")) + ","
                        + dept.getLongValue("actTime") + "," + quote(dept.getString("corpId")) + ","
                        + dept.getIntValue("sort") + "," + quote(String.valueOf(headCount(dept.getString("id")))));
            }
            JSONObject body = new JSONObject(true);
            body.put("enterpriseVOList", rows);
            body.put("delIdList", deleted("deletedDepartments", call.get("corpId"), number(call.get("deleteTime"))));
            return Answer.ok(body);
        }
    }

    /** 5003: the company's members changed after lastTime, and those deleted after deleteTime. */
    private Answer members(Call call) {
        synchronized (state) {
            JSONArray rows = new JSONArray();
            for (JSONObject member : changed("members", call.get("corpId"), number(call.get("lastTime")))) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < MEMBER_FIELDS.length; i++) {
                    String value = member.getString(MEMBER_FIELDS[i]);
                    row.append(i == 0 ? "" : ",").append(NUMBERS.contains(MEMBER_FIELDS[i])
                            ? String.valueOf(number(value)) : quote(value));
                }
                rows.add(row.toString());
            }
            JSONObject body = new JSONObject(true);
            body.put("memberInfoVOList", rows);
            body.put("delIdList", deleted("deletedMembers", call.get("corpId"), number(call.get("deleteTime"))));
            return Answer.ok(body);
        }
    }

    private List<JSONObject> changed(String section, String corpId, long after) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object row : state.section(section)) {
            JSONObject object = (JSONObject) row;
            if (corpId.equals(object.getString("corpId")) && object.getLongValue("actTime") > after) {
                rows.add(object);
            }
        }
        return rows;
    }

    private List<String> deleted(String section, String corpId, long after) {
        List<String> ids = new ArrayList<>();
        for (Object row : state.section(section)) {
            JSONObject object = (JSONObject) row;
            if (corpId.equals(object.getString("corpId")) && object.getLongValue("time") > after) {
                ids.add(object.getString("id"));
            }
        }
        return ids;
    }

    /** Members of the department and of every department below it. */
    private int headCount(String deptId) {
        int count = 0;
        for (Object row : state.section("members")) {
            count += below(((JSONObject) row).getString("orgNum"), deptId) ? 1 : 0;
        }
        return count;
    }

    /** True when the department is the other one or lies below it. */
    private boolean below(String deptId, String ancestor) {
        for (JSONObject dept = state.department(deptId); dept != null; dept = state.department(dept.getString("orgNum"))) {
            if (dept.getString("id").equals(ancestor)) {
                return true;
            }
        }
        return false;
    }

    /** A new change time, later than every one handed out before. */
    private long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    /** Stamps the department and those above it (their head counts change with a member). */
    private void touchChain(String deptId, long now) {
        for (JSONObject dept = state.department(deptId); dept != null; dept = state.department(dept.getString("orgNum"))) {
            dept.put("actTime", now);
        }
    }

    private void recordDeletion(String section, JSONObject row, long now) {
        JSONObject deletion = new JSONObject(true);
        deletion.put("id", row.getString("id"));
        deletion.put("corpId", row.getString("corpId"));
        deletion.put("time", now);
        state.section(section).add(deletion);
    }

    /** Tells every member of the company to sync (AddressUpdateAction, destination 1). */
    private void pushUpdate(String corpId, List<String> more) {
        Set<String> roles = new HashSet<>(more);
        for (Object row : state.section("members")) {
            if (corpId.equals(((JSONObject) row).getString("corpId"))) {
                roles.add(((JSONObject) row).getString("id"));
            }
        }
        // Sent off the state's lock, which the IM part's delivery may need.
        pushes.execute(() -> {
            for (String role : roles) {
                server.push(role, VWTProtocol.Packet.Head.AddressUpdateAction, VWTProtocol.AddressUpdateAction.newBuilder()
                        .setRequestId(UUID.randomUUID().toString()).setDestinationType(1).build());
            }
        });
    }

    // ---- common contacts, reports, cards of people ----

    private JSONArray favourites(String telNum) {
        JSONObject all = state.object("favourites");
        JSONArray list = all.getJSONArray(telNum);
        if (list == null) {
            list = new JSONArray();
            all.put(telNum, list);
        }
        return list;
    }

    /** 5006: the user's common contacts that are still members. */
    private Answer commonContacts(Call call) {
        synchronized (state) {
            JSONArray contacts = new JSONArray();
            for (Object id : favourites(call.login.telNum)) {
                JSONObject member = state.member(id.toString());
                if (member != null) {
                    JSONObject contact = new JSONObject(true);
                    contact.put("memId", member.getString("id"));
                    contact.put("partName", member.getString("partName"));
                    contact.put("telNum", member.getString("telNum"));
                    contact.put("memberName", member.getString("memberName"));
                    contacts.add(contact);
                }
            }
            JSONObject body = new JSONObject();
            body.put("contactList", contacts);
            return Answer.ok(body);
        }
    }

    /** 5007: adds one member, or several joined by ';'. */
    private Answer addCommon(Call call) {
        synchronized (state) {
            JSONArray list = favourites(call.login.telNum);
            List<String> ids = new ArrayList<>();
            for (String id : call.get("toUserId").split(";")) {
                if (!id.trim().isEmpty()) {
                    if (state.member(id.trim()) == null) {
                        return Answer.fail("-1", "该联系人不存在");
                    }
                    ids.add(id.trim());
                }
            }
            if (ids.isEmpty()) {
                return Answer.fail("-1", "请选择联系人");
            }
            for (String id : ids) {
                if (!list.contains(id)) {
                    list.add(id);
                }
            }
            return Answer.ok(null);
        }
    }

    /** 5008: removes one member. */
    private Answer removeCommon(Call call) {
        synchronized (state) {
            return favourites(call.login.telNum).remove(call.get("toUserId")) ? Answer.ok(null)
                    : Answer.fail("-1", "该联系人不在常用联系人中");
        }
    }

    /** 5009 and 130501: keeps the request with who sent it and when. */
    private Answer keep(String section, Call call, String... keys) {
        JSONObject row = new JSONObject(true);
        for (String key : keys) {
            if (call.get(key).trim().isEmpty()) {
                return Answer.fail("-1", "请填写完整信息");
            }
            row.put(key, call.get(key));
        }
        row.put("telNum", call.login.telNum);
        row.put("time", System.currentTimeMillis());
        synchronized (state) {
            state.section(section).add(row);
        }
        return Answer.ok(null);
    }

    /** 2207: the member a scanned person QR names ({info} = Base64 of {userId, corpId ...}). */
    private Answer personCard(Call call) {
        JSONObject info;
        try {
            info = JSON.parseObject(new String(Base64.getMimeDecoder().decode(call.get("info")), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return Answer.fail("-1", "二维码信息有误");
        }
        JSONObject member = info == null ? null : state.member(info.getString("userId"));
        return member == null ? Answer.fail("-1", "该用户不存在") : Answer.ok(member.clone());
    }

    /** 2202: the company's logo and department icon (company fields logo, deptIcon, iconTime). */
    private Answer icons(Call call) {
        JSONObject company = state.company(call.get("corpid"));
        if (company == null) {
            return Answer.fail("-1", "企业不存在");
        }
        JSONObject body = new JSONObject(true);
        body.put("updatetime", String.valueOf(company.getLongValue("iconTime")));
        body.put("corp", icon(company.getString("logo")));
        body.put("dept", icon(company.getString("deptIcon")));
        return Answer.ok(body);
    }

    private String icon(String path) {
        return path == null || path.isEmpty() ? "" : path.startsWith("http") ? path : server.fileUrl() + path;
    }

    // ---- company certification ----

    /** The caller's member row in the company, when the login is that member. */
    private JSONObject caller(Call call, String corpId) {
        for (JSONObject member : state.membersOf(call.login.telNum)) {
            if (member.getString("corpId").equals(corpId)) {
                return member;
            }
        }
        return null;
    }

    /** The administrator's company, or null when the caller isn't its administrator. */
    private JSONObject managed(Call call, String corpId) {
        JSONObject member = caller(call, corpId);
        int roleAuth = member == null ? 0 : member.getIntValue("roleAuth");
        return roleAuth == 0 || roleAuth == 3 ? null : state.company(corpId);
    }

    private static Answer notAdministrator() {
        return Answer.fail("-2600", "您不是企业管理员，无权操作");
    }

    private JSONObject certificationOf(JSONObject company) {
        JSONObject certification = company.getJSONObject("certification");
        if (certification == null) {
            certification = new JSONObject(true);
            company.put("certification", certification);
        }
        return certification;
    }

    /** 2501: the company's details; a name another company has is refused. */
    private Answer companyInfo(Call call) {
        synchronized (state) {
            JSONObject company = managed(call, call.get("corpId"));
            if (company == null) {
                return notAdministrator();
            }
            for (Object other : state.section("companies")) {
                JSONObject row = (JSONObject) other;
                if (row != company && call.get("corpName").equals(row.getString("companyName"))) {
                    return Answer.fail("-2505", "该企业名称已被使用");
                }
            }
            JSONObject info = new JSONObject(true);
            for (String key : new String[]{"corpName", "contactPersonName", "contactTel", "regionName", "corpAddress",
                    "corpMemberNumber"}) {
                info.put(key, call.get(key));
            }
            certificationOf(company).put("corpPrefectInfo", info);
            return Answer.ok(null);
        }
    }

    /** 2502 (multipart): the company's official letter, stored as a file. */
    private Answer officialLetter(Call call) {
        if (call.file == null || call.file.length == 0) {
            return Answer.fail("-1", "请上传证明材料");
        }
        String path = state.storeFile(call.fileName, call.file);
        synchronized (state) {
            JSONObject company = state.company(call.get("corpId"));
            if (company != null) {
                certificationOf(company).put("corpOfficeInfo", path);
            }
        }
        JSONObject body = new JSONObject();
        body.put("officialPath", path);
        return Answer.ok(body);
    }

    /** 2503: what the certification has so far, with the regions and member levels to choose from. */
    private Answer certification(Call call) {
        synchronized (state) {
            JSONObject company = managed(call, call.get("corpId"));
            if (company == null) {
                return notAdministrator();
            }
            JSONObject certification = certificationOf(company);
            if (certification.getBooleanValue("certified")) {
                return Answer.fail("-2507", "企业已认证");
            }
            JSONObject info = certification.getJSONObject("corpPrefectInfo");
            JSONObject body = new JSONObject(true);
            body.put("corpPrefectStatus", info == null ? 0 : 1);
            body.put("corpOfficeStatus", certification.getString("corpOfficeInfo") == null ? 0 : 1);
            body.put("corpOfficeInfo", certification.getString("corpOfficeInfo"));
            body.put("regionInfo", state.section("regions").toJSONString());
            body.put("memberLevel", state.section("memberLevels").toJSONString());
            body.put("corpPrefectInfo", info == null ? null : info.toJSONString());
            return Answer.ok(body);
        }
    }

    /** 2504: the certification goes to review once the details and the letter are in. */
    private Answer submitCertification(Call call) {
        synchronized (state) {
            JSONObject company = managed(call, call.get("corpId"));
            if (company == null) {
                return notAdministrator();
            }
            JSONObject certification = certificationOf(company);
            if (certification.get("corpPrefectInfo") == null || certification.get("corpOfficeInfo") == null) {
                return Answer.fail("-2506", "请先完善企业信息并上传证明材料");
            }
            certification.put("pending", true);
            return Answer.ok(null);
        }
    }

    // ---- company management ----

    /** 2601: a department under a department of the company; names are unique among siblings. */
    private Answer addDepartment(Call call) {
        synchronized (state) {
            String corpId = call.get("corpId");
            if (managed(call, corpId) == null) {
                return notAdministrator();
            }
            JSONObject parent = state.department(call.get("parentPartId"));
            String name = call.get("partName").trim().replace(',', '，');
            if (parent == null || !corpId.equals(parent.getString("corpId"))) {
                return Answer.fail("-2601", "上级部门不存在");
            }
            if (name.isEmpty()) {
                return Answer.fail("-2601", "部门名称不能为空");
            }
            int siblings = 0;
            for (Object row : state.section("departments")) {
                JSONObject dept = (JSONObject) row;
                if (parent.getString("id").equals(dept.getString("orgNum"))) {
                    siblings++;
                    if (name.equals(dept.getString("partName"))) {
                        return Answer.fail("-2602", "该部门已存在");
                    }
                }
            }
            JSONObject dept = new JSONObject(true);
            dept.put("id", state.nextId("departments", "id"));
            dept.put("orgNum", parent.getString("id"));
            dept.put("partName", name);
            dept.put("partFullName", parent.getString("partFullName") + "/" + name);
            dept.put("actTime", stamp());
            dept.put("corpId", corpId);
            dept.put("sort", siblings + 1);
            state.section("departments").add(dept);
            pushUpdate(corpId, new ArrayList<>());
            JSONObject body = new JSONObject();
            body.put("partId", dept.getString("id"));
            return Answer.ok(body);
        }
    }

    /** The company's department named by the request, unless it is the company itself. */
    private JSONObject ownDepartment(Call call, String id) {
        JSONObject dept = state.department(id);
        return dept == null || !call.get("corpId").equals(dept.getString("corpId"))
                || dept.getString("id").equals(dept.getString("corpId")) ? null : dept;
    }

    /**
     * 2602: renames a department, and moves it under the super department the request names; the
     * full names below it, its members' rows and the head counts of both super departments change too.
     */
    private Answer renameDepartment(Call call) {
        synchronized (state) {
            if (managed(call, call.get("corpId")) == null) {
                return notAdministrator();
            }
            JSONObject dept = ownDepartment(call, call.get("partId"));
            String name = call.get("partName").trim().replace(',', '，');
            if (dept == null) {
                return Answer.fail("-2603", "部门不存在");
            }
            if (name.isEmpty()) {
                return Answer.fail("-2601", "部门名称不能为空");
            }
            JSONObject parent = call.get("parentPartId").isEmpty() ? state.department(dept.getString("orgNum"))
                    : state.department(call.get("parentPartId"));
            if (parent == null || !call.get("corpId").equals(parent.getString("corpId"))) {
                return Answer.fail("-2601", "上级部门不存在");
            }
            if (below(parent.getString("id"), dept.getString("id"))) {
                return Answer.fail("-2601", "不能移到本部门或其下级部门");
            }
            long now = stamp();
            String oldFull = dept.getString("partFullName");
            String newFull = parent.getString("partFullName") + "/" + name;
            dept.put("partName", name);
            if (!parent.getString("id").equals(dept.getString("orgNum"))) {
                touchChain(dept.getString("orgNum"), now);
                dept.put("orgNum", parent.getString("id"));
                touchChain(parent.getString("id"), now);
            }
            for (Object row : state.section("departments")) {
                JSONObject other = (JSONObject) row;
                if (below(other.getString("id"), dept.getString("id"))) {
                    other.put("partFullName", newFull + other.getString("partFullName").substring(oldFull.length()));
                    other.put("actTime", now);
                }
            }
            for (Object row : state.section("members")) {
                JSONObject member = (JSONObject) row;
                if (dept.getString("id").equals(member.getString("orgNum"))) {
                    member.put("partName", name);
                    member.put("actTime", now);
                }
            }
            pushUpdate(call.get("corpId"), new ArrayList<>());
            return Answer.ok(null);
        }
    }

    /** 2603: deletes an empty department (no members, no departments below it). */
    private Answer deleteDepartment(Call call) {
        synchronized (state) {
            if (managed(call, call.get("corpId")) == null) {
                return notAdministrator();
            }
            JSONObject dept = ownDepartment(call, call.get("partId"));
            if (dept == null) {
                return Answer.fail("-2603", "部门不存在");
            }
            for (Object row : state.section("departments")) {
                if (dept.getString("id").equals(((JSONObject) row).getString("orgNum"))) {
                    return Answer.fail("-2604", "请先删除该部门下的子部门");
                }
            }
            if (headCount(dept.getString("id")) > 0) {
                return Answer.fail("-2604", "请先移除该部门下的人员");
            }
            long now = stamp();
            state.section("departments").remove(dept);
            recordDeletion("deletedDepartments", dept, now);
            pushUpdate(call.get("corpId"), new ArrayList<>());
            return Answer.ok(null);
        }
    }

    /** 2604: a new member of a department; a number that is already a member is refused. */
    private Answer addMember(Call call) {
        synchronized (state) {
            String corpId = call.get("corpId");
            if (managed(call, corpId) == null) {
                return notAdministrator();
            }
            JSONObject dept = state.department(call.get("partId"));
            String name = call.get("memberName").trim().replace(',', '，');
            String telNum = call.get("memberTel").trim();
            if (dept == null || !corpId.equals(dept.getString("corpId"))) {
                return Answer.fail("-2603", "部门不存在");
            }
            if (name.isEmpty() || !telNum.matches("1\\d{10}")) {
                return Answer.fail("-2605", "请输入员工姓名和正确的手机号码");
            }
            for (JSONObject member : state.membersOf(telNum)) {
                if (corpId.equals(member.getString("corpId"))) {
                    return Answer.fail("-2606", "该号码已是企业成员");
                }
            }
            long now = stamp();
            JSONObject member = new JSONObject(true);
            for (String key : MEMBER_FIELDS) {
                member.put(key, "");
            }
            member.put("id", state.nextId("members", "id"));
            member.put("orgNum", dept.getString("id"));
            member.put("partName", dept.getString("partName"));
            member.put("telNum", telNum);
            member.put("memberName", name);
            member.put("spell", LoginPart.spell(name, false));
            member.put("firstSpell", LoginPart.spell(name, true));
            member.put("activation", "1");
            member.put("duty", call.get("memberDuty").replace(',', '，'));
            member.put("sort", headCount(dept.getString("id")) + 1);
            member.put("roleAuth", 0);
            member.put("visitAuth", 0);
            member.put("corpId", corpId);
            member.put("actTime", now);
            state.section("members").add(member);
            touchChain(dept.getString("id"), now);
            pushUpdate(corpId, new ArrayList<>());
            return Answer.ok(null);
        }
    }

    /** 2605: a member's name, duty and department. */
    private Answer editMember(Call call) {
        synchronized (state) {
            String corpId = call.get("corpId");
            if (managed(call, corpId) == null) {
                return notAdministrator();
            }
            JSONObject member = state.member(call.get("editMemberId"));
            JSONObject dept = state.department(call.get("editPartId").isEmpty() && member != null
                    ? member.getString("orgNum") : call.get("editPartId"));
            String name = call.get("editMemberName").trim().replace(',', '，');
            if (member == null || !corpId.equals(member.getString("corpId"))) {
                return Answer.fail("-2607", "该成员不存在");
            }
            if (dept == null || !corpId.equals(dept.getString("corpId"))) {
                return Answer.fail("-2603", "部门不存在");
            }
            if (name.isEmpty()) {
                return Answer.fail("-2605", "请输入员工姓名");
            }
            long now = stamp();
            touchChain(member.getString("orgNum"), now);
            member.put("memberName", name);
            member.put("spell", LoginPart.spell(name, false));
            member.put("firstSpell", LoginPart.spell(name, true));
            member.put("duty", call.get("editMemberDuty").replace(',', '，'));
            member.put("orgNum", dept.getString("id"));
            member.put("partName", dept.getString("partName"));
            member.put("actTime", now);
            touchChain(dept.getString("id"), now);
            pushUpdate(corpId, new ArrayList<>());
            return Answer.ok(null);
        }
    }

    /** 2606: removes a member other than the administrator from the company. */
    private Answer deleteMember(Call call) {
        synchronized (state) {
            String corpId = call.get("corpId");
            if (managed(call, corpId) == null) {
                return notAdministrator();
            }
            JSONObject member = state.member(call.get("deleteMemberId"));
            if (member == null || !corpId.equals(member.getString("corpId"))) {
                return Answer.fail("-2607", "该成员不存在");
            }
            if (member.getString("id").equals(call.get("memberId"))) {
                return Answer.fail("-2608", "不能删除自己");
            }
            removeMember(member, stamp());
            pushUpdate(corpId, java.util.Collections.singletonList(member.getString("id")));
            return Answer.ok(null);
        }
    }

    private void removeMember(JSONObject member, long now) {
        state.section("members").remove(member);
        recordDeletion("deletedMembers", member, now);
        touchChain(member.getString("orgNum"), now);
    }

    /** 2607: the administrator deregisters the company in use; its departments and members go. */
    private Answer deregisterCompany(Call call) {
        synchronized (state) {
            String corpId = call.login.corpId;
            JSONObject company = corpId == null ? null : managed(call, corpId);
            if (company == null) {
                return notAdministrator();
            }
            long now = stamp();
            List<String> roles = new ArrayList<>();
            for (Object row : new ArrayList<>(state.section("members"))) {
                JSONObject member = (JSONObject) row;
                if (corpId.equals(member.getString("corpId"))) {
                    roles.add(member.getString("id"));
                    state.section("members").remove(member);
                    recordDeletion("deletedMembers", member, now);
                }
            }
            for (Object row : new ArrayList<>(state.section("departments"))) {
                if (corpId.equals(((JSONObject) row).getString("corpId"))) {
                    state.section("departments").remove(row);
                    recordDeletion("deletedDepartments", (JSONObject) row, now);
                }
            }
            state.section("companies").remove(company);
            pushUpdate(corpId, roles);
            return Answer.ok(null);
        }
    }

    /** 2608: the user leaves the company in use (the one of the login). */
    private Answer leaveCompany(Call call) {
        synchronized (state) {
            JSONObject member = call.login.corpId == null ? null : caller(call, call.login.corpId);
            if (member == null) {
                return Answer.fail("-2607", "您已不是该企业成员");
            }
            removeMember(member, stamp());
            pushUpdate(call.login.corpId, new ArrayList<>());
            return Answer.ok(null);
        }
    }

    // ---- the card holder (cards per phone number; bodies as JSON text, the holder reads them with Gson) ----

    private String owner(Call call) {
        return call.login != null ? call.login.telNum : call.get("serviceNum");
    }

    private List<JSONObject> cardsOf(String owner) {
        List<JSONObject> cards = new ArrayList<>();
        for (Object row : state.section("cards")) {
            if (owner.equals(((JSONObject) row).getString("owner"))) {
                cards.add((JSONObject) row);
            }
        }
        return cards;
    }

    /** A card refusal: its body as JSON text too (AddBusiCardResp and the others read it as a string). */
    private static Answer cardFail(String code, String desc) {
        Answer answer = Answer.fail(code, desc);
        answer.json.put("response_body", answer.json.getJSONObject("response_body").toJSONString());
        return answer;
    }

    private static JSONObject card(JSONObject row) {
        JSONObject card = row.clone();
        card.remove("owner");
        return card;
    }

    /** 10011: the user's cards, with the scan switch on. */
    private Answer cards(Call call) {
        synchronized (state) {
            JSONArray items = new JSONArray();
            for (JSONObject row : cardsOf(owner(call))) {
                items.add(card(row));
            }
            JSONObject body = new JSONObject(true);
            body.put("swithFlag", "1");
            body.put("swithFlagTip", "");
            body.put("items", items);
            return Answer.ok(body.toJSONString());
        }
    }

    /** 10013: deletes one of the user's cards. */
    private Answer deleteCard(Call call) {
        synchronized (state) {
            for (JSONObject row : cardsOf(owner(call))) {
                if (row.getString("busiCardId").equals(call.get("busiCardId"))) {
                    state.section("cards").remove(row);
                    return Answer.ok("{}");
                }
            }
            return cardFail("-1", "该名片不存在");
        }
    }

    /** 10014: adds a card (no busiCardId; -1004 when the same name and number are held) or updates one. */
    private Answer saveCard(Call call) {
        synchronized (state) {
            String owner = owner(call);
            String name = call.get("name").trim();
            if (name.isEmpty()) {
                return cardFail("-1", "请输入姓名");
            }
            JSONObject row = null;
            for (JSONObject held : cardsOf(owner)) {
                if (held.getString("busiCardId").equals(call.get("busiCardId"))) {
                    row = held;
                } else if (call.get("busiCardId").isEmpty() && name.equals(held.getString("name"))
                        && call.get("telNum1").equals(held.getString("telNum1"))) {
                    return cardFail("-1004", "该名片已经在名片夹中");
                }
            }
            if (row == null && !call.get("busiCardId").isEmpty()) {
                return cardFail("-1", "该名片不存在");
            }
            if (row == null) {
                row = new JSONObject(true);
                row.put("owner", owner);
                row.put("busiCardId", state.nextId("cards", "busiCardId"));
                state.section("cards").add(row);
            }
            for (String key : new String[]{"name", "company", "department", "title", "telNum1", "telType1", "telNum2",
                    "telType2", "telNum3", "telType3", "telNum4", "telType4", "telNum5", "telType5", "addr", "postCode",
                    "email1", "email2"}) {
                row.put(key, call.get(key));
            }
            row.put("spell", LoginPart.spell(name, false));
            row.put("spellFirst", LoginPart.spell(name, true));
            row.put("changeDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return Answer.ok(card(row).toJSONString());
        }
    }

    // ---- values ----

    /** A value of a SQL row: single-quoted, any quote doubled. */
    private static String quote(String value) {
        return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
    }

    private static long number(String value) {
        try {
            return value == null || value.isEmpty() ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
