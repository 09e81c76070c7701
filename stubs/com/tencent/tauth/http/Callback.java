package com.tencent.tauth.http;

/**
 * Stand-in for the QQ sign-in SDK's callback (the real SDK is a sign-in service that cannot be had here):
 * TencentOpenAPI answers through it on the main looper.
 */
public interface Callback {
	void onSuccess(Object result);

	void onFail(int ret, String msg);

	void onCancel(int flag);
}
