/*
 * Describes a BLE UART-style sensor through its service, write, read and notify characteristic
 * UUIDs and turns its operations into BluetoothGattExecutor.ServiceAction objects built by
 * inherited read, write and notify helpers. One byte array is shared: update() writes it, parse()
 * replaces it with a characteristic's value, and getDataString() renders it as hex.
 */
package com.lorvomex.bluetooth.ble.sensor;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;

import com.lorvomex.bluetooth.ble.service.BluetoothGattExecutor;

public class TiUartSensor extends TiSensor<byte[]> {
    public static final String UUID_SERVICE = "0000a032-0000-1000-8000-00805f9b34fb";
    private static final String UUID_WRITE = "0000a040-0000-1000-8000-00805f9b34fb";
    private static final String UUID_READ = "0000a041-0000-1000-8000-00805f9b34fb";
    private static final String UUID_NOTIFY = "0000a042-0000-1000-8000-00805f9b34fb";

    /**
     * Initial payload, sent by update() until setData or parse replaces it.
     */
    private byte[] data = {41, 42, 43, 44, 45};

    @Override
    public String getName(){
        return "TiUartSensor";
    }

    @Override
    public String getServiceUUID() {
        return UUID_SERVICE;
    }

    @Override
    public String getWriteUUID() { return UUID_WRITE; }

    @Override
    public String getReadUUID() { return UUID_READ; }

    @Override
    public String getNotifyUUID() { return UUID_NOTIFY; }

    @Override
    public String getDataString() {
        // Renders two lowercase hex digits per byte, so {41, 42} becomes "292a"; null or empty
        // data returns null.
        final byte[] data = getData();
        if (data != null && data.length > 0) {
            final StringBuilder stringBuilder = new StringBuilder(data.length);
            for (byte byteChar : data)
                stringBuilder.append(String.format("%02x", byteChar));
            return stringBuilder.toString();
        }
        return null;
    }

    public void setData(byte[] data){this.data = data;}

    @Override
    public byte[] getData(){ return data; }

    @Override
    public BluetoothGattExecutor.ServiceAction[] enable(boolean enable) {
        // Returns one action, built by notify(enable) on the notify characteristic.
        return new BluetoothGattExecutor.ServiceAction[] { notify(enable) };
    }

    @Override
    public BluetoothGattExecutor.ServiceAction update() {
        return write(UUID_WRITE, data);
    }

    @SuppressLint("NewApi")
    @Override
    public byte[] parse(BluetoothGattCharacteristic c) {
        // The stored value becomes what later update() calls write and what getDataString shows.
        data = c.getValue();
        return data;
    }

    @Override
    public BluetoothGattExecutor.ServiceAction get() {
        return read(UUID_READ);
    }

}
