/*
 * Describes one band with integer bounds, colour strings, a name, a unit, a numeric type and a
 * long id. Every accessor passes values straight through.
 */
package com.galdavo.purification.entity;

public class TdsRange {
	/**
	 * Colours are kept as plain strings, with no parsing or format check here.
	 */
	private String color;
	private String highColor;
	private String lowColor;
	private String midColor;

	/**
	 * Both bounds default to 0. No setter checks that minRange stays at or below maxRange, so a
	 * reader cannot assume the pair is ordered.
	 */
	private int maxRange;
	private int minRange;
	private int type;
	private String name;
	private String unit;
	/**
	 * Kept as a long, unlike the int bounds and type, so it is not limited to the int range.
	 */
	private long id;

	public String getColor() {
		return color;
	}

	public String getHighColor() {
		return highColor;
	}

	public long getId() {
		return id;
	}

	public String getLowColor() {
		return lowColor;
	}

	public int getMaxRange() {
		return maxRange;
	}

	public String getMidColor() {
		return midColor;
	}

	public int getMinRange() {
		return minRange;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public String getUnit() {
		return unit;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setHighColor(String highColor) {
		this.highColor = highColor;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLowColor(String lowColor) {
		this.lowColor = lowColor;
	}

	public void setMaxRange(int maxRange) {
		this.maxRange = maxRange;
	}

	public void setMidColor(String midColor) {
		this.midColor = midColor;
	}

	public void setMinRange(int minRange) {
		this.minRange = minRange;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

}
