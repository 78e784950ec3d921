/*
 * Carries one filter's status record and passes it between Android components through Parcelable.
 * The Parcel constructor and writeToParcel handle the same eleven fields in the same order
 * (strings, ints and one float), so a record comes back with every field unchanged. The getters
 * and setters read and replace single fields with no checks.
 */
package com.galdavo.purification.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeFilterBean implements Parcelable {
	private String qrcode;
	private int surplusDay;
	private String itemType;
	private int totalDay;
	private int flag;
	private int seqNumber;
	private float avgDayWater;
	private String itemId;
	private String imgurl;
	private int repFlag;

	/**
	 * Android uses this to rebuild instances from a Parcel and to size arrays of them; newArray
	 * returns an array whose slots are all null.
	 */
	public static final Parcelable.Creator<HomeFilterBean> CREATOR = new Parcelable.Creator<HomeFilterBean>() {

		@Override
		public HomeFilterBean createFromParcel(Parcel in) {
			return new HomeFilterBean(in);
		}

		@Override
		public HomeFilterBean[] newArray(int size) {
			return new HomeFilterBean[size];
		}

	};

	/**
	 * Declared below CREATOR, but both parcel methods still handle it last, after repFlag.
	 */
	private int state;

	/**
	 * Reads fields by position, so this sequence must mirror writeToParcel exactly; inserting or
	 * reordering one read shifts every later value onto the wrong field. Being protected, it can
	 * only be called from this package, subclasses and CREATOR.
	 */
	protected HomeFilterBean(Parcel in) {
		this.qrcode = in.readString();
		this.surplusDay = in.readInt();
		this.itemType = in.readString();
		this.totalDay = in.readInt();

		this.flag = in.readInt();
		this.seqNumber = in.readInt();
		this.avgDayWater = in.readFloat();
		this.itemId = in.readString();
		this.imgurl = in.readString();
		this.repFlag = in.readInt();
		this.state = in.readInt();
	}

	public float getAvgDayWater() {
		return avgDayWater;
	}

	public int getFlag() {
		return flag;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getItemId() {
		return itemId;
	}

	public String getItemType() {

		return itemType;
	}

	public String getQrcode() {
		return qrcode;
	}

	public int getRepFlag() {
		return repFlag;
	}

	public int getSeqNumber() {
		return seqNumber;
	}

	public int getState() {
		return state;
	}

	public int getSurplusDay() {
		return surplusDay;
	}

	public int getTotalDay() {
		return totalDay;
	}

	public void setAvgDayWater(float avgDayWater) {
		this.avgDayWater = avgDayWater;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public void setRepFlag(int repFlag) {
		this.repFlag = repFlag;
	}

	public void setSeqNumber(int seqNumber) {
		this.seqNumber = seqNumber;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setSurplusDay(int surplusDay) {
		this.surplusDay = surplusDay;
	}

	public void setTotalDay(int totalDay) {
		this.totalDay = totalDay;
	}

	/**
	 * Zero means the flattened form contains no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes in the exact order the Parcel constructor reads. A new field must be added at the
	 * same position in both methods. Null strings are handed to writeString as they are.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.qrcode);
		dest.writeInt(this.surplusDay);
		dest.writeString(this.itemType);
		dest.writeInt(this.totalDay);

		dest.writeInt(this.flag);
		dest.writeInt(this.seqNumber);
		dest.writeFloat(this.avgDayWater);
		dest.writeString(this.itemId);
		dest.writeString(this.imgurl);
		dest.writeInt(this.repFlag);
		dest.writeInt(this.state);
	}

}
