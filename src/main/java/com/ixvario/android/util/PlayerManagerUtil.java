/*
 * Shows or hides the player by setting ShareData.isOpenPlayerWindow and broadcasting PLAYER_ACTION
 * with the same value in the "playerShow" extra.
 */
package com.ixvario.android.util;

import android.content.Context;
import android.content.Intent;

/**
 * 播放器
 */
public class PlayerManagerUtil {

	/**
	 * 打开播放器
	 */
	public static void openPlayer(Context context) {
		// The flag is set first, so the broadcast extra and the shared flag agree.
		ShareData.isOpenPlayerWindow = true;
		Intent sendintent = new Intent(ShareData.PLAYER_ACTION);
		sendintent.putExtra("playerShow", ShareData.isOpenPlayerWindow);
		context.sendBroadcast(sendintent);

	}

	/**
	 * 关闭播放器
	 */
	public static void colsePlayer(Context context) {
		ShareData.isOpenPlayerWindow = false;
		Intent sendintent = new Intent(ShareData.PLAYER_ACTION);
		sendintent.putExtra("playerShow", ShareData.isOpenPlayerWindow);
		context.sendBroadcast(sendintent);
		
	}

}
