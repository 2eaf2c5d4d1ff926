/*
 * Manages one GATT link at a time to a BLE device with a serial-style service and turns its events
 * into app broadcasts. Connect closes any old link, opens a new one and arms a timeout on a
 * main-looper handler. The GATT callback discovers services, enables notifications on the read
 * characteristic and cancels the timeout once ready; each later notification is broadcast as raw
 * bytes. Close is shared by the timeout, a disconnect and callers, and resets the fields that
 * IsConnected reads.
 */
package net.tortavia.app;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import net.velsaro.app.common.Util;

/**
 * The link to the "SZLSD SPPLE Module" blood-pressure monitor, built like BLEXuetang: a serial port over
 * Bluetooth LE (service ffe0, characteristic ffe1 for notifications). Every notification is broadcast raw as
 * BLEBP_ACTION_RECVDATA (extras "length", "buffer"); the screen joins and parses the frames. The link's
 * state is broadcast as BLEBP_ACTION_CONNECTED (service found), BLEBP_ACTION_DISCONNECTED and
 * BLEBP_ACTION_CONNECTTIMEOUT (no service within CONNECT_TIMEOUT ms).
 */
public class BLEBloodPressure {
	public final static String BLEBP_ACTION_RECVDATA = "BLEBP_ACTION_RECVDATA";
	public final static String BLEBP_ACTION_CONNECTED = "BLEBP_ACTION_CONNECTED";
	public final static String BLEBP_ACTION_CONNECTTIMEOUT = "BLEBP_ACTION_CONNECTTIMEOUT";
	public final static String BLEBP_ACTION_DISCONNECTED = "BLEBP_ACTION_DISCONNECTED";

	public final static UUID UUID_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public final static UUID UUID_READ = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	/**
	 * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
	 * to it asks the device to send notifications.
	 */
	private final static UUID UUID_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	public static final long CONNECT_TIMEOUT = 10000;
	private static final String TAG = "BLEBloodPressure";

	private final Context m_context;
	private final BluetoothAdapter m_bthAdapt;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic mRead;
	/**
	 * Becomes true only after the service and characteristic are found, not when the link itself
	 * comes up.
	 */
	private boolean mbConnected = false;

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			// A link that connected but never found the service also times out here, because the
			// flag was never set.
			if (!mbConnected) {
				Close();
				m_context.sendBroadcast(new Intent(BLEBP_ACTION_CONNECTTIMEOUT));
			}
		}
	};

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// Setup goes on in onServicesDiscovered once discovery ends.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Close also cancels a pending timeout, so CONNECTTIMEOUT does not follow this
				// broadcast.
				Close();
				m_context.sendBroadcast(new Intent(BLEBP_ACTION_DISCONNECTED));
			}
		}

		@SuppressLint("NewApi")
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS ? gatt.getService(UUID_SERVICE) : null;
			BluetoothGattCharacteristic read = service == null ? null : service.getCharacteristic(UUID_READ);
			// The link stays open without the service or characteristic, and the pending timeout
			// later closes it and broadcasts CONNECTTIMEOUT.
			if (read == null) {
				Util.w(TAG, "no serial service: " + status);
				return;
			}
			mRead = read;
			// Enabling locally only routes notifications to onCharacteristicChanged; the
			// descriptor write asks the device to send them.
			gatt.setCharacteristicNotification(read, true);
			BluetoothGattDescriptor descriptor = read.getDescriptor(UUID_CONFIG);
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
			}
			// The guard keeps CONNECTED to one broadcast per link if discovery reports more than
			// once.
			if (!mbConnected) {
				mbConnected = true;
				handler.removeCallbacks(timeout);
				m_context.sendBroadcast(new Intent(BLEBP_ACTION_CONNECTED));
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] data = characteristic.getValue();
			// Drops values from other characteristics and null or empty values.
			if (UUID_READ.equals(characteristic.getUuid()) && data != null && data.length > 0) {
				Intent intent = new Intent(BLEBP_ACTION_RECVDATA);
				intent.putExtra("length", data.length);
				intent.putExtra("buffer", data);
				m_context.sendBroadcast(intent);
			}
		}
	};

	public BLEBloodPressure(Context context) {
		m_context = context;
		m_bthAdapt = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	public boolean IsConnected() {
		// Also true after the characteristic is found but before the descriptor write completes.
		return mBluetoothGatt != null && mRead != null;
	}

	/** 0 when connecting, -1 without an adapter, -2 with Bluetooth off. */
	@SuppressLint("NewApi")
	public int Connect(String strServerAddress) {
		if (m_bthAdapt == null)
			return -1;
		if (!m_bthAdapt.isEnabled())
			return -2;
		// Closing first means only one gatt is held, and the old link's state is reset before the
		// new attempt.
		Close();
		// false asks for a direct connection attempt instead of waiting for the device to come
		// into range.
		mBluetoothGatt = m_bthAdapt.getRemoteDevice(strServerAddress).connectGatt(m_context, false, mGattCallback);
		handler.removeCallbacks(timeout);
		// Gives the device CONNECT_TIMEOUT, 10000 ms, from this call to reach service discovery.
		handler.postDelayed(timeout, CONNECT_TIMEOUT);
		return 0;
	}

	@SuppressLint("NewApi")
	public int Close() {
		handler.removeCallbacks(timeout);
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		mRead = null;
		mbConnected = false;
		// Always returns 0 and works when nothing is open.
		return 0;
	}
}
