/*
 * Declares three request hooks: prepare with a Context, response with a ResponseEntity, and a bare
 * message hook.
 */
package com.ixvario.android.core.callback;

import android.content.Context;

import com.ixvario.android.entity.ResponseEntity;

public interface IRequestCallBack{

	public void onPrepare(Context context);

	public void onResponse(ResponseEntity entity);

	public void onMessage();
	
}
