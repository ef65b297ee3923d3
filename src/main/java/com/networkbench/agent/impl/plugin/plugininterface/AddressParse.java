/*
 * Resolves a host name to all its IP addresses once, in the constructor, and looks those addresses
 * up in a caller-supplied map from IP string to further addresses. Resolution failures surface
 * from the constructor as UnknownHostException, so both lookups assume construction succeeded.
 */
package com.networkbench.agent.impl.plugin.plugininterface;

import android.text.TextUtils;

import com.networkbench.agent.impl.logging.AgentLog;
import com.networkbench.agent.impl.logging.AgentLogImpl;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Map;

//处理ip和域名之间的匹配
public class AddressParse {
    private static final AgentLog log = new AgentLogImpl();
    /**
     * Keys are compared as exact strings against the resolved textual addresses, so a key must be
     * in the same form getHostAddress prints.
     */
    private Map<String, String[]> destAddress;
    private InetAddress[] allAddress;
    private String hostName;

    public AddressParse(Map<String, String[]> destAddress, String hostName) throws UnknownHostException {
        this.destAddress = destAddress;
        this.hostName = hostName;
        allAddress = InetAddress.getAllByName(hostName);
    }

    //获取域名所有可用的ip地址
    protected ArrayList<String> getAllHostIp() {
        ArrayList<String> hostIp = new ArrayList<String>();
        if (allAddress != null && allAddress.length > 0) {
            for (InetAddress inetAddress : allAddress)
                hostIp.add(inetAddress.getHostAddress());
        }
        return hostIp;
    }

    public String[] getDeviceAddress() {
        ArrayList<String> hostIpList = getAllHostIp();
        String selectAddress = "";
        // The break only leaves the inner loop, so when several keys match, the one seen last in
        // the map's iteration order wins; with no match the empty array below is returned.
        for (Map.Entry<String, String[]> entry : destAddress.entrySet()) {
            for (String address : hostIpList) {
                if (entry.getKey().equals(address)) {
                    selectAddress = address;
                    break;
                }
            }
        }

        if (!TextUtils.isEmpty(selectAddress)) {
            return destAddress.get(selectAddress);
        }

        return new String[0];
    }

    public String getPhoneBankAddress() {
        return hostName;
    }

}
