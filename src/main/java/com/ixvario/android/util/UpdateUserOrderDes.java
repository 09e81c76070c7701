package com.ixvario.android.util;

import android.content.Context;

import com.ixvario.android.core.ApplicationController;

import java.util.Date;

/**
 * Subscription check: true while the logged-in user's monthly subscription is in force, that is
 * while the end time UserInit loaded at login is still ahead.
 */
public class UpdateUserOrderDes {

	public static boolean getUserOrderIsExpired() {
		String endTime = ApplicationController.getInstance()
				.getSharedPreferences("ixvario_listenEndTime", Context.MODE_PRIVATE)
				.getString("listenEndTime", null);
		try {
			return SharedPreferenceUtil.getUser() != null && endTime != null
					&& DateToolUtil.longsdf.parse(endTime).after(new Date());
		} catch (Exception e) {
			return false;
		}
	}
}
