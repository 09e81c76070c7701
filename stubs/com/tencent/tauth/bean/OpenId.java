package com.tencent.tauth.bean;

/**
 * Stand-in for the QQ sign-in SDK's openid answer (the real SDK is a sign-in service that cannot be had
 * here): holds the openid TencentOpenAPI.openid derives from the access token.
 */
public class OpenId {
	private final String openId;

	public OpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}
}
