/*
 * Loads TDS, water and temperature history for one device and a chosen period, and passes the
 * parsed list to a HistoryView. Each fetch method derives a period type from the date text with
 * buildDateQuery. It then posts the stored user's parameter map plus btid, dateType and date, and
 * parses the reply with the AngelJsonMapper method for that measure. All three share the same
 * handling: an error or network failure shows failure, and a query for the current month drops the
 * last entry.
 */
package com.galdavo.purification.presenter;

import android.content.Context;

import com.galdavo.purification.callback.HistoryView;
import com.galdavo.purification.dao.AngelJsonMapper;
import com.galdavo.purification.dao.PurificationHistory;
import com.galdavo.purification.dao.UserRepository;
import com.galdavo.purification.http.NetworkManager;
import com.galdavo.purification.util.CommonUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 历史数据获取控制类
 */
public class HistoryFetcher {

    private HistoryView view;
    private UserRepository store;
    private NetworkManager httpClient;
    private Context context;

    public HistoryFetcher(Context context, HistoryView view) {
        this.view = view;
        this.context = context;
        store = new UserRepository(context.getApplicationContext());
        httpClient = NetworkManager.getInstance(context);
    }

    /**
     * Classifies the date text by its length and stores the parts in a PurificationHistory. The
     * btid goes in retDate, the year in temperature, the month in tdsIn, the day in tdsOut and the
     * type letter in desalinationRate, with -1 for parts the period lacks. Fewer than 5 characters
     * gives type Y with the whole text as the year, more than 8 gives type D, and 5 to 8 gives
     * type M.
     */
    private PurificationHistory buildDateQuery(String btid, String date) {
        PurificationHistory history = new PurificationHistory();
        history.setRetDate(btid);
        String type = "Y";

        if (date.length() < 5) {
            history.setTemperature(Integer.parseInt(date));
            history.setTdsIn(-1);
            history.setTdsOut(-1);
        } else if (date.length() > 8) {
            // For a 10-character yyyy-MM-dd text, the year comes from characters 0-3, the month
            // from 5-6 and the day from 8-9. A 7-character yyyy-MM text takes the M branch and
            // keeps only the year and month. An M text of 5 or 6 characters throws
            // StringIndexOutOfBoundsException, and non-digits in those positions throw
            // NumberFormatException.
            type = "D";
            history.setTemperature(Integer.parseInt(date.substring(0, 4)));
            history.setTdsIn(Integer.parseInt(date.substring(5, 7)));
            history.setTdsOut(Integer.parseInt(date.substring(8, 10)));
        } else {
            type = "M";
            history.setTemperature(Integer.parseInt(date.substring(0, 4)));
            history.setTdsIn(Integer.parseInt(date.substring(5, 7)));
            history.setTdsOut(-1);
        }

        history.setDesalinationRate(type);
        return history;
    }

    public void fetchTds(String btid, String date) {
        final PurificationHistory history = buildDateQuery(btid, date);
        Map<String, Object> paramMap = store.toParamMap();
        paramMap.put("btid", btid);
        // Only the type letter is taken from the query object; the date itself is sent as given.
        paramMap.put("dateType", history.getDesalinationRate());
        paramMap.put("date", date);

        String url = "https://iot.purifier.example/iotapi/dataCollection/getTds";

        httpClient.postJson(this.context, url, paramMap, new NetworkManager.JsonCallback() {
            @Override
            public void onError(JSONObject response) {
                view.showHistory(false, null);
            }

            @Override
            public void onSuccess(JSONObject result) {
                List historyList = AngelJsonMapper.parseWaterHistory(result.toString(), history.getDesalinationRate());

                // When the date equals the current month, the last entry is dropped, so a 5-entry
                // reply shows 4. A reply with 0 or 1 entries is reported as failure.
                if (CommonUtils.currentMonth().equals(date)) {
                    if (historyList.size() <= 1) {
                        view.showHistory(false, null);
                        return;
                    }
                    historyList = historyList.subList(0, historyList.size() - 1);
                }

                view.showHistory(true, historyList);
            }

            @Override
            public void onNetworkFailure(boolean offline) {
                view.showHistory(false, null);
            }
        });
    }

    /**
     * Follows the same flow as fetchTds but posts to getWater and parses the reply with
     * parseHistoryList.
     */
    public void fetchWater(String btid, String date) {
        final PurificationHistory history = buildDateQuery(btid, date);
        Map<String, Object> paramMap = store.toParamMap();
        paramMap.put("btid", btid);
        paramMap.put("dateType", history.getDesalinationRate());
        paramMap.put("date", date);

        String url = "https://iot.purifier.example/iotapi/dataCollection/getWater";

        httpClient.postJson(this.context, url, paramMap, new NetworkManager.JsonCallback() {
            @Override
            public void onError(JSONObject response) {
                view.showHistory(false, null);
            }

            @Override
            public void onSuccess(JSONObject result) {
                List historyList = AngelJsonMapper.parseHistoryList(result.toString(), history.getDesalinationRate());

                // Applies the same current-month trimming as fetchTds.
                if (CommonUtils.currentMonth().equals(date)) {
                    if (historyList.size() <= 1) {
                        view.showHistory(false, null);
                        return;
                    }
                    historyList = historyList.subList(0, historyList.size() - 1);
                }

                view.showHistory(true, historyList);
            }

            @Override
            public void onNetworkFailure(boolean offline) {
                view.showHistory(false, null);
            }
        });
    }

    /**
     * Follows the same flow as fetchTds but posts to getTemperature and parses the reply with
     * parseTemperatureHistory.
     */
    public void fetchTemperature(String btid, String date) {
        final PurificationHistory history = buildDateQuery(btid, date);
        Map<String, Object> paramMap = store.toParamMap();
        paramMap.put("btid", btid);
        paramMap.put("dateType", history.getDesalinationRate());
        paramMap.put("date", date);

        String url = "https://iot.purifier.example/iotapi/dataCollection/getTemperature";

        httpClient.postJson(this.context, url, paramMap, new NetworkManager.JsonCallback() {
            @Override
            public void onError(JSONObject response) {
                view.showHistory(false, null);
            }

            @Override
            public void onSuccess(JSONObject result) {
                List historyList = AngelJsonMapper.parseTemperatureHistory(result.toString(), history.getDesalinationRate());

                // Applies the same current-month trimming as fetchTds: the last entry is dropped,
                // and 0 or 1 entries count as failure.
                if (CommonUtils.currentMonth().equals(date)) {
                    if (historyList.size() <= 1) {
                        view.showHistory(false, null);
                        return;
                    }
                    historyList = historyList.subList(0, historyList.size() - 1);
                }

                view.showHistory(true, historyList);
            }

            @Override
            public void onNetworkFailure(boolean offline) {
                view.showHistory(false, null);
            }
        });
    }

}
