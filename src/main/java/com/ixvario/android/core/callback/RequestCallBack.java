/*
 * Makes every request hook a no-op; being abstract, it must be subclassed, even anonymously,
 * overriding only the hooks needed.
 */
package com.ixvario.android.core.callback;

import android.content.Context;

import com.ixvario.android.entity.ResponseEntity;

public abstract class RequestCallBack implements IRequestCallBack{
	
	@Override
	public void onPrepare(Context context){
	}
	
	@Override
	public void onResponse(ResponseEntity entity){
	}
	
	@Override
	public void onMessage(){
	}
	
}
