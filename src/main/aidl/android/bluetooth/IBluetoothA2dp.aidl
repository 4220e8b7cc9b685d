/*
 * Android's hidden A2DP binder interface, declared by the app itself with only the methods that
 * A2dpConnectorService calls. The phone's system service "bluetooth_a2dp" implements it; Android
 * loads its own copy of this class in place of this one.
 */
package android.bluetooth;

import android.bluetooth.BluetoothDevice;

interface IBluetoothA2dp {
    boolean connect(in BluetoothDevice device);
    int getConnectionState(in BluetoothDevice device);
    int getPriority(in BluetoothDevice device);
    boolean connectSink(in BluetoothDevice device);
    int getSinkState(in BluetoothDevice device);
    int getSinkPriority(in BluetoothDevice device);
}
