/*
 * Builds outgoing command frames. Each builder forms an uppercase hex payload and passes it with a
 * two-digit command number to encodeFrame, which appends HexUtil's CRC16, Base64-encodes the bytes
 * and wraps them in a Code whose hex text is returned as bytes. No state is shared between calls,
 * so builders may be called in any order.
 */
package cn.com.galdavo.ble.codec;

import android.util.Base64;
import android.util.Log;

import cn.com.galdavo.ble.entity.Code;

/**
 * 指令编码类
 */
public class CommandBuilder {
	
	public static byte[] buildQueryCommand() {
		// An empty payload still carries the CRC of empty input, which crc16Hex gives as 0000.
		return encodeFrame("11", "");
	}

	public static byte[] buildSetCommand(int type, String content) {
		String msg = "";
		// Type 5 with content AB gives 05FFFFAB000000000000; type 11 and any type not matched here
		// send an empty payload.
		if (type==3) {
			msg = msg + content+"0000";
		}else if (type>3 && type<9) {
			msg = msg + "0" + type +"FFFF"+ content+"000000000000";
			Log.e("0612!","sendCode: " +msg);
		}else if (type==11) {
			msg = "";
		}
		return encodeFrame("14", msg);
	}
	
	public static byte[] buildSyncCommand(String msg) {
		
		return encodeFrame("11", ""+msg+"0000000000000000");
	}
	
	public static byte[] encodeFrame(String cmd, String msg) {
		String note = msg;
		// 追加CRC校验
		note += HexUtil.crc16Hex(HexUtil.hexToBytes(note));
		byte[] data = Base64.encode(HexUtil.hexToBytes(note), Base64.NO_WRAP);
		int length = data.length;
		// 组包
		Code code = new Code();
		code.setCommandNumber(cmd);
		code.setData(HexUtil.bytesToHex(data, length));
		// From the Base64 length n, the data-length field is n+4 and the packet length n+19, a gap
		// of 15 that PacketParser checks; an empty payload gives n=4, so 08 and 17.
		code.setDataLength(String.format("%02X", length + 4));
		code.setPacketLength(Integer.toHexString(length + 19).toUpperCase());
		byte[] codeBytes = HexUtil.hexToBytes(code.toString());
		Log.i("kindergarten", "Encode: " + note + "  " + note.length() / 2);
		Log.i("kindergarten", "Encode: " + code.toString() + "  " + codeBytes.length);
		return codeBytes;
	}

	/**
	 * 组装由五段数据拼成的命令
	 * 
	 * @param codes
	 * @return
	 */
	public static byte[] buildSettingsCommand(String[] codes) {
		String msg = codes[0] + "0000" + codes[1] + "0000" + codes[2] + "0000" + codes[3] + "0000" + codes[4] + "";

		return encodeFrame("10", msg);
	}

	public static byte[] buildRequestCommand() {
		return encodeFrame("15", "");
	}

	public static byte[] buildConfigCommand(int type, String content) {
		String msg = "0" + type + content
				+ "00000000000000000000000000000000000000000000000000000000000000000000";
		return encodeFrame("16", msg);
	}

	public static byte[] buildTimeCommand(String timeStamp) {

		// timeStamp needs at least fourteen decimal digits; a month of 12 becomes 0C, and years
		// from 256 to 65535 take two bytes while the other fields take one.
		String yearString = padHex(timeStamp.substring(0, 4));
		String monthString = padHex(timeStamp.substring(4, 6));
		String dayString = padHex(timeStamp.substring(6, 8));
		String hourString = padHex(timeStamp.substring(8, 10));
		String minuteString = padHex(timeStamp.substring(10, 12));
		String secondString = padHex(timeStamp.substring(12, 14));

		String msg = yearString + monthString + dayString + hourString
				+ minuteString + secondString + "00";

		return encodeFrame("12", msg);
	}

	private static String[] PERMISSIONS = {

		"android.permission.READ_EXTERNAL_STORAGE",
		"android.permission.WRITE_EXTERNAL_STORAGE" };

	/**
	 * 十进制字符串转成偶数位的十六进制字符串
	 * 
	 * @param decimal
	 *            十进制字符串
	 * @return 大写十六进制字符串，奇数位时前补0
	 */
	private static String padHex(String decimal) {
		String newString = Integer.toHexString(Integer.parseInt(decimal))
				.toUpperCase();
		if (newString.length() % 2 != 0) {
			newString = "0" + newString;
		}
		return newString;
	}

}
