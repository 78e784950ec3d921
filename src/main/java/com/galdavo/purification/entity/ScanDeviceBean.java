package com.galdavo.purification.entity;

/**
 * One purifier found by a Bluetooth scan: its advertised name (the btid), address and signal.
 */
public class ScanDeviceBean {
	private String name;
	private String address;
	private int rssi;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
}
