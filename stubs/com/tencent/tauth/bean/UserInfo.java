package com.tencent.tauth.bean;

/**
 * Stand-in for the QQ sign-in SDK's user info answer (the real SDK is a sign-in service that cannot be had
 * here): holds the nickname TencentOpenAPI.userInfo gives for an openid.
 */
public class UserInfo {
	private final String nickName;

	public UserInfo(String nickName) {
		this.nickName = nickName;
	}

	public String getNickName() {
		return nickName;
	}
}
