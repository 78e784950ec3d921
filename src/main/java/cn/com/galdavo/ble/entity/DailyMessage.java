/*
 * Holds one daily water-usage record as a mutable bean with snake_case field names. It stores
 * barcode_id, btid, serial_number, user_id, a record number and date, water volumes, in and out
 * TDS, temperature, desalination rate, a status, a type and a free String. Each setter only stores
 * its argument, so the object enforces no rules of its own. Floats and the int rate start at 0 and
 * Strings at null.
 */
package cn.com.galdavo.ble.entity;

public class DailyMessage {
  private String barcode_id;
  private String btid;
  private String data_no;
  /**
   * The desalination rate is an int here, while CommandRealTime keeps its rate as a String.
   * Copying between the two needs an explicit parse.
   */
  private int desalination_rate;

  private String device_status;
  /**
   * Volume fields are floats stored independently. No relation is kept between total_water,
   * pure_water and waste_water, or between in_water and out_water.
   */
  private float in_water;
  private float out_water;
  private float pure_water;
  /**
   * ret_date is kept as a String, and this class neither parses nor formats it.
   */
  private String ret_date;
  private String serial_number;
  private String str;
  /**
   * TDS values are floats here but ints in CommandRealTime, so an int reading converts implicitly
   * when copied in.
   */
  private float tds_in_water;
  private float tds_out_water;
  private float temperature;
  private float total_water;
  private String type;
  private String user_id;
  private float waste_water;

  public String getBarcode_id() {
    return this.barcode_id;
  }

  public String getBtid() {
    return this.btid;
  }

  public String getData_no() {
    return this.data_no;
  }

  public int getDesalination_rate() {
    return this.desalination_rate;
  }

  public String getDevice_status() {
    return this.device_status;
  }

  public float getIn_water() {
    return this.in_water;
  }

  public float getOut_water() {
    return this.out_water;
  }

  public float getPure_water() {
    return this.pure_water;
  }

  public String getRet_date() {
    return this.ret_date;
  }

  public String getSerial_number() {
    return this.serial_number;
  }

  public String getStr() {
    return this.str;
  }

  public float getTds_in_water() {
    return this.tds_in_water;
  }

  public float getTds_out_water() {
    return this.tds_out_water;
  }

  public float getTemperature() {
    return this.temperature;
  }

  public float getTotal_water() {
    return this.total_water;
  }

  public String getType() {
    return this.type;
  }

  public String getUser_id() {
    return this.user_id;
  }

  public float getWaste_water() {
    return this.waste_water;
  }

  public void setBarcode_id(String barcode_id) {
    this.barcode_id = barcode_id;
  }

  public void setBtid(String btid) {
    this.btid = btid;
  }

  public void setData_no(String data_no) {
    this.data_no = data_no;
  }

  public void setDesalination_rate(int desalination_rate) {
    this.desalination_rate = desalination_rate;
  }

  public void setDevice_status(String device_status) {
    this.device_status = device_status;
  }

  public void setIn_water(float in_water) {
    this.in_water = in_water;
  }

  public void setOut_water(float out_water) {
    this.out_water = out_water;
  }

  public void setPure_water(float pure_water) {
    this.pure_water = pure_water;
  }

  public void setRet_date(String ret_date) {
    this.ret_date = ret_date;
  }

  public void setSerial_number(String serial_number) {
    this.serial_number = serial_number;
  }

  public void setStr(String str) {
    this.str = str;
  }

  public void setTds_in_water(float tds_in_water) {
    this.tds_in_water = tds_in_water;
  }

  public void setTds_out_water(float tds_out_water) {
    this.tds_out_water = tds_out_water;
  }

  public void setTemperature(float temperature) {
    this.temperature = temperature;
  }

  public void setTotal_water(float total_water) {
    this.total_water = total_water;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setUser_id(String user_id) {
    this.user_id = user_id;
  }

  public void setWaste_water(float waste_water) {
    this.waste_water = waste_water;
  }
}
