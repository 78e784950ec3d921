package cn.com.galdavo.ble.callback;

/**
 * 响应接口    
 */
public interface DataCallback {
	/**
	 * 响应
	 * 
	 * @param isTerminate
	 *            true表示按CRC字段匹配完成，false表示按长度或尾部标识完成
	 * @param dataBytes
	 *            接收到的包文
	 */
	void onResult(boolean isTerminate, byte[] dataBytes);
}
