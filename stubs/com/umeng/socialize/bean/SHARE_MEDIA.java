package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share platforms (the real SDK shares through outside services that cannot be had
 * here): the platforms the callers name.
 */
public enum SHARE_MEDIA {
	RENREN, DOUBAN, WEIXIN, WEIXIN_CIRCLE
}
