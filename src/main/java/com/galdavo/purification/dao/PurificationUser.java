/*
 * Holds a user's profile together with app settings: TDS display unit and limits, three theme
 * colours, per-filter lifetime days, and the last fetched history list as raw JSON text.
 * UserRepository fills it from the login response, applies fixed defaults and stores it through
 * PurificationUserDao. Every field is a boxed or String type, so any of them can be null. The
 * 39-argument constructor sets all fields at once in a fixed order.
 */
package com.galdavo.purification.dao;

/**
 * 普通净水器服务用户
 */
public class PurificationUser {

    /**
     * Boxed Long; null until set through setId or the full constructor.
     */
    private Long id;

    /**
     * Leaves every field null; UserRepository builds users this way and fills them through
     * setters.
     */
    public PurificationUser() {
    }

    /**
     * The parameter order differs from the field declaration order below: token comes second and
     * the filter-day counts come last. Most parameters are Strings, so a misplaced argument
     * compiles and silently lands in the wrong field.
     */
    public PurificationUser(Long id, String token, String userId, String userPhone, String connStr, String userName, String phoneAlt, String email, String language, String sex, String photo, String pushToken, String cid, String country, String province, String city, String area, String street, String nickname, String birthday, String signature, String address, Boolean filterPush, Boolean pushEnabled, String timezone, Integer age, Integer listCount, String historyList, Integer upperLimit, Integer warnLimit, String colorPrimary, String colorSecondary, String colorAccent, String unit, Integer filterLifeDays, Integer preFilterDays, Integer roFilterDays, Integer resinDays, Integer carbonDays) {
        this.id = id;
        this.token = token;
        this.userId = userId;
        this.userPhone = userPhone;
        this.connStr = connStr;
        this.userName = userName;
        this.phoneAlt = phoneAlt;
        this.email = email;
        this.language = language;
        this.sex = sex;
        this.photo = photo;
        this.pushToken = pushToken;
        this.cid = cid;
        this.country = country;
        this.province = province;
        this.city = city;
        this.area = area;
        this.street = street;
        this.nickname = nickname;
        this.birthday = birthday;
        this.signature = signature;
        this.address = address;
        this.filterPush = filterPush;
        this.pushEnabled = pushEnabled;
        this.timezone = timezone;
        this.age = age;
        this.listCount = listCount;
        this.historyList = historyList;
        this.upperLimit = upperLimit;
        this.warnLimit = warnLimit;
        this.colorPrimary = colorPrimary;
        this.colorSecondary = colorSecondary;
        this.colorAccent = colorAccent;
        this.unit = unit;
        this.filterLifeDays = filterLifeDays;
        this.preFilterDays = preFilterDays;
        this.roFilterDays = roFilterDays;
        this.resinDays = resinDays;
        this.carbonDays = carbonDays;
    }

    /*设置滤芯的天数*/
    private Integer filterLifeDays;/*滤芯最长寿命天数*/
    /**
     * UserRepository.saveUserFromResponse sets all five lifetime counts to 730 whenever it stores
     * a user from a server response.
     */
    private Integer preFilterDays;/*前置寿命天数*/
    private Integer roFilterDays;/*反渗透寿命天数*/
    private Integer resinDays;/*离子树脂寿命天数*/
    private Integer carbonDays;/*活性碳寿命天数*/
    private String unit;/*tds显示单位,默认ppm*/
    private Integer upperLimit;/*tds上限,默认100*/
    private Integer warnLimit;/*tds警告上限,默认200*/
    /**
     * Stored as colour strings of the form #rrggbb; saveUserFromResponse writes "#27dfcc",
     * "#55a8fe" and "#ffe63b" for primary, secondary and accent.
     */
    private String colorPrimary;/*三种颜色*/
    private String colorSecondary;
    private String colorAccent;

    /*数据列表数量*/
    private Integer listCount;
    /*数据列表*/
    private String historyList;

    /**
     * Taken from the top-level "token" of the login response, not from the nested user object;
     * UserRepository.updateToken replaces it later.
     */
    private String token;
    /**
     * 用户ID
     */
    private String userId;
    /**
     * 用户自设昵称
     */
    private String nickname;
    /**
     * 注册号码
     */
    private String userPhone;
    /**
     * 第二联系号码
     */
    private String phoneAlt;
    /**
     * 个人签名
     */
    private String signature;
    /**
     * 用户性别
     */
    private String sex;
    /**
     * 用户头像URL
     */
    private String photo;
    /**
     * 用户联系地址
     */
    private String address;
    /**
     * 客户端ID
     */
    private String cid;
    /**
     * 连接字符串
     */
    private String connStr;
    /**
     * 用户真实姓名
     */
    private String userName;
    /**
     * 用户Email邮箱
     */
    private String email;
    /**
     * 年龄
     */
    private Integer age;
    /**
     * 出生年月
     */
    private String birthday;
    /**
     * 时区
     */
    private String timezone;
    /**
     * 语言
     */
    private String language;
    /**
     * 国家区域
     */
    private String country;
    /**
     * 所在省份
     */
    private String province;
    /**
     * 所在城市
     */
    private String city;
    /**
     * 所在区(县)
     */
    private String area;
    /**
     * 所在街道
     */
    private String street;
    /**
     * 是否开启滤芯的推送
     */
    private Boolean pushEnabled;
    /**
     * 滤芯是否推送
     */
    private Boolean filterPush;
    /**
     * 推送令牌
     */
    private String pushToken;

    /**
     * Length of the response's "list" array; stays null when the response had no such array.
     */
    public Integer getListCount() {
        return listCount;
    }

    /**
     * saveUserFromResponse writes "ppm" here on every save.
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Raw JSON text of that array, not parsed entries; callers must parse it themselves.
     */
    public String getHistoryList() {
        return historyList;
    }

    /**
     * Returns null for a user built without defaults; saveUserFromResponse always sets 100.
     */
    public Integer getUpperLimit() {
        return upperLimit;
    }

    public Integer getWarnLimit() {
        return warnLimit;
    }

    public String getColorPrimary() {
        return colorPrimary;
    }

    public String getColorSecondary() {
        return colorSecondary;
    }

    public String getColorAccent() {
        return colorAccent;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * Day counts are 730 after saveUserFromResponse, and the other four day getters below follow
     * the same default.
     */
    public Integer getFilterLifeDays() {
        return filterLifeDays;
    }

    public Integer getPreFilterDays() {
        return preFilterDays;
    }

    public Integer getRoFilterDays() {
        return roFilterDays;
    }

    public Integer getResinDays() {
        return resinDays;
    }

    public Integer getCarbonDays() {
        return carbonDays;
    }

    public Long getId() {
        return this.id;
    }

    public void setFilterPush(Boolean filterPush) {
        this.filterPush = filterPush;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * UserRepository.updateToken calls this on the newest stored user, then deletes all rows and
     * reinserts that object.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /**
     * saveUserFromResponse passes the same value here and to setFilterPush, so both flags start
     * equal.
     */
    public void setPushEnabled(Boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public void setListCount(Integer listCount) {
        this.listCount = listCount;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUpperLimit(Integer upperLimit) {
        this.upperLimit = upperLimit;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setWarnLimit(Integer warnLimit) {
        this.warnLimit = warnLimit;
    }

    /**
     * connStr is required in the response user object; if it is absent, saveUserFromResponse
     * returns null.
     */
    public void setConnStr(String connStr) {
        this.connStr = connStr;
    }

    public String getConnStr() {
        return connStr;
    }

    public void setFilterLifeDays(Integer filterLifeDays) {
        this.filterLifeDays = filterLifeDays;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setPreFilterDays(Integer preFilterDays) {
        this.preFilterDays = preFilterDays;
    }

    public void setPhoneAlt(String phoneAlt) {
        this.phoneAlt = phoneAlt;
    }

    public String getPhoneAlt() {
        return phoneAlt;
    }

    public void setRoFilterDays(Integer roFilterDays) {
        this.roFilterDays = roFilterDays;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setResinDays(Integer resinDays) {
        this.resinDays = resinDays;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public void setCarbonDays(Integer carbonDays) {
        this.carbonDays = carbonDays;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSex() {
        return sex;
    }

    /**
     * Photo, sex and address arrive as "" rather than null when they are missing from the
     * response.
     */
    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getPushToken() {
        return pushToken;
    }

    /**
     * Filled from the user object's "cid" key, which saveUserFromResponse requires; a missing cid
     * aborts the save.
     */
    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCid() {
        return cid;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Province, city and area come from provinceName, cityName and areaName and are "" when those
     * keys are missing.
     */
    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvince() {
        return province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getArea() {
        return area;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreet() {
        return street;
    }

    /**
     * saveUserFromResponse passes "Aqua" here when userNickName is absent or JSON null.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * Boolean, not boolean: null when never set, so an if on it unboxes and throws. After
     * saveUserFromResponse it is true when isFilterPush is "0" or absent.
     */
    public Boolean getFilterPush() {
        return filterPush;
    }

    public void setHistoryList(String historyList) {
        this.historyList = historyList;
    }

    public Boolean getPushEnabled() {
        return pushEnabled;
    }

    public void setColorPrimary(String colorPrimary) {
        this.colorPrimary = colorPrimary;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setColorSecondary(String colorSecondary) {
        this.colorSecondary = colorSecondary;
    }

    /**
     * saveUserFromResponse does not fill age, birthday, timezone, language, email, userName,
     * signature, street or country, so their getters return null until a setter is called.
     */
    public Integer getAge() {
        return age;
    }

    public void setColorAccent(String colorAccent) {
        this.colorAccent = colorAccent;
    }
}
