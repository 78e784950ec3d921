package com.galdavo.purification.callback;

import com.galdavo.purification.entity.AngelDeviceInvent;
import com.galdavo.purification.entity.HomeBean;
import com.galdavo.purification.entity.HomeParameter;
import com.galdavo.purification.entity.TdsRange;

import java.util.List;

public interface HomeView {

    void showHomeData(HomeParameter parameter, List<AngelDeviceInvent> inEmitters, List<TdsRange> tdsRanges);

    void showAliasResult(boolean success, String msg);
    void showAuthResult(boolean success, String guid);

    void openScanner();
    void openFilterSetting();
    void openReplaceFilter();

    void showError(String error);
    void showFilterCode(String filterCode);
    void showFilterBarcode(String barcode);
    void showVolume(String volume);
    void showPeriod(String period);
    void showAddDeviceResult(String code, String barCode, String topicCode);
    void showHomeResult(boolean success, HomeBean homeBean, String result);

}
