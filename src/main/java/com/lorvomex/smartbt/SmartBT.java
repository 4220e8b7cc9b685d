/*
 * Holds app-wide state and Bluetooth plumbing that screens reach by casting the application
 * context. A caller passes a short command to commandsendBytes, which wraps it as 55 aa, a length
 * byte, the command and a checksum. It then sends the frame either over BLE through bleService and
 * the shared UartSensor or over SPP through mSPPControlService. checkBytes validates frames of the
 * same layout. loadParameters restores device names, alarm lists, light names and the last address
 * from SharedPreferences with defaults, and saveParameters writes the same keys back.
 * serviceConnection supplies bleService once the BLE service binds and connects it to the saved
 * address.
 */
package com.lorvomex.smartbt;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prinobex.music.control.IMusicService;
import com.lorvomex.bluetooth.ble.sensor.TiUartSensor;
import com.lorvomex.bluetooth.ble.service.BleScanner;
import com.lorvomex.bluetooth.ble.service.BleService;
import com.lorvomex.bluetooth.spp.SPPConnectorService;
import com.myreman.reman.R;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class SmartBT  extends Application {

	public static final boolean DBG = true;
	
	public BluetoothAdapter mBtAdapter;  // Bluetooth Adapter
    private String Address = "";
    private String LastConnectAddress = "";
    
    private String DeviceName;
    public SPPConnectorService mSPPControlService = null;	//SPP
    
    public boolean isSPPConnected;
    
    public Intent a2dp_service;	// A2DP

	private final String LastAddrKey = "LastDeviceAddress";
	private final String LastModeKey = "LastMode";
	private final String LastSpeedKey = "LastSpeed";
	private final String LastLuminKey = "LastLumin";
	private final String LastRepeatKey = "LastRepeat";
	private final String LastPlayKey = "LastPlay";
	private final String LastMusicRepeatKey = "LastMusicRepeat";
    private final String LastMusicShuffleKey = "LastMusicShuffle";
    public IMusicService mService = null;
    private final String LastPlayListKey = "LastPlayListKey";
	
	public BleService bleService = null;
	public boolean gattDiscovered = false;
	
	public boolean Select_Lamp_uiFlags = false;
	public boolean Lamp_on_off = true;
	public int bright = 120;
	public int eq_80hz = 50;
	public int eq_200hz = 50;
	public int eq_500hz = 50;
	public int eq_2khz = 50;
	public int eq_8khz = 50;
	public int vol = 32;

	/**
	 * One sensor object reused for every BLE write and read; sendBytesBLE overwrites its data each
	 * time.
	 */
	public TiUartSensor UartSensor = new TiUartSensor();	
	
	/**
	 * Persisted under LastAddrKey and used by serviceConnection as the BLE target; Address and
	 * LastConnectAddress are held only in memory.
	 */
	public String lastAddress;
	
	public BluetoothAdapter.LeScanCallback mLeScanCallback;
	
	public HashMap<String, String> btNameList;
	public String connectingAddress;
	
	public ArrayList<String> alarmTimeStr;
	public ArrayList<Boolean> alarmOn;
	
	public ArrayList<String> lightNameList;
	
	public static final int mAppId = 1;
	
    /**
     * Prefers a name stored for the address in btNameList, falling back to the device's own name;
     * btNameList is null until loadParameters runs.
     */
    public String getDeviceName(BluetoothDevice bd) {
    	String ret = btNameList.get(bd.getAddress());
    	if( ret==null ){
			ret = bd.getName();
    	}
    	return ret;
    }

    public boolean createBond(BluetoothDevice btDevice) throws Exception {
    	connectingAddress = btDevice.getAddress();
    	// createBond is looked up by reflection and invoked; lookup or invocation failures
    	// propagate to the caller as exceptions.
    	Method createBondMethod = btDevice.getClass().getMethod("createBond");
    	Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    } 
    
    public void connectSPP(BluetoothDevice device){
    	connectingAddress = device.getAddress();
    	try{
    		// Any exception is caught and dropped, including the one from a still-null
    		// mSPPControlService, so the call just returns.
    		mSPPControlService.connect(device);
    	}catch(Exception e){
    	}
    }
    
    public boolean isBLE(){
    	return (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
    }
    
    public String getAddress(){
    	return Address;
    }
    
    public void setAddress(String s){
    	Address = s;
    }
    
    public String getLastConnectAddress(){
    	return LastConnectAddress;
    }
    
    public void setLastConnectAddress(String s){
    	LastConnectAddress = s;
    }
    
    public String getDeviceName(){
    	return DeviceName;
    }
    
    public void setDeviceName(String s){
    	DeviceName = s;
    }
    
    public String getLastAddrKey(){
    	return LastAddrKey;
    }
    
    public String getLastModeKey(){
    	return LastModeKey;
    }
    
    public String getLastSpeedKey(){
    	return LastSpeedKey;
    }
    
    public String getLastLuminKey(){
    	return LastLuminKey;
    }
    
    public String getLastRepeatKey(){
    	return LastRepeatKey;
    }
    
    public String getLastPlayKey(){
    	return LastPlayKey;
    }

	public String getLastMusicRepeatKey() {
		return LastMusicRepeatKey;
	}

	public String getLastMusicShuffleKey() {
		return LastMusicShuffleKey;
	}
    
	public String getLastPlayListKey(){
		return LastPlayListKey;
	}
    
    /**
     * Frames are dropped silently unless the SPP service exists and is connected and the array is
     * non-empty.
     */
    private void sendBytes( byte[] byteArray ) {
    	// Check that we're actually connected before trying anything
        if (mSPPControlService != null && mSPPControlService.getState() == SPPConnectorService.STATE_CONNECTED) {
        	// Check that there's actually something to send
        	if( byteArray.length > 0 ) {
            // Tell the SPP service to write the bytes
            mSPPControlService.write(byteArray);
        	}
        }
	}

    private void sendBytesBLE( byte[] byteArray ) {
		if (bleService != null  && gattDiscovered){
			Log.i("SmartBT", "send: "+BytesUtils.BytesToString(byteArray));
			UartSensor.setData(byteArray);
			bleService.updateSensor(UartSensor);
		}
	}
    
    private void readBytesBLE() {
		if (bleService != null && gattDiscovered) {
			bleService.readSensor(UartSensor);
		}
	}
    /*! \brief Add header / tail and check sum.
     */
    public void commandsendBytes( byte[] com_buf ) {
    	// first two bytes is 0x55, 0xaa, third byte is length, len = length(com_buf)-2;
    	byte length = (byte) ((com_buf.length - 2) & 0xFF);
    	// Example: com_buf {01 02 03} gives length 1 and header 55 aa 01.
    	byte[] startOfPackage = {(byte) 0x55, (byte) 0xaa, length};
    	byte[] checksum = {0x00};
    	
    	startOfPackage = BytesUtils.appendToByteArray(startOfPackage, com_buf);
    	
    	/* calculate check sum */
    	for( int i=2; i<startOfPackage.length; i++ ) {
    		// Byte addition wraps mod 256; the sum covers the length byte and the payload but not
    		// the 55 aa header. For the example: 1+1+2+3 = 7.
    		checksum[0] += startOfPackage[i];
    	}
    	// Negates the sum mod 256 so that length, payload and checksum add up to zero: 0x100-7 =
    	// 0xF9, giving the frame 55 aa 01 01 02 03 f9.
    	checksum[0] = (byte) (0x100 - checksum[0]);
    	
    	startOfPackage = BytesUtils.appendToByteArray(startOfPackage, checksum);
    	
    	Log.e("SmartBT", BytesUtils.BytesToString(startOfPackage));
    	
    	// Transport follows device capability: on a BLE-capable phone, frames go only through
    	// sendBytesBLE, even when SPP is connected.
    	if( isBLE() ){
	    	sendBytesBLE( startOfPackage );
    	}else{
    		sendBytes( startOfPackage );
    	}
    	
    	// Requests a read after every send; it does nothing without a bound BLE service and
    	// discovered GATT services.
    	readBytesBLE();
    }
    
    public boolean checkBytes(byte[] buf){
    	boolean ret = false;
    	// Six bytes is the shortest frame: header, length byte 0, two command bytes and checksum.
    	if(buf.length<6) return ret;
    	// 0xaa must be cast because bytes are signed; the int 170 would never equal buf[1].
    	if( (buf[0]!=0x55) || (buf[1]!=(byte)0xaa) ) return ret;
    	// Mirrors commandsendBytes: the length byte is total size minus 6, so the 7-byte example
    	// frame carries 1 and passes, with f9 matching the recomputed checksum.
    	byte length = (byte) ((buf.length - 6) & 0xFF);
    	if( length != buf[2] ) return ret;
    	byte[] checksum = {0x00};
    	for( int i=2; i<(buf.length-1); i++ ) {
    		checksum[0] += buf[i];
    	}
    	checksum[0] = (byte) (0x100 - checksum[0]);
    	if(checksum[0]==buf[buf.length-1]) ret = true;
    	   	
    	return ret;
    }
    
    private BleScanner scanner;
    
    public void stopScan() {
		if (scanner != null) {
			scanner.stopScanning();
			scanner = null;
		}
	}

	public void startScan() {
		if (scanner == null || !scanner.isScanning()) {
			// A fresh scanner is built only when none exists or the old one has stopped;
			// mLeScanCallback must be set beforehand.
			scanner = new BleScanner(BluetoothAdapter.getDefaultAdapter(), mLeScanCallback);
			// Start scanning
			scanner.startScanning();
		}
	}
	
	public void loadParameters(){
		SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(this);
		
	    Type type = new TypeToken<HashMap<String, String>>(){}.getType();
	    String json = spf.getString("nameList", "");
	    // Gson yields null for the empty default string, so each value falls back to the defaults
	    // below.
	    btNameList = new Gson().fromJson(json, type);
	    if(btNameList==null){
	    	btNameList = new HashMap<String, String>();
	    }
	    
	    type = new TypeToken<ArrayList<String>>(){}.getType();
	    json = spf.getString("alarmTimeStr", "");
	    alarmTimeStr = new Gson().fromJson(json, type);
	    if( alarmTimeStr==null ){
	    	alarmTimeStr = new ArrayList<String>();
	    	// Defaults: ten alarm times of 12:00, paired by index with ten alarmOn flags set to
	    	// false.
	    	for( int i=0; i<10; i++ ){
	    		alarmTimeStr.add("12:00");
	    	}
	    }
	    
	    type = new TypeToken<ArrayList<Boolean>>(){}.getType();
	    json = spf.getString("alarmOn", "");
	    alarmOn = new Gson().fromJson(json, type);
	    if( alarmOn==null ){
	    	alarmOn = new ArrayList<Boolean>();
	    	for( int i=0; i<10; i++ ){
	    		alarmOn.add(false);
	    	}
	    }
	    
	    type = new TypeToken<ArrayList<String>>(){}.getType();
	    json = spf.getString("lightNameList", "");
	    lightNameList = new Gson().fromJson(json, type);
	    if( lightNameList==null ){
	    	lightNameList = new ArrayList<String>();
	    	lightNameList.add(getString(R.string.all));
	    	// Default names: one 'all' entry, then twenty numbered entries, 21 in total.
	    	for( int i=1; i<=20; i++ ){
	    		lightNameList.add(getString(R.string.light, i));
	    	}
	    }
	    
	    lastAddress = spf.getString(LastAddrKey, "");
	}
	
	public void saveParameters(){
		SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor prefsEditor = spf.edit();
		
		Gson gson = new Gson();
	    String json = gson.toJson(btNameList);
	    prefsEditor.putString("nameList", json);
	    
	    json = gson.toJson(alarmTimeStr);
	    prefsEditor.putString("alarmTimeStr", json);
	    
	    json = gson.toJson(alarmOn);
	    prefsEditor.putString("alarmOn", json);
	    
	    json = gson.toJson(lightNameList);
	    prefsEditor.putString("lightNameList", json);
	    
	    prefsEditor.putString(LastAddrKey, lastAddress);
		
		prefsEditor.commit();
	}
	
	public final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			bleService = ((BleService.LocalBinder) service).getService();
			bleService.initialize();
			// lastAddress comes from loadParameters; until that runs, it is null.
			bleService.connect(lastAddress);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Clearing bleService turns sendBytesBLE and readBytesBLE into no-ops until the
			// service is bound again.
			bleService = null;
		}
	};
	
}
