/*
 * Main screen that shows four fragments in a ViewPager switched by a custom bottom tab bar, and
 * relays callbacks between them. Events from the fragments, the device-list presenter and a
 * Bluetooth state receiver are forwarded to the home or list fragment. onCreate must assign all
 * four fragment fields before initViewPager, because the adapter copies them into an array at that
 * moment. Selecting a tab switches the page, and selecting a page sets the toolbar title and shows
 * the icon only on page 0. Back has to be pressed twice within 1800 ms to release Bluetooth and
 * exit.
 */
package com.galdavo.purification;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.galdavo.ble.BleController;

import com.galdavo.purification.broadcast.BluetoothStateReceiver;
import com.galdavo.purification.callback.BluetoothStateListener;
import com.galdavo.purification.callback.DeviceListView;
import com.galdavo.purification.entity.AngelDevice;
import com.galdavo.purification.fragment.AccountFragment;
import com.galdavo.purification.fragment.AuthQualityFragment;
import com.galdavo.purification.fragment.DeviceListFragment;
import com.galdavo.purification.fragment.HomeFragment;
import com.galdavo.purification.presenter.DeviceListPresenter;
import com.galdavo.purification.util.AppManager;
import com.galdavo.purification.util.CommonUtils;
import com.galdavo.purification.widget.WidgetTabLayout;

import java.util.List;

public class PurificationActivity extends PurificationBluetoothActivity implements
		AccountFragment.LogoutListener,DeviceListFragment.DeviceListListener,HomeFragment.HomeActionListener,DeviceListView,BluetoothStateListener {

	private Context context = this;
	private ViewPager viewPager;
	private WidgetTabLayout tabLayout;
	public HomeFragment homeFragment;
	private DeviceListFragment listFragment;
	private AuthQualityFragment authQualityFragment;
	private AccountFragment accountFragment;
	private DeviceListPresenter deviceListPresenter;
	private BluetoothAdapter bluetoothAdapter ;
	private BluetoothStateReceiver stateReceiver;
	private TextView titleText;
	private ImageView iconView;
	/**
	 * Set by the first back press and cleared 1800 ms later by a posted Runnable; a back press
	 * while it is true exits the app.
	 */
	private boolean exitPending = false;

	private void initViewPager() {

		// Snapshot of the fragment fields taken when this runs; assigning a field afterwards does
		// not change what the pager shows.
		final Fragment[] fragments = new Fragment[] {
				homeFragment,
				listFragment,
				authQualityFragment,
				accountFragment};

		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
		// Titles are looked up by page position, so main_titles needs at least four entries or
		// onPageSelected throws ArrayIndexOutOfBoundsException.
		final String[] stringArray = getResources().getStringArray(R.array.main_titles);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				if(position==0){
					iconView.setVisibility(View.VISIBLE);
				}else{
					iconView.setVisibility(View.GONE);
				}
				titleText.setText(stringArray[position]);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// With four pages, a limit of 4 keeps every page's fragment alive once it is created, so
		// switching tabs does not destroy their views.
		viewPager.setOffscreenPageLimit(4);
	}

	@Override
	public void onDeviceUnbound(String deviceId) {
		homeFragment.onDeviceDeleted(deviceId);
	}

	@Override
	public void showDeviceList(List<AngelDevice> list) {
		homeFragment.updateDeviceList(list);
		listFragment.setDevices(list);
	}

	@Override
	public void setTabsEnabled(boolean isEnabled) {
		// Only changes the home fragment's connectAllowed flag; the tab bar itself is not touched.
		homeFragment.connectAllowed = isEnabled;
	}

	@Override
	public void setCurrentTab(int tabIndex) {

		tabLayout.selectTab(tabIndex);
		// Choosing a tab this way always allows connecting again, whatever setTabsEnabled set
		// before.
		homeFragment.connectAllowed = true;
	}

	@Override
	public void selectPage(int pageIndex) {
		tabLayout.selectTab(pageIndex);
	}

	@Override
	public void hideProgress() {
		// Reloads the device list through the presenter, which was built with this activity as its
		// view in onCreate.
		deviceListPresenter.loadDeviceList();
	}

	@Override
	public void showProgress() {
		homeFragment.disconnectIfConnected();
	}

	@Override
	public void onDeviceSettingsChanged() {
		deviceListPresenter.loadDeviceList();
	}

	@Override
	public boolean canRefresh() {
		// Refreshing is allowed only while the Bluetooth adapter is switched on.
		return bluetoothAdapter.isEnabled();
	}

	@Override
	public void onBluetoothOn() {
		// Called through BluetoothStateReceiver; true tells the home fragment Bluetooth is on, and
		// onBluetoothOff sends false.
		homeFragment.sendFirstRefresh(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with AppManager so appExit can close it together with the app's other
		// activities.
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);
		Toolbar toolbar = (Toolbar) findViewById(R.id.widget_toolbar);
		titleText = (TextView) findViewById(R.id.widget_toolbar_title);
		iconView = (ImageView) findViewById(R.id.widget_toolbar_icon);
		iconView.setVisibility(View.VISIBLE);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		viewPager = (ViewPager) findViewById(R.id.purification_viewPager);
		tabLayout = (WidgetTabLayout) findViewById(R.id.purification_bottom_tablayout);
		tabLayout.setOnTabSelecterListener(new WidgetTabLayout.TabLayoutSelectListener() {
			@Override
			public void onTabSelected(int position) {
				// Passing false switches pages without the scroll animation.
				viewPager.setCurrentItem(position,false);
			}
		});

		// The presenter is created before the fragments, so showDeviceList relies on homeFragment
		// and listFragment being assigned by the time results arrive.
		deviceListPresenter = new DeviceListPresenter(context, this);
		deviceListPresenter.loadDeviceList();
		homeFragment = HomeFragment.newInstance("", "");
		listFragment = DeviceListFragment.newInstance("", "");
		authQualityFragment = AuthQualityFragment.newInstance("", "");
		accountFragment = AccountFragment.newInstance("", "");

		initViewPager();

		// Kept so canRefresh can query the adapter's current state.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		stateReceiver = new BluetoothStateReceiver(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(stateReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		if (stateReceiver != null){
			// unregisterReceiver throws if the receiver is not registered; the exception is caught
			// so super.onDestroy still runs, and nulling the field makes a second call skip this
			// block.
			try {
				unregisterReceiver(stateReceiver);
				stateReceiver = null;
			}catch (Exception e){
			}
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			//退出检查，是否双击
			if(exitPending){
				// Releases the shared BLE controller before the app exits so no Bluetooth
				// connection outlives it.
				if(BleController.getInstance()!=null){
					BleController.getInstance().release();
				}
				AppManager.getInstance().appExit(context);
			}else{
				CommonUtils.showToast(this,getResources().getString(R.string.exit),Toast.LENGTH_SHORT);
				exitPending = true;
				// Example: a press at 0 ms shows the toast and arms the flag; a press at 1200 ms
				// exits, while one at 2000 ms finds the flag cleared and starts over.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						exitPending = false;
					}
				}, 1800);
			}
			// Consuming the key stops the default back handling from finishing the activity.
			return true;
		}
		else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBluetoothOff() {
		homeFragment.sendFirstRefresh(false);
	}

	@Override
	public void logout() {
		// Logging out drops any active device connection held by the home fragment.
		homeFragment.disconnectIfConnected();
	}
}
