/*
 * Dialog base that gives every subclass the same window setup at construction: a default floating
 * style when the theme is 0, a dim of 0.42 behind it, and full screen width with content height,
 * while the setters let callers change gravity, dim and height later.
 */
package com.galdavo.purification.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.galdavo.purification.R;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        this(context, 0);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme == 0 ? R.style.Dialog_IsFloating_Menu : theme);
        setDimAmount(0.42f);
        setWindowHeight(WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void setDimAmount(float amount) {
        getWindow().setDimAmount(amount);
    }

    public void setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }

    /**
     * set the height attribute for the Dialog's window.
     * WindowManager.LayoutParams.MATCH_PARENT or WRAP_CONTENT.
     * @param height the dialog's height
     */
    public void setWindowHeight(int height) {
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
    }
}
