/*
 * Static, stateless helpers for hex text, unsigned bytes and CRC16, plus a scan of BLE
 * advertisement data. Hex output is uppercase with two digits per byte, and hexToBytes reads only
 * uppercase digits, so text from these helpers round-trips through it. crc16Hex gives the
 * four-digit checksum that framing appends and verifies.
 */
package cn.com.galdavo.ble.codec;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * 描述：工具类
 */
public class HexUtil {
	/**
	 * 两个byte拼凑
	 */

	public static int combineBytes(byte highByte, byte lowByte) {
		// Gives the unsigned big-endian value: bytes 0x01 and 0xFF format as 01FF and parse to
		// 511.
		return Integer.parseInt(byteToHex(highByte) + byteToHex(lowByte), 16);
	}

	/**
	 * 十六进制字符转数值
	 */

	private static int hexCharValue(char c) {
		return "0123456789ABCDEF".indexOf(c);
	}

	/**
	 * 字节转换成十六进制字符串
	 */
	public static String byteToHex(byte aByte) {
		return String.format("%02X", aByte);
	}

	/**
	 * 十进制转十六进制
	 * 
	 * @param string
	 *            十进制字符串
	 */
	public static String toEvenHex(String string) {
		// Non-integer text falls back to a float parse truncated toward zero, so 2.9 gives 02; 300
		// gives 12C, padded to 012C.
		int intValue = 0;
		try {
			intValue = Integer.parseInt(string);
		} catch (Exception e) {
			intValue = (int) Float.parseFloat(string);
		}
		String result = Integer.toHexString(intValue).toUpperCase();
		if (result.length() % 2 != 0) {
			result = "0" + result;
		}
		return result;
	}

	/**
	 * 字节数组转换成十六进制字符串
	 */
	public static String bytesToHex(byte[] arrays, int length) {
		StringBuilder stringBuilder = new StringBuilder(length);
		if (arrays.length < length) {
			Log.w("Util", "data length is shorter then print command length");
			length = arrays.length;
		}

		for (int i = 0; i < length; i++) {
			stringBuilder.append(String.format("%02X", arrays[i]));
		}
		return stringBuilder.toString();
	}

	/**
	 * 从蓝牙广播数据中解析滤波的服务uuid
	 * 
	 * @param advData
	 *            广播数据
	 * @return true表示数据中已经包含了滤波的服务uuid，否则不包含
	 */
	public static boolean containsServiceUuid(byte[] advData) {
		if (advData == null) {
			Log.e("BLEController", "parseBroadcastServiceUuid error. broadcast data is null or nil");
			return false;
		}

		int position = 0;
		// Walks AD structures, each a length byte counting the type byte and the data, then the
		// type; a zero or negative length (bytes above 127 read signed) or one running past the
		// array ends the scan with false.
		while (position >= 0 && position < advData.length) {
			int length = advData[position++];
			// 当前数据长度丢失位置
			// 或者非AD格式数据
			if (position + length > advData.length) {
				return false;
			}

			// 长度为0
			if (length <= 0) {
				return false;
			}

			byte type = advData[position];
			position = position + 1;
			// subData不包括长度及类型
			int subDataLength = (length - 1);
			switch (type) {
			case 2:
			case 3:
				// Types 2 and 3 list 16-bit UUIDs low byte first; a trailing odd byte is skipped
				// by the position update after the switch.
				while (2 <= subDataLength) {
					int uuid16 = (advData[position++] & 0xFF);
					uuid16 |= (advData[position++] & 0xFF) << 8;
					subDataLength -= 2;
					String current = String.format("%04x", uuid16);
					if (current.equals("fff0")) {
						return true;
					}
				}
				break;
			case 6:
			case 7:
				while (16 <= subDataLength) {
					try {
						// 128-bit UUIDs are stored little-endian, so the first eight bytes read
						// are the least significant half.
						ByteBuffer bb = ByteBuffer.wrap(advData, position, 16).order(ByteOrder.LITTLE_ENDIAN);
						long leastSig = bb.getLong();
						long mostSig = bb.getLong();
						UUID current = new UUID(mostSig, leastSig);
						if (current.toString().equals("0000fff0-0000-1000-8000-00805f9b34fb")) {
							return true;
						}
					} catch (IndexOutOfBoundsException e) {
					}
					subDataLength -= 16;
					position = position + 16;
				}
				break;
			}

			position = position + subDataLength;
		}

		return false;
	}

	/**
	 * 字节转换成十六进制字符串
	 */
	static public String formatByte(byte aByte) {
		return (String.format("%02X", aByte));
	}

	/*
	 * 计算CRC16值
	 */
	public static String crc16Hex(byte[] bytes) {

		// 首先定义CRC修订码
		int crc = 0xffff;
		// Reflected CRC-16 with 0x8408, which is 0x1021 bit-reversed, starting at 0xFFFF and
		// processing each byte from its low bit.
		int polynomial = 0x8408;// 修订码多项式
		for (byte b : bytes) {
			// 判断是负数的情况
			crc = crc ^ (b < 0 ? (b + 256) : b);
			for (int i = 8; i != 0; i--) {
				if ((crc & 0x0001) != 0) {
					crc = (crc >> 1) ^ polynomial;
				} else {
					crc = (crc >> 1);
				}
			}
		}
		// crc stays within 16 bits, so ~crc has its top 16 bits set and prints as eight digits;
		// the final substring keeps the low four, the complemented CRC high byte first, e.g. 0000
		// for empty input.
		String crcString = Integer.toHexString(~crc);
		if (crcString.length() == 4) {
			crcString = crcString.substring(2, 4) + crcString.substring(0, 2);
		} else if (crcString.length() == 3) {
			crcString = "0" + crcString;
			crcString = crcString.substring(2, 4) + crcString.substring(0, 2);
		} else if (crcString.length() == 2) {
			crcString = "0" + crcString.substring(1, 2) + "0" + crcString.substring(0, 1);
		}
		crcString = crcString.substring(4, crcString.length());

		return crcString.toUpperCase();
	}

	/**
	 * hex字符串转byte
	 * 
	 * @param hexString
	 * @return byte[]
	 */
	public static byte[] hexToBytes(String hexString) {
		// An odd trailing digit is dropped because only length/2 bytes are built.
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		char[] achar = hexString.toCharArray();
		for (int i = 0; i < len; i++) {
			int pos = i * 2;
			result[i] = (byte) (hexCharValue(achar[pos]) << 4 | hexCharValue(achar[pos + 1]));
		}
		return result;
	}

	/**
	 * byte转int
	 * 
	 */
	public static int byteToInt(byte b) {
		return Integer.parseInt(byteToHex(b), 16);
	}
}
