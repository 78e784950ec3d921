/*
 * Holds a snapshot of readings: TDS values, temperature, a time string, up to five filter slots
 * each with a value, a name and a life string, a water series with its maximum, and TDS type and
 * range strings. Two methods hold the logic. setFilterLife turns numeric lives into strings and
 * derives filterCount. clear resets part of the state so the object can be reused. filterCount can
 * also be set directly, so it matches the life strings only when setFilterLife wrote it last.
 */
package com.galdavo.purification.entity;

public class HomeParameter {
	/**
	 * Starts as "0" rather than null, but clear sets it to null, not back to "0".
	 */
	private String tdsIn = "0";// TDS原水值
	private String tdsOut = "0";// TDS净水值

	private String temp;
	private String time;
	private String filter1;
	private String filter2;
	private String filter3;
	private String filter4;
	private String filter5;
	private String filterName1;
	private String filterName2;
	private String filterName3;
	private String filterName4;
	private String filterName5;
	private int filterCount;
	private int filterRemindDay;
	private String filterLife1;
	private String filterLife2;
	private String filterLife3;
	private String filterLife4;
	private String filterLife5;

	private int waterMax;
	/**
	 * setWaters keeps the caller's array itself and getWaters returns that same object, so edits
	 * on either side show in the other. waterMax is set on its own and is never computed from this
	 * array here.
	 */
	private float[] waters;

	private String tdsType;
	private String range1;
	private String range2;
	private String range3;

	/**
	 * Sets the readings, filter values and life strings to null and the counts to 0. The filter
	 * names, filterRemindDay, tdsOut, tdsType and the range strings keep their current values.
	 */
	public void clear() {
		tdsIn = null;
		temp = null;
		time = null;
		filter1 = null;
		filter2 = null;
		filter3 = null;
		filter4 = null;
		filter5 = null;
		filterCount = 0;
		filterLife1 = null;
		filterLife2 = null;
		filterLife3 = null;
		filterLife4 = null;
		filterLife5 = null;
		waterMax = 0;
		waters = null;

	}

	public String getFilter1() {
		return filter1;
	}

	public String getFilter2() {
		return filter2;
	}

	public String getFilter3() {
		return filter3;
	}

	public String getFilter4() {
		return filter4;
	}

	public String getFilter5() {
		return filter5;
	}

	public int getFilterCount() {
		return filterCount;
	}

	public String getFilterLife1() {
		return filterLife1;
	}

	public String getFilterLife2() {
		return filterLife2;
	}

	public String getFilterLife3() {
		return filterLife3;
	}

	public String getFilterLife4() {
		return filterLife4;
	}

	public String getFilterLife5() {
		return filterLife5;
	}

	public String getFilterName1() {
		return filterName1;
	}

	public String getFilterName2() {
		return filterName2;
	}

	public String getFilterName3() {
		return filterName3;
	}

	public String getFilterName4() {
		return filterName4;
	}

	public String getFilterName5() {
		return filterName5;
	}

	public int getFilterRemindDay() {
		return filterRemindDay;
	}

	public String getRange1() {
		return range1;
	}

	public String getRange2() {
		return range2;
	}

	public String getRange3() {
		return range3;
	}

	public String getTdsIn() {
		return tdsIn;
	}

	public String getTdsOut() {
		return tdsOut;
	}

	public String getTdsType() {
		return tdsType;
	}

	public String getTemp() {
		return temp;
	}

	public String getTime() {
		return time;
	}

	public int getWaterMax() {
		return waterMax;
	}

	public float[] getWaters() {
		return waters;
	}

	public void setFilter1(String filter1) {
		this.filter1 = filter1;
	}

	public void setFilter2(String filter2) {
		this.filter2 = filter2;
	}

	public void setFilter3(String filter3) {
		this.filter3 = filter3;
	}

	public void setFilter4(String filter4) {
		this.filter4 = filter4;
	}

	public void setFilter5(String filter5) {
		this.filter5 = filter5;
	}

	/**
	 * Stored as given, with no check against the life strings.
	 */
	public void setFilterCount(int filterCount) {
		this.filterCount = filterCount;
	}

	/**
	 * Each argument above zero is stored as its decimal string in the matching slot and counted. A
	 * zero or negative argument is skipped: its slot keeps whatever string it held before, and it
	 * adds nothing to the count. Example: (30, 0, 90, -1, 180) sets slots 1, 3 and 5 to "30", "90"
	 * and "180" and sets filterCount to 3, while slots 2 and 4 are left unchanged.
	 */
	public void setFilterLife(int f1, int f2, int f3, int f4, int f5) {
		int num = 0;
		if (f1 > 0) {
			num = num + 1;
			filterLife1 = f1 + "";
		}
		if (f2 > 0) {
			num = num + 1;
			filterLife2 = f2 + "";
		}
		if (f3 > 0) {
			num = num + 1;
			filterLife3 = f3 + "";
		}
		if (f4 > 0) {
			num = num + 1;
			filterLife4 = f4 + "";
		}
		if (f5 > 0) {
			num = num + 1;
			filterLife5 = f5 + "";
		}
		// Overwrites any value set earlier through setFilterCount.
		filterCount = num;
	}

	public void setFilterLife1(String filterLife1) {
		this.filterLife1 = filterLife1;
	}

	public void setFilterLife2(String filterLife2) {
		this.filterLife2 = filterLife2;
	}

	public void setFilterLife3(String filterLife3) {
		this.filterLife3 = filterLife3;
	}

	public void setFilterLife4(String filterLife4) {
		this.filterLife4 = filterLife4;
	}

	public void setFilterLife5(String filterLife5) {
		this.filterLife5 = filterLife5;
	}

	public void setFilterName1(String filterName1) {
		this.filterName1 = filterName1;
	}

	public void setFilterName2(String filterName2) {
		this.filterName2 = filterName2;
	}

	public void setFilterName3(String filterName3) {
		this.filterName3 = filterName3;
	}

	public void setFilterName4(String filterName4) {
		this.filterName4 = filterName4;
	}

	public void setFilterName5(String filterName5) {
		this.filterName5 = filterName5;
	}

	public void setFilterRemindDay(int filterRemindDay) {
		this.filterRemindDay = filterRemindDay;
	}

	public void setRange1(String range1) {
		this.range1 = range1;
	}

	public void setRange2(String range2) {
		this.range2 = range2;
	}

	public void setRange3(String range3) {
		this.range3 = range3;
	}

	public void setTdsIn(String tdsIn) {
		this.tdsIn = tdsIn;
	}

	public void setTdsOut(String tdsOut) {
		this.tdsOut = tdsOut;
	}

	public void setTdsType(String tdsType) {
		this.tdsType = tdsType;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setWaterMax(int waterMax) {
		this.waterMax = waterMax;
	}

	public void setWaters(float[] waters) {
		this.waters = waters;
	}

}
