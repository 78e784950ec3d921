/*
 * Base activity that locks portrait orientation, draws content under transparent system bars, pins
 * the font scale to its default, starts the push SDK and asks for location, storage and
 * phone-state permissions at runtime. onCreate sets window flags before super.onCreate, then
 * initializes push and calls requestMissingPermissions, which on Android 6.0 and later requests
 * only permissions not yet granted. Push is initialized again in onRequestPermissionsResult once
 * the user answers. Because getResources is overridden, any resource lookup resets a non-default
 * font scale.
 */
package com.galdavo.purification;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.galdavo.purification.broadcast.GetuiIntentService;
import com.galdavo.purification.broadcast.GetuiPushService;
import com.galdavo.purification.util.CommonUtils;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.List;

public class PurificationBaseActivity extends AppCompatActivity {

	private void requestMissingPermissions() {

		// Before Android 6.0 permissions are granted at install time, so push is initialized
		// directly instead of waiting for a permission result.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> permissions = new ArrayList<>();
			if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
				// The rationale call returns true only after an earlier denial without "don't ask
				// again", so the toast explains that refusing location disables some Bluetooth
				// features.
				if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION))
					CommonUtils.showToast(this, "请允许位置权限请求， 拒绝会导致部分蓝牙功能不可用", Toast.LENGTH_LONG);
			}
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
				if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
					CommonUtils.showToast(this, "请允许位置权限请求， 拒绝会导致部分蓝牙功能不可用", Toast.LENGTH_LONG);
			}
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.READ_PHONE_STATE);
			}

			// Nothing is requested when every permission is already granted; the request code is
			// not checked in onRequestPermissionsResult.
			if (permissions.size() > 0) {
				requestPermissions(permissions.toArray(new String[permissions.size()]), 0x7f);
			}
		} else {
			PushManager.getInstance().initialize(this.getApplicationContext(), GetuiPushService.class);
		}
		// The intent service is registered on every Android version, whichever branch ran above.
		PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GetuiIntentService.class);
	}

	/**
	 * 捕获系统设置中点击字体后的修改，屏蔽掉该属性对app字体的影响
	 *
	 * @return 字体缩放为默认值的资源
	 */
	@Override
	public Resources getResources() {
		Resources resources = super.getResources();
		// 实现字体大小不随系统字体变化而变化
		if (resources.getConfiguration().fontScale != 1) {
			Configuration configuration = new Configuration();
			configuration.setToDefaults();
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
			Log.e("tag", "onConfigurationChanged update to 1");
		}

		return resources;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Calling getResources is what actually resets the scale; its return value is not needed
		// here.
		if (newConfig.fontScale != 1) {//非默认值
			getResources();
			Log.e("tag", "onConfigurationChanged NOT equals 1");
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Orientation and window flags are set before super.onCreate so the first layout already
		// uses them.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			// Translucent status bar
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// Translucent navigation buttons
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			// On Lollipop and later the themed status bar color set here is replaced by the block
			// below, which clears the translucent flags and makes both bars transparent.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_theme));
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(Color.TRANSPARENT);
		}
		super.onCreate(savedInstanceState);

		// Push is initialized on every create, whatever permissions are currently granted.
		PushManager.getInstance().initialize(this.getApplicationContext(), GetuiPushService.class);
		PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GetuiIntentService.class);
		requestMissingPermissions();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 授权结果目前未被使用
		if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			int secondResult = grantResults[1];
		}
		// Push is re-initialized after every permission result, whether or not anything was
		// granted.
		PushManager.getInstance().initialize(this.getApplicationContext(), GetuiPushService.class);
	}
}
