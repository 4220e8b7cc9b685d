/*
 * Connects a paired Bluetooth device over the A2DP profile, using an address looked up from
 * private shared preferences by the integer "ID" extra of the start intent. onStartCommand checks
 * the extras, the stored address, the A2DP interface and whether the adapter is enabled, then
 * either hands the address to the ConnectBt background task or ends at once. Each exit path ends
 * in done(), which broadcasts ACTION_A2DP_CONNECTED with the connected flag and stops the service.
 * onCreate must have run first, because the Toasts and the enable request use the application
 * context it stores.
 */
package com.lorvomex.bluetooth.a2dp;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.IBluetoothA2dp;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.util.Set;

public class A2dpConnectorService extends Service {
    public static final String ACTION = "com.lorvomex.bluetooth.a2dp.A2dpConnectorService.Action";
    /**
     * Action of the broadcast sent by done(), carrying the int extra "A2dpConnected".
     */
    public static final String ACTION_A2DP_CONNECTED = "com.lorvomex.bluetooth.a2dp.A2DP_CONNECTED";

    private static final boolean D = true;
    private static final String TAG = "Connector";
    static final int ENABLE_BLUETOOTH = 1;
    /**
     * Name of the preferences file; addresses in it are keyed by the decimal string of the widget
     * ID.
     */
    public static String PREFS = "bluetoothlauncher";
    int w_id;
    Context application;
    private String LOG_TAG = "A2DP_Connect";
    /**
     * Stays 0 unless the background task gets through its connect step without an exception, which
     * sets it to 1; done() reports this value.
     */
    int connected = 0;


    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public IBinder onBind (Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getExtras();
        Log.e(TAG, "Service started: " + intent.toString());

        if (extras != null) {
            // A missing "ID" extra falls back to 0, so the lookup uses key "0".
            w_id = extras.getInt("ID", 0);
        } else {
            Toast.makeText(application, "Oops", Toast.LENGTH_LONG).show();
            done();
            return Service.START_NOT_STICKY;
        }

        SharedPreferences prefs= getSharedPreferences(PREFS, MODE_PRIVATE);
        // For ID 5 the key is "5"; an absent key gives the empty default, which fails the length
        // check and goes to done().
        String bt_mac = prefs.getString(String.valueOf(w_id), "");
        Log.e(TAG, "bt_mac: " + bt_mac);

        if (bt_mac != null) {
            // Seventeen characters is six two-digit hex pairs plus five separators, for example
            // "00:11:22:33:44:55".
            if (bt_mac.length() == 17) { // valid MAC address
                IBluetoothA2dp ibta = Bt_aidl.getIBluetoothA2dp(getBaseContext());

                BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
                if (ibta == null) {
                    done();
                    return Service.START_NOT_STICKY;
                }
                if (!bta.isEnabled()) {
                    // Bluetooth is not enabled: ask the user to turn it on
                    Intent btIntent=new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
                    btIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    application.startActivity(btIntent);
                    done();

                    // This path returns START_REDELIVER_INTENT after done() has already broadcast
                    // and called stopSelf.
                    return Service.START_REDELIVER_INTENT;
                }

                BluetoothDevice device = null;
                Set<BluetoothDevice> pairedDevices = bta.getBondedDevices();
                for (BluetoothDevice dev : pairedDevices) {
                    if (dev.getAddress().equalsIgnoreCase(bt_mac)) {
                        device = dev;
                        Bt_aidl.getName(device);
                    }
                }

                // The connection attempt runs on the AsyncTask thread and its onPostExecute calls
                // done(), so this path does not call done() itself.
                connectBluetoothA2dp(bt_mac);

                return Service.START_NOT_STICKY;
            } else {
                done();
            }
        } else {
            Toast.makeText(application, "null device!", Toast.LENGTH_LONG).show();
            done();
        }

        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        application = getApplication();
    }

    private void connectBluetoothA2dp(String device) {
        new ConnectBt().execute(device);
    }

    /**
     * Sends the result broadcast with the current connected value, then stops the service, so it
     * should be the last step of every start.
     */
    private void done() {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putInt("A2dpConnected", connected);
        intent.putExtras(b);
        intent.setAction(ACTION_A2DP_CONNECTED);
        sendBroadcast(intent);
        stopSelf();
    }

    /**
     * Takes the device address as params[0]; onPostExecute ignores the Boolean result and always
     * finishes through done().
     */
    private class ConnectBt extends AsyncTask<String, Void, Boolean> {
        BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            done();
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(String...params) {
            BluetoothAdapter mBTA = BluetoothAdapter.getDefaultAdapter();

            // mBTA is checked for being enabled, while the bonded-device list comes from the field
            // bta; both come from getDefaultAdapter().
            if (mBTA != null && mBTA.isEnabled()) {
                BluetoothDevice device = null;
                Set<BluetoothDevice> pairedDevices = bta.getBondedDevices();
                for (BluetoothDevice dev : pairedDevices) {
                    // Case-insensitive comparison lets lowercase stored addresses match; if
                    // several devices matched, the last one would win.
                    if (dev.getAddress().equalsIgnoreCase(params[0])) {
                        device = dev;
                    }
                }
                if (device == null) {
                    return false;
                }

                // API levels below 11 use the sink-named calls getSinkState and connectSink; 11
                // and above use getConnectionState and connect.
                if (Build.VERSION.SDK_INT < 11) {
                    IBluetoothA2dp ibta = Bt_aidl.getIBluetoothA2dp(A2dpConnectorService.this);
                    try {
                        Log.d(LOG_TAG, "Here1: " + ibta.getSinkPriority(device));
                        if (ibta != null) {
                            // Connects only when disconnected, so a link that is already
                            // connecting or connected is not requested again.
                            if(ibta.getSinkState(device) == BluetoothProfile.STATE_DISCONNECTED) {
                                ibta.connectSink(device);
                            }
                        }
                        // Set even when no connect call was made because the device was not
                        // disconnected; an exception skips it and leaves 0.
                        connected = 1;
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Error " + e.getMessage());
                    }


                } else {
                    IBluetoothA2dp ibta = Bt_aidl.getIBluetoothA2dp(A2dpConnectorService.this);
                    try {
                        Log.d(LOG_TAG, "Here2: " + ibta.getPriority(device));
                        if (ibta != null) {
                            if(ibta.getConnectionState(device) == BluetoothProfile.STATE_DISCONNECTED) {
                                ibta.connect(device);
                            }
                        }
                        connected = 1;
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Error " + e.getMessage());
                    }
                }
                // True once a matching paired device was found, whether or not the connect call
                // threw.
                return true;
            }
            return false;
        }
    }
}
