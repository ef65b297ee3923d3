/*
 * Decides whether a reported HTTP request should trigger network probes and, if so, runs them in
 * the background. The request's host is resolved and matched against a configured IP-to-address
 * table, and each resulting target plus a configured comparison host gets a TCP ping under one
 * shared scene. Configuration lives in static fields set through the public setters before
 * requests are reported. doExecute checks settings under the class lock and then hands the work to
 * the thread pool, so the caller returns at once. isTaskCompleted is cleared when a task starts
 * and set back on early exit or failure.
 */
package com.networkbench.agent.impl.plugin.plugininterface;

import android.text.TextUtils;

import com.networkbench.agent.impl.logging.AgentLog;
import com.networkbench.agent.impl.logging.AgentLogImpl;
import com.networkbench.agent.impl.plugin.scene.CustomerScene;
import com.networkbench.agent.impl.util.NBSGlobalSettings;
import com.networkbench.agent.impl.util.RandomUtil;
import com.networkbench.agent.impl.util.ThreadPool;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class ExecuteConditions {
    private static final AgentLog log = new AgentLogImpl();
    private static int TASK_DURATION = 0;
    private static ArrayList<String> extensionHost = new ArrayList();
    /**
     * Maps a resolved IP string of the request host to extra addresses that are pinged along with
     * it; setDestIpArray replaces it as a whole.
     */
    protected static Map<String, String[]> destIpArray = new HashMap();
    private static AtomicBoolean isTaskCompleted = new AtomicBoolean(true);
    private static List<String> paths = new ArrayList();
    /**
     * Extra target appended to every probe run and always pinged on port 443.
     */
    private static String COMPARE_GROUP_HOSTNAME = "";

    static {
        paths.add("/portal_mobile_meeting/index");
        paths.add("/portal_newsonline/indexpage");
        paths.add("/portal_mobile_gonggao/index");
        paths.add("/portal_train/indexpage");
        paths.add("");
        paths.add("");
    }

    public static void configureCompareGroupHost(String compareHost) {

        if (TextUtils.isEmpty(compareHost)) {
            log.debug("error configureCompareGroupHost hostname is empty");
            return;
        }

        COMPARE_GROUP_HOSTNAME = compareHost;
    }

    /**
     * Splits one code into a status or an error: 902 becomes statusCode -1 with errorCode 902,
     * while 404 stays statusCode 404 with errorCode -1. A 200 is passed on unchanged as the status
     * with errorCode -1, since statusCodeParam only feeds the error branch.
     */
    public static void doExecuteWrapper(String url, int statusCode, int transcationErrorCode) {
        int errorCode = -1;
        int statusCodeParam = statusCode == 200 ? -1 : statusCode;

        // codes from 900 up are passed on as error codes instead of status codes
        if (statusCode >= 900) {
            errorCode = statusCodeParam;
            statusCode = -1;
        }

        doExecute(url, statusCode, errorCode);
    }

    public static void doExecute(final String url, final int statusCode, final int errorCode) {
        // The lock covers only the checks and the submission; the probe itself runs later on a
        // pool thread, outside it.
        synchronized (ExecuteConditions.class) {
            log.debug(String.format("doExecute errorCode:%d, url:%s, statusCode:%d", errorCode, url, statusCode));
            if (!NBSGlobalSettings.getInstance().isPluginEnabled()) {
                log.debug("doExecute plugin enabled false, so return");
                return;
            }

            log.debug("doExecute NBSGlobalSettings.isMainProcess is " + NBSGlobalSettings.isMainProcess);
            // Probes only run when isMainProcess is 0; any other value returns here.
            if (NBSGlobalSettings.isMainProcess != 0) {
                return;
            }

            if (!isAvalidURL(url)) {
                log.debug("path is not right, skip");
                return;
            }

            log.debug("begin do task 11");
            ThreadPool.getInstance().execute(new Runnable() {
                public void run() {
                    try {
                        log.debug("");
                        String hostName = ExecuteConditions.getHostNameFromUrl(url);
                        log.debug("");
                        int port = ExecuteConditions.getPort(url);
                        if (port == -1) {
                            if (url.startsWith("https://"))
                                port = 443;
                            else
                                port = 80;
                        }
                        log.debug("url:" + url + ", hostName:" + hostName + ", port:" + port);
                        isTaskCompleted.set(false);
                        log.debug("real begin do task url:" + url + ", hostName: " + hostName + ", port:" + port);
                        try {
                            doTask(hostName, port, url, statusCode, errorCode);
                        } catch (Throwable throwable) {
                            log.warn(String.format("real doTask MalformedURLException error :%s", throwable.getMessage()));
                            isTaskCompleted.set(true);
                        }
                    } catch (Throwable throwable) {
                        log.warn(String.format("doTask MalformedURLException error :%s", throwable.getMessage()));
                    }
                }
            });
        }
    }

    private static void doTask(String hostName, int port, String url, int statusCode, int errorCode) {
        // The list is empty only when the host name is empty and no mapped address was found,
        // since getDestIpAddress keeps the host name even when resolution fails.
        ArrayList<String> address = getDestIpAddress(hostName);
        if (address == null || address.size() == 0) {
            log.debug("doTask address is empty so return");
            isTaskCompleted.set(true);
            return;
        }

        for (String add : address) {
            log.debug("doTask add:" + add);
        }

        // Random transaction id built from two random longs and shared by every ping of this run
        // through the scene.
        final String transactionId = (new UUID(RandomUtil.getRandom().nextLong(), RandomUtil.getRandom().nextLong())).toString();

        IPluginComplete iPluginComplete = new IPluginComplete() {
            @Override
            public void pluginCompleted(String result) {
                log.debug("pluginCompleted result is:" + result);
            }
        };

        final CustomerScene customerScene = new CustomerScene(true, iPluginComplete, false, transactionId, url, statusCode, errorCode);
        address.add(COMPARE_GROUP_HOSTNAME);

        int index = 0;

        for (String addres : address) {
            log.debug("runSingleTask address:" + addres);
            if (addres != null && addres.equals(COMPARE_GROUP_HOSTNAME)) {
                NetworkPlugin.executeTcpPing(addres, 443, 3, "", "0", customerScene, index);
            } else {
                NetworkPlugin.executeTcpPing(addres, port, 3, "", "0", customerScene, index);
            }
            index++;
        }

        // Called only after every ping has been handed to the scene.
        customerScene.finish();
    }

    /**
     * Returns the request host first, then the device addresses mapped from any of its resolved
     * IPs; if resolution throws, only the host name is returned.
     */
    private static ArrayList<String> getDestIpAddress(String hostName) {
        String[] deviceAddress = new String[0];
        String phoneBankAddress = hostName;
        try {
            AddressParse addressParse = new AddressParse(destIpArray, hostName);
            phoneBankAddress = addressParse.getPhoneBankAddress();
            deviceAddress = addressParse.getDeviceAddress();
        } catch (UnknownHostException e) {
            log.error(String.format("doTask UnknownHostException error :%s", e.getMessage()));
        }
        log.debug("phoneBankAddress:" + phoneBankAddress + ", deviceAddress:" + deviceAddress);


        ArrayList<String> address = new ArrayList<String>();
        if (!TextUtils.isEmpty(phoneBankAddress))
            address.add(phoneBankAddress);

        if (deviceAddress != null && deviceAddress.length > 0) {
            for (String device : deviceAddress)
                address.add(device);
        }

        return address;
    }

    private static boolean isErrorCodeRight(int errorCode) {
        if (errorCode == 901 || errorCode == 902 || errorCode == 903) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isAvalidURL(String url) {
        return true;
    }

    private static String getHostNameFromUrl(String url) throws MalformedURLException {
        URL url1 = new URL(url);
        String hostname = url1.getHost();
        return hostname;
    }

    private static int getPort(String url) throws MalformedURLException {
        URL url1 = new URL(url);
        int port = url1.getPort();

        return port;
    }

    public static void initHost(ArrayList<String> params) {
        extensionHost = params;
    }

    /**
     * Negative durations are ignored and the previous value is kept.
     */
    public static void reConfigTaskDuration(int duration) {
        if (duration < 0)
            return;

        TASK_DURATION = duration;
    }

    /**
     * Null or empty maps are rejected; otherwise the caller's map object itself is kept, so later
     * changes to it are seen by lookups.
     */
    public static void setDestIpArray(Map<String, String[]> ipArray) throws IllegalArgumentException {
        if (ipArray == null || ipArray.size() == 0)
            throw new IllegalArgumentException("error param in addDestIpArray");

        destIpArray = ipArray;
    }

    private static void runSingleTask(ArrayList<String> address, IPluginComplete iPluginComplete, boolean flag, String transactionId,
            int port, String url, int statusCode, int errorCode) {
    }
}
