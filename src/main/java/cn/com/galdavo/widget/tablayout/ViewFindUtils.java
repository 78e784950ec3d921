package cn.com.galdavo.widget.tablayout;

import android.view.View;

/**
 * Finds a view under a root by id.
 */
public class ViewFindUtils {

    public static View find(View view, int id) {
        return view.findViewById(id);
    }
}
