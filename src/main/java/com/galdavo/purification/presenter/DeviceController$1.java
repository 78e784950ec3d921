package com.galdavo.purification.presenter;

import android.util.Log;
import android.widget.Toast;

import com.galdavo.purification.dao.PurificationUser;
import com.galdavo.purification.entity.AngelDeviceInvent;
import com.galdavo.purification.entity.HomeParameter;
import com.galdavo.purification.entity.TdsRange;
import com.galdavo.purification.http.NetworkManager;
import com.galdavo.purification.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DeviceController$1 implements NetworkManager.JsonCallback {
    DeviceController controller;

    @Override
    public void onError(JSONObject response) {

    }

    @Override
    public void onSuccess(JSONObject result) {
        List<TdsRange> tdsResultList = new ArrayList<>();
        try {
            JSONArray tdsRangs = result.getJSONArray("tdsRangs");
            for (int i = 0; i < tdsRangs.length(); i++) {
                TdsRange tdsRange = new TdsRange();
                JSONObject tdsRangsObj  = (JSONObject) tdsRangs.get(i);
                tdsRange.setType(tdsRangsObj.getInt("type"));
                tdsRange.setMinRange(tdsRangsObj.getInt("minRange"));
                tdsRange.setMaxRange(tdsRangsObj.getInt("maxRange"));
                tdsRange.setName(tdsRangsObj.getString("name"));
                tdsRange.setUnit(tdsRangsObj.getString("unit"));
                tdsRange.setColor(tdsRangsObj.getString("color"));
                tdsRange.setId(tdsRangsObj.getLong("id"));
                tdsResultList.add(tdsRange);
            }
        } catch (JSONException e) {
            Log.e("tag","no tdsRanges");
            e.printStackTrace();
        }

        HomeParameter parameter = new HomeParameter();

        try {
            parameter.setTdsType(result.getString("tdsType"));
        } catch (JSONException e) {
            Log.e("tag","no tdsType");
            e.printStackTrace();
        }
        // TDS 数值
        if (!result.isNull("list")) {
            JSONObject data = null;
            try {
                data = result.getJSONObject("list");
            } catch (JSONException e) {
                CommonUtils.showToast(controller.context, "解析 list 失败", Toast.LENGTH_LONG);
            }

            try {
                int tdsIn = (int) Float.parseFloat(data.getString("tdsInWater"));
                int tdsOut = (int) Float.parseFloat(data.getString("tdsOutWater"));
                parameter.setTdsIn(tdsIn + "");
                parameter.setTdsOut(tdsOut + "");
                parameter.setTime(data.getString("retDate"));
                parameter.setTemp(data.getString("temperature"));

            } catch (Exception e) {
                CommonUtils.showToast(controller.context, "解析 tdsInWater 失败", Toast.LENGTH_LONG);
            }
        }

        try {
            JSONObject sysParm = result.getJSONObject("sysParm");
            if (!sysParm.isNull("filterRemindDay")) {
                parameter.setFilterRemindDay(sysParm.getInt("filterRemindDay"));
                PurificationUser currentUser = controller.store.getCurrentUser();
                currentUser.setAge(sysParm.getInt("filterRemindDay"));
                controller.store.updateUser(currentUser);
            }
        } catch (JSONException e) {
            Log.e("kindergarten", "解析 sysParm 失败");
        }

        try {
            JSONArray jsonArray = result.getJSONArray("filteStatus");
            parameter.setFilterCount(jsonArray.length());
            List<AngelDeviceInvent> deviceInvents = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AngelDeviceInvent inventFilter = new AngelDeviceInvent();
                inventFilter.setSurplusDay(jsonObject.getString("surplusDay"));
                inventFilter.setItemId(jsonObject.getString("itemId"));
                int seqNum = Integer.parseInt(jsonObject.getString("seqNumber"));
                inventFilter.setSeqNum(seqNum);

                inventFilter.setFilterCode(jsonObject.getString("itemType"));
                if(jsonObject.has("repFlag")){
                    inventFilter.setRepFlag(jsonObject.getInt("repFlag"));
                    Log.e("0701", "repFlag: " + jsonObject.getInt("repFlag"));
                }
                int totalDay = Integer.parseInt(jsonObject.getString("totalDay"));
                inventFilter.setTotalDay(totalDay);
                deviceInvents.add(inventFilter);

                PurificationUser currentUser = controller.store.getCurrentUser();
                switch (seqNum) {
                    case 1:
                        currentUser.setFilterLifeDays(totalDay);
                        break;
                    case 2:
                        currentUser.setPreFilterDays(totalDay);
                        break;
                    case 3:
                        currentUser.setRoFilterDays(totalDay);
                        break;
                    case 4:
                        currentUser.setResinDays(totalDay);
                        break;
                    case 5:
                        currentUser.setCarbonDays(totalDay);
                        break;
                }
                controller.store.updateUser(currentUser);
            }
            controller.view.showHomeData(parameter, deviceInvents, tdsResultList);
        } catch (JSONException e) {
            CommonUtils.showToast(controller.context, "解析 filtestatus 失败", Toast.LENGTH_LONG);
        }

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }
}
