/*
 * Callback contract that asks its implementer to start an activity of the given class, passing a
 * Bundle of data.
 */
package com.galdavo.purification.callback;

import android.os.Bundle;

public interface ActivityLauncher {
    void startActivity(Class<?> cls, Bundle data);
}
