/*
 * Callback contract with one method per response entity: real-time readings, control, warning,
 * timing, certification and three cached-data kinds, one of them water, plus onText, which
 * receives a plain string instead of an entity; every method returns nothing, so an implementation
 * can only react to each result.
 */
package cn.com.galdavo.ble.callback;

import cn.com.galdavo.ble.entity.CommandCacheData;
import cn.com.galdavo.ble.entity.CommandCacheData3;
import cn.com.galdavo.ble.entity.CommandCacheWater;
import cn.com.galdavo.ble.entity.CommandCertification;
import cn.com.galdavo.ble.entity.CommandControl;
import cn.com.galdavo.ble.entity.CommandRealTime;
import cn.com.galdavo.ble.entity.CommandTiming;
import cn.com.galdavo.ble.entity.CommandWarn;

/**
 * 指令响应回调接口
 */
public interface CommandListener {
	public void onRealTime(CommandRealTime commandRealTime);

	public void onControl(CommandControl commandControl);

	public void onWarn(CommandWarn commandWarn);

	public void onTiming(CommandTiming commandTiming);

	public void onCacheData(CommandCacheData commandCacheData);

	public void onCertification(CommandCertification commandCertification);

	public void onText(String text);

	public void onCacheData3(CommandCacheData3 commandCacheData3);

	public void onCacheWater(CommandCacheWater commandCacheWater);
}
