package com.bramero.migushanpao;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.bramero.migushanpao.bean.StepLikeShowBean;
import com.bramero.migushanpao.model.StepCounterModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.zendarel.shanpao.pedometerlib.StepService;

import companyserver.CompanyServer;
import companyserver.State;

import org.robolectric.RuntimeEnvironment;

/**
 * The host app as the step module sees it (GetWeiXinService), signed in to the stand-in company
 * server (started in-process) as the seeded user 13800000001: its cached sysUrl and aesKey are the
 * server's address and the login's session key.
 */
public class StepTestHost implements GetWeiXinService {
    public final CompanyServer server;
    public final State.Login login;
    /** The session key the host hands the module (a test may set one the server doesn't know). */
    public String aesKey;
    /** The server's address the host hands the module (a test may point it at a closed port). */
    public String sysUrl;
    public Map<String, String> likePhones;
    public String openedMember;

    public StepTestHost() throws Exception {
        resetStepModule();
        server = new CompanyServer(CompanyServer.folder(), 0, 0).start();
        login = server.state.newLogin("13800000001");
        aesKey = login.aesKey;
        sysUrl = server.url();
    }

    /** The seed row of the section whose telNum is the number (and, for steps, of today), or null. */
    public JSONObject row(String section, String telNum) {
        for (Object row : server.state.section(section)) {
            JSONObject found = (JSONObject) row;
            if (telNum.equals(found.getString("telNum")) && found.getIntValue("daysAgo") == 0) {
                return found;
            }
        }
        return null;
    }

    /** The module's singletons outlive one test's application, so each test starts them afresh. */
    public static void resetStepModule() throws Exception {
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
        new ShanpaoInit(RuntimeEnvironment.getApplication(), "13800000001", "张伟", "20001", "10001", "",
                "com.bramero.ochat", "1.0", this);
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
        endRequests();
        server.stop();
    }

    public static void endRequests() {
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
            return aesKey;
        }
        return "sysUrl".equals(key) ? sysUrl : "";
    }
}
