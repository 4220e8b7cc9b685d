/*
 * Main screen of a Bluetooth lamp controller that drives either a BLE link or a classic
 * SPP-plus-A2DP link, chosen by app.isBLE(). A BroadcastReceiver and two Handlers turn scan
 * results, bonding, GATT and SPP events into fragment updates and outgoing commands. Every inbound
 * packet goes through parseBytes, which decodes the command number, updates the shared SmartBT
 * state (lamp, alarms, volume, EQ), and sends the next request, so a single request walks a whole
 * readback chain. A ResideMenu plus a title-bar button that is rebound on each screen change
 * handles navigation, and an accelerometer listener turns shakes into commands.
 */
package com.lorvomex.smartbt;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvomex.bluetooth.a2dp.A2dpConnectorService;
import com.lorvomex.bluetooth.ble.sensor.TiUartSensor;
import com.lorvomex.bluetooth.ble.service.BleService;
import com.lorvomex.bluetooth.spp.SPPConnectorService;
import com.myreman.reman.R;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the listener for alarm switches, home tabs, the light-name button and SPP device picks,
 * so fragments call back into this activity rather than sending commands themselves.
 */
public class ActivityMainmenu1 extends FragmentActivity implements
		View.OnClickListener, AdapterListItemAlarm.onSwitchChecked,
		FragmentHome.OnTabClickListener, FragmentLamp.LightNameOnClickListener,
		FragmentSPP.OnFragmentSPPListener {
	private static final String TAG = "ActivityMainmenu1";
	private static final boolean D = true;

	private ActivityMainmenu1 mContext;

	private ResideMenu resideMenu;
	private ResideMenuItem itemBT, itemTimer, itemSoundEffect, itemAbout;
	private Button title_bar_left_menu, senorButton;
	private TextView title;
	public int curframent;
	/**
	 * What values for mHandlerBLE: a device found by the BLE scan callback, or a shake detected by
	 * the accelerometer listener.
	 */
	public static final int BLE_MESSAGE_FOUND = 1;
	public static final int SENSOR_SHAKE = 2;
	/**
	 * Last scan result handed over from the BLE scan callback, kept only long enough to pass it to
	 * fragBLE.
	 */
	private BluetoothDevice BluetoothDevice_temp = null;
	private int rssi_temp;
	ProgressDialog progressDialog;

	/**
	 * Title string per home tab; the index matches the tab index passed to OnTabClick, so only
	 * indices 0 to 3 are valid.
	 */
	private int[] tabText = { R.string.lamp, R.string.color_temp,
			R.string.music, R.string.scene };
	FragmentSPP fragSPP;
	FragmentBLE fragBLE;
	FragmentHome fragHome;
	FragmentSoundEffect fragSoundEffect;
	FragmentTimer fragTimer;
	FragmentSenor fragSenor;
	private SmartBT app;
	private String LastDeviceName;
	/**
	 * Extra keys read from an ACTION_CONNECT_DEVICE broadcast to pick the BLE device to connect.
	 */
	public static String EXTRA_BLE_ADDRESS = "ble_address";
	public static String EXTRA_BLE_NAME = "ble_name";
	public static final String ACTION_CONNECT_DEVICE = "BLETESTTI_ACTION_GATT_CONNECT_DEVICE";
	
	/**
	 * Request code for ActivityLightName; its result carries an index into app.lightNameList under
	 * EXTRA_LIGHT_NAME.
	 */
	public static final int REQUEST_LIGHT_NAME   = 1;
	public static final String EXTRA_LIGHT_NAME = "EXTRA_LIGHT_NAME";
	
	private SensorManager mSensorManager;
	private Vibrator vibrator;
/**
 * Created during field initialisation on the main thread, so it uses the main looper and both scan
 * results and shakes are handled on the UI thread.
 */
public Handler mHandlerBLE = new Handler() {
 public void handleMessage(Message msg) {
  switch (msg.what) {
  case BLE_MESSAGE_FOUND:
   // arg1 carries the RSSI and obj the device, matching the obtainMessage call in the scan
   // callback built in onCreate.
   BluetoothDevice_temp = (BluetoothDevice) msg.obj;
   rssi_temp = msg.arg1;
   Log.i("info", "addr OK->>"+ BluetoothDevice_temp.getAddress());
   Log.i("info", "name OK->>"+ BluetoothDevice_temp.getName());

   fragBLE.addDevice(BluetoothDevice_temp, rssi_temp, null, false);
   break;
  // Shake command: two command bytes for 2050 followed by three payload bytes.
  case SENSOR_SHAKE:byte[] message = new byte[5];

message[0] = (byte) SmartBTCommand.COMMAND_HI(2050);
message[1] = (byte) SmartBTCommand.COMMAND_LO(2050);
message[2] = (byte)(Math.random() *256);
message[3] = (byte)(Math.random() *256);
message[4] = (byte)(Math.random() *256);
app.commandsendBytes(message);
// The handler vibrates for 300 ms, after the listener's own 200 ms pulse for the same shake.
vibrator.vibrate(300);
if(fragSenor != null){
	fragSenor.senorAnimation();
}
// Plays sound ID 1 at full volume on both channels, priority 0, no loop, normal rate; the only
// sound loaded into mSoundPool is the one in onCreate.
mSoundPool.play(1, 1, 1, 0, 0, 1);
Log.i(TAG, "检测到摇晃，执行操作！");

break;
  default:  
  }
 }
};
/**
 * Registered only while the shake fragment is on screen (senorButton and onResume) and removed in
 * onPause, by the title-bar back button and in onDestroy.
 */
private SensorEventListener sensorEventListener = new SensorEventListener() {  
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}  
    public void onSensorChanged(SensorEvent event) {
        // values[0]:X轴，values[1]：Y轴，values[2]：Z轴  
        float[] values = event.values;  
        float x = values[0];
        float y = values[1];
        float z = values[2];
        // Compared against raw accelerometer values in m/s², which include gravity, so a phone
        // lying still shows about 9.8 on one axis and stays below 19 until it is shaken.
        int shakeThreshold = 19;// 摇晃检测阈值
        if (Math.abs(x) > shakeThreshold || Math.abs(y) > shakeThreshold|| Math.abs(z) > shakeThreshold){
            vibrator.vibrate(200);
            Log.i("info", "SENSOR_SHAKE444444");
            // Each sensor event above the threshold posts its own message, so one vigorous shake
            // spread over several events sends several shake commands.
            Message msg = mHandlerBLE.obtainMessage(SENSOR_SHAKE);
            mHandlerBLE.sendMessage(msg);
        }
    }  
};  
	/**
	 * Receives state changes and reads from SPPConnectorService, which is built with this handler
	 * in onCreate and onClick.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// arg1 holds the new SPP state.
			case SPPConnectorService.MESSAGE_STATE_CHANGE:
				Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				switch (msg.arg1) {
				// On connect the address is stored as the last good device and persisted, the list
				// entry is marked connected, A2DP is started for the same device, and command 2070
				// is sent, which starts the readback chain in parseBytes.
				case SPPConnectorService.STATE_CONNECTED:
					BluetoothAdapter
							.getDefaultAdapter().getRemoteDevice(
									app.connectingAddress);
					// lastAddress is set before savePreferencesString and addDevice because both
					// read it.
					app.lastAddress = app.connectingAddress;
					savePreferencesString(app.getLastAddrKey(), app.lastAddress);
					app.isSPPConnected = true;
					if (fragSPP != null) {
						fragSPP.addDevice(
								BluetoothAdapter.getDefaultAdapter()
										.getRemoteDevice(app.lastAddress), 0,
								null, true);
					}

					connectA2dp(BluetoothAdapter.getDefaultAdapter()
							.getRemoteDevice(app.connectingAddress));
					if(progressDialog!=null){
					progressDialog.dismiss();
					}
					// Three-byte request: the high and low bytes of the command, then a trailing
					// byte of 6; the other outgoing requests in this class use the same form.
					byte[] message = new byte[3];
					message[0] = (byte) SmartBTCommand
							.COMMAND_HI(2070);
					message[1] = (byte) SmartBTCommand
							.COMMAND_LO(2070);
					message[2] = 6;
					app.commandsendBytes(message);
					// A connect always returns to the home screen, so the title button is switched
					// back to opening the menu.
					fragHome = new FragmentHome();
					changeFragment(fragHome);
					title.setText(R.string.lamp);
					title_bar_left_menu.setBackgroundResource(R.drawable.titlebar_menu_selector);
					title_bar_left_menu.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
						}
					});
					break;
				// Listening and idle both count as disconnected, and the last device is shown
				// again as not connected.
				case SPPConnectorService.STATE_LISTEN:
				case SPPConnectorService.STATE_NONE:
					app.isSPPConnected = false;
					BluetoothDevice btDev1 = null;
					// checkBluetoothAddress is tested first because getRemoteDevice throws
					// IllegalArgumentException for a malformed address, including a null
					// lastAddress before any device has connected.
					if (isValidMacAddress(app.lastAddress)) {
						btDev1 = BluetoothAdapter.getDefaultAdapter()
								.getRemoteDevice(app.lastAddress);
					}
					if (fragSPP != null && btDev1 != null) {
						fragSPP.addDevice(btDev1, 0, null, false);
					}

					break;
				}
				break;
			// An SPP read may contain more bytes than one packet; readBuf[2] is the payload
			// length, and a full packet is that length plus 6 bytes of header and trailer.
			case SPPConnectorService.MESSAGE_READ:
				byte[] readBuf = (byte[]) msg.obj;
				// readBuf[2] is a signed byte, so a value of 0x80 or higher reads as negative and
				// is rejected; the largest packet accepted is 127 + 6 = 133 bytes.
				if (readBuf == null || readBuf.length < 3 || readBuf[2] < 0
						|| readBuf[2] + 6 > readBuf.length) {
					Log.w(TAG, "SPP receive: invalid packet length");
					break;
				}
				// Keeps exactly one packet, for example readBuf[2] = 3 keeps the first 9 bytes;
				// anything after it in the read is dropped.
				byte[] dbuffer = new byte[readBuf[2] + 6];

				for (int i = 0; i < readBuf[2] + 6; i++) {
					dbuffer[i] = readBuf[i];
				}
				parseBytes(dbuffer);
				Log.i("SmartBT", "SPP receive: " + BytesUtils.BytesToString(dbuffer));
				break;
			}
		}
	};

	protected void onStart() {
		super.onStart();
	}

	/**
	 * Builds the activity for the transport app.isBLE() selects: BLE gets GATT broadcasts and a
	 * scan callback, classic gets discovery and bond broadcasts plus A2DP and SPP services.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideNavigationBar();
		setContentView(R.layout.activity_mainmenu1);
		mContext = this;
		app = (SmartBT) getApplicationContext();
		app.loadParameters();

		// 注册广播
		IntentFilter filter = new IntentFilter();
		// Only the actions for the selected transport are registered, so the receiver never sees
		// the other transport's broadcasts.
		if (app.isBLE()) {
			filter.addAction(BleService.ACTION_GATT_CONNECTED);
			filter.addAction(BleService.ACTION_GATT_DISCONNECTED);
			filter.addAction(BleService.ACTION_GATT_SERVICES_DISCOVERED);
			filter.addAction(BleService.ACTION_DATA_AVAILABLE);
			filter.addAction(ACTION_CONNECT_DEVICE);
		} else {
			filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);//最好注册，更新设备匹配状态
			filter.addAction(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			filter.addAction(A2dpConnectorService.ACTION_A2DP_CONNECTED);
		}
		registerReceiver(mReceiver, filter);

		setUpMenu();
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		mSoundPool.load(this, R.drawable.senor_start, 1);
		// After recreation the fragment manager restores the previous fragment, so home is added
		// only on first creation.
		if (savedInstanceState == null) {
			fragHome = new FragmentHome();
			changeFragment(fragHome);
		}
		// setUpMenu must already have run, because it is the method that assigns title.
		title.setText(R.string.lamp);

		if (app.isBLE()) {
			fragBLE = new FragmentBLE();
			// The scan callback only forwards the device and RSSI to mHandlerBLE, so fragBLE is
			// updated from the handler's thread rather than the scan callback's.
			app.mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
				 @Override
				     public void onLeScan(BluetoothDevice device, int rssi,byte[] scanRecord) {
				     Log.i("info", "addr1111->>"+device.getAddress());
				     Log.i("info", "name222->>"+device.getName());
				     Log.i("info", "rssi888888->>"+rssi);
				     // The message carries RSSI in arg1, 0 in arg2 and the device in obj.
				     Message msg = mHandlerBLE.obtainMessage(BLE_MESSAGE_FOUND, rssi, 0, device);
				     mHandlerBLE.sendMessage(msg);
				    }
			};
		} else {
			// Same steps as connectA2dp but with lastAddress, so on launch A2DP is started for the
			// previously connected device under preference key "1" and service ID 1.
			SharedPreferences settings = getSharedPreferences(
					A2dpConnectorService.PREFS, MODE_PRIVATE);
			SharedPreferences.Editor mEditor = settings.edit();
			final String key = String.valueOf(1);
			mEditor.putString(key, app.lastAddress);
			mEditor.commit();
			app.connectingAddress = app.lastAddress;
			Intent a2dp_service = new Intent(getApplicationContext(),
					A2dpConnectorService.class);
			a2dp_service.setPackage(getPackageName());
			a2dp_service.putExtra("ID", 1);
			startService(a2dp_service);

			// The SPP service lives in the application object, so it survives activity recreation;
			// it is only created when missing and only started when idle.
			if (app.mSPPControlService == null)
				app.mSPPControlService = new SPPConnectorService(this, mHandler);
			if (app.mSPPControlService != null) {
				if (app.mSPPControlService.getState() == SPPConnectorService.STATE_NONE) {
					// Start the SPP service
					app.mSPPControlService.start();
				}
			}
		}
	}

	/**
	 * Restores shake detection after a pause, but only when the shake fragment is currently
	 * attached.
	 */
	@Override
	public synchronized void onResume() {
		super.onResume();
		if (mSensorManager != null && fragSenor != null && fragSenor.isAdded()) {
			mSensorManager.registerListener(sensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Stops accelerometer updates whenever the activity is not in the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(sensorEventListener);
		}
	}

	/**
	 * Tears down in order: scanning, then the transport link (BLE binding or SPP service), then
	 * the receiver and sensor, then parameters are saved and app.mService is asked to stop.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The step that ends this activity's hold on the shared state is clearing app.bleService
		// or app.mSPPControlService to null, so the next onCreate rebuilds the link.
		app.stopScan();
		if (app.isBLE()) {
			if (app.bleService != null) {
				Log.e("ActivityMainmenu1", "app.bleService!=null");
				unbindService(app.serviceConnection);
				app.bleService = null;
			}
		} else {
			// Stop the SPP service
			if (app.mSPPControlService != null) {
				app.mSPPControlService.stop();
				app.mSPPControlService = null;
			}
		}
		unregisterReceiver(mReceiver);
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(sensorEventListener);
		}
		// 保存参数
		app.saveParameters();
		// app.mService is a remote interface, so a RemoteException is possible and is only
		// printed.
		if (app.mService != null) {
			try {
				app.mService.processStopRequest();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only a RESULT_OK from the REQUEST_LIGHT_NAME screen changes anything; the returned index
	 * selects the title from app.lightNameList.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			  case REQUEST_LIGHT_NAME:
				  
				  int lightNameId = data.getExtras().getInt(EXTRA_LIGHT_NAME);
				  title.setText(app.lightNameList.get(lightNameId));
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}

	}

	// 根据蓝牙模块mac地址的格式判断mac地址的合法性
	private boolean isValidMacAddress(String addr) {
		return BluetoothAdapter.checkBluetoothAddress(addr);
	}

	/**
	 * Chooses flags by API level: on 19 and above it is LAYOUT_STABLE | LAYOUT_HIDE_NAVIGATION |
	 * IMMERSIVE_STICKY, on 16 to 18 the layout flags plus LOW_PROFILE, on 14 and 15 only
	 * LOW_PROFILE, and below 11 nothing is applied.
	 */
	@SuppressLint("NewApi")
	public void hideNavigationBar() {
		int uiFlags = 0;
		if (android.os.Build.VERSION.SDK_INT >= 16)
			uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

		if (android.os.Build.VERSION.SDK_INT >= 19) {

			uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else if (android.os.Build.VERSION.SDK_INT >= 14) {
			uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
		}

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			getWindow().getDecorView().setSystemUiVisibility(uiFlags);
		}

	}

	/**
	 * The system can clear the UI flags while the window is unfocused, so they are applied again
	 * each time focus returns.
	 */
	public void onWindowFocusChanged(boolean hasFocus) { // 返回到程序时全屏显示
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			hideNavigationBar();

		}
	}

	// 保存上次成功连接的Mac地址
	private void savePreferencesString(String key, String value) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Wires the side menu and the title bar; it also assigns title and title_bar_left_menu, which
	 * later code in onCreate and in the handlers depends on.
	 */
	private void setUpMenu() {
		title = (TextView) findViewById(R.id.title);
		resideMenu = new ResideMenu(this);
		resideMenu.setUse3D(false);
		resideMenu.setBackground(R.drawable.sidebar_bg);
		resideMenu.attachToActivity(this);
		resideMenu.setMenuListener(menuListener);
		resideMenu.setScaleValue(0.5f);

		// create menu items;
		{
			itemBT = new ResideMenuItem(this, R.drawable.sidebar_btn_connect_nor,
					getResources().getString(R.string.bt_connect));
			itemTimer = new ResideMenuItem(this, R.drawable.sidebar_btn_timing_nor,
					getResources().getString(R.string.timer_set));
			itemSoundEffect = new ResideMenuItem(this,
					R.drawable.sidebar_btn_sound_nor, getResources()
							.getString(R.string.sound_effect_set));
			itemAbout = new ResideMenuItem(this, R.drawable.sidebar_btn_about_nor,
					getResources().getString(R.string.about_us));
		}

		itemBT.setOnClickListener(this);
		itemTimer.setOnClickListener(this);
		itemSoundEffect.setOnClickListener(this);
		itemAbout.setOnClickListener(this);
		resideMenu.addMenuItem(itemBT, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemTimer, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemSoundEffect, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemAbout, ResideMenu.DIRECTION_LEFT);

		// Swiping is disabled in both directions, so the menu opens only through the title-bar
		// button.
		resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
		resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);

		// Opens the shake screen, starts accelerometer updates and turns the title button into a
		// back button that returns home and stops them.
		senorButton = (Button) findViewById(R.id.senorButton);
		senorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragSenor = new FragmentSenor();
				changeFragment(fragSenor);
				title.setText(R.string.shake);
				if(mSensorManager!=null){
					mSensorManager.registerListener(sensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);  
				}
				title_bar_left_menu.setBackgroundResource(R.drawable.titlebar_back_selector);
				// title_bar_left_menu is assigned further down in setUpMenu; this works because
				// the click can only arrive after setUpMenu has returned.
				title_bar_left_menu.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						fragHome = new FragmentHome();
						changeFragment(fragHome);
						title.setText(R.string.lamp);
						if(mSensorManager != null){
							mSensorManager.unregisterListener(sensorEventListener);
						}
						title_bar_left_menu.setBackgroundResource(R.drawable.titlebar_menu_selector);
						title_bar_left_menu.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								
								resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
							}
						});
					}
				});
			}
		});
		// Default binding: the left title button opens the side menu; changeFragment-style screens
		// later rebind it to act as back.
		title_bar_left_menu = (Button) findViewById(R.id.title_bar_left_menu);
		title_bar_left_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
			}
		});

	}

	/**
	 * Opening the menu always swaps in a fresh home fragment and restores the menu icon, so the
	 * menu is never shown over a sub-screen.
	 */
	private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
		@Override
		public void openMenu() {
			fragHome = new FragmentHome();
			changeFragment(fragHome);
			title_bar_left_menu.setBackgroundResource(R.drawable.titlebar_menu_selector);
		}

		@Override
		public void closeMenu() {
		}
	};
//-bluetooth---------------------------------------------------------------------------------------
	/**
	 * The BroadcastReceiver that handles Bluetooth discovery, bonding, A2DP
	 * and BLE GATT broadcasts
	 */
	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Broadcast dispatch: classic discovery and bonding feed fragSPP and the SPP/A2DP
		// connection, and ACTION_CONNECT_DEVICE plus the BleService actions drive the BLE binding
		// and connection.
		@SuppressLint("NewApi")
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				String address = device.getAddress();
				Log.i(TAG, "addr: "+address);
				// 未配对的
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					String name = device.getName();
					Log.i("info", "device.getName()==->>"+name);
					// Unbonded devices are listed only if they have a name and the name contains
					// none of "BLE", "app" or "APP"; bonded devices are never added here.
					if (name != null&&fragSPP != null&&!name.contains("BLE")&&!name.contains("app")&&!name.contains("APP")) {
					
						
						fragSPP.addDevice(device, 0,
								null, false);

					}
				}
				// When discovery is finished, reset the device list view
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				
				// End of discovery only resets the SPP fragment's view, for example a scanning
				// indicator.
				if (fragSPP != null) {
					fragSPP.setViewInitialState();
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent
					.getAction())) {
				int bondState = intent.getIntExtra(
						BluetoothDevice.EXTRA_BOND_STATE, -1);
				switch (bondState) {
				case BluetoothDevice.BOND_BONDING:
					break;
				// Finishing a bond that onFragmentSPPSelected started with createBond continues
				// into both the A2DP and the SPP connection for connectingAddress.
				case BluetoothDevice.BOND_BONDED:
					if (!isValidMacAddress(app.connectingAddress)) break;
					connectA2dp(BluetoothAdapter.getDefaultAdapter()
							.getRemoteDevice(app.connectingAddress));
					app.connectSPP(BluetoothAdapter.getDefaultAdapter()
										.getRemoteDevice(app.connectingAddress));
					break;
				case BluetoothDevice.BOND_NONE:

					break;
				default:
					break;
				}

			} else if (A2dpConnectorService.ACTION_A2DP_CONNECTED
					.equals(intent.getAction())) {
				Bundle extras = intent.getExtras();
				int result = extras.getInt("A2dpConnected");
				if (result == 1) {
					BluetoothAdapter.getDefaultAdapter();
					BluetoothAdapter.checkBluetoothAddress(app.connectingAddress);
				}

			}else if (ACTION_CONNECT_DEVICE.equals(action)) {
				Log.d(TAG, ACTION_CONNECT_DEVICE);
				// Scanning is stopped before connecting; the chosen address becomes lastAddress,
				// and BleService is bound only if no instance is already held.
				app.stopScan();
				String bleAddress = intent.getExtras().getString(EXTRA_BLE_ADDRESS);
				LastDeviceName = intent.getExtras().getString(EXTRA_BLE_NAME);
				app.lastAddress = bleAddress ;
				app.gattDiscovered = false;
				Log.i(TAG, "ACTION_CONNECT_DEVICE1111");
				if(app.bleService == null){ 
						Intent gattServiceIntent = new Intent(getApplicationContext(), BleService.class);
						bindService(gattServiceIntent, app.serviceConnection, BIND_AUTO_CREATE);
						Log.i(TAG, "ACTION_CONNECT_DEVICE2222");
			    }
			} else if (BleService.ACTION_GATT_CONNECTED.equals(action)) {
				Log.d(TAG, BleService.ACTION_GATT_CONNECTED);

			} else if (BleService.ACTION_GATT_DISCONNECTED.equals(action)) {
				// Disconnected
				Log.d(TAG, BleService.ACTION_GATT_DISCONNECTED);
				// On disconnect the binding and GATT client are released, and app.bleService is
				// set to null so the next ACTION_CONNECT_DEVICE binds again.
				unbindService(app.serviceConnection);
				app.bleService.disconnect();
				app.bleService.close();	
				app.gattDiscovered = false;
				app.bleService = null;
				
				Toast.makeText(getApplicationContext(), R.string.not_connected, Toast.LENGTH_SHORT).show();
				Log.i("info", "ACTION_GATT_DISCONNECTED 99999");
				  
				// Re-lists the last device as not connected, so the user can pick it again.
				if (fragBLE != null) {
					fragBLE.addDevice(
							BluetoothAdapter.getDefaultAdapter().getRemoteDevice(app.lastAddress), 0,
							null, false);
				}
			} else if (BleService.ACTION_GATT_SERVICES_DISCOVERED
					.equals(action)) {
				Log.i("info", "ACTION_GATT_SERVICES_DISCOVERED");
				Log.d(TAG, BleService.ACTION_GATT_SERVICES_DISCOVERED+"1");
				// A device is accepted only if one of its GATT services has a UUID string equal to
				// TiUartSensor.UUID_SERVICE; the comparison is case-sensitive.
				boolean hasUartService = false;
				// Check service
				List<BluetoothGattService> gattServices = app.bleService.getSupportedGattServices();
				for (BluetoothGattService service : gattServices) {
					if (service.getUuid().toString().equals(TiUartSensor.UUID_SERVICE)) {
						Log.i("info", "service.getUuid().toString().equals(serviceUuid)istrue=="+service.getUuid().toString());
						hasUartService = true;
						break;
					}
				}
				// After enabling notifications on the UART sensor, command 2817 is sent, and its
				// reply starts the parseBytes chain 2817, 2070, 2069 and onward.
				if (hasUartService) {
					// Enable Uart
					app.gattDiscovered = true;
					app.bleService.enableSensor(app.UartSensor, true);

					Log.d(TAG, BleService.ACTION_GATT_SERVICES_DISCOVERED+"2");
					// Inform
					app.Select_Lamp_uiFlags = false;
					Toast.makeText(getApplicationContext(), R.string.connected, Toast.LENGTH_SHORT).show();
					byte[] message = new byte[3];
					message[0] = (byte) SmartBTCommand.COMMAND_HI(2817);
					message[1] = (byte) SmartBTCommand.COMMAND_LO(2817);
					message[2] = 6;
					app.commandsendBytes(message);
					
					if (fragBLE != null) {
						fragBLE.addDevice(
								BluetoothAdapter.getDefaultAdapter().getRemoteDevice(app.lastAddress), 0,
								null, true);
					}
				} else {
					Toast.makeText(getApplicationContext(), R.string.unsuported_device, Toast.LENGTH_SHORT).show();
				}

			} else if (BleService.ACTION_DATA_AVAILABLE.equals(action)) {
				intent.getStringExtra(BleService.EXTRA_TEXT);
				// BLE data comes in as whole notifications and goes straight to parseBytes,
				// without the length trimming used for SPP reads.
				final byte[] buffer = intent.getByteArrayExtra(BleService.EXTRA_DATA);
				if (buffer != null) {
				parseBytes(buffer);
				}
			}

		}
	};

//-bluetooth---------------------------------------------------------------------------------
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes through ResideMenu first, which handles menu gestures and the
		// ignored-view list, and its return value is used as is.
		return resideMenu.dispatchTouchEvent(ev);
	}

	/**
	 * Holds the shake sound, loaded in onCreate and played by the SENSOR_SHAKE case.
	 */
	private SoundPool mSoundPool;
	
	/**
	 * Handles clicks on the side-menu items; every item switches screens, sends a request where
	 * needed, turns the title button into a back button and closes the menu.
	 */
	@Override
	public void onClick(View view) {
		boolean changeFragment = false;

		if (view == itemBT) {
			changeFragment = true;
			if (app.isBLE()) {
				// BLE only needs a new list fragment, because scan results arrive through
				// mHandlerBLE.
				fragBLE = new FragmentBLE();
				changeFragment(fragBLE);
			} else {
				// On classic Bluetooth the old SPP service is stopped and replaced with a fresh
				// one bound to mHandler; this branch does not start it.
				if (app.mSPPControlService != null)
					app.mSPPControlService.stop();
				app.mSPPControlService = new SPPConnectorService(this,
						mHandler);
				fragSPP = new FragmentSPP();
				changeFragment(fragSPP);
				
			}
			title.setText(R.string.bt_connect);
		} else if (view == itemTimer) {
			changeFragment = true;
			// Sends the phone's current time with command 1281 (for example 14:05:09 as payload
			// bytes 14, 5, 9), and the device's 1281 reply starts the alarm readback in
			// parseBytes.
			Calendar cal = Calendar.getInstance();
			byte mHour = (byte) cal.get(Calendar.HOUR_OF_DAY);
			byte mMinute = (byte) cal.get(Calendar.MINUTE);
			byte mSecond = (byte) cal.get(Calendar.SECOND);
			byte[] message = new byte[5];
			message[0] = (byte) SmartBTCommand.COMMAND_HI(1281);
			message[1] = (byte) SmartBTCommand.COMMAND_LO(1281);
			message[2] = mHour;
			message[3] = mMinute;
			message[4] = mSecond;
			app.commandsendBytes(message);
			fragTimer = new FragmentTimer();
			changeFragment(new FragmentTimer());
			title.setText(R.string.timer_set);
		} else if (view == itemSoundEffect) {
			changeFragment = true;
			// Requests command 1028; its reply gives the volume and leads to 1044 and the EQ
			// values, which rebuild the sound-effect screen.
			byte[] message = new byte[3];
			message[0] = (byte) SmartBTCommand.COMMAND_HI(1028);
			message[1] = (byte) SmartBTCommand.COMMAND_LO(1028);
			message[2] = 6;
			app.commandsendBytes(message);
			
			fragSoundEffect = new FragmentSoundEffect();
			changeFragment(fragSoundEffect);
			title.setText(R.string.sound_effect_set);

		} else if (view == itemAbout) {
			changeFragment = true;
			changeFragment(new FragmentAbout());
			title.setText(R.string.about_us);
		}
		// Back from any sub-screen goes home, restores the menu icon and sends 2069, which reloads
		// lamp state and then, through the chain, alarms, volume and EQ.
		if (changeFragment) {
			title_bar_left_menu.setBackgroundResource(R.drawable.titlebar_back_selector);
			title_bar_left_menu.setOnClickListener(new View.OnClickListener() {

	    			@Override
	    			public void onClick(View v) {
	    				fragHome = new FragmentHome();
	    				changeFragment(fragHome);
						title.setText(R.string.lamp);
						
						Log.i(TAG,"LAMP SLAVE_GET_LED_STATUS  start");
						// Clearing fragSoundEffect stops the EQ branch of parseBytes from
						// switching back to the sound-effect screen when the reloaded values
						// arrive.
						fragSoundEffect = null;
						fragTimer = null;
						
						byte[] messageD1 = new byte[3];
						messageD1[0] = (byte) SmartBTCommand.COMMAND_HI(2069);
						messageD1[1] = (byte) SmartBTCommand.COMMAND_LO(2069);
						messageD1[2] = 6;
						app.commandsendBytes(messageD1);
						title_bar_left_menu.setBackgroundResource(R.drawable.titlebar_menu_selector);
						title_bar_left_menu.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								
								resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
							}
						});
	    			}
	    		});
		}

		resideMenu.closeMenu();
	}

	/**
	 * Replaces whatever is in main_fragment under the tag "fragment" with a fade, and commits the
	 * transaction asynchronously.
	 */
	private void changeFragment(Fragment targetFragment) {
		// Clears views that ResideMenu was told to ignore, so gesture exclusions from the previous
		// screen do not carry over.
		resideMenu.clearIgnoredViewList();
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.main_fragment, targetFragment, "fragment")
				.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

	// Gives fragments access to the reside menu
	public ResideMenu getResideMenu() {
		return resideMenu;
	}

	/**
	 * Decodes one packet from either transport: byte 2 is the payload length, bytes 3 and 4 are
	 * the command with its top bit masked off, and the payload starts at byte 5. Most replies
	 * trigger the next request, which forms the chain 2069 (or 1281), 1315, 1314, 1284, 1288,
	 * 1292, 1028, then 1044.
	 */
	private void parseBytes(byte[] buffer) {
				
		Log.i("SmartBT", " receive: " +BytesUtils.BytesToString(buffer));
		// Nothing is decoded unless app.checkBytes accepts the buffer.
		if(app.checkBytes(buffer)){
			// Masking with 0xff00 removes the sign extension of a negative byte; for example bytes
			// 0x8B, 0x01 give 0x8B01, and & 0x7fff turns that into 0x0B01 = 2817.
			int command = ((buffer[3]) << 8 & 0xff00) + (buffer[4] & 0xff);
			command = command&0x7fff;
			// Listen SMARTBU command
			if (command == 2817) {
				// The reply to 2817 leads to 2070 only when the payload has at least two bytes and
				// they are 0x02, 0x13.
				if(buffer[2]>1){
				   if(buffer[5]==0x02&&buffer[6]==(byte)0x13){
					   byte[] message = new byte[3];
					   message[0] = (byte) SmartBTCommand.COMMAND_HI(2070);
					   message[1] = (byte) SmartBTCommand.COMMAND_LO(2070);
					   message[2] = 6;
					   app.commandsendBytes(message);
				   }
				}
				
			} 
				
			else if (command == 2070){
				
				// A first payload byte of 0x55 sets Select_Lamp_uiFlags; in every case 2069 is
				// requested next.
				if(buffer[5]==0x55){
					
					app.Select_Lamp_uiFlags = true;
				}
				byte[] message = new byte[3];
				message[0] = (byte) SmartBTCommand.COMMAND_HI(2069);
				message[1] = (byte) SmartBTCommand.COMMAND_LO(2069);
				message[2] = 6;
				app.commandsendBytes(message);
			} 
			
			else if (command == 2069) {
				// A payload of at least 7 bytes covers indices 5 to 11: byte 11 is lamp on/off
				// (0x01 means on) and byte 10 is brightness read as 0 to 255, after which home is
				// rebuilt to show them.
				if(buffer[2]>=7){
				 Log.i("SmartBT", " SLAVE_GET_LED_STATUS");
				 app.Lamp_on_off = buffer[11] == 0x01;
				 app.bright = buffer[10] & 0xff;
				 fragHome = new FragmentHome();
				 changeFragment(fragHome);
				 title.setText(R.string.lamp);
				 title_bar_left_menu.setBackgroundResource(R.drawable.titlebar_menu_selector);
				 title_bar_left_menu.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
							}
						});
				}
				 // 1315 is requested whether or not the 2069 payload was long enough.
				 byte[] message = new byte[3];
				 message[0] = (byte) SmartBTCommand.COMMAND_HI(1315);
				 message[1] = (byte) SmartBTCommand.COMMAND_LO(1315);
				 message[2] = 6;
				 app.commandsendBytes(message);
				
			 } 
			// The device's reply to the time set in onClick leads straight into the alarm
			// readback.
			if (command == 1281) {
				 byte[] message = new byte[3];
				 message[0] = (byte) SmartBTCommand.COMMAND_HI(1315);
				 message[1] = (byte) SmartBTCommand.COMMAND_LO(1315);
				 message[2] = 6;
				 app.commandsendBytes(message);
			} else if (command == 1315) {
				// The 1315 and 1314 replies fill alarm slot 0 or 3: byte 5 holds the on flag and
				// bytes 6..9 hold two hour:minute pairs stored in the next two list slots (1 and
				// 2, or 4 and 5).
				if(buffer[2]>=5){
				if(buffer[5]==0x01){ 
					app.alarmOn.set(0, true);
				}else{
					app.alarmOn.set(0, false);
				}
					// %02d formats the signed byte value, so bytes 7 and 30 give "07:30".
					String dest1 = String.format("%02d:%02d", buffer[6], buffer[7]);
					app.alarmTimeStr.set(1, dest1);
					dest1 = String.format("%02d:%02d", buffer[8], buffer[9]);
					app.alarmTimeStr.set(2, dest1);
				byte[] message = new byte[3];
				 message[0] = (byte) SmartBTCommand.COMMAND_HI(1314);
				 message[1] = (byte) SmartBTCommand.COMMAND_LO(1314);
				 message[2] = 6;
				 app.commandsendBytes(message);
				}
			} 
			 else if (command == 1314) {
				 // Same layout as 1315, but for alarm slot 3 with times in slots 4 and 5, then
				 // 1284 is requested.
				 if(buffer[2]>=5){
					 if(buffer[5]==0x01){ 
						 app.alarmOn.set(3, true);
						}else{
							app.alarmOn.set(3, false);
						}
						String dest1 = String.format("%02d:%02d", buffer[6], buffer[7]);
						app.alarmTimeStr.set(4, dest1);
						dest1 = String.format("%02d:%02d", buffer[8], buffer[9]);
						app.alarmTimeStr.set(5, dest1);
						byte[] message = new byte[3];
						 message[0] = (byte) SmartBTCommand.COMMAND_HI(1284);
						 message[1] = (byte) SmartBTCommand.COMMAND_LO(1284);
						 message[2] = 6;
						 app.commandsendBytes(message);
				 }
			 } else if (command == 1284) {
				 // The 1284, 1288 and 1292 replies use a longer layout: the on flag is at byte 14
				 // and the time at bytes 11 and 12, stored in list slots 7, 8 and 9, the same
				 // positions onChecked uses.
				 if(buffer[2]>=10){
					 if(buffer[14]==0x01){ 
						 app.alarmOn.set(7, true);
						}else{
							app.alarmOn.set(7, false);
						}
						String dest1 = String.format("%02d:%02d", buffer[11], buffer[12]);
						app.alarmTimeStr.set(7, dest1);
						byte[] message = new byte[3];
						 message[0] = (byte) SmartBTCommand.COMMAND_HI(1288);
						 message[1] = (byte) SmartBTCommand.COMMAND_LO(1288);
						 message[2] = 6;
						 app.commandsendBytes(message);
				 }
			 } else if (command == 1288) {
				 // Alarm slot 8, then 1292 is requested.
				 if(buffer[2]>=10){
					 if(buffer[14]==0x01){ 
						 app.alarmOn.set(8, true);
						}else{
							app.alarmOn.set(8, false);
						}
					String dest1 = String.format("%02d:%02d", buffer[11], buffer[12]);
					app.alarmTimeStr.set(8, dest1);
					byte[] message = new byte[3];
					 message[0] = (byte) SmartBTCommand.COMMAND_HI(1292);
					 message[1] = (byte) SmartBTCommand.COMMAND_LO(1292);
					 message[2] = 6;
					 app.commandsendBytes(message);
				 }
			 } else if (command == 1292) {
				 
				 // Alarm slot 9, the last alarm; then the chain moves on to volume with 1028.
				 if(buffer[2]>=10){
					 if(buffer[14]==0x01){ 
						 app.alarmOn.set(9, true);
						}else{
							app.alarmOn.set(9, false);
						}
					String dest1 = String.format("%02d:%02d", buffer[11], buffer[12]);
					app.alarmTimeStr.set(9, dest1);
					    byte[] message = new byte[3];
						 message[0] = (byte) SmartBTCommand.COMMAND_HI(1028);
						 message[1] = (byte) SmartBTCommand.COMMAND_LO(1028);
						 message[2] = 6;
						 app.commandsendBytes(message);
				 }
			 } else if (command == 1028) {
				 
				 // Volume is the first payload byte, read unsigned, and the EQ request 1044
				 // follows.
				 if(buffer[2]>=1){
					 app.vol = buffer[5] & 0xff;
					 byte[] dmessage = new byte[3];
					 dmessage[0] = (byte) SmartBTCommand.COMMAND_HI(1044);
					 dmessage[1] = (byte) SmartBTCommand.COMMAND_LO(1044);
					 dmessage[2] = 6;
					 app.commandsendBytes(dmessage);
				 }
			 } else if (command == 1044 
					      ||command == 1036
					      ||command == 1037
					      ||command == 1038
					      ||command == 1039
					      ||command == 1040) {
				 
				 // The 1044 reply and the 1036 to 1040 replies carry the same five EQ bands, at
				 // bytes 5 to 9, read unsigned.
				 if(buffer[2]>=4){
					 app.eq_80hz = buffer[5] & 0xff;
					 app.eq_200hz = buffer[6] & 0xff;
					 app.eq_500hz = buffer[7] & 0xff;
					 app.eq_2khz = buffer[8] & 0xff;
					 app.eq_8khz = buffer[9] & 0xff;
					 
					 // The sound-effect screen is rebuilt only while fragSoundEffect is set, that
					 // is while it is showing; the back button clears it.
					 if(fragSoundEffect!= null){
						 fragSoundEffect = new FragmentSoundEffect();
			 				changeFragment(fragSoundEffect);
					 }
					 // EQ values are saved at once, so they persist without waiting for onDestroy.
					 app.saveParameters();
					 
				 }
			 }
		}
		 
		
	}
	

	/**
	 * Looks through the running services for one whose class name matches A2dpConnectorService.
	 */
	private boolean isA2dpServiceRunning() {
		boolean ret = false;
		ActivityManager manager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (A2dpConnectorService.class.getName().equals(
					service.service.getClassName())) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	private boolean stopA2dpService() {
		ActivityManager manager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			A2dpConnectorService.class.getName().equals(
					service.service.getClassName());
		}
		return false;
	}

	/**
	 * removeBond is not public BluetoothDevice API, so it is called by reflection; any failure is
	 * only logged.
	 */
	private void unbondDevice(BluetoothDevice btDev) {
		try {
			Method m = btDev.getClass().getMethod("removeBond", (Class[]) null);
			m.invoke(btDev, (Object[]) null);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Maps an alarm switch to the command for its slot; only list positions 0, 3, 7, 8 and 9 are
	 * switches, and the other positions are ignored.
	 */
	@Override
	public void onChecked(int position, boolean isChecked) {
		int msg_id = 0;
		boolean changeBtn = false;
		// Each slot has an on/off pair, for example position 7 gives 1285 when checked and 1286
		// when unchecked.
		switch (position) {
		case 0:// clock 1
			changeBtn = true;
			msg_id = (isChecked) ? 1302
					: 1303;
			break;
		case 3:// clock 2
			changeBtn = true;
			msg_id = (isChecked) ? 1312
					: 1313;
			break;
		case 7:// clock 3
			changeBtn = true;
			msg_id = (isChecked) ? 1285
					: 1286;
			break;
		case 8:// clock 4
			changeBtn = true;
			msg_id = (isChecked) ? 1289
					: 1290;
			break;
		case 9:// clock 5
			changeBtn = true;
			msg_id = (isChecked) ? 1293
					: 1294;
			break;
		}
		// The local alarmOn state is updated before sending, and the command is sent as two bytes
		// with no payload.
		if (changeBtn) {
			app.alarmOn.set(position, isChecked);
			byte[] message = new byte[2];
			message[0] = (byte) SmartBTCommand.COMMAND_HI(msg_id);
			message[1] = (byte) SmartBTCommand.COMMAND_LO(msg_id);
			app.commandsendBytes(message);
		}
	}

	/**
	 * Called by FragmentHome when a tab is picked.
	 */
	@Override
	public void OnTabClick(int index) {
		// set tab name
		if (index < 4) {
			title.setText(tabText[index]);
		}

		// Send a command to the device when the music tab is tapped
		if (index == 2) {
			// The music tab sends command 258 with a payload byte of 3.
			byte[] message = new byte[3];
			message[0] = (byte) SmartBTCommand.COMMAND_HI(258);
			message[1] = (byte) SmartBTCommand.COMMAND_LO(258);
			message[2] = 3;
			app.commandsendBytes(message);
		}
	}

	/**
	 * The chosen name comes back through onActivityResult under REQUEST_LIGHT_NAME.
	 */
	@Override
	public void LightNameOnClick(){
		
		Intent serverIntent = new Intent(getApplicationContext(),ActivityLightName.class);
		startActivityForResult(serverIntent, REQUEST_LIGHT_NAME);
		
		
	}
	
	/**
	 * Starts a connection to a device picked in FragmentSPP: a bonded device connects over SPP at
	 * once, an unbonded one is bonded first, and the mReceiver BOND_BONDED case then connects it;
	 * a device that is still bonding gets no action.
	 */
	@Override
	public void onFragmentSPPSelected(BluetoothDevice bd) {
		// The dialog is not cancelable; it is dismissed either by the SPP STATE_CONNECTED handler
		// or by the timer 3000 ms later, whichever comes first.
		progressDialog = ProgressDialog.show(this, getString(R.string.connecting), null, true, false);
		 Handler pd = new Handler(); 
		 pd.postDelayed(new Runnable() {  
            @Override  
            public void run() {  
            	progressDialog.dismiss();
            }  
        }, 3000);
		if (bd.getBondState() == BluetoothDevice.BOND_BONDED) {
			app.connectSPP(bd);
		} else if(bd.getBondState() == BluetoothDevice.BOND_NONE){
			// createBond only starts pairing; the result arrives later as
			// ACTION_BOND_STATE_CHANGED.
			try {
				app.createBond(bd);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Records the device as the A2DP target and the connecting address, then starts
	 * A2dpConnectorService; onCreate repeats the same steps for lastAddress.
	 */
	public void connectA2dp(BluetoothDevice btDev) {

		SharedPreferences settings = getSharedPreferences(
				A2dpConnectorService.PREFS, MODE_PRIVATE);
		SharedPreferences.Editor mEditor = settings.edit();
		// The preference key "1" matches the "ID" extra of 1 put on the service intent below.
		final String key = String.valueOf(1);
		mEditor.putString(key, btDev.getAddress());
		mEditor.commit();

		app.connectingAddress = btDev.getAddress();

		Intent a2dp_service = new Intent(getApplicationContext(),
				A2dpConnectorService.class);
		a2dp_service.setPackage(getPackageName());
		a2dp_service.putExtra("ID", 1);
		// startService delivers a new start command even when the service is already running, so
		// each call hands it the newly stored address.
		startService(a2dp_service);
	}
	
}
