/*
 * Device list for connecting: startSearch fills it, addDevice adds or updates rows keyed by
 * address, and a tap hands the device to onDeviceSelected. devices and connected are parallel
 * lists with one entry per address, read by DeviceAdapter; subclasses change only how rows are
 * found and what a tap does.
 */
package com.lorvomex.smartbt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.myreman.reman.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The classic Bluetooth connect screen: lists the bonded lamps and those that discovery finds;
 * a tap asks the activity to connect.
 */
public class FragmentSPP extends Fragment {

	public interface OnFragmentSPPListener {
		void onFragmentSPPSelected(BluetoothDevice bd);
	}

	private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	/**
	 * Same length and order as devices; index i holds whether the device at i is shown as
	 * connected.
	 */
	private final List<Boolean> connected = new ArrayList<Boolean>();
	private BaseAdapter listAdapter;
	private View searching;
	protected SmartBT app;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_devices, container, false);
		app = (SmartBT) getActivity().getApplicationContext();
		searching = v.findViewById(R.id.tv_searching);
		listAdapter = new DeviceAdapter();
		ListView list = (ListView) v.findViewById(R.id.device_list);
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onDeviceSelected(devices.get(position));
			}
		});
		startSearch();
		return v;
	}

	/** Lists the bonded devices and starts discovery. */
	protected void startSearch() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> bonded = adapter.getBondedDevices();
		if (bonded != null) {
			for (BluetoothDevice device : bonded) {
				// A bonded device is marked connected only when an SPP link is up and its address
				// is app.lastAddress.
				addDevice(device, 0, null, app.isSPPConnected && device.getAddress().equals(app.lastAddress));
			}
		}
		// Discovery runs in the background, and this call returns at once.
		adapter.startDiscovery();
	}

	protected void onDeviceSelected(BluetoothDevice device) {
		((OnFragmentSPPListener) getActivity()).onFragmentSPPSelected(device);
	}

	/** Adds a row for the device, or updates the row that has its address. */
	public void addDevice(BluetoothDevice device, int rssi, byte[] scanRecord, boolean isConnected) {
		int i = 0;
		while (i < devices.size() && !devices.get(i).getAddress().equals(device.getAddress())) i++;
		if (i == devices.size()) {
			devices.add(device);
			connected.add(isConnected);
		} else {
			connected.set(i, isConnected);
		}
		// May run before onCreateView has built the adapter; the rows are kept and shown once the
		// list exists.
		if (listAdapter != null) listAdapter.notifyDataSetChanged();
	}

	/** Ends the searching state when discovery finishes. */
	public void setViewInitialState() {
		// searching is null before the view is built, so a call made then is ignored.
		if (searching != null) searching.setVisibility(View.GONE);
	}

	private class DeviceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
					.inflate(android.R.layout.simple_list_item_2, parent, false);
			BluetoothDevice device = devices.get(position);
			// Rows without a name show the address in both lines.
			String name = app.getDeviceName(device);
			((TextView) v.findViewById(android.R.id.text1)).setText(name != null ? name : device.getAddress());
			((TextView) v.findViewById(android.R.id.text2)).setText(device.getAddress() + "  "
					+ getString(connected.get(position) ? R.string.connected : R.string.not_connected));
			return v;
		}
	}
}
