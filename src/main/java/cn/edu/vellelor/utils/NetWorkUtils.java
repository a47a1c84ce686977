/*
 * Answers connectivity questions through the platform network services and the interface list. The
 * connection checks ask ConnectivityManager on each call. getLocalIpAddress walks java.net
 * interfaces and needs no Context. The WiFi address methods share the private getWifiInfo lookup,
 * so each call reads a fresh connection snapshot.
 */
package cn.edu.vellelor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/*
 * 网络工具类：连接状态、WIFI状态、本机IP和Mac地址。
 */
public class NetWorkUtils {

	private NetWorkUtils() {
		super();
	}

	// 当前使用的网络是否已连接
	public static boolean haveInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no default network, and that case is
		// reported as false.
		return info != null && info.isConnected();
	}

	// 是否有任何一个网络处于已连接状态
	@SuppressWarnings("deprecation")
	public static boolean isnetWorkAviable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true at the first network in the CONNECTED state, even if it is not the default
		// one; an empty array gives false.
		for (NetworkInfo info : manager.getAllNetworkInfo()) {
			if (info.getState() == NetworkInfo.State.CONNECTED)
				return true;
		}
		return false;
	}

	// 本机第一个非回环的IPv4地址，没有时返回null
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces can return null when the device has no interfaces, so the loop
			// is guarded and falls through to null.
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address)
						return address.getHostAddress();
				}
			}
		} catch (SocketException e) {
		}
		return null;
	}

	// 当前使用的网络是否为已连接的WIFI
	public static boolean isWIFIActive(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	// WIFI网卡的Mac地址（Android 6.0起系统只报02:00:00:00:00:00）
	public static String getLocalMacAddress(Context context) {
		return getWifiInfo(context).getMacAddress();
	}

	// WIFI下分到的IP地址，未连接WIFI时为0.0.0.0
	public static String getWifiIP(Context context) {
		int ip = getWifiInfo(context).getIpAddress();
		// WifiInfo给出的int是小端序：最低字节是第一段
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}

	private static WifiInfo getWifiInfo(Context context) {
		// The application context is used, so the WifiManager keeps no reference to a
		// shorter-lived Activity.
		WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return manager.getConnectionInfo();
	}
}
