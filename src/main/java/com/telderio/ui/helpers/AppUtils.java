package com.telderio.ui.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.telderio.logs.VSTLogger;
import com.telderio.util.UtilityClass;

/**
 * Static helpers whose state is filled by initialize(). Before that call, getAppVersion() returns
 * null and isAppDebuggable() returns false.
 */
public final class AppUtils {

	private static String TAG = "AppUtils";
	private static boolean appDebuggable;
	private static Context context;
	private static String appVersion;
	private static String macAddress;
	private static String macAddressConnect;
	private static boolean wiFiLockEnabled = true;
	private static Object syncObj = new Object();

	/**
	 * Method to be called before using utility functions
	 *
	 * @param context
	 *            (Application Context)
	 */
	public static final void initialize(Context context) {
		// The context parameter is not read. Both the flags and the package lookup use
		// UtilityClass.getAppContext().
		AppUtils.context = UtilityClass.getAppContext();
		appDebuggable = ((AppUtils.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		appVersion = null;
		PackageInfo packageInfo;
		try {
			packageInfo = UtilityClass.getAppContext().getPackageManager()
					.getPackageInfo(UtilityClass.getAppContext().getPackageName(), 0);
			if (packageInfo != null) {
				if (packageInfo.versionName != null) {
					appVersion = packageInfo.versionName;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		// A failed package lookup or a missing versionName leaves appVersion null. It becomes
		// "UNKNOWN" so the user agent string never shows "null".
		if (appVersion == null)
			appVersion = "UNKNOWN";

		// Initialize mac address methods to allow ASAP queries
		getConnectMacAddress();

		// Enable wifiLock on all devices but spectralinks
		if (android.os.Build.BRAND.toLowerCase().contains("spectralink")) {
			wiFiLockEnabled = false;
		}
	}

	/**
	 * @return the appDebuggable
	 */
	public static boolean isAppDebuggable() {
		return appDebuggable;
	}

	/**
	 * Method to get application version
	 * 
	 * @return Application Version Name String
	 */
	public static final String getAppVersion() {
		return appVersion;
	}

	/**
	 * Caches the first usable Wi-Fi MAC under syncObj. An empty or all-zero address is not cached,
	 * so a later call tries again. Any exception resets both cached values to null.
	 */
	private static void fetchMacAddress() {
		synchronized (syncObj) {
			if (macAddress != null) {
				return;
			}
			try {
				WifiManager wifiMan = (WifiManager) UtilityClass.getAppContext().getApplicationContext()
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInf = wifiMan.getConnectionInfo();
				String macAdd = wifiInf.getMacAddress();
				if ((TextUtils.isEmpty(macAdd)) || ("00:00:00:00:00:00".equals(macAdd))) {
					return;
				}
				macAddress = macAdd;
				macAddressConnect = macAddress.replace(":", "");
				// This replaces the first four characters. For example, "AA:BB:CC:DD:EE:FF"
				// becomes "AABBCCDDEEFF" and then "ddd0CCDDEEFF".
				macAddressConnect = macAddressConnect.replaceFirst("^....", "ddd0");
			} catch (Exception e) {
				macAddress = null;
				macAddressConnect = null;
			}
		}
	}

	/**
	 * Method to return Device Mac Address in the formatMAC_ADDR:
	 * 
	 * @return MAC_ADDRESS
	 */
	public static final String getDeviceMacAddress() {
		fetchMacAddress();
		return (macAddress == null) ? "00:00:00:00:00:00" : macAddress;
	}

	public static final boolean isWiFiLockEnabled() {
		return wiFiLockEnabled;
	}

	/**
	 * Method to return Device Mac Address without colons, its first four
	 * characters replaced by "ddd0"
	 * 
	 * @return MAC_ADDRESS
	 */
	public static final String getConnectMacAddress() {
		fetchMacAddress();
		// The fallback keeps the same 12-character shape as a real value: "ddd0" followed by eight
		// zeros.
		return (macAddressConnect == null) ? "ddd000000000" : macAddressConnect;
	}

	/**
	 * Method to get Connect specific User Agent value
	 * 
	 * @return User Agent string
	 */
	public static final String getConnectUserAgent() {
		return String.format("VoceraConnect/%s (Android %s)", appVersion, android.os.Build.VERSION.RELEASE);
	}

	/**
	 * Method to parse server version string and extract the version and build
	 * number
	 * 
	 * @param version
	 *            (Server version)
	 * @return (Parsed server version)
	 */
	public static final String parseServerVersion(String version) {
		if (TextUtils.isEmpty(version))
			return version;

		int n = version.indexOf('(');
		if (n < 0)
			return version;

		version = version.substring(n + 1);
		n = version.indexOf(')');

		if (n >= 0)
			version = version.substring(0, n);

		// Drop the part after ':' if present
		n = version.indexOf(':');
		if (n >= 0)
			version = version.substring(0, n);

		return version;
	}

	/**
	 * Method to compare two dotted version strings
	 * 
	 * @return 0 (Equal), -1 (currentVersion < onlineVersion) or 1
	 */
	public static final int compareAppVersions(String currentVersion, String onlineVersion) {
		int[] currentVal = { 0, 0, 0, 0 };
		if (!TextUtils.isEmpty(currentVersion)) {
			String[] currentParts = currentVersion.split("\\.");
			for (int n = 0; n < currentVal.length; n++) {
				if (n >= currentParts.length)
					break;
				try {
					currentVal[n] = Integer.parseInt(currentParts[n]);
				} catch (Exception e) {
					break;
				}
			}
		}

		int[] onlineVal = { 0, 0, 0, 0 };
		if (!TextUtils.isEmpty(onlineVersion)) {
			String[] onlineParts = onlineVersion.split("\\.");
			for (int n = 0; n < onlineVal.length; n++) {
				if (n >= onlineParts.length)
					break;
				try {
					onlineVal[n] = Integer.parseInt(onlineParts[n]);
				} catch (Exception e) {
					break;
				}
			}
		}

		for (int n = 0; n < currentVal.length && n < onlineVal.length; n++) {
			if (currentVal[n] < onlineVal[n])
				return -1;
			else if (currentVal[n] > onlineVal[n])
				return 1;
		}

		return 0;
	}

	/**
	 * Check if device level power saving mode is turned on in
	 * settings.
	 * @return true - If the power saving mode is enabled , else returns false
	 */
	public static boolean isDevicePowerSavingModeOn() {
		boolean ret = false;
		try {
			// getSystemService may return null. That case, like any exception, reports power
			// saving as off.
			PowerManager powerManager = (PowerManager) UtilityClass.getAppContext().getSystemService(Context.POWER_SERVICE);
			if (powerManager != null && powerManager.isPowerSaveMode()) {
				ret = true;
			}
		} catch (Exception e) {
			VSTLogger.e(TAG, "::isDevicePowerSavingModeOn()",e);
		}
		return ret;
	}
}
