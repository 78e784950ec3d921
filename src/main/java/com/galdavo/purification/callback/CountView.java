package com.galdavo.purification.callback;

public interface CountView {

    void showCount(int count);

}
