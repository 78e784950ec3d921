/*
 * Shows a floating dialog with no title bar, a visible progress bar and a message given by the
 * caller; both cancel setters are routed to false.
 */
package com.galdavo.purification.http;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.galdavo.purification.R;

public class LoadingDialog extends Dialog {
    private LayoutInflater inflater;
    private String message;

    public LoadingDialog(Context context, String message) {
        super(context, R.style.Dialog_IsFloating);
        // requestWindowFeature has to run before any content view is set, which is why it sits in
        // the constructor and not in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.message = message;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Builds the view on first show, reading the message passed to the constructor; the class
     * offers no way to change it later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a null parent, the layout params from the root XML are not applied, hence the
        // explicit width and height set on the next line.
        View view = inflater.inflate(R.layout.widget_request, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.findViewById(R.id.toast_progressBar).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.widget_request_content)).setText(message);
        setContentView(view);
    }

    // 始终不可取消
    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(false);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(false);
    }
}
