package com.tencent.tauth;

import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.bean.UserInfo;
import com.tencent.tauth.http.Callback;

import java.util.UUID;

/**
 * Stand-in for the QQ sign-in SDK's open API (the real SDK is a sign-in service that cannot be had here):
 * openid answers an openid derived from the token (the same token always gives the same openid), userInfo
 * answers a nickname made from the openid; both answer on the main looper.
 */
public class TencentOpenAPI {
	public static void openid(String accessToken, final Callback callback) {
		final String openId = UUID.nameUUIDFromBytes(accessToken.getBytes()).toString().replace("-", "").toUpperCase();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onSuccess(new OpenId(openId));
			}
		});
	}

	public static void userInfo(String accessToken, String appId, final String openId, final Callback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onSuccess(new UserInfo("QQ用户" + openId.substring(0, 6)));
			}
		});
	}
}
