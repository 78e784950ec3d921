/*
 * Stores and reads the app user through PurificationUserDao. saveUserFromResponse builds a
 * PurificationUser from a login response, adds fixed display and filter defaults and inserts it.
 * The other methods treat the last row in the table as the current user, clear the table, or turn
 * the user into request parameters. encrypt transforms a password with an embedded key through
 * CryptoUtils.
 */
package com.galdavo.purification.dao;

import android.content.Context;
import android.util.Base64;

import com.galdavo.purification.PurificationApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户数据管理
 */
public class UserRepository {

    /**
     * 上下文对象
     */
    private Context context;
    /**
     * dao对象
     */
    private PurificationUserDao userDao;

    public UserRepository(Context context) {
        this.context = context;
        userDao = PurificationApplication.getDaoSession(context).getUserDao();
    }

    /**
     * A missing key gives "" instead of an exception, so optional fields never abort the save.
     */
    private String getStringOrEmpty(JSONObject userJson, String key) {
        try {
            return userJson.getString(key);
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * True when the value is "0" or the key is missing; any other value, such as "1", gives false.
     */
    private boolean isFlagZero(JSONObject userJson, String key) {
        try {
            return "0".equals(userJson.getString(key));
        } catch (JSONException e) {
            return true;
        }
    }

    /**
     * 存储远程返回的用户信息
     *
     * @param response
     * @return
     */
    public PurificationUser saveUserFromResponse(JSONObject response) {
        PurificationUser user = new PurificationUser();
        /*获取user json对象*/
        String userStr = null;
        QueryBuilder<PurificationUser> builder;
        try {
            // user, token, userId, userPhone, connStr and cid are read with plain getString: if
            // any is missing, the whole save is skipped and null is returned.
            userStr = response.getString("user");
            JSONObject userJson = new JSONObject(userStr);
            user.setToken(response.getString("token"));
            user.setUserId(userJson.getString("userId"));
            user.setPhoneAlt(userJson.getString("userPhone"));
            user.setConnStr(userJson.getString("connStr"));
            user.setCid(userJson.getString("cid"));
            user.setUserPhone(userJson.getString("userPhone"));
            user.setProvince(getStringOrEmpty(userJson, "provinceName"));
            user.setCity(getStringOrEmpty(userJson, "cityName"));
            user.setArea(getStringOrEmpty(userJson, "areaName"));
            user.setNickname(userJson.isNull("userNickName") ? "Aqua" : userJson.getString("userNickName"));
            user.setAddress(getStringOrEmpty(userJson, "address"));
            user.setSex(getStringOrEmpty(userJson, "userSex"));
            user.setPhoto(getStringOrEmpty(userJson, "userPhoto"));
            Boolean isFilterPush = isFlagZero(userJson, "isFilterPush");
            user.setPushEnabled(isFilterPush);
            user.setFilterPush(isFilterPush);
            // The query for an existing row with this userId is built here but runs only after the
            // defaults are set.
            builder = userDao.queryBuilder().where(PurificationUserDao.Properties.userId.eq(userJson.getString("userId")));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        /*滤芯默认天数*/
        user.setFilterLifeDays(730);/*设置滤芯默认寿命天数*/
        user.setPreFilterDays(730);
        user.setRoFilterDays(730);
        user.setResinDays(730);
        user.setCarbonDays(730);
        user.setUnit("ppm");
        user.setUpperLimit(100);
        user.setWarnLimit(200);
        user.setColorPrimary("#27dfcc");
        user.setColorSecondary("#55a8fe");
        user.setColorAccent("#ffe63b");
        try {
            // When "list" is missing or not an array, the exception is swallowed and listCount and
            // historyList stay null; the user is still saved.
            user.setListCount(response.getJSONArray("list").length());
            user.setHistoryList(response.getString("list"));
        } catch (JSONException e) {
        }

        // If this userId is already stored, every user row is deleted, not just the matching one.
        // Rows for other userIds are kept, so the table can hold several users.
        if (builder.count() != 0L) {
            userDao.deleteAll();
        }
        userDao.insert(user);
        return user;
    }

    /**
     * 获取所有用户信息
     *
     * @return
     */
    public List<PurificationUser> getAllUsers() {
        return userDao.queryBuilder().build().list();
    }

    /**
     * 更新用户信息
     *
     * @param user
     */
    public void updateUser(PurificationUser user) {
        userDao.update(user);
    }

    /**
     * 更新用户的token
     *
     * @param token
     */
    public void updateToken(String token) {
        List<PurificationUser> list = userDao.queryBuilder().list();
        // Requires at least one stored user; an empty table makes list.get(-1) throw. Only the
        // last row survives: all rows are deleted and that one is reinserted with the new token.
        PurificationUser user = list.get(list.size() - 1);
        user.setToken(token);
        userDao.deleteAll();
        userDao.insert(user);
    }

    /**
     * 将密码进行加密
     *
     * @return
     */
    public String encrypt(String password) {
        // Decodes the embedded Base64 key text and turns it into a key with
        // CryptoUtils.getPublicKey. It then encrypts the password's bytes in the platform default
        // charset and Base64-encodes the result with DEFAULT flags, which insert line breaks into
        // long output.
        return Base64.encodeToString(
                CryptoUtils.encrypt(
                        CryptoUtils.getPublicKey(
                                Base64.decode(
                                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDC8DiNDK6gcuVtqY+YkbAaRhvlpOZrNuLcJafuL2Cg5bqNld8vFFxEXMnjc+FrbOFlYH8mIsVN1moouHr81BWL1UNwLWqTopEtwLxRIi4heyYhp0q4LNvalJsvDl6wjXGx2a5cYLjkv5ggefYoI2eke22fZnTJ7+x5jHk4R5LwfQIDAQAB",
                                        Base64.DEFAULT)),
                        password.getBytes()), Base64.DEFAULT);
    }

    /**
     * 将当前user转换成网络请求的Param参数格式
     *
     * @return
     */
    public Map<String, Object> toParamMap() {
        Map<String, Object> map = new HashMap<>();
        List<PurificationUser> list = userDao.queryBuilder().list();
        // An empty table gives an empty map, so callers get no userId or token keys rather than an
        // error.
        if (list.size() <= 0) {
            return map;
        }
        PurificationUser user = list.get(list.size() - 1);
        map.put("userId", user.getUserId());
        map.put("token", user.getToken());
        map.put("type", "1");
        return map;
    }

    /**
     * 获取当前用户
     *
     * @return
     */
    public PurificationUser getCurrentUser() {
        List<PurificationUser> list = userDao.queryBuilder().list();
        if (list.size() <= 0) {
            return null;
        }
        // The last row in query order is taken as current, matching updateToken and toParamMap.
        return list.get(list.size() - 1);
    }

    public void clearUsers() {
        userDao.deleteAll();
    }

}
