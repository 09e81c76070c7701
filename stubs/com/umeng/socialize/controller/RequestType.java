package com.umeng.socialize.controller;

/**
 * Stand-in for the Umeng share request type (the real SDK shares through outside services that cannot be
 * had here): the one type the callers name.
 */
public enum RequestType {
	SOCIAL
}
