/*
 * Two callback sets for the asynchronous sign-in calls, one carrying the unique id and one the
 * user name, each with fail and cancel codes.
 */
package com.ixvario.android.sns;

public interface SNSCallBack {
	public interface UserNameCallBack {
		public void onSuccess(String userName);
		public void onFail(int status, String reason);
		public void onCancel(int status);
	}
	public interface UniqueIDCallBack {
		public void onSuccess(String uniqueID);
		public void onFail(int status, String reason);
		public void onCancel(int status);
	}
}
