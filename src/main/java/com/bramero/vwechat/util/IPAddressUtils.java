package com.bramero.vwechat.util;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's own network address, for log lines.
 */
public class IPAddressUtils {

	/** The first IPv4 address of an interface that is up and not loopback, or "0.0.0.0". */
	public static String getLocalIpv4(Context context) {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!nif.isUp() || nif.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception ignored) {
			// No readable interface: the fallback below.
		}
		return "0.0.0.0";
	}
}
