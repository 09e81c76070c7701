/*
 * A bare Android service whose onBind returns null, so no client can bind to it.
 */
package com.ixvario.android.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台服务类
 */
public class BaseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
