/*
 * Application object that holds app-wide state: one lazily opened database named angel_db with a
 * single shared DAO session, the selected Bluetooth id, the push client id and the system
 * vibrator. The static getters create their instance on the first call and return the same one
 * afterwards, and getDaoSession opens the database itself if getDatabase has not run yet.
 */
package com.galdavo.purification;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.StrictMode;
import android.os.Vibrator;

import com.galdavo.purification.dao.PurificationDaoMaster;
import com.galdavo.purification.dao.PurificationDaoSession;

public class PurificationApplication extends Application {

	private static PurificationDaoMaster daoMaster;
	private static PurificationDaoSession daoSession;
	private String selectedBtId;
	/**
	 * Starts empty rather than null, so string calls work before the push client id arrives.
	 */
	private String pushClientId = "";
	public Vibrator vibrator;

	public PurificationApplication(){
	}

	// 定义一个静态方法来返回 DaoMaster 的实例
	public static PurificationDaoMaster getDatabase(Context context) {
		// Built once; later calls ignore the context argument and return the existing instance.
		if (null == daoMaster) {
			PurificationDaoMaster.DaoOpenHelper helper = new PurificationDaoMaster.UpgradeOpenHelper(context, "angel_db", null);
			daoMaster = new PurificationDaoMaster(helper.getWritableDatabase());
		}

		return daoMaster;
	}

	// 返回DaoSession对象
	public static PurificationDaoSession getDaoSession(Context context) {
		if (null == daoSession) {
			if (null == daoMaster) {
				daoMaster = getDatabase(context);
			}
			// A single session is shared app-wide, so all DAOs obtained from it share its state.
			daoSession = daoMaster.newSession();
		}
		return daoSession;
	}

	public String getPushClientId() {
		return pushClientId;
	}

	public void setPushClientId(String pushClientId) {
		this.pushClientId = pushClientId;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	public String getSelectedBtId() {
		return selectedBtId;
	}

	/**
	 * Returns the stored value so the call can be used inline.
	 */
	public String setSelectedBtId(String selectedBtId) {
		this.selectedBtId = selectedBtId;
		return selectedBtId;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		vibrator = (Vibrator)getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE); //需要震动权限

		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		builder.detectFileUriExposure();
		StrictMode.setVmPolicy(builder.build());
	}
}
