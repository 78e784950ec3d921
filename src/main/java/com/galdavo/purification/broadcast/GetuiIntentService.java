/*
 * Receives Getui push SDK callbacks through GTIntentService. Only the client-id callback acts: it
 * logs the id and stores it on the application object. The process-id, message, online-state and
 * command callbacks are empty, so those events are dropped.
 */
package com.galdavo.purification.broadcast;

import android.content.Context;
import android.util.Log;

import com.galdavo.purification.PurificationApplication;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class GetuiIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int i) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Log.e("kindergarten", "onReceiveClientId -> clientid = " + clientId);
        ((PurificationApplication) context.getApplicationContext()).setPushClientId(clientId);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
    }

}
