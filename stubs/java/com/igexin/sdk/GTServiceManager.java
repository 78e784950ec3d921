// Stand-in for the Getui push SDK's GTServiceManager: the application context the push stand-in runs in.
package com.igexin.sdk;

import android.content.Context;

public class GTServiceManager {
    public static Context context;
}
