package com.ixvario.android.util;

import android.content.Context;

import com.ixvario.android.core.ApplicationController;

import java.util.Collections;

/**
 * Purchase check: whether the logged-in user has bought the book, from the list UserInit loaded
 * at login.
 */
public class UserBuyBook {
	static final String KEY_BUY_BOOKS = "buyBooks";

	public static boolean checkUserBuyBook(String bIdNo) {
		return SharedPreferenceUtil.getUser() != null && ApplicationController.getInstance()
				.getSharedPreferences("ixvario_login", Context.MODE_PRIVATE)
				.getStringSet(KEY_BUY_BOOKS, Collections.<String>emptySet()).contains(bIdNo);
	}
}
