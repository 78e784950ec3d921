/*
 * Holds two int settings, isBoot and filterRemindDay, with plain unchecked getters and setters.
 */
package com.galdavo.purification.entity;

public class HomeSysBean {
	private int isBoot;

	private int filterRemindDay;

	public int getFilterRemindDay() {
		return filterRemindDay;
	}

	public int getIsBoot() {
		return isBoot;
	}

	public void setFilterRemindDay(int filterRemindDay) {
		this.filterRemindDay = filterRemindDay;
	}

	public void setIsBoot(int isBoot) {
		this.isBoot = isBoot;
	}

}
