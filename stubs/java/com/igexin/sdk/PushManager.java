// Stand-in for the Getui push SDK's PushManager: makes one client id and hands it to the app's registered intent service.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private final String clientId = UUID.randomUUID().toString().replace("-", "");
    private Context delivered;
    private Class<? extends GTIntentService> intentService;

    public static PushManager getInstance() { return INSTANCE; }

    /** Starts the app's push service; the client id is then handed on once per application. */
    public synchronized void initialize(Context context, Class<? extends Service> pushService) {
        context.startService(new Intent(context, pushService));
        GTServiceManager.context = context;
        handOn(context);
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        intentService = service;
        handOn(context);
    }

    private void handOn(Context context) {
        if (GTServiceManager.context != context || intentService == null || delivered == context) return;
        delivered = context;
        context.startService(new Intent(context, intentService).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
    }
}
