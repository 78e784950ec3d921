/*
 * Decodes a complete frame in the constructor: after checking the FE01 header and 18914E trailer,
 * it reads the data segment at offset 12 with its length in byte 11, requires it to begin 62 01,
 * takes byte 2 as the type and Base64-decodes from byte 4. The last two decoded bytes are the CRC,
 * compared with crc16Hex of the rest. Any failure returns early, leaving later fields null or
 * zero.
 */
package cn.com.galdavo.ble.codec;

import android.util.Base64;
import android.util.Log;

/**
 * 基本的包数据类
 */
public class PacketParser {
	/**
	 * 原始数据
	 */
	private byte[] rawData;
	/**
	 * 总数据长度
	 */
	private int totalLength;
	/**
	 * 数据段长度
	 */
	private int dataLength;
	/**
	 * 数据段16进制字符串
	 */
	private String dataHex;
	/**
	 * 数据类型
	 */
	private byte dataType;
	/**
	 * 完整数据段
	 */
	private byte[] decodedData;
	/**
	 * 净荷数据段
	 */
	private byte[] payload;
	/**
	 * 标志CRC错误否
	 */
	private boolean crcError;

	public PacketParser(byte[] packetData, int totalLength) {
		
		rawData = packetData;
		// 判断普通的包文部分
		byte[] headerBytes = new byte[2];
		System.arraycopy(packetData, 0, headerBytes, 0, 2);
		byte[] tailBytes = new byte[3];
		System.arraycopy(packetData, totalLength - 3, tailBytes, 0, 3);

		// 判断蓝牙普通数据的头部和尾部
		if ("FE01".equals(HexUtil.bytesToHex(headerBytes, headerBytes.length))
				&& "18914E".equals(HexUtil.bytesToHex(tailBytes, tailBytes.length))) {
			// 验证总包文长度
			if (totalLength <= 15 || totalLength != packetData[3]) {
				Log.e("kindergarten", "WeChat ble total length exception!  length:" + totalLength + "  byte[3]"
						+ packetData[3]);
				if (totalLength <= 15) {
					return;
				}
			}
			this.totalLength = totalLength;
			// 验证数据段长度
			if (totalLength <= 18 || totalLength - 15 != packetData[11] || totalLength - 15 != packetData[15]) {
				Log.e("kindergarten", "Angel ble data length exception!  length:" + (totalLength - 15) + "  byte[11]"
						+ packetData[11] + " byte[15] " + packetData[15]);
			}
			dataLength = packetData[11];
			// This bound keeps the copy inside packetData; a length above 127 reads negative and
			// also stops decoding.
			if (dataLength < 0 || dataLength > packetData.length - 12) {
				Log.e("kindergarten", "Angel Decode: Length Exception!");
				return;
			}

			byte[] dataBytes = new byte[dataLength];
			System.arraycopy(packetData, 12, dataBytes, 0, dataLength);
			byte[] headBytes = new byte[2];
			dataHex = HexUtil.bytesToHex(dataBytes, dataBytes.length);
			// 验证头部数据
			try {
				System.arraycopy(dataBytes, 0, headBytes, 0, 2);
			} catch (Exception e) {
				Log.i("kindergarten", "Angel Decode: Length Exception!");
				return;
			}
			if (!"6201".equals(HexUtil.bytesToHex(headBytes, headBytes.length))) {
				Log.e("kindergarten", "Angel Decode: Data format exception!");
				return;
			}
			if (dataBytes.length < 4) {
				Log.i("kindergarten", "Angel Decode: Length Exception!");
				return;
			}
			// 数据类型byte
			this.dataType = dataBytes[2];
			// 获取数据段（除开包头）
			byte[] encoded = new byte[dataBytes.length - 4];
			System.arraycopy(dataBytes, 4, encoded, 0, encoded.length);

			byte[] data;
			try {
				// Base64.DEFAULT decoding throws IllegalArgumentException on bad input, which ends
				// decoding with payload still null.
				data = Base64.decode(encoded, Base64.DEFAULT);
			} catch (Exception e) {
				Log.e("kindergarten", "Angel Decode: data Exception !   java.lang.IllegalArgumentException: bad base-64");
				return;
			}
			String decodedHex = "";
			try {
				decodedHex = HexUtil.bytesToHex(data, data.length);
				Log.i("kindergarten", "" + decodedHex + "  " + data.length);
			} catch (Exception e) {
				Log.e("kindergarten", "Angel Decode: data Exception !");
				return;
			}
			if (decodedHex.length() < 4) {
				Log.e("kindergarten", "Angel Decode: data Exception !");
				return;
			}
			String sourceHexString = decodedHex.substring(0, decodedHex.length() - 4);
			String nowCRC = decodedHex.substring(decodedHex.length() - 4, decodedHex.length());
			String sourceCRC = HexUtil.crc16Hex(HexUtil.hexToBytes(sourceHexString));
			Log.e("tag", nowCRC + ", sourceCRC: " + sourceCRC);
			// CRC校验
			if (!sourceCRC.equals(nowCRC)) {
				Log.e("kindergarten", "Angel ble data CRC ->   exception!");
				crcError = true;
			} else {
				Log.e("kindergarten", "Angel ble data CRC ->   success!");
				crcError = false;
			}
			// payload excludes the two CRC bytes; decodedData keeps them.
			payload = HexUtil.hexToBytes(sourceHexString);
			decodedData = HexUtil.hexToBytes(decodedHex);

		} else {
			Log.e("kindergarten", "WeChat ble data format exception!");
			return;
		}
	}

	public byte[] getPayload() {
		return payload;
	}

	public byte[] getRawData() {
		return rawData;
	}

	public byte[] getDecodedData() {
		return decodedData;
	}

	public String getDataHex() {
		return dataHex;
	}

	public byte getDataType() {
		return dataType;
	}

	/**
	 * false is also returned when decoding stopped early, so check getPayload for null first.
	 */
	public boolean isCrcError() {
		return crcError;
	}

}
