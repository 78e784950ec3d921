// Stand-in for the Getui push SDK's GTIntentService: the app's service that the push stand-in hands its client id to.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    static final String EXTRA_CLIENT_ID = "com.igexin.sdk.clientid";

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage message);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only onReceiveClientId is ever called here; the SDK also delivers messages, online
        // state, command results and the service pid.
        String clientId = intent == null ? null : intent.getStringExtra(EXTRA_CLIENT_ID);
        if (clientId != null) onReceiveClientId(this, clientId);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
