package com.networkbench.agent.impl.plugin;

import android.content.Context;

import com.networkbench.agent.impl.plugin.plugininterface.IPluginComplete;
import com.networkbench.agent.impl.plugin.plugininterface.NetworkPlugin;
import com.networkbench.agent.impl.plugin.scene.CustomerScene;
import com.networkbench.agent.impl.util.AgentConfig;
import com.networkbench.agent.impl.util.EncodeUtil;
import com.networkbench.agent.impl.util.NBSGlobalSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The network-diagnosis plugins, run as the APM agent runs them (README):
 * {@code mvn -B -q test -Dtest=DiagnosisExample}. It does the agent's part: gives the plugins the
 * app's context, turns them on, runs a TCP diagnosis against an open and a closed port on this
 * machine and an ICMP diagnosis of it in one scene, and prints what the plugins stored. Not a test
 * of its own: surefire's default includes don't pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosisExample {

    @Test
    public void run() throws Exception {
        AgentConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        NBSGlobalSettings.getInstance().setPluginEnabled(true);
        InetAddress host = InetAddress.getByName("127.0.0.1");
        int closed;
        try (ServerSocket free = new ServerSocket(0, 1, host)) {
            closed = free.getLocalPort();
        }
        try (ServerSocket open = new ServerSocket(0, 50, host)) {
            final CountDownLatch done = new CountDownLatch(1);
            CustomerScene scene = new CustomerScene(true, new IPluginComplete() {
                @Override
                public void pluginCompleted(String result) {
                    System.out.println(result);
                    done.countDown();
                }
            }, false, "diagnosis", "example", 0, 0);
            NetworkPlugin.executeTcpPing("127.0.0.1", open.getLocalPort(), 3, "", "0", scene, 0);
            NetworkPlugin.executeTcpPing("127.0.0.1", closed, 3, "", "0", scene, 1);
            NetworkPlugin.executeIcmpPing("127.0.0.1", 3, 56, "", "0", scene);
            scene.finish();
            done.await(60, TimeUnit.SECONDS);
            System.out.println("open port " + open.getLocalPort() + ", closed port " + closed
                    + " (a time of -1 is a connect or ping that failed)");
        }
        Map<String, ?> stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("nbs_plugin_data", Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> entry : stored.entrySet()) {
            System.out.println("scene " + entry.getKey() + ": " + EncodeUtil.decode((String) entry.getValue()));
        }
    }
}
