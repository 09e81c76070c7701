/*
 * Static helpers that read device state from Android services: external storage, screen size, SDK
 * level, network type, mobile proxy, this package's version and the device id. The screen helpers
 * write into one shared DisplayMetrics, so getDensityDpi reports whatever the last getWidthPixels
 * or getPeightPixels call stored. Network status comes back as the int constants below, and the
 * version helpers throw NameNotFoundException instead of returning a default.
 */
package com.ixvario.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;

public class EnvironmentUtils {
	public static final int WIFI_CONNECTED = 2;
	public static final int GPRS_CONNECTED = 1;
	public static final int NO_INTNET_CONNECTION = -1;
	public static boolean WIFI_SET = true;
	
    private static DisplayMetrics dm = null;

    static {
        dm = new DisplayMetrics();
    }
	
	public EnvironmentUtils()
	{}
	
	public static boolean checkSDCardStatus()
	{
		// Only a read-write mount counts; MEDIA_MOUNTED_READ_ONLY gives false, and the directory
		// helpers then return null.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static File getSDCardDirectory() {

		if (checkSDCardStatus())
			return Environment.getExternalStorageDirectory();
		else
			return null;
	}

	public static String getSDCardDirectoryPath() {

		if (getSDCardDirectory() != null) {
			return getSDCardDirectory().getAbsolutePath();
		} else {
			return null;
		}

	}
	
	//获取屏幕的宽度和高度,dpi是像素密度
	public static int getWidthPixels(Activity ctx)
	{
		// Fills the shared dm in place, and getDensityDpi later reads from it.
		ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	public static int getPeightPixels(Activity ctx)
	{
		ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	public static int getDensityDpi()
	{
		// Call getWidthPixels or getPeightPixels first, since this returns only what they last
		// stored.
		return dm.densityDpi;
	}
	
	//获取Android的SDK版本号
	public static String getSDKVersion(){
		// Build.VERSION.SDK is the API level as a string.
		return Build.VERSION.SDK;
	}
	
	//得到网络状态: 无网络, WIFI, 移动/联通
	public static int getNetworkStatus(Context context)
	{
		// Stays 0 when no ConnectivityManager is returned, a value distinct from all three
		// constants.
		int netStatus =0;
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan != null) {
			NetworkInfo mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // null without that radio
			NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Wi-Fi is checked first, so with both links up the result is WIFI_CONNECTED; a null
			// NetworkInfo counts as not connected.
			if (wifi != null && wifi.getState().toString().equals("CONNECTED")) {
				netStatus= WIFI_CONNECTED;
			} else if (mobile != null && mobile.getState().toString().equals("CONNECTED")) {
				netStatus= GPRS_CONNECTED;
			} else {
				netStatus= NO_INTNET_CONNECTION;
			}
		}
		return netStatus;
	}
	//获取代理: 移动网络的默认代理, 否则返回传入的 mProxy
	public static Proxy detectProxy(Context mContext, Proxy mProxy)
	{
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if ((ni != null) && (ni.isAvailable()))
		{
			// Only an available mobile network with a default host set replaces mProxy; in every
			// other case the passed value, possibly null, comes back unchanged.
			if (ni.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				String proxyHost = android.net.Proxy.getDefaultHost();
				int proxyPort = android.net.Proxy.getDefaultPort();
				if (proxyHost != null)
				{
					InetSocketAddress sa = new InetSocketAddress(proxyHost, proxyPort);
					mProxy = new Proxy(Proxy.Type.HTTP, sa);
				}
			}
			else if (ni.getType() == ConnectivityManager.TYPE_WIFI)
			{}
		}
		return mProxy;
	}
	//得到APK版本号,VersionName
	public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
		// Looks up this fixed package name rather than the context's own, and throws
		// NameNotFoundException when that package is not installed.
		int versionCode = context.getPackageManager().getPackageInfo(
				"com.ixvario.android", 0).versionCode;
		return versionCode;
	}
	public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
		String versionName = context.getPackageManager().getPackageInfo(
				"com.ixvario.android", 0).versionName;
		return versionName;
	}
	
	//得到手机IMEI串号
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission.
		return tm.getDeviceId();
	}
	
}
