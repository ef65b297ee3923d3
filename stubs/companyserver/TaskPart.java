// Stand-in for the company server, which can't be had (see README): collaborative tasks.
package companyserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.netty.VWTProtocol;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Tasks (1501-1508; plain JSON, 1501/1503 multipart with one optional attachment): a task goes from
 * its sender to the members in userGroup (told by ImMissionAction), who read it (1507) and reply
 * (1506; the sender is told by BuinessPushAction 97). Status "0" is open, "1" ended. Seed sections:
 * tasks, taskReceipts ({sendTaskId, fromUserId, content, receiveTime}), taskReads ({sendTaskId, userId}).
 */
public final class TaskPart implements Part {

    private CompanyServer server;
    private State state;

    @Override
    public void register(CompanyServer server) {
        this.server = server;
        this.state = server.state;
        server.code("1501", this::save);
        server.code("1503", this::save);
        server.code("1502", this::list);
        server.code("1506", this::reply);
        server.code("1507", this::read);
        server.code("1508", this::receipts);
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    private static List<String> receivers(JSONObject task) {
        return Arrays.asList(task.getString("userGroup").split(","));
    }

    private boolean hasRead(JSONObject task, String userId) {
        for (Object row : state.section("taskReads")) {
            JSONObject read = (JSONObject) row;
            if (task.getString("id").equals(read.getString("sendTaskId")) && userId.equals(read.getString("userId"))) {
                return true;
            }
        }
        return receipt(task, userId) != null;
    }

    private JSONObject receipt(JSONObject task, String userId) {
        for (Object row : state.section("taskReceipts")) {
            JSONObject receipt = (JSONObject) row;
            if (task.getString("id").equals(receipt.getString("sendTaskId")) && userId.equals(receipt.getString("fromUserId"))) {
                return receipt;
            }
        }
        return null;
    }

    /** 1501 creates a task, 1503 changes one of the sender's; the receivers are told. */
    private Answer save(Call call) {
        JSONObject sender = state.member(call.get("fromUserId"));
        if (sender == null) {
            return Answer.fail("-1", "用户不存在");
        }
        if (call.get("userGroup").trim().isEmpty()) {
            return Answer.fail("-1", "请选择接收人");
        }
        for (String id : call.get("userGroup").split(",")) {
            if (state.member(id) == null) {
                return Answer.fail("-1", "接收人不存在");
            }
        }
        boolean create = "1501".equals(call.code);
        JSONObject task;
        synchronized (state) {
            task = create ? new JSONObject(true) : state.find("tasks", "id", call.get("id"));
            if (task == null || !create && !sender.getString("id").equals(task.getString("fromUserId"))) {
                return Answer.fail("-1", "任务不存在");
            }
            if (create) {
                task.put("id", state.nextId("tasks", "id"));
                task.put("status", "0");
                task.put("createTime", System.currentTimeMillis());
                task.put("attachmentName", "");
                task.put("attachementUrl", "");
            }
            task.put("fromUserId", sender.getString("id"));
            task.put("fromUsername", call.get("fromUsername").isEmpty() ? sender.getString("memberName") : call.get("fromUsername"));
            for (String key : new String[]{"title", "content", "userGroup", "usernameGroup", "type"}) {
                task.put(key, call.get(key));
            }
            if (call.file != null) {
                task.put("attachmentName", call.fileName);
                task.put("attachementUrl", state.storeFile(call.fileName, call.file));
            } else if (!create) {
                task.put("attachementUrl", call.get("attachementUrl"));
                task.put("attachmentName", call.get("attachementUrl").isEmpty() ? "" : task.getString("attachmentName"));
            }
            if (create) {
                state.section("tasks").add(task);
            }
        }
        for (String id : receivers(task)) {
            server.push(id, VWTProtocol.Packet.Head.ImMissionAction, VWTProtocol.ImMissionAction.newBuilder()
                    .setRequestId(UUID.randomUUID().toString()).setType(create ? 1 : 2).setToRoleId(id)
                    .setFromUsername(task.getString("fromUsername")).setSendDate(String.valueOf(System.currentTimeMillis())).build());
        }
        return Answer.envelope("0000", create ? "任务创建成功" : "任务修改成功", null);
    }

    /**
     * 1502: received (toUserId, hasRead 0 unread, 1 read, 2 answered filters; an item's status is then its read state), sent
     * (fromUserId) or ended (username: sent or received) tasks of the status, newest first.
     */
    private Answer list(Call call) {
        String to = call.get("toUserId");
        String from = call.get("fromUserId");
        String anyone = call.get("username");
        String status = call.get("status").isEmpty() ? "0" : call.get("status");
        JSONArray list = new JSONArray();
        synchronized (state) {
            for (Object row : state.section("tasks")) {
                JSONObject task = (JSONObject) row;
                boolean mine = !to.isEmpty() ? receivers(task).contains(to) : !from.isEmpty()
                        ? from.equals(task.getString("fromUserId"))
                        : anyone.equals(task.getString("fromUserId")) || receivers(task).contains(anyone);
                if (!mine || !status.equals(task.getString("status"))) {
                    continue;
                }
                JSONObject item = new JSONObject(true);
                for (String key : new String[]{"id", "type", "title", "content", "status", "userGroup", "usernameGroup",
                        "attachmentName", "attachementUrl", "fromUserId", "fromUsername"}) {
                    item.put(key, task.getString(key));
                }
                item.put("createTime1", time(task.getLongValue("createTime")));
                if (!to.isEmpty()) {
                    boolean read = hasRead(task, to);
                    if (!call.get("hasRead").isEmpty() && ("2".equals(call.get("hasRead"))
                            ? receipt(task, to) == null : read != "1".equals(call.get("hasRead")))) {
                        continue;
                    }
                    item.put("status", read ? "1" : "0");
                }
                list.add(item);
            }
        }
        list.sort((a, b) -> Long.compare(Long.parseLong(((JSONObject) b).getString("id")), Long.parseLong(((JSONObject) a).getString("id"))));
        JSONObject body = new JSONObject();
        body.put("sendTaskList", page(list, call.get("pageIndex"), call.get("pageSize")));
        return Answer.ok(body);
    }

    private static JSONArray page(JSONArray all, String index, String size) {
        int pageSize = size.isEmpty() ? all.size() : Math.max(1, Integer.parseInt(size));
        int from = (index.isEmpty() ? 0 : Math.max(0, Integer.parseInt(index) - 1)) * pageSize;
        return new JSONArray(all.subList(Math.min(from, all.size()), Math.min(from + pageSize, all.size())));
    }

    /** 1506: a receiver's reply (a later one replaces it); the sender is told (BuinessPushAction 97). */
    private Answer reply(Call call) {
        JSONObject member = state.member(call.get("fromUserId"));
        JSONObject task = state.find("tasks", "id", call.get("sendTaskId"));
        if (member == null || task == null || !receivers(task).contains(member.getString("id"))) {
            return Answer.fail("-1", "任务不存在");
        }
        if (call.get("content").trim().isEmpty()) {
            return Answer.fail("-1", "回复内容不能为空");
        }
        long now = System.currentTimeMillis();
        synchronized (state) {
            JSONObject receipt = receipt(task, member.getString("id"));
            if (receipt == null) {
                receipt = new JSONObject(true);
                receipt.put("sendTaskId", task.getString("id"));
                receipt.put("fromUserId", member.getString("id"));
                state.section("taskReceipts").add(receipt);
            }
            receipt.put("content", call.get("content"));
            receipt.put("status", "1");
            receipt.put("receiveTime", now);
        }
        JSONObject content = new JSONObject(true);
        content.put("source", "1");
        content.put("respondentId", member.getString("id"));
        content.put("dealRemark", call.get("content"));
        content.put("dealDate", String.valueOf(now));
        String sender = task.getString("fromUserId");
        server.push(sender, VWTProtocol.Packet.Head.BuinessPushAction, VWTProtocol.BuinessPushAction.newBuilder()
                .setRequestId(UUID.randomUUID().toString()).setType(97).setToRoleId(sender).setContent(content.toJSONString()).build());
        return Answer.envelope("0000", "回复成功", null);
    }

    /** 1507: the receiver has read the task. */
    private Answer read(Call call) {
        JSONObject task = state.find("tasks", "id", call.get("sendTaskId"));
        String userId = call.get("fromUserId");
        if (task == null || !receivers(task).contains(userId)) {
            return Answer.fail("-1", "任务不存在");
        }
        synchronized (state) {
            if (!hasRead(task, userId)) {
                JSONObject read = new JSONObject(true);
                read.put("sendTaskId", task.getString("id"));
                read.put("userId", userId);
                state.section("taskReads").add(read);
            }
        }
        return Answer.ok(null);
    }

    /** 1508: each receiver with their reply, and whether they have read the task. */
    private Answer receipts(Call call) {
        JSONObject task = state.find("tasks", "id", call.get("sendTaskId"));
        if (task == null) {
            return Answer.fail("-1", "任务不存在");
        }
        JSONArray list = new JSONArray();
        synchronized (state) {
            for (String id : receivers(task)) {
                JSONObject member = state.member(id);
                JSONObject receipt = receipt(task, id);
                JSONObject item = new JSONObject(true);
                item.put("content", receipt == null ? "" : receipt.getString("content"));
                item.put("receiverName", member == null ? "" : member.getString("memberName"));
                item.put("receiveTime1", receipt == null ? "" : time(receipt.getLongValue("receiveTime")));
                item.put("status", hasRead(task, id) ? "1" : "0");
                item.put("fromUserId", id);
                item.put("fromUserMobile", member == null ? "" : member.getString("telNum"));
                list.add(item);
            }
        }
        JSONObject body = new JSONObject();
        body.put("sendTaskReceiptList", page(list, call.get("pageIndex"), call.get("pageSize")));
        return Answer.ok(body);
    }
}
