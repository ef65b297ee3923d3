// Stand-in for the company server, which can't be had (see README): the IM server.
package companyserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.VWTProtocol.Packet.Head;
import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;
import io.netty.util.AttributeKey;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The IM server (server.md §2, §3): varint32-framed protobuf Packets over netty on the IM port that
 * 9007 hands out. A LOGIN is checked against the tickets 9007 issued; one connection carries all the
 * user's roles. Chat messages are relayed to each recipient role, and every push (messages, recalls,
 * read receipts, group changes, the other parts' pushes through {@code server.push}) stays queued
 * per role until that role acknowledges it: sent at once to a connected role, on its next login
 * otherwise (queued chat messages as one ImMessageList). Groups (MyGroup, the older TaskGroup) live
 * in the state's "groups" and "taskGroups" sections. Chat files arrive on the raw upload socket
 * (port {@code sysSocket} of the login reply) and are stored as files served at newFileUrl.
 */
public class ImPart implements Part {

    private static final AttributeKey<List<String>> ROLES = AttributeKey.valueOf("roles");
    /** Fewest members of a group (LOGIN's leastNum). */
    static final int LEAST_NUM = 3;

    private CompanyServer server;
    private State state;
    private final Map<String, Channel> online = new HashMap<>();
    /** Per role, its unacknowledged pushes by requestId. */
    private final Map<String, LinkedHashMap<String, Object[]>> queues = new HashMap<>();
    /** Every chat message as sent (by msgId), with its recipients. */
    private final Map<String, VWTProtocol.ImMessage> messages = new LinkedHashMap<>();
    private final Map<String, List<String>> recipients = new HashMap<>();
    private final Map<String, Set<String>> reads = new HashMap<>();
    /** Files uploaded on the raw socket (their stored paths once all bytes are in), by message uuid. */
    private final Map<String, CompletableFuture<String>> uploads = new HashMap<>();

    @Override
    public void register(CompanyServer server) throws Exception {
        this.server = server;
        this.state = server.state;
        NioEventLoopGroup loops = new NioEventLoopGroup(2);
        Channel channel = new ServerBootstrap().group(loops).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new ProtobufVarint32FrameDecoder(),
                                new ProtobufDecoder(VWTProtocol.Packet.getDefaultInstance()),
                                new ProtobufVarint32LengthFieldPrepender(), new ProtobufEncoder(),
                                new SimpleChannelInboundHandler<VWTProtocol.Packet>() {
                                    @Override
                                    protected void channelRead0(ChannelHandlerContext ctx, VWTProtocol.Packet packet) {
                                        try {
                                            read(ctx.channel(), packet);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void channelInactive(ChannelHandlerContext ctx) {
                                        leave(ctx.channel());
                                    }
                                });
                    }
                }).bind(CompanyServer.HOST, server.imPort()).sync().channel();
        server.setImPort(((InetSocketAddress) channel.localAddress()).getPort());
        ServerSocket uploadSocket = new ServerSocket(server.socketPort(), 50, InetAddress.getByName(CompanyServer.HOST));
        server.setSocketPort(uploadSocket.getLocalPort());
        Thread accept = new Thread(() -> acceptUploads(uploadSocket), "companyserver-upload");
        accept.setDaemon(true);
        accept.start();
        server.onPush(this::push);
        server.onStop(() -> {
            channel.close().syncUninterruptibly();
            loops.shutdownGracefully(0, 0, TimeUnit.SECONDS).syncUninterruptibly();
            try {
                uploadSocket.close();
            } catch (Exception e) {
                // closing
            }
        });
    }

    // ---- connections ----

    private void read(Channel channel, VWTProtocol.Packet packet) throws Exception {
        if (packet.getMessageType() == VWTProtocol.Packet.MessageType.RESPONSE) {
            acked(channel, packet.getBody().toStringUtf8());
            return;
        }
        if (packet.getHead() == Head.LOGIN) {
            login(channel, VWTProtocol.Login.parseFrom(packet.getBody()));
            return;
        }
        List<String> roles = channel.attr(ROLES).get();
        if (roles == null) {
            channel.close();
            return;
        }
        switch (packet.getHead()) {
            case HEARTBEAT:
                answer(channel, Head.HEARTBEAT, VWTProtocol.HeartBeat.parseFrom(packet.getBody()).getRequestId(), 0, null);
                break;
            case ImMessage:
                chat(channel, roles, VWTProtocol.ImMessage.parseFrom(packet.getBody()));
                break;
            case MessageRelated:
                related(channel, roles, VWTProtocol.MessageRelated.parseFrom(packet.getBody()));
                break;
            case ImMessageHis:
                history(channel, roles, VWTProtocol.ImMessageHis.parseFrom(packet.getBody()));
                break;
            case RequestAction:
                action(channel, roles, VWTProtocol.RequestAction.parseFrom(packet.getBody()));
                break;
            case MyGroup:
                myGroup(channel, roles, VWTProtocol.MyGroup.parseFrom(packet.getBody()), packet.getFileData());
                break;
            case TaskGroup:
                taskGroup(channel, roles, VWTProtocol.TaskGroup.parseFrom(packet.getBody()));
                break;
            default:
                break;
        }
    }

    /** LOGIN: the token must be one 9007 gave this number; the roles are the ticket's. */
    private void login(Channel channel, VWTProtocol.Login login) {
        State.ImTicket ticket = state.imTicket(login.getToken());
        if (ticket == null || !ticket.telNum.equals(login.getLoginName())) {
            answer(channel, Head.LOGIN, login.getRequestId(), -1001, ByteString.copyFromUtf8("{}"));
            return;
        }
        List<String> roles = Arrays.asList(ticket.roleIds.split("#"));
        channel.attr(ROLES).set(roles);
        JSONObject content = new JSONObject(true);
        content.put("FastDFSUrl", server.fileUrl());
        content.put("leastNum", LEAST_NUM);
        answer(channel, Head.LOGIN, login.getRequestId(), 0, ByteString.copyFromUtf8(content.toJSONString()));
        synchronized (this) {
            for (String role : roles) {
                Channel before = online.put(role, channel);
                if (before != null && before != channel) {
                    before.close();
                }
            }
            for (String role : roles) {
                flush(channel, role);
            }
        }
    }

    private synchronized void leave(Channel channel) {
        online.values().removeIf(c -> c == channel);
    }

    /** Sends the role's queue: chat messages as one ImMessageList, every other push as it is. */
    private void flush(Channel channel, String role) {
        LinkedHashMap<String, Object[]> queue = queues.get(role);
        if (queue == null || queue.isEmpty()) {
            return;
        }
        VWTProtocol.ImMessageList.Builder list = VWTProtocol.ImMessageList.newBuilder();
        for (Object[] pending : queue.values()) {
            if (pending[0] == Head.ImMessage) {
                list.addImMessages((VWTProtocol.ImMessage) pending[1]);
            } else {
                send(channel, (Head) pending[0], (MessageLite) pending[1]);
            }
        }
        if (list.getImMessagesCount() > 0) {
            send(channel, Head.ImMessageList, list.build());
        }
    }

    /** A push to a role: queued until acknowledged, sent now when the role is connected. */
    synchronized void push(String role, Head head, MessageLite message) {
        Message full = (Message) message;
        Descriptors.FieldDescriptor id = full.getDescriptorForType().findFieldByName("requestId");
        if (id != null && "".equals(full.getField(id))) {
            full = full.toBuilder().setField(id, UUID.randomUUID().toString()).build();
        }
        String requestId = id == null ? UUID.randomUUID().toString() : (String) full.getField(id);
        queues.computeIfAbsent(role, r -> new LinkedHashMap<>()).put(requestId, new Object[]{head, full});
        Channel channel = online.get(role);
        if (channel != null && channel.isActive()) {
            send(channel, head, full);
        }
    }

    /** The client acknowledged a push: the body is its requestId. */
    private synchronized void acked(Channel channel, String requestId) {
        List<String> roles = channel.attr(ROLES).get();
        if (roles != null) {
            for (String role : roles) {
                Map<String, Object[]> queue = queues.get(role);
                if (queue != null) {
                    queue.remove(requestId);
                }
            }
        }
    }

    private static void send(Channel channel, Head head, MessageLite message) {
        channel.writeAndFlush(VWTProtocol.Packet.newBuilder().setMessageType(VWTProtocol.Packet.MessageType.REQUEST)
                .setHead(head).setBody(message.toByteString()).setAppId("OLE").build());
    }

    private static void answer(Channel channel, Head head, String requestId, int code, ByteString content) {
        VWTProtocol.Response.Builder response = VWTProtocol.Response.newBuilder().setRequestId(requestId)
                .setResponseCode(code).setServerTime(System.currentTimeMillis());
        if (content != null) {
            response.setResponseContent(content);
        }
        channel.writeAndFlush(VWTProtocol.Packet.newBuilder().setMessageType(VWTProtocol.Packet.MessageType.RESPONSE)
                .setHead(head).setBody(response.build().toByteString()).setAppId("OLE").build());
    }

    private static ByteString text(String text) {
        return ByteString.copyFromUtf8(text);
    }

    // ---- chat ----

    /** A chat message from one of the connection's roles: stored and relayed to each recipient. */
    private void chat(Channel channel, List<String> roles, VWTProtocol.ImMessage msg) {
        List<String> to = new ArrayList<>();
        if (!roles.contains(msg.getFrom())) {
            answer(channel, Head.ImMessage, msg.getRequestId(), -1, text("发送者不是本连接的用户"));
            return;
        }
        if (msg.getDestinationType() == 1) {
            if (state.member(msg.getTo()) != null) {
                to.add(msg.getTo());
            }
        } else {
            JSONObject group = msg.getDestinationType() == 3 ? group(msg.getTaskId()) : taskGroup(msg.getTaskId());
            if (group != null && group.getIntValue("destroy") == 0) {
                to.addAll(ids(group.getString(msg.getDestinationType() == 3 ? "groupMembers" : "taskMembers")));
            }
            if (!to.remove(msg.getFrom())) {
                to.clear();
            }
        }
        if (to.isEmpty()) {
            answer(channel, Head.ImMessage, msg.getRequestId(), -1, text("接收者不存在"));
            return;
        }
        CompletableFuture<String> upload;
        synchronized (this) {
            upload = uploads.remove(msg.getMsgId());
        }
        VWTProtocol.ImMessage.Builder kept = msg.toBuilder().setServerTime(System.currentTimeMillis());
        if (upload != null) {
            try {
                kept.setContent(upload.get(30, TimeUnit.SECONDS));
            } catch (Exception e) {
                answer(channel, Head.ImMessage, msg.getRequestId(), -1, text("文件上传未完成"));
                return;
            }
        }
        synchronized (this) {
            messages.put(msg.getMsgId(), kept.build());
            recipients.put(msg.getMsgId(), to);
        }
        answer(channel, Head.ImMessage, msg.getRequestId(), 0, null);
        for (String role : to) {
            push(role, Head.ImMessage, kept.setTo(role).setRequestId(UUID.randomUUID().toString()).build());
        }
    }

    /** Recall (type 2) and read receipts (type 1). */
    private void related(Channel channel, List<String> roles, VWTProtocol.MessageRelated related) {
        if (related.getType() == 1) {
            JSONArray items = JSON.parseArray(related.getContent());
            for (int i = 0; i < items.size(); i++) {
                JSONObject item = items.getJSONObject(i);
                VWTProtocol.ImMessage read = messages.get(item.getString("msgId"));
                List<String> readers = read == null ? null : recipients.get(read.getMsgId());
                String reader = readers == null ? null : readers.stream().filter(roles::contains).findFirst().orElse(null);
                if (reader == null) {
                    continue;
                }
                synchronized (this) {
                    reads.computeIfAbsent(read.getMsgId(), m -> new LinkedHashSet<>()).add(reader);
                }
                JSONObject receipt = new JSONObject(true);
                receipt.put("msgId", read.getMsgId());
                receipt.put("senderId", read.getFrom());
                receipt.put("roleId", reader);
                receipt.put("chatType", item.getString("chatType"));
                JSONArray content = new JSONArray();
                content.add(receipt);
                push(read.getFrom(), Head.MessageRelated, VWTProtocol.MessageRelated.newBuilder().setType(1)
                        .setDestinationType(1).setTaskId(related.getTaskId()).setContent(content.toJSONString()).build());
            }
            return;
        }
        if (related.getType() != 2) {
            answer(channel, Head.MessageRelated, related.getRequestId(), 0, null);
            return;
        }
        JSONObject content = JSON.parseObject(related.getContent());
        VWTProtocol.ImMessage recalled = messages.get(content.getString("msgId"));
        if (recalled == null || !roles.contains(recalled.getFrom())) {
            answer(channel, Head.MessageRelated, related.getRequestId(), -1, text("只能撤回自己发送的消息"));
            return;
        }
        JSONObject notice = new JSONObject(true);
        notice.put("msgId", recalled.getMsgId());
        notice.put("roleId", recalled.getFrom());
        notice.put("userName", recalled.getFromName());
        synchronized (this) {
            messages.remove(recalled.getMsgId());
            for (LinkedHashMap<String, Object[]> queue : queues.values()) {
                queue.values().removeIf(p -> p[1] instanceof VWTProtocol.ImMessage
                        && ((VWTProtocol.ImMessage) p[1]).getMsgId().equals(recalled.getMsgId()));
            }
        }
        answer(channel, Head.MessageRelated, related.getRequestId(), 0, null);
        for (String role : recipients.getOrDefault(recalled.getMsgId(), new ArrayList<>())) {
            push(role, Head.MessageRelated, VWTProtocol.MessageRelated.newBuilder().setType(2)
                    .setDestinationType(recalled.getDestinationType()).setTaskId(recalled.getTaskId())
                    .setContent(notice.toJSONString()).build());
        }
    }

    /** ImMessageHis: the role's messages of the last days, and its old groups. */
    private void history(Channel channel, List<String> roles, VWTProtocol.ImMessageHis his) {
        String role = roles.contains(his.getRoleId()) ? his.getRoleId() : roles.get(0);
        long since = System.currentTimeMillis() - Math.max(1, his.getDays()) * 24L * 3600 * 1000;
        VWTProtocol.ImMessageList.Builder list = VWTProtocol.ImMessageList.newBuilder();
        synchronized (this) {
            for (VWTProtocol.ImMessage msg : messages.values()) {
                boolean mine = role.equals(msg.getFrom()) || recipients.get(msg.getMsgId()).contains(role);
                if (mine && msg.getServerTime() >= since) {
                    list.addImMessages(role.equals(msg.getFrom()) ? msg : msg.toBuilder().setTo(role).build());
                }
            }
        }
        synchronized (state) {
            for (Object row : state.section("taskGroups")) {
                JSONObject group = (JSONObject) row;
                if (ids(group.getString("taskMembers")).contains(role)) {
                    list.addTaskGroups(taskGroupPush(group, 99, role, "").build());
                }
            }
        }
        answer(channel, Head.ImMessageHis, his.getRequestId(), 0, list.build().toByteString());
    }

    /** RequestAction: 0/2 (not answered, §14 point 10), 8 read roles, 9 task group token, 10 all groups, 11 dept group. */
    private void action(Channel channel, List<String> roles, VWTProtocol.RequestAction action) {
        JSONObject content = action.getContent().isEmpty() ? new JSONObject() : JSON.parseObject(action.getContent());
        switch (action.getType()) {
            case 8: {
                VWTProtocol.ImMessage msg = messages.get(content.getString("msgId"));
                Set<String> read = reads.getOrDefault(content.getString("msgId"), new LinkedHashSet<>());
                List<String> unread = new ArrayList<>(msg == null ? new ArrayList<>() : recipients.get(msg.getMsgId()));
                unread.removeAll(read);
                JSONObject answer = new JSONObject(true);
                answer.put("readRoleIds", String.join(",", read));
                answer.put("NoReadRoleIds", String.join(",", unread));
                answer(channel, Head.RequestAction, action.getRequestId(), 0, text(answer.toJSONString()));
                break;
            }
            case 9: {
                JSONObject group = taskGroup(content.getLongValue("taskId"));
                if (group == null || !ids(group.getString("taskMembers")).contains(content.getString("roleId"))) {
                    answer(channel, Head.RequestAction, action.getRequestId(), -3001, text("您已不在该群组"));
                    break;
                }
                JSONObject answer = new JSONObject(true);
                answer.put("taskId", group.getLongValue("taskId"));
                answer.put("token", group.getString("token"));
                answer.put("taskName", group.getString("taskName"));
                answer.put("taskMembers", group.getString("taskMembers"));
                answer.put("createUserTel", group.getString("createUserTel"));
                answer(channel, Head.RequestAction, action.getRequestId(), 0, text(answer.toJSONString()));
                break;
            }
            case 10: {
                VWTProtocol.MyGroupList.Builder list = VWTProtocol.MyGroupList.newBuilder();
                synchronized (state) {
                    for (Object row : state.section("groups")) {
                        JSONObject group = (JSONObject) row;
                        for (String role : roles) {
                            if (group.getIntValue("destroy") == 0 && ids(group.getString("groupMembers")).contains(role)) {
                                list.addMyGroups(myGroupOf(group, 10, role));
                            }
                        }
                    }
                }
                answer(channel, Head.RequestAction, action.getRequestId(), 0, list.build().toByteString());
                break;
            }
            case 11: {
                JSONObject group = deptGroup(content.getString("deptId"));
                if (group == null) {
                    answer(channel, Head.RequestAction, action.getRequestId(), -1, null);
                } else {
                    answer(channel, Head.RequestAction, action.getRequestId(), 0,
                            myGroupOf(group, 1, content.getString("roleId")).toByteString());
                }
                break;
            }
            default:
                break;
        }
    }

    // ---- chat files (the raw upload socket of BaseIMActivity.uploadFile) ----

    private void acceptUploads(ServerSocket sockets) {
        while (!sockets.isClosed()) {
            try {
                Socket socket = sockets.accept();
                new Thread(() -> upload(socket), "companyserver-upload-one").start();
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * One upload: a header line of "key=value;" pairs (Content-Length, filename, UUID ...), the reply
     * line {result "200"}, then the file's bytes; the stored file's path becomes the content of the
     * message with that UUID when it is relayed.
     */
    private void upload(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
                line.write(c);
            }
            Map<String, String> head = new HashMap<>();
            for (String pair : line.toString("UTF-8").trim().split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    head.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            int length = Integer.parseInt(head.getOrDefault("Content-Length", "0"));
            CompletableFuture<String> stored = new CompletableFuture<>();
            synchronized (this) {
                uploads.put(head.getOrDefault("UUID", ""), stored);
            }
            OutputStream out = s.getOutputStream();
            out.write("{\"result\":\"200\"}\r\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            byte[] bytes = new byte[length];
            new DataInputStream(in).readFully(bytes);
            stored.complete(state.storeFile(head.getOrDefault("filename", "file"), bytes));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- groups (MyGroup, server.md §3.1) ----

    private JSONObject group(long groupId) {
        return state.find("groups", "groupId", String.valueOf(groupId));
    }

    private JSONObject taskGroup(long taskId) {
        return state.find("taskGroups", "taskId", String.valueOf(taskId));
    }

    static List<String> ids(String joined) {
        List<String> ids = new ArrayList<>();
        for (String id : (joined == null ? "" : joined).split(",")) {
            if (!id.trim().isEmpty() && !ids.contains(id.trim())) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /** The department's group, made on first request from the department's members. */
    private JSONObject deptGroup(String deptId) {
        synchronized (state) {
            JSONObject group = state.find("groups", "deptId", deptId);
            JSONObject dept = state.department(deptId);
            if (group != null || dept == null) {
                return group;
            }
            List<String> members = new ArrayList<>();
            for (Object row : state.section("members")) {
                if (deptId.equals(((JSONObject) row).getString("orgNum"))) {
                    members.add(((JSONObject) row).getString("id"));
                }
            }
            group = newGroup(dept.getString("partName"), "", members);
            group.put("deptId", deptId);
            group.put("isLeastOrganization", true);
            return group;
        }
    }

    private JSONObject newGroup(String name, String owner, List<String> members) {
        JSONObject group = new JSONObject(true);
        group.put("groupId", state.nextId("groups", "groupId"));
        group.put("groupName", name);
        group.put("groupMembers", String.join(",", members));
        group.put("createUserId", owner);
        group.put("announcement", "");
        group.put("announcementTime", 0L);
        group.put("avatar", "");
        group.put("deptId", "");
        group.put("isLeastOrganization", false);
        group.put("destroy", 0);
        group.put("serverTime", System.currentTimeMillis());
        state.section("groups").add(group);
        return group;
    }

    private static VWTProtocol.MyGroup myGroupOf(JSONObject group, int type, String toRole) {
        return VWTProtocol.MyGroup.newBuilder().setType(type).setDestinationType(1)
                .setGroupId(group.getLongValue("groupId")).setGroupName(group.getString("groupName"))
                .setGroupMembers(group.getString("groupMembers")).setCreateUserId(group.getString("createUserId"))
                .setToRoleId(toRole).setAnnouncement(group.getString("announcement"))
                .setAnnouncementTime(group.getLongValue("announcementTime")).setAvatar(group.getString("avatar"))
                .setDeptId(group.getString("deptId")).setIsLeastOrganization(group.getBooleanValue("isLeastOrganization"))
                .setTaskId(group.getLongValue("groupId")).setActive(1).setDestroy(group.getIntValue("destroy"))
                .setServerTime(group.getLongValue("serverTime")).build();
    }

    private void myGroup(Channel channel, List<String> roles, VWTProtocol.MyGroup req, ByteString file) {
        String me = req.getFrom();
        if (!roles.contains(me)) {
            answer(channel, Head.MyGroup, req.getRequestId(), -1, null);
            return;
        }
        JSONObject group;
        List<String> before;
        List<String> told;
        int pushType = req.getType();
        String pushFrom = me;
        synchronized (state) {
            if (req.getType() == 1 && req.getIsLeastOrganization()) {
                group = deptGroup(req.getDeptId());
                answerGroup(channel, req, group == null ? -1 : 0, group, me);
                return;
            }
            if (req.getType() == 1) {
                List<String> members = ids(me + "," + req.getOperationMembers());
                members.removeIf(id -> state.member(id) == null);
                if (req.getGroupName().trim().isEmpty() || members.size() < LEAST_NUM) {
                    answer(channel, Head.MyGroup, req.getRequestId(), -1, null);
                    return;
                }
                group = newGroup(req.getGroupName().trim(), me, members);
                answerGroup(channel, req, 0, group, me);
                tell(group, members, me, 1, me, "");
                return;
            }
            group = group(req.getGroupId());
            if (group == null) {
                answer(channel, Head.MyGroup, req.getRequestId(), -3007, null);
                return;
            }
            before = ids(group.getString("groupMembers"));
            boolean owner = me.equals(group.getString("createUserId"));
            boolean destroyed = group.getIntValue("destroy") == 1;
            List<String> ops = ids(req.getOperationMembers());
            if (destroyed && req.getType() != 9) {
                answer(channel, Head.MyGroup, req.getRequestId(), req.getType() == 12 || req.getType() == 14 ? -3007 : -3010, null);
                return;
            }
            if (!before.contains(me) && req.getType() != 14) {
                answer(channel, Head.MyGroup, req.getRequestId(), req.getType() == 5 ? -3009 : -3008, null);
                return;
            }
            told = new ArrayList<>(before);
            switch (req.getType()) {
                case 2:
                case 7:
                    if (!owner || (req.getType() == 2 && req.getGroupName().trim().isEmpty())) {
                        answer(channel, Head.MyGroup, req.getRequestId(), -1, null);
                        return;
                    }
                    if (req.getType() == 2) {
                        group.put("groupName", req.getGroupName().trim());
                    } else {
                        group.put("announcement", req.getAnnouncement());
                        group.put("announcementTime", System.currentTimeMillis());
                    }
                    break;
                case 3:
                case 9:
                    if (!owner || (req.getType() == 9 && !destroyed)) {
                        answer(channel, Head.MyGroup, req.getRequestId(), req.getType() == 9 ? -3005 : -1, null);
                        return;
                    }
                    if (req.getType() == 9 && before.size() < LEAST_NUM) {
                        // too few stayed to be a group again
                        answer(channel, Head.MyGroup, req.getRequestId(), -3006, null);
                        return;
                    }
                    group.put("destroy", req.getType() == 3 ? 1 : 0);
                    pushFrom = req.getType() == 3 ? "-3010" : me;
                    break;
                case 4:
                    if (!owner && !before.contains(req.getQRCodeCreater())) {
                        answer(channel, Head.MyGroup, req.getRequestId(), -1, null);
                        return;
                    }
                    ops.removeIf(id -> state.member(id) == null || before.contains(id));
                    List<String> asked = ids(group.getString("joinRequests"));
                    if (!req.getQRCodeCreater().isEmpty()) {
                        // the owner's approval of QR joins (14) adds only those who asked
                        ops.retainAll(asked);
                    }
                    if (ops.isEmpty()) {
                        answer(channel, Head.MyGroup, req.getRequestId(), -1, null);
                        return;
                    }
                    asked.removeAll(ops);
                    group.put("joinRequests", String.join(",", asked));
                    group.put("groupMembers", String.join(",", union(before, ops)));
                    told = ids(group.getString("groupMembers"));
                    break;
                case 5: {
                    boolean quit = ops.size() == 1 && ops.get(0).equals(me);
                    if (quit == owner) {
                        answer(channel, Head.MyGroup, req.getRequestId(), -1, null);
                        return;
                    }
                    List<String> after = new ArrayList<>(before);
                    after.removeAll(ops);
                    group.put("groupMembers", String.join(",", after));
                    if (!quit && after.size() < LEAST_NUM) {
                        // too few stay: the group is dissolved, as the owner's app (-3010) and every member are told
                        group.put("destroy", 1);
                        group.put("serverTime", System.currentTimeMillis());
                        answer(channel, Head.MyGroup, req.getRequestId(), -3010, null);
                        tell(group, before, me, 3, "-3010", req.getOperationMembers());
                        return;
                    }
                    told = after;
                    if (!quit) {
                        group.put("serverTime", System.currentTimeMillis());
                        for (String removed : ops) {
                            if (before.contains(removed)) {
                                push(removed, Head.MyGroup, myGroupOf(group, 8, removed).toBuilder().setFrom(me)
                                        .setOperationMembers(removed).build());
                            }
                        }
                    }
                    break;
                }
                case 6:
                    if (!owner || file.isEmpty()) {
                        answer(channel, Head.MyGroup, req.getRequestId(), -1, null);
                        return;
                    }
                    group.put("avatar", state.storeFile("avatar.jpg", file.toByteArray()));
                    break;
                case 12:
                    answerGroup(channel, req, 0, group, me);
                    return;
                case 14:
                    if (before.contains(me)) {
                        answer(channel, Head.MyGroup, req.getRequestId(), -3014, null);
                        return;
                    }
                    if (!before.contains(req.getQRCodeCreater())) {
                        answer(channel, Head.MyGroup, req.getRequestId(), -3001, null);
                        return;
                    }
                    // the card's token is its writer's "tel:memberId:millis" under the server's RSA key
                    String[] token;
                    try {
                        token = server.crypto.decryptRSA(req.getToken()).split(":");
                    } catch (Exception e) {
                        token = new String[0];
                    }
                    JSONObject creator = state.member(req.getQRCodeCreater());
                    if (token.length < 2 || creator == null || !token[1].equals(req.getQRCodeCreater())
                            || !token[0].equals(creator.getString("telNum"))) {
                        answer(channel, Head.MyGroup, req.getRequestId(), -1, null);
                        return;
                    }
                    // kept until the owner approves; he is told as the group's notice (mode 20) from the card's writer
                    group.put("joinRequests", String.join(",", union(ids(group.getString("joinRequests")), ids(me))));
                    answer(channel, Head.MyGroup, req.getRequestId(), -3013, null);
                    push(group.getString("createUserId"), Head.ImMessage, VWTProtocol.ImMessage.newBuilder()
                            .setMsgId(UUID.randomUUID().toString()).setFrom(creator.getString("id"))
                            .setFromName(creator.getString("memberName")).setTo(group.getString("createUserId"))
                            .setTaskId(group.getLongValue("groupId")).setDestinationType(3).setType(0).setMode(20)
                            .setAudioInfo(creator.getString("id")).setTvInfoDes(me)
                            .setContent(state.member(me).getString("memberName") + "申请加入群组")
                            .setServerTime(System.currentTimeMillis()).build());
                    return;
                default:
                    answer(channel, Head.MyGroup, req.getRequestId(), -1, null);
                    return;
            }
            group.put("serverTime", System.currentTimeMillis());
        }
        VWTProtocol.MyGroup answered = myGroupOf(group, req.getType(), me).toBuilder().setFrom(me).build();
        answer(channel, Head.MyGroup, req.getRequestId(), 0, answered.toByteString());
        tell(group, told, me, pushType, pushFrom, req.getOperationMembers());
    }

    private void answerGroup(Channel channel, VWTProtocol.MyGroup req, int code, JSONObject group, String me) {
        answer(channel, Head.MyGroup, req.getRequestId(), code,
                group == null ? null : myGroupOf(group, req.getType(), me).toBuilder().setFrom(me).build().toByteString());
    }

    /** Pushes the group's change to each of the members except the one who made it. */
    private void tell(JSONObject group, List<String> members, String me, int type, String from, String operation) {
        for (String member : members) {
            if (!member.equals(me)) {
                push(member, Head.MyGroup, myGroupOf(group, type, member).toBuilder().setFrom(from)
                        .setOperationMembers(operation).build());
            }
        }
    }

    private static List<String> union(List<String> a, List<String> b) {
        List<String> all = new ArrayList<>(a);
        for (String id : b) {
            if (!all.contains(id)) {
                all.add(id);
            }
        }
        return all;
    }

    // ---- task groups (the older groups, server.md §3.2) ----

    private static VWTProtocol.TaskGroup.Builder taskGroupPush(JSONObject group, int type, String to, String operation) {
        return VWTProtocol.TaskGroup.newBuilder().setType(type).setDestinationType(1)
                .setTaskId(group.getLongValue("taskId")).setTaskName(group.getString("taskName"))
                .setTaskMembers(group.getString("taskMembers")).setOperationMembers(operation)
                .setCreateUserTel(group.getString("createUserTel")).setTo(to)
                .setServerTime(group.getLongValue("serverTime"));
    }

    private void taskGroup(Channel channel, List<String> roles, VWTProtocol.TaskGroup req) {
        String me = req.getCreateUserTel();
        if (!roles.contains(me)) {
            answer(channel, Head.TaskGroup, req.getRequestId(), -1, text("无权操作"));
            return;
        }
        List<String> ops = ids(req.getTaskMembers());
        ops.removeIf(id -> state.member(id) == null);
        JSONObject group;
        List<String> before;
        List<String> told;
        int pushType;
        List<String> removed = new ArrayList<>();
        synchronized (state) {
            if (req.getType() == 1) {
                List<String> members = union(ids(me), ops);
                if (members.size() < 2) {
                    answer(channel, Head.TaskGroup, req.getRequestId(), -1, text("群组成员不足"));
                    return;
                }
                List<String> names = new ArrayList<>();
                for (String id : members.subList(0, Math.min(3, members.size()))) {
                    names.add(state.member(id).getString("memberName"));
                }
                group = new JSONObject(true);
                group.put("taskId", state.nextId("taskGroups", "taskId"));
                group.put("taskName", String.join("、", names));
                group.put("taskMembers", String.join(",", members));
                group.put("createUserTel", me);
                group.put("token", UUID.randomUUID().toString().replace("-", ""));
                group.put("serverTime", System.currentTimeMillis());
                state.section("taskGroups").add(group);
                before = new ArrayList<>();
                told = members;
                // told as every member added: the app saves a group it lacks from a type 4 naming the receiver
                pushType = 4;
                ops = members;
            } else {
                group = taskGroup(req.getTaskId());
                before = group == null ? new ArrayList<>() : ids(group.getString("taskMembers"));
                if (group == null || (!before.contains(me) && req.getType() != 6)) {
                    answer(channel, Head.TaskGroup, req.getRequestId(), -3001, text("您已不在该群组"));
                    return;
                }
                told = new ArrayList<>(before);
                switch (req.getType()) {
                    case 2:
                        if (req.getTaskName().trim().isEmpty()) {
                            answer(channel, Head.TaskGroup, req.getRequestId(), -1, text("群组名称不能为空"));
                            return;
                        }
                        group.put("taskName", req.getTaskName().trim());
                        pushType = 2;
                        break;
                    case 4:
                        removed.add(me);
                        ops = removed;
                        pushType = 5;
                        break;
                    case 5:
                    case 6:
                        if (req.getType() == 6) {
                            if (!group.getString("token").equals(req.getToken())) {
                                answer(channel, Head.TaskGroup, req.getRequestId(), -1, text("二维码已失效"));
                                return;
                            }
                            ops = ids(me);
                        }
                        ops.removeAll(before);
                        if (ops.isEmpty()) {
                            answer(channel, Head.TaskGroup, req.getRequestId(), -1, text("成员已在群组中"));
                            return;
                        }
                        told = union(before, ops);
                        pushType = 4;
                        break;
                    case 8:
                        if (!me.equals(group.getString("createUserTel"))) {
                            answer(channel, Head.TaskGroup, req.getRequestId(), -1, text("只有群主可以移除成员"));
                            return;
                        }
                        ops.retainAll(before);
                        ops.remove(me);
                        removed.addAll(ops);
                        pushType = 8;
                        break;
                    default:
                        answer(channel, Head.TaskGroup, req.getRequestId(), -1, text("不支持的操作"));
                        return;
                }
                told.removeAll(removed);
                group.put("taskMembers", String.join(",", told));
            }
            group.put("serverTime", System.currentTimeMillis());
        }
        JSONObject answer = new JSONObject(true);
        answer.put("taskId", group.getLongValue("taskId"));
        answer.put("taskName", group.getString("taskName"));
        answer.put("taskMembers", group.getString("taskMembers"));
        answer.put("createUserTel", group.getString("createUserTel"));
        answer.put("operationMembers", String.join(",", ops));
        answer.put("avatar", "");
        answer.put("serverTime", group.getLongValue("serverTime"));
        answer.put("leastOrganization", false);
        answer(channel, Head.TaskGroup, req.getRequestId(), 0, text(answer.toJSONString()));
        for (String member : told) {
            if (!member.equals(me)) {
                push(member, Head.TaskGroup, taskGroupPush(group, pushType, member, String.join(",", ops)).setFrom(me).build());
            }
        }
        for (String member : removed) {
            if (!member.equals(me)) {
                push(member, Head.TaskGroup, taskGroupPush(group, 6, member, member).build());
            }
        }
    }
}
