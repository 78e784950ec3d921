/*
 * Callback that passes a newly chosen level, as an int, to its listener.
 */
package com.galdavo.purification.callback;

public interface LevelChangeListener {

    void onLevelChange(int level);

}
