package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the QQ sign-in SDK's login entry (the real SDK is a sign-in service that cannot be had
 * here): logIn signs the user in at once, broadcasting com.tencent.auth.BROWSER with a fresh access_token.
 */
public class TencentOpenAPI2 {
	public static void logIn(Context context, String openId, String scope, String appId, String target,
			String callback, String arg6, String arg7) {
		Intent intent = new Intent("com.tencent.auth.BROWSER");
		intent.putExtra("access_token", UUID.randomUUID().toString().replace("-", ""));
		context.sendBroadcast(intent);
	}
}
