/*
 * Signs a user in through the Tencent auth SDK to get an openid, then fetches the nickname, and
 * reports every result through callbacks while both public methods return null. When no access
 * token is held, getUniqueID registers a one-shot broadcast receiver and starts the browser login;
 * the receiver hands the token to getOpenId, which stores both the token and the openid in this
 * instance. When a token is already held, getUniqueID goes straight to getOpenId. getUserName
 * needs both stored values, so it works only after a getUniqueID call has succeeded on the same
 * instance.
 */
package com.ixvario.android.sns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.ixvario.android.mineactivity.LoginActivity;
import com.ixvario.android.sns.SNSCallBack.UniqueIDCallBack;
import com.ixvario.android.sns.SNSCallBack.UserNameCallBack;
import com.ixvario.android.util.StringUtils;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.TencentOpenAPI2;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.bean.UserInfo;
import com.tencent.tauth.http.Callback;

public class QQLoginImpl implements SNSLogin {
	/**
	 * Kept after the first sign-in so that later getUniqueID calls skip the browser login and only
	 * ask for the openid again.
	 */
	private String mAccessToken;
	/**
	 * Set only when the openid request succeeds; getUserName refuses to run while it is empty.
	 */
	private String mOpenId;
	private String userName;

	public String mAppid = "YOUR_QQ_APP_ID";
	private String scope = "get_user_info";
	private final String CALLBACK = "auth://tauth.qq.com/";
	/**
	 * At most one receiver is registered at a time, because registerIntentReceivers drops any
	 * earlier one first.
	 */
	private AuthReciver authReciver = null;

	public String getUniqueID(LoginActivity loginActivity, UniqueIDCallBack callBack) {
		if (StringUtils.isEmpty(mAccessToken)) {
			registerIntentReceivers(loginActivity, callBack);
		    // The token does not come back from this call; it arrives as a broadcast to the
		    // receiver registered just above, so that receiver must exist before the login starts.
		    TencentOpenAPI2.logIn(loginActivity.getApplicationContext(), this.mOpenId, this.scope, this.mAppid, "_self", this.CALLBACK, null, null);
		}else {
			getOpenId(mAccessToken, loginActivity, callBack);
		}
		return null;
	}

	public String getUserName(LoginActivity loginActivity, final UserNameCallBack callback) {
		if (StringUtils.isEmpty(mOpenId) || StringUtils.isEmpty(mAccessToken)) {
			// Only the success path of getOpenId sets mOpenId, so a caller must have seen
			// UniqueIDCallBack.onSuccess before asking for the name.
			throw new NullPointerException("没有openId, 请先调用getUniqueID()以获取openId");
		}
		TencentOpenAPI.userInfo(mAccessToken, mAppid, mOpenId, new Callback() {
			@Override
			public void onSuccess(Object result) {
				if (result instanceof UserInfo) {
					UserInfo userinfo = (UserInfo) result;
					userName = userinfo.getNickName();
				}else {
					// Any other result type is passed on as its string form rather than dropped.
					userName = result.toString();
				}
				callback.onSuccess(userName);
			}

			@Override
			public void onFail(int ret, String msg) {
				callback.onFail(ret, msg);
			}

			@Override
			public void onCancel(int flag) {
				callback.onCancel(flag);
			}
		});
		return null;
	}

	private void getOpenId(String access_token, LoginActivity loginActivity, final UniqueIDCallBack callBack) {
		// A null token means the sign-in brought none; a stored token is only replaced by a
		// non-null one.
		if (access_token != null) {
			mAccessToken = access_token;
			TencentOpenAPI.openid(access_token, new Callback() {
				@Override
				public void onCancel(int flag) {
					callBack.onCancel(flag);
				}

				@Override
				public void onSuccess(Object result) {
					OpenId openId = (OpenId) result;
					mOpenId = openId.getOpenId();
					callBack.onSuccess(mOpenId);
				}

				@Override
				public void onFail(int retCode, String msg) {
					callBack.onFail(retCode, msg);
				}
			});
		} else {
			// a refused or failed sign-in brings no token
			callBack.onFail(-1, "获取access token失败");
		}
	}

	/**
	 * Receives the sign-in result broadcast. It keeps the activity for the toast and for
	 * unregistering itself, and it keeps the callback for getOpenId.
	 */
	private class AuthReciver extends BroadcastReceiver {
		private LoginActivity activity;
		private UniqueIDCallBack callBack;

		public AuthReciver(LoginActivity loginActivity, UniqueIDCallBack callBack) {
			this.activity = loginActivity;
			this.callBack = callBack;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle exts = intent.getExtras();
			exts.getString("raw");
			String access_token = exts.getString("access_token");
			exts.getString("expires_in");
			String error_ret = exts.getString("error");
			String error_des = exts.getString("error_description");
			// Runs even when an error is reported: a null token then becomes onFail with code -1,
			// so the caller learns of the failure as well as the user seeing the toast.
			getOpenId(access_token, activity, callBack);
			if (error_ret != null) {
				Toast.makeText(activity, "获取access token失败\n错误码: " + error_ret + "\n错误信息: " + error_des, Toast.LENGTH_SHORT).show();
			}
			// Unregistering here limits the receiver to one broadcast per login; getOpenId has
			// only started its request, which completes through its own callback.
			unRegisterIntentReceivers(activity);
		}
	}

	private void registerIntentReceivers(LoginActivity loginActivity, UniqueIDCallBack callBack) {
		if (authReciver != null) {
			// a login that sent no broadcast leaves its receiver: it goes, with its activity and callback
			try {
				unRegisterIntentReceivers(authReciver.activity);
			} catch (IllegalArgumentException e) {
				// already dropped with its destroyed activity
			}
		}
		authReciver = new AuthReciver(loginActivity, callBack);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tencent.auth.BROWSER");
		// Registered on this activity, so unregistering must use the same activity, which is why
		// the receiver keeps it.
		loginActivity.registerReceiver(authReciver, filter);
	}
	
	private void unRegisterIntentReceivers(LoginActivity loginActivity) {
		if (authReciver != null) {
			loginActivity.unregisterReceiver(authReciver);
			// a later getUniqueID registers a new one with its own activity and callback
			authReciver = null;
		}
	}
}
