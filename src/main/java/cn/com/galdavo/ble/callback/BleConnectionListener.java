/*
 * Callbacks for the stages of a Bluetooth link: scanning, connecting, service discovery,
 * notifications, sending and finishing commands, and the adapter being off. Every default body is
 * empty.
 */
package cn.com.galdavo.ble.callback;

/**
 * 蓝牙连接状态回调，调用方只需实现关心的方法
 */
public interface BleConnectionListener {
	default void onConnecting() {}

	default void onConnected() {}

	default void onDisconnected() {}

	default void onConnectFailed() {}

	default void onConnectException() {}

	default void onSendFailed() {}

	// 指令结束或超时
	default void onCommandFinished() {}

	default void onBluetoothDisabled() {}

	default void onNotifyEnabled() {}

	default void onServicesDiscovered() {}

	default void onScanTimeout() {}
}
