/*
 * Groups one response made of a btid, a list of HomeFilterBean, one HomeDeviceBean, a HomeSysBean,
 * a list of TdsRange and a tdsType string. Setters keep the given references and getters return
 * those same objects, so changing a returned list changes this bean's state.
 */
package com.galdavo.purification.entity;

import java.util.List;

public class HomeBean {
    private String btid;
    private List<HomeFilterBean> filteStatus;
    /**
     * Holds one HomeDeviceBean, not a collection, and is null until setList runs.
     */
    private HomeDeviceBean list;
    private HomeSysBean sysParm;
    private List<TdsRange> tdsRangs;
    private String tdsType;

    public String getBtid() {
        return btid;
    }

    public List<HomeFilterBean> getFilteStatus() {
        return filteStatus;
    }

    public HomeDeviceBean getList() {
        return list;
    }

    public HomeSysBean getSysParm() {
        return sysParm;
    }

    public List<TdsRange> getTdsRangs() {
        return tdsRangs;
    }

    public String getTdsType() {
        return tdsType;
    }

    public void setBtid(String btid) {
        this.btid = btid;
    }

    public void setFilteStatus(List<HomeFilterBean> filteStatus) {
        this.filteStatus = filteStatus;
    }

    public void setList(HomeDeviceBean list) {
        this.list = list;
    }

    public void setSysParm(HomeSysBean sysParm) {
        this.sysParm = sysParm;
    }

    public void setTdsRangs(List<TdsRange> tdsRangs) {
        this.tdsRangs = tdsRangs;
    }

    public void setTdsType(String tdsType) {
        this.tdsType = tdsType;
    }
}
