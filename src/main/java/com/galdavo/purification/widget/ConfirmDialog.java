/*
 * Confirmation dialog showing a message with cancel and confirm buttons inflated from one layout.
 * The mode picks which buttons appear: 1 shows the single confirm button, 2 shows the button row,
 * and any other value leaves the layout's own visibility. Every button routes to onClick, where
 * confirming calls the listener and cancelling dismisses.
 */
package com.galdavo.purification.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdavo.purification.R;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    private OnConfirmListener listener;
    private String message;
    private Context context;
    private int mode;
    private String ensureText;

    public ConfirmDialog(Context context, String message, int mode) {
        super(context, R.style.Dialog_IsFloating);
        this.context = context;
        this.message = message;
        this.mode = mode;
    }

    /**
     * Always uses mode 2, and ensureText, when not empty, replaces the label of the row's confirm
     * button.
     */
    public ConfirmDialog(Context context, String message, String ensureText) {
        super(context, R.style.Dialog_IsFloating);
        this.context = context;
        this.message = message;
        this.ensureText = ensureText;
        this.mode = 2;
    }
    
    public void setListener(OnConfirmListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener every button just dismisses. With one, the two confirm buttons call
        // onConfirm but do not dismiss, so the listener must close the dialog itself, while any
        // other id dismisses.
        if (listener == null) {
            dismiss();
        } else {
            switch (v.getId()) {
                case R.id.dialog_ensure:
                case R.id.dialog_single_ensure:
                    listener.onConfirm();
                    break;
                default:
                    dismiss();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.dia_simple, null);
        ((TextView) view.findViewById(R.id.dialog_content)).setText(message);

        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        Button ensure = (Button) view.findViewById(R.id.dialog_ensure);
        ensure.setOnClickListener(this);
        Button single = (Button) view.findViewById(R.id.dialog_single_ensure);
        single.setOnClickListener(this);
        LinearLayout linear = (LinearLayout) view.findViewById(R.id.dialog_linear);

        setContentView(view);

        if (mode == 1) {
            single.setVisibility(View.VISIBLE);
        }else if (mode == 2){
            linear.setVisibility(View.VISIBLE);
        }
        
        // Only the row's confirm button takes the custom text; the single button keeps its layout
        // label.
        if (!TextUtils.isEmpty(ensureText)){
            ensure.setText(ensureText);
        }
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
