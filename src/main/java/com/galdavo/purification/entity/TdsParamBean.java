/*
 * Groups a temperature, inlet and outlet TDS strings, a type string, a current-type int, a refresh
 * time and a list of TdsRange bands. Every accessor stores and returns values exactly as given,
 * without validation.
 */
package com.galdavo.purification.entity;

import java.util.List;

public class TdsParamBean {
	/**
	 * Public constants sit beside the fields, but nothing in this class compares tdsType or
	 * currentTdsType against them, so any value is accepted.
	 */
	public static final String TDS_BOTH = "BOTH";
	public static final String TDS_IN = "IN";
	public static final String TDS_OUT = "OUT";
	public static final int TDS_CUR_IN = 0;
	public static final int TDS_CUR_OUT = 2;

	private String temp;
	private String tdsInValue;
	private String tdsOutValue;
	private String tdsType;
	private int currentTdsType;
	private String refreshTime;
	/**
	 * setRanges keeps the caller's list itself, so later changes to that list show through
	 * getRanges; the list may be null.
	 */
	private List<TdsRange> ranges;

	public int getCurrentTdsType() {
		return currentTdsType;
	}

	public List<TdsRange> getRanges() {
		return ranges;
	}

	public String getRefreshTime() {
		return refreshTime;
	}

	public String getTdsInValue() {
		return tdsInValue;
	}

	public String getTdsOutValue() {
		return tdsOutValue;
	}

	public String getTdsType() {
		return tdsType;
	}

	public String getTemp() {
		return temp;
	}

	public void setCurrentTdsType(int currentTdsType) {
		this.currentTdsType = currentTdsType;
	}

	public void setRanges(List<TdsRange> ranges) {
		this.ranges = ranges;
	}

	public void setRefreshTime(String refreshTime) {
		this.refreshTime = refreshTime;
	}

	public void setTdsInValue(String tdsInValue) {
		this.tdsInValue = tdsInValue;
	}

	public void setTdsOutValue(String tdsOutValue) {
		this.tdsOutValue = tdsOutValue;
	}

	public void setTdsType(String tdsType) {
		this.tdsType = tdsType;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}

}
