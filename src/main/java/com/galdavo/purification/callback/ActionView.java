package com.galdavo.purification.callback;

public interface ActionView {

    void onCancel();
    void onConfirm();

}
