package com.bramero.migushanpao;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.bramero.migushanpao.bean.StepLikeShowBean;
import com.bramero.migushanpao.model.StepCounterModel;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import cn.zendarel.shanpao.pedometerlib.StepService;

import org.robolectric.RuntimeEnvironment;

/**
 * The host app as the step module sees it (GetWeiXinService), with the coded gateway on a local
 * server: replies are set per function code, requests are recorded with their decrypted bodies.
 */
public class StepTestHost implements GetWeiXinService {
    private static final String SESSION_KEY = "step-test-session-key";
    public final HttpServer server;
    public final Map<String, String> replies = new HashMap<>();
    public final List<JSONObject> requests = new ArrayList<>();
    public Map<String, String> likePhones;
    public String openedMember;

    public StepTestHost() throws Exception {
        resetStepModule();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            Map<String, String> form = new HashMap<>();
            for (String field : body.toString("UTF-8").split("&")) {
                String[] kv = field.split("=", 2);
                form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
            JSONObject request = new JSONObject();
            request.put("function_code", form.get("code"));
            request.put("request_body", decrypt(form.get("data")));
            String reply;
            synchronized (this) {
                requests.add(request);
                reply = replies.getOrDefault(form.get("code"), "{\"response_code\":\"0000\",\"response_body\":{}}");
            }
            byte[] out = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
    }

    /** The gateway's side of the session-key encryption: SHA-256 of the key, IV first. */
    private static String decrypt(String data) {
        try {
            byte[] in = Base64.getDecoder().decode(data);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256")
                    .digest(SESSION_KEY.getBytes("UTF-8")), "AES"), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The module's singletons outlive one test's application, so each test starts them afresh. */
    private static void resetStepModule() throws Exception {
        Object[][] fields = {{"stepReceiver", null}, {"stepCallBack", null}, {"step", 0L}, {"updateingStep", 0L},
                {"taskRunning", false}};
        for (Object[] field : fields) {
            Field f = StepCounterModel.class.getDeclaredField((String) field[0]);
            f.setAccessible(true);
            f.set(StepCounterModel.getInstance(), field[1]);
        }
        Field service = StepService.class.getDeclaredField("mService");
        service.setAccessible(true);
        service.set(null, null);
    }

    /** Signs the user in to the step module as the host app does. */
    public void init() {
        new ShanpaoInit(RuntimeEnvironment.getApplication(), "13800000001", "张三", "m1", "c1", "",
                "com.bramero.ochat", "1.0", this);
    }

    public synchronized List<JSONObject> requests(String functionCode) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : requests) {
            if (functionCode.equals(r.getString("function_code"))) {
                found.add(r);
            }
        }
        return found;
    }

    /** Runs the main looper until the condition holds; requests answer on their own threads. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each step request runs on its own thread ("step-" and the function code) and reads the host
     * through the module's static Constant, so one left running would answer into the next test's
     * host and singletons: they end here, against this host, before it stops.
     */
    public void stop() {
        long end = System.currentTimeMillis() + 30000;
        for (boolean running = true; running; ) {
            running = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().startsWith("step-") && thread.isAlive()) {
                    running = true;
                    try {
                        thread.join(Math.max(1, end - System.currentTimeMillis()));
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                    if (thread.isAlive()) {
                        throw new AssertionError("a step request did not end: " + thread.getName());
                    }
                }
            }
        }
        server.stop(0);
    }

    @Override
    public void startIntoPersonalDetailActivity(Context context, String memberId) {
        openedMember = memberId;
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, mode);
    }

    @Override
    public List<StepLikeShowBean> getGroupMemberByPhones(Map<String, String> phones) {
        likePhones = phones;
        List<StepLikeShowBean> rows = new ArrayList<>();
        for (String phone : phones.keySet()) {
            StepLikeShowBean row = new StepLikeShowBean();
            row.setLikeTel(phone);
            row.setLikeName("同事" + phone.substring(phone.length() - 2));
            row.setTimeLag("刚刚");
            rows.add(row);
        }
        return rows;
    }

    @Override
    public SPWeixinInfo getMemberInfoDetail(String memberId, Context application) {
        return "gone".equals(memberId) ? null : new SPWeixinInfo();
    }

    @Override
    public String getACacheString(String key) {
        if ("aesKey".equals(key)) {
            return SESSION_KEY;
        }
        return "sysUrl".equals(key) ? "http://127.0.0.1:" + server.getAddress().getPort() + "/" : "";
    }
}
