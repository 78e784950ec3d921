package com.galdavo.purification.broadcast;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push service class handed to PushManager.initialize. The push SDK's own work is not rebuilt
 * here; the service only has to exist and start.
 */
public class GetuiPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
