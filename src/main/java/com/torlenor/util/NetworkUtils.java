/*
 * Small network helpers. They normalise a typed address, ask ConnectivityManager whether a network
 * is connected, and pick a local IPv4 address from the interface list.
 */
package com.torlenor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 网络工具类
 */
public class NetworkUtils {

	/** 补全网址：没有协议头时加上 "http://" */
	public static String formatUrl(String url) {
		if (url == null) {
			return "";
		}
		String u = url.trim();
		if (u.indexOf("://") > 0) {
			return u;
		}
		return "http://" + u;
	}

	/** 判断当前是否有可用的网络连接 */
	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 本机的第一个非回环 IPv4 地址，取不到时返回 "127.0.0.1" */
	public static String getLocalIp() {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces can return null when the device has no interfaces, which is why
			// nis is checked.
			while (nis != null && nis.hasMoreElements()) {
				Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					// Interfaces and addresses are taken in the order the system lists them, and
					// the first match wins; IPv6 and loopback addresses are skipped.
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			Log.e("NetworkUtils", "getLocalIp fail", e);
		}
		// Reached when no address matches or the enumeration throws.
		return "127.0.0.1";
	}
}
