/*
 * Contract for a social sign-in provider whose two calls start asynchronous work and report
 * through the callback passed in; QQLoginImpl returns null from both, so the result is only in the
 * callback.
 */
package com.ixvario.android.sns;

import com.ixvario.android.mineactivity.LoginActivity;
import com.ixvario.android.sns.SNSCallBack.UniqueIDCallBack;
import com.ixvario.android.sns.SNSCallBack.UserNameCallBack;

public interface SNSLogin {

	/**
	 * @param loginActivity : 回调函数会返回到LoginActivity中进行业务处理
	 */
	public String getUniqueID(LoginActivity loginActivity, UniqueIDCallBack callBack);
	
	/**
	 * @param loginActivity : 回调函数会返回到LoginActivity中进行业务处理
	 */
	public String getUserName(LoginActivity loginActivity, UserNameCallBack callBack);
}
