package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share panel settings (the real SDK shares through outside services that cannot be
 * had here): removing a platform does nothing, since Android's own share sheet lists the installed apps.
 */
public class ShareConfig {
	public void removePlatform(SHARE_MEDIA... platforms) {
	}
}
