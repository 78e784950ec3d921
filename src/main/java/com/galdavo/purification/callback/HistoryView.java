/*
 * View contract that receives a success flag and a list of AngelHistory records.
 */
package com.galdavo.purification.callback;

import com.galdavo.purification.entity.AngelHistory;

import java.util.List;

public interface HistoryView {

    void showHistory(boolean success, List<AngelHistory> history);

}
