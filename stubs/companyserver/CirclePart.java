// Stand-in for the company server, which can't be had (see README): the work circle.
package companyserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.netty.VWTProtocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The work circle (1401-1411, all plain JSON; 1403 multipart with the pictures and files as one zip):
 * posts seen by the poster's company, or only by the listed receivers; comments and likes, each
 * told to the post's owner by WorkCircleAction. Seed sections: posts ({pk_message, corpId,
 * senderPhoneNumber (member id), content, sendtime, sendtype, image, attachment, scope, receivers,
 * reminders}), replies (ReplyInfo rows).
 */
public final class CirclePart implements Part {

    private CompanyServer server;
    private State state;

    @Override
    public void register(CompanyServer server) {
        this.server = server;
        this.state = server.state;
        server.code("1401", this::list);
        server.code("1403", this::publish);
        server.code("1405", this::delete);
        server.code("1406", call -> reply(call, "1"));
        server.code("1407", call -> reply(call, "2"));
        server.code("1408", this::unlike);
        server.code("1409", this::detail);
        server.code("1410", this::deleteReply);
        server.code("1411", this::receivers);
    }

    private boolean sees(JSONObject post, JSONObject member) {
        String id = member.getString("id");
        return post.getString("corpId").equals(member.getString("corpId")) && ("1".equals(post.getString("scope"))
                || id.equals(post.getString("senderPhoneNumber")) || post.getJSONArray("receivers").contains(id));
    }

    /** A post as WorkCircleInfo, with its sender's name and avatar. */
    private JSONObject post(JSONObject row) {
        JSONObject post = new JSONObject(true);
        JSONObject sender = state.member(row.getString("senderPhoneNumber"));
        for (String key : new String[]{"pk_message", "senderPhoneNumber", "content", "sendtime", "sendtype", "image",
                "attachment", "urlLink", "reserve1"}) {
            post.put(key, row.getString(key) == null ? "" : row.getString(key));
        }
        post.put("sender", sender == null ? "" : sender.getString("memberName"));
        post.put("avatar", sender == null ? "" : sender.getString("avatar"));
        return post;
    }

    private JSONArray repliesOf(String pk) {
        JSONArray replies = new JSONArray();
        for (Object row : state.section("replies")) {
            if (pk.equals(((JSONObject) row).getString("pk_message"))) {
                replies.add(row);
            }
        }
        return replies;
    }

    /** The post's comments and likes as 1401 and 1409 send them: a like row carries the whole like list. */
    private JSONArray shown(String pk) {
        JSONArray rows = new JSONArray();
        JSONObject likes = likes(pk);
        for (Object row : repliesOf(pk)) {
            JSONObject reply = ((JSONObject) row).clone();
            if ("2".equals(reply.getString("sendType"))) {
                reply.put("memberName", likes.getString("memberName"));
                reply.put("memo", likes.getString("memberPhone"));
            }
            rows.add(reply);
        }
        return rows;
    }

    /** The post's like list as the app reads it: the likers' names and member ids, each joined by ",". */
    private JSONObject likes(String pk) {
        StringBuilder names = new StringBuilder();
        StringBuilder ids = new StringBuilder();
        synchronized (state) {
            for (Object row : repliesOf(pk)) {
                JSONObject like = (JSONObject) row;
                if ("2".equals(like.getString("sendType"))) {
                    names.append(names.length() == 0 ? "" : ",").append(like.getString("sender"));
                    ids.append(ids.length() == 0 ? "" : ",").append(like.getString("senderPhoneNumber"));
                }
            }
        }
        JSONObject body = new JSONObject(true);
        body.put("memberName", names.toString());
        body.put("memberPhone", ids.toString());
        return body;
    }

    /** 1401: posts newest first; refreshFlag 1 gives the first page (the app replaces its list with it), counting those newer than identId, 2 a page older than it. */
    private Answer list(Call call) {
        JSONObject member = state.member(call.get("userName"));
        if (member == null) {
            return Answer.fail("-1", "用户不存在");
        }
        long anchor = call.get("identId").isEmpty() ? 0 : Long.parseLong(call.get("identId"));
        int size = call.get("pageSize").isEmpty() ? 10 : Integer.parseInt(call.get("pageSize"));
        String flag = call.get("refreshFlag");
        JSONArray content = new JSONArray();
        JSONArray replies = new JSONArray();
        JSONArray reminds = new JSONArray();
        JSONArray secrets = new JSONArray();
        int newer = 0;
        synchronized (state) {
            JSONArray posts = new JSONArray(state.section("posts"));
            posts.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("pk_message"), ((JSONObject) a).getLongValue("pk_message")));
            for (Object row : posts) {
                JSONObject post = (JSONObject) row;
                long pk = post.getLongValue("pk_message");
                boolean wanted = !"2".equals(flag) || anchor == 0 || pk < anchor;
                if (!sees(post, member) || !wanted || content.size() >= size) {
                    continue;
                }
                content.add(post(post));
                newer += pk > anchor ? 1 : 0;
                replies.addAll(shown(post.getString("pk_message")));
                for (Object id : post.getJSONArray("reminders")) {
                    JSONObject remind = new JSONObject(true);
                    remind.put("pk_message", post.getString("pk_message"));
                    remind.put("receiverid", id);
                    JSONObject reminded = state.member((String) id);
                    remind.put("receiver", reminded == null ? "" : reminded.getString("memberName"));
                    reminds.add(remind);
                }
                JSONObject secret = new JSONObject(true);
                secret.put("pkMessage", post.getString("pk_message"));
                secret.put("isSecret", "2".equals(post.getString("scope")) ? "1" : "0");
                secrets.add(secret);
            }
        }
        JSONObject body = new JSONObject(true);
        body.put("refreshCount", "1".equals(flag) ? newer : 0);
        body.put("content", content);
        body.put("isBlack", false);
        body.put("reply", replies);
        body.put("remind", reminds);
        body.put("secret", secrets);
        return Answer.ok(body);
    }

    /** 1403: a new post; the zip's top-level files are its pictures, those under attachment/ its files. */
    private Answer publish(Call call) throws IOException {
        JSONObject member = state.member(call.get("senderPhoneNumber"));
        if (member == null) {
            return Answer.fail("-1", "用户不存在");
        }
        StringBuilder images = new StringBuilder();
        JSONArray attachments = new JSONArray();
        if (call.file != null) {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(call.file))) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    if (entry.isDirectory()) {
                        continue;
                    }
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = zip.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    String name = entry.getName().substring(entry.getName().lastIndexOf('/') + 1);
                    String path = state.storeFile(name, bytes.toByteArray());
                    if (entry.getName().contains("attachment/")) {
                        JSONObject file = new JSONObject(true);
                        file.put("fileName", name);
                        file.put("filePaths", path);
                        file.put("fileLength", String.valueOf(bytes.size()));
                        attachments.add(file);
                    } else {
                        images.append(images.length() == 0 ? "" : ";").append(path).append(',').append(path);
                    }
                }
            }
        }
        if (call.get("content").trim().isEmpty() && images.length() == 0 && attachments.isEmpty()) {
            return Answer.fail("-1", "发布内容不能为空");
        }
        JSONObject post = new JSONObject(true);
        synchronized (state) {
            post.put("pk_message", state.nextId("posts", "pk_message"));
            post.put("corpId", member.getString("corpId"));
            post.put("senderPhoneNumber", member.getString("id"));
            post.put("content", call.get("content"));
            post.put("sendtime", String.valueOf(System.currentTimeMillis()));
            post.put("sendtype", call.get("sendType"));
            post.put("image", images.toString());
            post.put("attachment", attachments.isEmpty() ? "" : attachments.toJSONString());
            post.put("urlLink", call.get("urlLink"));
            post.put("reserve1", call.get("reserve1"));
            post.put("scope", "2".equals(call.get("scope")) ? "2" : "1");
            post.put("receivers", ids(call.get("receiver")));
            post.put("reminders", ids(call.get("reminderIds")));
            state.section("posts").add(post);
        }
        return Answer.envelope("0000", "发布成功", "");
    }

    private static JSONArray ids(String joined) {
        JSONArray ids = new JSONArray();
        for (String id : joined.split(";")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /** 1405: the poster deletes a post with its comments and likes. */
    private Answer delete(Call call) {
        synchronized (state) {
            JSONObject post = state.find("posts", "pk_message", call.get("pk_message"));
            if (post == null) {
                return Answer.fail("-1010", "说说已删除");
            }
            if (!post.getString("senderPhoneNumber").equals(call.get("userName"))) {
                return Answer.fail("-1", "只能删除自己发布的说说");
            }
            state.section("posts").remove(post);
            state.section("replies").removeAll(repliesOf(post.getString("pk_message")));
        }
        return Answer.envelope("0000", "删除成功", null);
    }

    /** 1406 comment (sendType 1) and 1407 like (2); the post's owner and the one answered are told. */
    private Answer reply(Call call, String sendType) {
        JSONObject sender = state.member(call.get("senderPhoneNumber"));
        JSONObject post = state.find("posts", "pk_message", call.get("pk_message"));
        if (sender == null || post == null || !sees(post, sender)) {
            return gone();
        }
        if ("1".equals(sendType) && call.get("content").trim().isEmpty()) {
            return Answer.fail("-1", "评论内容不能为空");
        }
        JSONObject answered = state.member(call.get("receiverPhoneNumber"));
        JSONObject owner = state.member(post.getString("senderPhoneNumber"));
        JSONObject reply = new JSONObject(true);
        synchronized (state) {
            if ("2".equals(sendType)) {
                for (Object row : repliesOf(post.getString("pk_message"))) {
                    JSONObject like = (JSONObject) row;
                    if ("2".equals(like.getString("sendType")) && sender.getString("id").equals(like.getString("senderPhoneNumber"))) {
                        return Answer.ok(likes(post.getString("pk_message")));
                    }
                }
            }
            reply.put("pk_reply", state.nextId("replies", "pk_reply"));
            reply.put("pk_message", post.getString("pk_message"));
            reply.put("sender", sender.getString("memberName"));
            reply.put("senderPhoneNumber", sender.getString("id"));
            reply.put("receiver", answered == null ? "" : answered.getString("memberName"));
            reply.put("receiverPhoneNumber", answered == null ? "" : answered.getString("id"));
            reply.put("memberName", sender.getString("memberName"));
            reply.put("content", "1".equals(sendType) ? call.get("content") : "");
            reply.put("memo", "");
            reply.put("sendType", sendType);
            reply.put("sendTime", String.valueOf(System.currentTimeMillis()));
            state.section("replies").add(reply);
        }
        for (JSONObject told : Arrays.asList(owner, answered)) {
            if (told != null && !told.getString("id").equals(sender.getString("id")) && (told == owner || answered != owner)) {
                tell(told, post, reply);
            }
        }
        if ("2".equals(sendType)) {
            return Answer.ok(likes(post.getString("pk_message")));
        }
        JSONObject body = new JSONObject();
        body.put("pk_reply", reply.getString("pk_reply"));
        return Answer.envelope("0000", "评论成功", body);
    }

    /** A post that is gone: 1406-1408 tell it by code 500; the like readers parse memberName and memberPhone first. */
    private static Answer gone() {
        Answer answer = Answer.fail("500", "说说已删除");
        answer.json.getJSONObject("response_body").fluentPut("memberName", "").fluentPut("memberPhone", "");
        return answer;
    }

    /** WorkCircleAction to a member: the reply as WorkCircleReply JSON. */
    private void tell(JSONObject member, JSONObject post, JSONObject reply) {
        JSONObject content = new JSONObject(true);
        content.put("messageId", post.getString("pk_message"));
        content.put("replyId", reply.getString("pk_reply"));
        content.put("type", reply.getString("sendType"));
        content.put("sendType", reply.getString("sendType"));
        content.put("content", post.getString("content"));
        content.put("replyContent", reply.getString("content"));
        String image = post.getString("image");
        content.put("filePath", image == null || image.isEmpty() ? "" : image.split("[,;]")[0]);
        content.put("sendPersonCell", reply.getString("senderPhoneNumber"));
        content.put("sendPersonName", reply.getString("sender"));
        content.put("receiverPersonName", reply.getString("receiver"));
        content.put("sendTime", reply.getString("sendTime"));
        JSONObject likes = likes(post.getString("pk_message"));
        content.put("memberCells", likes.getString("memberPhone"));
        content.put("memberNames", likes.getString("memberName"));
        server.push(member.getString("id"), VWTProtocol.Packet.Head.WorkCircleAction, VWTProtocol.WorkCircleAction.newBuilder()
                .setRequestId(UUID.randomUUID().toString()).setToRoleId(member.getString("id")).setContent(content.toJSONString()).build());
    }

    /** 1408: takes back the member's like. */
    private Answer unlike(Call call) {
        JSONObject sender = state.member(call.get("senderPhoneNumber"));
        if (sender == null || state.find("posts", "pk_message", call.get("pk_message")) == null) {
            return gone();
        }
        synchronized (state) {
            for (Object row : repliesOf(call.get("pk_message"))) {
                JSONObject like = (JSONObject) row;
                if ("2".equals(like.getString("sendType")) && sender.getString("id").equals(like.getString("senderPhoneNumber"))) {
                    state.section("replies").remove(like);
                }
            }
        }
        return Answer.ok(likes(call.get("pk_message")));
    }

    /** 1409: one post with its comments and likes; a deleted post gives neither. */
    private Answer detail(Call call) {
        JSONObject member = state.member(call.get("userName"));
        JSONObject post = state.find("posts", "pk_message", call.get("pk_message"));
        JSONObject body = new JSONObject(true);
        if (member != null && post != null && sees(post, member)) {
            body.put("content", post(post));
            synchronized (state) {
                body.put("reply", shown(post.getString("pk_message")));
            }
        }
        return Answer.ok(body);
    }

    /** 1410: deletes a comment. */
    private Answer deleteReply(Call call) {
        synchronized (state) {
            JSONObject reply = state.find("replies", "pk_reply", call.get("replyId"));
            if (reply == null) {
                return Answer.fail("-1010", "评论不存在");
            }
            state.section("replies").remove(reply);
        }
        return Answer.envelope("0000", "删除成功", null);
    }

    /** 1411: who may see a post shared with listed members. */
    private Answer receivers(Call call) {
        JSONObject post = state.find("posts", "pk_message", call.get("pkMessage"));
        if (post == null) {
            return Answer.fail("-1010", "说说已删除");
        }
        JSONArray content = new JSONArray();
        for (Object id : post.getJSONArray("receivers")) {
            JSONObject member = state.member((String) id);
            JSONObject item = new JSONObject(true);
            item.put("receiver", id);
            item.put("receiverName", member == null ? "" : member.getString("memberName"));
            content.add(item);
        }
        JSONObject body = new JSONObject();
        body.put("content", content);
        return Answer.ok(body);
    }
}
