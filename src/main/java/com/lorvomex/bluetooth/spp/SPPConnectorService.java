/*
 * Keeps one RFCOMM link using three threads: AcceptThread listens, ConnectThread dials a chosen
 * device, and ConnectedThread reads the open socket. connected hands a new socket to a fresh
 * ConnectedThread and stops listening; a failed dial or a lost link calls linkEnded, which goes
 * back to listening. The thread fields and mState are guarded by the object's lock, and every
 * state change is sent to the handler.
 */
package com.lorvomex.bluetooth.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The serial-port (RFCOMM) link to a lamp. Every state change goes to the handler as what=1 with
 * arg1 = the new state; every read goes to it as what=4 with obj = the bytes read.
 */
public class SPPConnectorService {
	private static final String TAG = "SPPConnectorService";
	private static final String NAME = "SmartBT";
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 4;

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private AcceptThread mAcceptThread;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState = STATE_NONE;

	public SPPConnectorService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = handler;
	}

	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/** Listens for an incoming link. */
	public synchronized void start() {
		cancelConnect();
		cancelConnected();
		// An accept thread that is already running is reused, so a restart after a lost link keeps
		// the same server socket.
		setState(STATE_LISTEN);
		if (mAcceptThread == null) {
			mAcceptThread = new AcceptThread();
			mAcceptThread.start();
		}
	}

	/** Connects to the device on a background thread. */
	public synchronized void connect(BluetoothDevice device) {
		cancelConnect();
		cancelConnected();
		// The accept thread is left running, so an incoming link can still win while dialling; the
		// state is set under the lock, before the new thread can reach connected.
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	private synchronized void connected(BluetoothSocket socket) {
		// Cleared without cancel because its socket may be the one being handed over; when an
		// accepted socket wins instead, the dialling thread later sees it is no longer current and
		// closes its own socket.
		mConnectThread = null;
		cancelConnected();
		cancelAccept();
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		setState(STATE_CONNECTED);
	}

	public synchronized void stop() {
		cancelConnect();
		cancelConnected();
		cancelAccept();
		setState(STATE_NONE);
	}

	public void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED) return;
			// The thread is taken under the lock but written to outside it, so a slow write does
			// not hold up state changes; while not connected the bytes are dropped.
			r = mConnectedThread;
		}
		r.write(out);
	}

	private void cancelConnect() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
	}

	private void cancelConnected() {
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	private void cancelAccept() {
		if (mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
	}

	/** A failed or lost link goes back to listening. */
	private synchronized void linkEnded(Thread thread) {
		// Only the current thread counts: a thread cancelled by stop or by a newer connect also
		// ends up here, and must not restart listening.
		if (thread == mConnectThread || thread == mConnectedThread) {
			mConnectThread = null;
			mConnectedThread = null;
			start();
		}
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null) c.close();
		} catch (IOException e) {
			Log.e(TAG, "close() failed", e);
		}
	}

	private class AcceptThread extends Thread {
		private BluetoothServerSocket mmServerSocket;

		public void run() {
			try {
				mmServerSocket = mAdapter.listenUsingRfcommWithServiceRecord(NAME, SPP_UUID);
				// Loops while this is still the current accept thread; cancel closes the server
				// socket, which makes accept throw and ends the loop.
				while (mAcceptThread == this) {
					BluetoothSocket socket = mmServerSocket.accept();
					synchronized (SPPConnectorService.this) {
						// An incoming link is taken while listening or dialling; once already
						// connected, it is closed.
						if (mState == STATE_LISTEN || mState == STATE_CONNECTING) {
							connected(socket);
						} else {
							close(socket);
						}
					}
				}
			} catch (IOException e) {
				Log.i(TAG, "accept ended: " + e.getMessage());
			}
		}

		void cancel() {
			close(mmServerSocket);
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mmDevice;
		private BluetoothSocket mmSocket;

		ConnectThread(BluetoothDevice device) {
			mmDevice = device;
		}

		public void run() {
			// Discovery is stopped first, as a running discovery slows the connect.
			mAdapter.cancelDiscovery();
			try {
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				mmSocket.connect();
			} catch (IOException e) {
				Log.e(TAG, "connect failed", e);
				close(mmSocket);
				linkEnded(this);
				return;
			}
			synchronized (SPPConnectorService.this) {
				if (mConnectThread != this) {
					close(mmSocket);
					return;
				}
				connected(mmSocket);
			}
		}

		void cancel() {
			close(mmSocket);
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;

		ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
		}

		public void run() {
			byte[] buffer = new byte[1024];
			try {
				InputStream in = mmSocket.getInputStream();
				int bytes;
				while ((bytes = in.read(buffer)) > 0) {
					// buffer is reused, so each read is copied; for example, a 7-byte read sends
					// arg1 7 and a 7-byte array.
					mHandler.obtainMessage(MESSAGE_READ, bytes, -1, Arrays.copyOf(buffer, bytes))
							.sendToTarget();
				}
			} catch (IOException e) {
				Log.i(TAG, "link lost: " + e.getMessage());
			}
			// Reached on end of stream or on a read error, including the error caused by cancel
			// closing the socket.
			linkEnded(this);
		}

		void write(byte[] out) {
			try {
				OutputStream os = mmSocket.getOutputStream();
				os.write(out);
				os.flush();
			} catch (IOException e) {
				Log.e(TAG, "write failed", e);
			}
		}

		void cancel() {
			close(mmSocket);
		}
	}
}
