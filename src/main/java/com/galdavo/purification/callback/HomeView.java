/*
 * View contract for a home screen. It receives home parameters with inventory items and TDS
 * ranges, and results of alias and guid requests. It also gets notices of admin changes, repair
 * and fault reports, and upload errors and acknowledgements keyed by upload time, plus server
 * time, a repair bill and a general home result.
 */
package com.galdavo.purification.callback;

import com.galdavo.purification.entity.AngelDeviceInvent;
import com.galdavo.purification.entity.HomeBean;
import com.galdavo.purification.entity.HomeParameter;
import com.galdavo.purification.entity.TdsRange;

import java.util.List;

public interface HomeView {

    void showHomeData(HomeParameter parameter, List<AngelDeviceInvent> inEmitters, List<TdsRange> tdsRanges);

    void showAliasResult(boolean success, String msg);
    void showGuidResult(boolean success, String guid);

    void onAdminChanged();
    void onRepairReported();
    void onUploadException();

    void onUploadError(String uploadTime);
    void showMessage(String message);
    void showServerTime(String time);
    void onUploadAcknowledged(String uploadTime);
    void onFaultReported(String message);
    void showRepairBill(String reqId, String faultType, String phone);
    void showHomeResult(boolean success, HomeBean homeBean, String result);

}
