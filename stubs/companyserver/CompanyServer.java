// Stand-in for the company server, which can't be had (see README): the program and its transports.
package companyserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.netty.VWTProtocol;
import com.google.protobuf.MessageLite;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.ssl.OptionalSslHandler;
import io.netty.handler.ssl.SslContext;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * A small working replacement for the company server the app talks to: the coded gateway at
 * {@code sysUrl} (fields code, encrypt normal|aes|rsa, data; or multipart; on any path that no route
 * takes, so {@code SSOURL}'s AES paths reach it with the path as code), plain paths under it
 * ({@code *.do} forms, {@code h5/} pages), and files at {@code newFileUrl} ({@code files/}). It
 * listens on 127.0.0.1; replies are computed from {@link State}, loaded from {@code seed.json} in
 * its folder. Parts (classes named {@code *Part}) register the codes and paths.
 * <p>
 * Run: {@code main} (settings companyserver.port, companyserver.imPort, companyserver.socketPort, companyserver.dir). Tests:
 * {@code new CompanyServer(CompanyServer.folder(), 0, 0).start()}, then {@link #appSettings()},
 * {@code state.captcha(imei)}, {@code state.smsCode(telNum)} and {@link #stop()}.
 */
public final class CompanyServer {

    public static final String HOST = "127.0.0.1";
    /** Where the running server also writes each captcha and SMS code it sends (setting companyserver.outbox). */
    public static final String OUTBOX = "target/companyserver-outbox.txt";

    public final State state;
    public final Crypto crypto;
    private final int requestedPort;
    private volatile int imPort;
    private volatile int socketPort;
    private final Map<String, Handler> codes = new ConcurrentHashMap<>();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final List<Runnable> stops = new ArrayList<>();
    private volatile Pusher pusher = (roleId, head, message) -> { };
    private final List<Part> parts = new ArrayList<>();
    private volatile SslContext tls;
    private EventLoopGroup loops;
    private Channel channel;

    /** The server's folder (seed.json, rsa-key.properties): setting companyserver.dir. */
    public static Path folder() {
        return Paths.get(System.getProperty("companyserver.dir", "stubs/companyserver"));
    }

    /** Loads the seed and the key pair of the folder; port 0 takes a free port at start. */
    public CompanyServer(Path folder, int port, int imPort) throws Exception {
        Properties keys = keys(folder);
        crypto = new Crypto(keys.getProperty("publicKey"), keys.getProperty("privateKey"));
        state = new State(folder.resolve("seed.json"));
        this.requestedPort = port;
        this.imPort = imPort;
        route("files/", this::file);
    }

    private static Properties keys(Path folder) throws IOException {
        Properties keys = new Properties();
        try (Reader in = Files.newBufferedReader(folder.resolve("rsa-key.properties"), StandardCharsets.UTF_8)) {
            keys.load(in);
        }
        return keys;
    }

    // ---- what parts register ----

    /** Answers the gateway code with the handler; returns the handler it replaces (null if none). */
    public Handler code(String code, Handler handler) {
        return codes.put(code, handler);
    }

    /** Answers a path under sysUrl ("biSquare.do", "h5/html/x.html"); a path ending in '/' takes all below it. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /**
     * Delivers an IM push (a VWTProtocol message under its head) to a role: the IM server's part
     * installs the delivery with {@link #onPush}; it sends at once to a connected role and queues
     * for the role's next login otherwise.
     */
    public void push(String roleId, VWTProtocol.Packet.Head head, MessageLite message) {
        pusher.push(roleId, head, message);
    }

    /** How pushes are delivered (set by the IM server's part); returns the delivery it replaces. */
    public Pusher onPush(Pusher pusher) {
        Pusher replaced = this.pusher;
        this.pusher = pusher;
        return replaced;
    }

    public interface Pusher {
        void push(String roleId, VWTProtocol.Packet.Head head, MessageLite message);
    }

    /**
     * Lets the port take TLS connections too, with the part's key and certificate (the yellow
     * pages' client is pinned to the server's certificate); plain HTTP stays as it is.
     */
    public void useTls(SslContext context) {
        tls = context;
    }

    /** Runs when the server stops (a part's own listeners). */
    public synchronized void onStop(Runnable stop) {
        stops.add(stop);
    }

    // ---- start and stop ----

    public synchronized CompanyServer start() throws Exception {
        loops = new NioEventLoopGroup(8);
        channel = new ServerBootstrap().group(loops).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        if (tls != null) {
                            ch.pipeline().addLast(new OptionalSslHandler(tls));
                        }
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(64 << 20))
                                .addLast(new SimpleChannelInboundHandler<FullHttpRequest>() {
                                    @Override
                                    protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) {
                                        exchange(ctx, request);
                                    }
                                });
                    }
                }).bind(HOST, requestedPort).sync().channel();
        // Registered once bound, so a part may hand out its addresses (url()) as it starts.
        for (Part part : parts()) {
            part.register(this);
            parts.add(part);
        }
        return this;
    }

    public synchronized void stop() {
        for (Runnable stop : stops) {
            stop.run();
        }
        stops.clear();   // a second stop finds nothing left to stop
        if (channel != null) {
            channel.close().syncUninterruptibly();
            loops.shutdownGracefully(0, 0, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
            channel = null;
        }
    }

    /** Every public class of this package named *Part that is a Part, by name. */
    private static List<Part> parts() throws Exception {
        Path dir = Paths.get(CompanyServer.class.getResource("CompanyServer.class").toURI()).getParent();
        TreeSet<String> names = new TreeSet<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*Part.class")) {
            for (Path file : files) {
                names.add(file.getFileName().toString().replace(".class", ""));
            }
        }
        List<Part> parts = new ArrayList<>();
        for (String name : names) {
            Class<?> type = Class.forName("companyserver." + name, true, CompanyServer.class.getClassLoader());
            if (Part.class.isAssignableFrom(type) && !type.isInterface()) {
                parts.add((Part) type.getDeclaredConstructor().newInstance());
            }
        }
        return parts;
    }

    /** The running part of the type (a test reaches a part's own host, e.g. the mail host). */
    public synchronized <T extends Part> T part(Class<T> type) {
        for (Part part : parts) {
            if (type.isInstance(part)) {
                return type.cast(part);
            }
        }
        return null;
    }

    // ---- addresses ----

    public int port() {
        return ((InetSocketAddress) channel.localAddress()).getPort();
    }

    public int imPort() {
        return imPort;
    }

    /** The IM server's port, as 9007 hands it out (set by the part that runs the IM server). */
    public void setImPort(int port) {
        imPort = port;
    }

    /** The chat upload socket's port, the login reply's sysSocket (set by the IM server's part). */
    public int socketPort() {
        return socketPort;
    }

    public void setSocketPort(int port) {
        socketPort = port;
    }

    /** The gateway address, the app's sysUrl (ends with '/'). */
    public String url() {
        return "http://" + HOST + ":" + port() + "/";
    }

    /** Where stored files are served, the app's newFileUrl. */
    public String fileUrl() {
        return url() + "files/";
    }

    /**
     * The settings the app's start puts where the app reads them, for a server on the port:
     * sysUrl, and the server's public key (publicKey); the yellow pages' JSON-RPC address
     * (jsonRpcUrl, TLS on the same port) and its number pages (yellowPageUrl); the VoIP server (voipServerUrl, ACache) and the meeting
     * platform (YSX_SERVER_URL, a ysx_sdk preference).
     */
    public static Map<String, String> appSettings(Path folder, int port) throws IOException {
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put("sysUrl", "http://" + HOST + ":" + port + "/");
        settings.put("publicKey", keys(folder).getProperty("publicKey"));
        settings.put("jsonRpcUrl", "https://" + HOST + ":" + port + "/" + YellowPagePart.PATH);
        settings.put("yellowPageUrl", "http://" + HOST + ":" + port + "/wap/plugs/yellow.php?type=changyong&pageId=");
        settings.put("voipServerUrl", "http://" + HOST + ":" + port + "/voip");
        settings.put("YSX_SERVER_URL", "http://" + HOST + ":" + port);
        return settings;
    }

    public Map<String, String> appSettings() throws IOException {
        Map<String, String> settings = appSettings(folder(), port());
        settings.put("publicKey", crypto.publicKey);
        return settings;
    }

    // ---- HTTP ----

    private void exchange(ChannelHandlerContext ctx, FullHttpRequest request) {
        Call call = null;
        Answer answer;
        try {
            call = read(request);
            answer = answer(call);
        } catch (Exception e) {
            e.printStackTrace();
            answer = call != null && call.code != null ? Answer.fail("-1", "服务器内部错误: " + e)
                    : Answer.bytes(500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (call != null && call.code != null) {
            System.out.println("[companyserver] " + call.code + " " + call.encrypt + " -> "
                    + answer.json.getString("response_code"));
        }
        byte[] body = answer.body();
        boolean head = "HEAD".equals(request.method().name());
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                HttpResponseStatus.valueOf(answer.status), head ? Unpooled.EMPTY_BUFFER : Unpooled.wrappedBuffer(body));
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, answer.type);
        response.headers().set(HttpHeaderNames.CONTENT_LENGTH, body.length);
        for (Map.Entry<String, String> header : answer.headers.entrySet()) {
            response.headers().set(header.getKey(), header.getValue());
        }
        boolean keepAlive = HttpUtil.isKeepAlive(request);
        HttpUtil.setKeepAlive(response, keepAlive);
        if (keepAlive) {
            ctx.writeAndFlush(response);
        } else {
            ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
        }
    }

    /**
     * A registered path (exact, else the longest registered prefix ending in '/'); else, for a POST
     * with code and encrypt fields, the gateway whatever its path (sysUrl itself, SSO paths).
     */
    private Answer answer(Call call) throws Exception {
        Handler handler = routes.get(call.path);
        if (handler == null) {
            String best = "";
            for (String path : routes.keySet()) {
                if (path.endsWith("/") && call.path.startsWith(path) && path.length() > best.length()) {
                    best = path;
                }
            }
            handler = routes.get(best);
        }
        if (handler == null && call.fields.containsKey("code") && call.fields.containsKey("encrypt")) {
            return gateway(call);
        }
        return handler != null ? handler.answer(call)
                : Answer.bytes(404, "text/plain", ("no such path: " + call.path).getBytes(StandardCharsets.UTF_8));
    }

    /** The coded gateway: opens the data by its encryption and hands it to the code's handler. */
    private Answer gateway(Call call) throws Exception {
        call.code = call.field("code");
        call.encrypt = call.field("encrypt");
        String text = call.field("data");
        if ("rsa".equals(call.encrypt)) {
            text = crypto.decryptRSA(text);
        } else if ("aes".equals(call.encrypt)) {
            Object[] opened = state.openAES(text);
            if (opened == null) {
                return Answer.fail("-9999", "登录已失效，请重新登录");
            }
            call.login = (State.Login) opened[0];
            text = (String) opened[1];
        }
        Object data = text.trim().isEmpty() ? new JSONObject() : JSON.parse(text);
        if (!(data instanceof JSONObject)) {
            return Answer.fail("-1", "数据格式错误");
        }
        call.data = (JSONObject) data;
        Handler handler = codes.get(call.code);
        return handler == null ? Answer.fail("-1", "未知的业务代码 " + call.code) : handler.answer(call);
    }

    /** GET (or HEAD) of a stored file, whole (200) or from a Range (206), with Content-Length. */
    private Answer file(Call call) {
        byte[] file = state.file(call.path.substring("files/".length()));
        if (file == null) {
            return Answer.bytes(404, "text/plain", new byte[0]);
        }
        String range = call.headers.get("range");
        if (range == null || !range.startsWith("bytes=")) {
            return Answer.bytes(200, "application/octet-stream", file);
        }
        String[] ends = range.substring(6).split("-", -1);
        int from = Integer.parseInt(ends[0].trim());
        int to = ends[1].trim().isEmpty() ? file.length - 1 : Math.min(file.length - 1, Integer.parseInt(ends[1].trim()));
        if (from >= file.length || from > to) {
            Answer refused = Answer.bytes(416, "text/plain", new byte[0]);
            refused.headers.put("Content-Range", "bytes */" + file.length);
            return refused;
        }
        byte[] part = new byte[to - from + 1];
        System.arraycopy(file, from, part, 0, part.length);
        Answer answer = Answer.bytes(206, "application/octet-stream", part);
        answer.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        return answer;
    }

    private static Call read(FullHttpRequest request) throws IOException {
        byte[] body = ByteBufUtil.getBytes(request.content());
        String uri = request.uri();
        int question = uri.indexOf('?');
        String path = (question < 0 ? uri : uri.substring(0, question)).replaceAll("/+", "/");
        path = URLDecoder.decode(path.startsWith("/") ? path.substring(1) : path, "UTF-8");
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, String> header : request.headers()) {
            headers.put(header.getKey().toLowerCase(), header.getValue());
        }
        Map<String, String> fields = new HashMap<>();
        parseForm(question < 0 ? null : uri.substring(question + 1), fields);
        String type = headers.getOrDefault("content-type", "");
        byte[][] file = new byte[1][];
        String[] fileName = new String[1];
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), fields);
        } else if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), fields, file, fileName);
        }
        return new Call(path, request.method().name(), fields, headers, body, file[0], fileName[0]);
    }

    private static void parseForm(String form, Map<String, String> fields) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Text parts into fields; the first part with a filename into file and fileName. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, byte[][] file,
                                       String[] fileName) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            String name = attribute(head, "name");
            String filename = attribute(head, "filename");
            if (filename == null && name != null) {
                fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            } else if (filename != null && file[0] == null) {
                file[0] = bytes;
                fileName[0] = new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        }
    }

    private static String attribute(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** Starts the server on the configured ports and keeps it running; prints the seeded accounts. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        if (System.getProperty("companyserver.outbox") == null) {
            System.setProperty("companyserver.outbox", OUTBOX);
        }
        CompanyServer server = new CompanyServer(folder(), Integer.getInteger("companyserver.port", 8080),
                Integer.getInteger("companyserver.imPort", 8081));
        server.setSocketPort(Integer.getInteger("companyserver.socketPort", 8082));
        server.start();
        System.out.println("[companyserver] stand-in company server at " + server.url() + " (IM port " + server.imPort()
                + ", upload port " + server.socketPort() + ")");
        System.out.println("[companyserver] publicKey=" + server.crypto.publicKey);
        new CountDownLatch(1).await();
    }
}
