/*
 * Rebuilds one frame from successive BLE chunks passed to receivePacket. A chunk starting FE01
 * opens a frame sized by its byte 3; if it fills that size it is delivered at once, otherwise
 * later chunks are appended until one ends with the given CRC text or with 18914E. State and
 * buffer persist across calls, so chunks must be fed in order.
 */
package cn.com.galdavo.ble.codec;

import cn.com.galdavo.ble.callback.DataCallback;

/**
 * 包文组装器
 * 
 */
public class PacketAssembler {
	private String receivedHex;
	/**
	 * 接收数据的状态
	 */
	private static String STATE_START = "START";
	private String state;

	/**
	 * 响应回调
	 */
	private DataCallback callback;
	/**
	 * 接收数据容器
	 */
	private byte[] buffer;
	/**
	 * 已接收到总数据长度
	 */
	private int receivedLength = 0;

	public PacketAssembler() {
		receivedLength = 0;
		state = STATE_START;
	}

	/**
	 * 重置数据
	 */
	private void reset() {
		buffer = null;
		receivedLength = 0;
		state = STATE_START;
	}

	/**
	 * 接收到全部数据包文响应
	 * 
	 * @param dataBytes
	 */
	private void notifyResult(boolean isTerminate, byte[] dataBytes) {
		// reset only drops the reference, so the callback may keep dataBytes; a new array is made
		// for each frame.
		if (callback != null) {
			callback.onResult(isTerminate, dataBytes);
		}
		reset();
	}

	/**
	 * 尾部标识
	 */
	private boolean checkTail(String nibbles) {
		receivedHex = receivedHex.replaceAll(" ", "");
		nibbles = nibbles.replaceAll(" ", "");

		String hex = receivedHex + nibbles;
		int endIndex = hex.length();
		String tail = hex.substring(endIndex - 6, endIndex);
		if ("18914E".equals(tail)) {
			return true;
		}

		return false;
	}

	/**
	 * CRC字段校验
	 * 
	 * @param nibbles
	 * @param crc
	 */
	private boolean checkChecksum(String nibbles, String crc) {
		receivedHex = receivedHex.replaceAll(" ", "");
		nibbles = nibbles.replaceAll(" ", "");

		String hex = receivedHex + nibbles;
		// crc must not be null; after spaces and colons are removed it must match the end of the
		// chunk's hex.
		crc = crc.replaceAll(" ", "").replaceAll(":", "");
		try {
			int endIndex = hex.length();
			if (crc.equals(hex.substring(endIndex - crc.length(), endIndex))) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public void setCallback(DataCallback callback) {
		this.callback = callback;
	}

	public void receivePacket(byte[] bytes, int length, String crc) {
		if (state.equals(STATE_START)) {
			if (bytes == null) {
				return;
			}
			if (length <= 4) {
				return;
			}
			receivedHex = HexUtil.bytesToHex(bytes, bytes.length);

			byte[] headerBytes = new byte[2];
			System.arraycopy(bytes, 0, headerBytes, 0, 2);
			if (!"FE01".equals(HexUtil.bytesToHex(headerBytes, headerBytes.length))) {
				return;
			}
			// bytes[3] is signed, so declared lengths above 127 read negative and the chunk is
			// dropped, as is a chunk longer than its declared frame.
			if (length > bytes[3]) {
				return;
			}
			buffer = new byte[bytes[3]];
			System.arraycopy(bytes, 0, buffer, 0, length);
			receivedLength = length;

			if (length == bytes[3]) {
				notifyResult(false, buffer);
				return;
			}
		} else if (state.equals("ADD")) {
			byte[] headerBytes = new byte[2];
			try {
				// A null chunk or one under two bytes throws here and is ignored without changing
				// state.
				System.arraycopy(bytes, 0, headerBytes, 0, 2);
			} catch (Exception e) {
				return;
			}
			// A new header mid-frame abandons the partial frame and this chunk as well, so the
			// next frame must start with a later chunk.
			if ("FE01".equals(HexUtil.bytesToHex(headerBytes, headerBytes.length))) {
				reset();
				return;
			}
			if (buffer.length < receivedLength + length) {
				reset();
				return;
			}

			receivedHex = HexUtil.bytesToHex(bytes, bytes.length);
			if (checkChecksum(HexUtil.bytesToHex(bytes, bytes.length), crc)) {
				System.arraycopy(bytes, 0, buffer, receivedLength, length);
				notifyResult(true, buffer);
				return;
			}

			System.arraycopy(bytes, 0, buffer, receivedLength, length);
			receivedLength += length;

			if (checkTail(HexUtil.bytesToHex(bytes, length))) {
				notifyResult(false, buffer);
				return;
			}
		} else {
			return;
		}

		state = "ADD";
	}
}
