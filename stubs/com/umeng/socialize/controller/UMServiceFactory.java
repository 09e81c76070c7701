package com.umeng.socialize.controller;

/**
 * Stand-in for the Umeng share service factory (the real SDK shares through outside services that cannot be
 * had here): gives a new UMSocialService.
 */
public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService();
	}
}
