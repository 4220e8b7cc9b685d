parcelable android.net.Uri;
parcelable android.bluetooth.BluetoothDevice;
