package com.ixvario.android.util;

public class TimeUtil {

	/**
	 * Seconds as a clock: "mm:ss", or "h:mm:ss" from one hour on. For example, 75 gives "01:15"
	 * and 3725 gives "1:02:05".
	 */
	public static String getStrFromNumric(long seconds) {
		long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
		return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
	}
}
