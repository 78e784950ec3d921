/*
 * Runs one Bluetooth LE link: it connects to a device by address, finds service fff0 and
 * characteristic fff5, enables notifications on it, writes commands in 20-byte chunks and passes
 * parsed replies to a CommandListener. The public calls connect, sendDelayed and disconnect post
 * numbered messages to a static HandlerThread, and the GATT callbacks post there too, so
 * dispatchMessage does the work on that single thread. Incoming chunks go to a PacketAssembler,
 * whose callback hands each frame to handleResponse. Message 255 is rescheduled 12 s after each
 * send or frame and marks the command finished. create must run before the other instance methods,
 * because they use the handler it builds.
 */
package cn.com.galdavo.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.com.galdavo.ble.callback.BleConnectionListener;
import cn.com.galdavo.ble.callback.CommandListener;
import cn.com.galdavo.ble.callback.DataCallback;
import cn.com.galdavo.ble.codec.CommandParser;
import cn.com.galdavo.ble.codec.HexUtil;
import cn.com.galdavo.ble.codec.PacketAssembler;
import cn.com.galdavo.ble.codec.PacketParser;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class BleController {

	/**
	 * Shared instance; create builds it once, and release clears it, after which getInstance
	 * returns null until create runs again.
	 */
	private static BleController instance = null;

	private BluetoothAdapter adapter;
	private Context context;
	private BluetoothGatt gatt;
	// 123 已连接, 124 连接中, 125 未连接, 126 连接失败
	private int state = 125;
	/**
	 * Set true by sendDelayed and by each non-terminating frame; cleared by messages 4, 6, 255 and
	 * 256 and by a disconnect.
	 */
	private boolean busy;
	// 0x12 校时指令已发送（指令结束或断开时清除）
	private boolean timingSent;
	private PacketAssembler frameProcessor;
	/**
	 * Null until setupCharacteristic finds it, and sendDelayed refuses every send while it is
	 * null. The same characteristic is both the write target and the notification source.
	 */
	private BluetoothGattCharacteristic writeCharacteristic;
	private BleConnectionListener callback;
	private CommandListener listener;
	/**
	 * Last address given to connectDevice; sendDelayed reuses it to reconnect, and each received
	 * chunk is passed to the assembler with it.
	 */
	public String mac;
	private String name;

	/**
	 * Static, so they outlive instances; create makes each only when null and release nulls both.
	 */
	private static HandlerThread handlerThread;
	private static ControllerHandler handler;

	private BleController() {
	}

	private BleController(Context context) {
		// Keeps the application context, so the long-lived singleton does not hold the context
		// passed in.
		this.context = context.getApplicationContext();
		state = 125;
		// 初始化指令分发器
		frameProcessor = new PacketAssembler();
		frameProcessor.setCallback(new DataCallback() {
			@Override
			public void onResult(boolean isTerminate, byte[] rawData) {
				// Every frame, terminating or not, pushes the 255 deadline 12 s further; removing
				// first keeps at most one pending.
				if (handler.hasMessages(255)) {
					handler.removeMessages(255);
				}
				handler.sendEmptyMessageDelayed(255, 12000L);
				Log.i("GET COMMAND", "GetBytes: " + HexUtil.bytesToHex(rawData, rawData.length));
				// A terminating frame only renews the timer and is not parsed.
				if (isTerminate) {
					return;
				}
				handleResponse(rawData);
				busy = true;
			}
		});
	}

	/**
	 * Repeat calls return the same instance but replace the connection listener each time.
	 */
	public static BleController create(Context context, BleConnectionListener connectionListener) {
		if (instance == null) {
			instance = new BleController(context);
		}
		if (handlerThread == null) {
			handlerThread = new HandlerThread("BleController-HandlerThread");
			handlerThread.start();
		}
		if (handler == null) {
			handler = new ControllerHandler(instance, handlerThread.getLooper());
		}
		instance.callback = connectionListener;
		return instance;
	}

	/**
	 * Both public calls and GATT callbacks arrive here on the one handler thread, so these
	 * branches never run at the same time as each other.
	 */
	private void dispatchMessage(Message msg) {
		switch (msg.what) {
		// onConnectFailed is always reported first; the GATT is closed only while connecting or
		// failed (124 or 126), because 125 and 123 return early.
		case 4: // 连接超时或通知开启失败
			busy = false;
			callback.onConnectFailed();
			if (state == 125) {
				return;
			}
			if (gatt == null) {
				return;
			}
			if (state == 123) {
				return;
			}
			state = 125;
			gatt.disconnect();
			gatt.close();
			break;
		case 3: // 连接状态变化
			// Any connection change cancels the pending 10 s connect timeout.
			handler.removeMessages(4);
			if (msg.arg1 == BluetoothProfile.STATE_CONNECTED) {
				state = 123;
				Log.e("tag", "---already connected");
				// The discovery result arrives later as message 1 from onServicesDiscovered.
				boolean discoverServices = gatt.discoverServices();
				Log.e("tag", "###DISCOVER SERVICE### " + discoverServices);
				if (!discoverServices) {
					state = 126;
					gatt.close();
					callback.onConnectException();
				}
			} else {
				busy = false;
				timingSent = false;
				state = 125;
				gatt.close();
				callback.onDisconnected();
			}
			break;

		case 1: // 服务已发现
			setupCharacteristic(msg.obj, msg.arg1);
			break;

		case 6: // 主动断开连接
			busy = false;
			timingSent = false;
			if (state == 125) {
				return;
			}
			if (gatt == null) {
				return;
			}
			// In state 126 nothing is closed here; only the state is reset to 125.
			if (state == 123 || state == 124) {
				gatt.disconnect();
				gatt.close();
				Log.e("tag", "将连接断开!");
			}
			state = 125;
			break;

		case 2: // 收到数据
			byte[] content = (byte[]) msg.obj;
			frameProcessor.receivePacket(content, content.length, mac);
			break;

		case 5: // 将控制指令发送，此指令需要分包
			try {
				byte[] data = (byte[]) msg.obj;
				// Rounds up to whole chunks: 45 bytes gives 45 % 20 = 5, so 45 / 20 + 1 = 3
				// chunks; 40 bytes gives exactly 2.
				int count = data.length % 20 == 0 ? data.length / 20 : data.length / 20 + 1;
				for (int i = 0; i < count; i++) {
					byte[] buf;
					int package_index = i + 1;
					// Full chunks hold 20 bytes; for 45 bytes the third chunk (3 * 20 = 60 > 45)
					// holds 45 - 40 = 5 bytes.
					if (package_index * 20 <= data.length) {
						buf = new byte[20];
						System.arraycopy(data, i * 20, buf, 0, 20);
					} else {
						buf = new byte[data.length - i * 20];
						System.arraycopy(data, i * 20, buf, 0, data.length - i * 20);
					}
					writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
					writeCharacteristic.setValue(buf);
					boolean sendResult = gatt.writeCharacteristic(writeCharacteristic);
					// A failed write posts 256, but the loop still sends the remaining chunks.
					if (!sendResult) {
						handler.sendEmptyMessage(256);
					}
					// The 240 ms pause blocks the handler thread, so incoming data, timeouts and
					// other messages wait until every chunk is written; 3 chunks take about 720
					// ms.
					Thread.sleep(240L);
				}
			} catch (InterruptedException e) {
				Log.e("kindergarten", "BLE:  指令发送异常");
			}
			break;

		case 256: // 指令发送失败
			busy = false;
			callback.onSendFailed();
			break;

		case 255: // 指令结束或超时
			Log.e("tag", "OVER or TERMINATE!!!!!!");
			busy = false;
			timingSent = false;
			callback.onCommandFinished();
			break;

		case 0: // 连接设备
			connectDevice(msg.obj);
			break;
		}

	}

	private void connectDevice(Object obj) {
		String mac = (String) obj;
		Log.e("tag", "---abc mac : " + mac);
		// A request is ignored while connected or connecting, or when the address is null or
		// empty.
		if (state == 123 || state == 124 || mac == null || mac.isEmpty()) {
			Log.e("tag", "---mac null because " + (state == 123 ? "connState == CONNECTED" : "connState == CONNECTING"));
			return;
		}
		if (!checkBluetooth()) {
			return;
		}
		try {
			this.mac = mac;
			Log.e("tag", "---mac: " + mac);
			// getRemoteDevice throws IllegalArgumentException for a malformed address, which the
			// catch below turns into a toast.
			BluetoothDevice connDevice = adapter.getRemoteDevice(mac);
			if (connDevice == null) {
				state = 126;
				Log.e("1213", "DEVICE == NULL ABC");
				return;
			}
			// Closes the previous GATT before opening a new one.
			if (gatt != null) {
				gatt.close();
			}
			gatt = connDevice.connectGatt(context, false, gattCallback);
			if (gatt == null) {
				Log.e("kindergarten", "Ble:  bluetoothGatt = null");
				return;
			}
			state = 124;
			gatt.connect();
			Log.e("tag", "---start connect");
			// Starts the 10 s connect timeout (message 4), which message 3 and
			// onServicesDiscovered cancel.
			handler.sendEmptyMessageDelayed(4, 10000L);
		} catch (Exception e) {
			Toast.makeText(context, "BLE: 蓝牙地址不可用", Toast.LENGTH_SHORT).show();
		}
	}

	private void setupCharacteristic(Object obj, int status) {
		Log.e("1211", "state != CONNECT? " + (this.state != 123));
		// Discovery results arriving after the link dropped are ignored.
		if (this.state != 123) {
			return;
		}
		Log.e("1211", "arg1 != 0? " + (status != BluetoothGatt.GATT_SUCCESS));
		if (status != BluetoothGatt.GATT_SUCCESS) {
			this.state = 126;
			gatt.disconnect();
			callback.onConnectException();
			return;
		}

		BluetoothGatt gatt = (BluetoothGatt) obj;
		BluetoothGattService mainService = gatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
		Log.e("1211", "null == service? " + (mainService == null));
		if (mainService == null) {
			this.state = 126;
			gatt.disconnect();
			callback.onConnectException();
			return;
		}

		writeCharacteristic = mainService.getCharacteristic(UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb"));
		Log.e("1211", "null == sendCharacteristic? " + (writeCharacteristic == null));
		if (writeCharacteristic == null) {
			this.state = 126;
			gatt.disconnect();
			callback.onConnectException();
			return;
		}

		int properties = writeCharacteristic.getProperties();
		// A notification failure goes through message 4, so the listener hears onConnectFailed;
		// with state 126 that branch also disconnects and closes the GATT.
		boolean notifyEnabled = enableNotifications(writeCharacteristic, properties);
		if (!notifyEnabled) {
			this.state = 126;
			handler.sendEmptyMessage(4);
			return;
		}
		callback.onConnected();
	}

	private boolean enableNotifications(BluetoothGattCharacteristic characteristic, int properties) {
		// The characteristic must support notify or indicate before the local enable and the
		// 0x2902 descriptor write.
		if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) == 0) {
			return false;
		}
		if (!gatt.setCharacteristicNotification(characteristic, true)) {
			return false;
		}
		BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
		if (clientConfig == null) {
			return false;
		}
		if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
			clientConfig.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
		}
		// When both properties are present this runs last, so the notification value replaces the
		// indication value.
		if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
			clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		}
		// Returns only whether the write was started; onDescriptorWrite does not check the
		// outcome.
		return gatt.writeDescriptor(clientConfig);
	}

	/**
	 * Turns callbacks into messages 2, 3 and 1; the null checks drop callbacks that arrive after
	 * release.
	 */
	private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);
			Log.e("tag", "READ: " + HexUtil.bytesToHex(characteristic.getValue(), characteristic.getValue().length));
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(2, characteristic.getValue()));
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicRead(gatt, characteristic, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			byte[] value = characteristic.getValue();
			Log.e("tag", "WRITE: " + status + "  " + HexUtil.bytesToHex(value, value.length));
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			
			Log.e("tag", "BleController: conn " + (newState == BluetoothProfile.STATE_CONNECTED ? "成功" : "失败"));
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(3, newState, -1));
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);
			if (handler != null) {
				handler.removeMessages(4);
				// Status goes in arg1 and the GATT object in obj, as setupCharacteristic expects.
				handler.sendMessage(handler.obtainMessage(1, status, -1, gatt));
			}
			Log.e("tag", "BleController onServicesDiscovered:" + status);
		}
	};

	public static BleController getInstance() {
		return instance;
	}

	/**
	 * Does nothing without a listener; CRC failures go out as hex text, and the data type selects
	 * the parser and the listener method.
	 */
	private void handleResponse(final byte[] rawBytes) {
		if (listener == null) {
			return;
		}
		try {
			PacketParser parser = new PacketParser(rawBytes, rawBytes.length);
			byte[] payload = parser.getPayload();
			byte[] raw = parser.getRawData();
				
			if (parser.isCrcError()) {
				listener.onText(HexUtil.bytesToHex(raw, raw.length));
				return ;
			}
			switch (parser.getDataType()) {
				case 0x10: // 实时数据返回
					listener.onRealTime(CommandParser.parseRealTime(payload));
					return ;
				case 0x11: // 控制指令返回
					listener.onControl(CommandParser.parseControl(payload));
					return ;
				case 0x12:
					listener.onTiming(CommandParser.parseTiming(payload));
					return ;
				case 0x14: // 认证返回
					listener.onCertification(CommandParser.parseCertification(payload));
					return ;
				case 0x15: // 设备预警
					listener.onWarn(CommandParser.parseWarn(payload, parser.getDataHex()));
					return ;
				case 0x16: // 设备缓存数据的返回
					// Byte 7 of the payload picks the cache record kind; values other than 0, 1
					// and 3 are dropped silently.
					int type = HexUtil.byteToInt(payload[7]);
					if (0 == type) {
						listener.onCacheData(CommandParser.parseCacheData(payload));
					} else if (1 == type) {
						listener.onCacheWater(CommandParser.parseCacheWater(payload));
					} else if (3 == type) {
						listener.onCacheData3(CommandParser.parseCacheData3(payload));
					}
					return ;
				default:
					Log.e("kindergarten", "Angel parser command exception !");
					return ;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 检测蓝牙
	private boolean checkBluetooth() {
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			return false;
		}
		// Refreshed on every check; connectDevice uses the adapter stored here.
		adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return false;
		}
		if (!adapter.isEnabled()) {
			// Only a disabled adapter is reported; a missing LE feature or adapter returns false
			// silently.
			callback.onBluetoothDisabled();
			return false;
		}
		return true;
	}

	// 添加或移除回调监听器
	public void setListener(CommandListener listener) {
		this.listener = listener;
	}

	// 获取当前 BLE 忙碌状态
	public boolean isBusy() {
		return busy;
	}

	/**
	 * 连接低功耗蓝牙
	 * @param mac 蓝牙地址
	 * @return true请求合法
	 */
	public boolean connect(String mac, String name) {
		this.name = name;
		// The result says only whether the message was queued, not whether the connection
		// succeeded.
		return handler.sendMessage(handler.obtainMessage(0, mac));
	}

	/**
	 * 发送低功耗蓝牙指令(立即执行)
	 * @param data 要发送的数据
	 * @return true请求合法
	 */
	public boolean send(byte[] data) {
		return sendDelayed(data, 0L);
	}

	/**
	 * 发送低功耗蓝牙指令(延时执行)
	 * @param data 要发送的数据
	 * @param delayMillis 延时间隔，ms
	 * @return true请求合法
	 */
	public boolean sendDelayed(byte[] data, long delayMillis) {
		if (data != null && data.length > 0 && checkBluetooth() && writeCharacteristic != null) {
			if (state == 123) {
				busy = true;
				// 帧的第 14 字节为指令号
				timingSent |= data.length > 14 && data[14] == 0x12;
				if (handler.hasMessages(255)) {
					handler.removeMessages(255);
				}
				handler.sendEmptyMessageDelayed(255, 12000L);
				return handler.sendMessageDelayed(handler.obtainMessage(5, data), delayMillis);
			} else if (state == 125) {
				// When disconnected, queues a reconnect to the last address but still returns
				// false; in states 124 and 126 the send is simply refused.
				handler.sendMessage(handler.obtainMessage(0, mac));
			}
			return false;
		}
		Log.e("1211", "sendCharacteristic == null? " + (writeCharacteristic == null));
		return false;
	}

	/**
	 * 断开低功耗蓝牙连接
	 * @return true请求合法
	 */
	public boolean disconnect() {
		return handler.sendEmptyMessage(6);
	}
	public boolean isTimingSent() {
		return timingSent;
	}
	public int getState() {
	    return state;
	}
	/**
	 * 注销以上自定义服务
	 */
	public void release() {
		// Drops pending writes and timeouts before the disconnect is queued, so only the
		// disconnect is left to run.
		handler.removeCallbacksAndMessages(null);
		disconnect();
		if (instance != null) {
			// The queued disconnect still runs before the thread ends.
			handlerThread.quitSafely();
			// After this, connect, send and disconnect need create again, since the static handler
			// is null.
			handlerThread = null;
			handler = null;
			instance = null;
		}
	}

	private static class ControllerHandler extends Handler {

		/**
		 * A weak reference, so messages that arrive after the controller is collected are dropped.
		 */
		private final WeakReference<BleController> controller;

		public ControllerHandler(BleController controller, Looper looper) {
			super(looper);
			this.controller = new WeakReference<>(controller);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BleController ctrl = controller.get();
			if (ctrl != null) {
				ctrl.dispatchMessage(msg);
			}
		}
	}

}
