package yx.nianjia.com.cn;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in of the "BF4030" Bluetooth glucometer: it is found by the phone's LE scan, accepts the connection,
 * offers its service (notify characteristic 2af0, write characteristic 2af1) and sends its packets as
 * notifications: "gl" + a state ("mlk" ready, "iap" strip in, "sai" blood please ...) or "gl" + 'n' + the
 * reading in tenths of mmol/L (two bytes, high first).
 */
final class Glucometer {
	static final String ADDRESS = "00:15:83:40:30:01";
	private static final UUID SERVICE = UUID.fromString("000018f0-0000-1000-8000-00805f9b34fb");
	private static final UUID NOTIFY = UUID.fromString("00002af0-0000-1000-8000-00805f9b34fb");
	private static final UUID WRITE = UUID.fromString("00002af1-0000-1000-8000-00805f9b34fb");
	private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic notify;

	/** Switches the phone's Bluetooth on. */
	static void bluetoothOn() {
		adapter().enable();
	}

	private static BluetoothAdapter adapter() {
		return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	/** Advertises while the phone scans, and takes the connection the app opens. */
	void advertise() {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADDRESS);
		shadowOf(device).setName("BF4030");
		shadowOf(adapter()).getSingleLeScanCallback().onLeScan(device, -48, new byte[0]);
		BluetoothDevice remote = adapter().getRemoteDevice(ADDRESS);
		List<BluetoothGatt> gatts = shadowOf(remote).getBluetoothGatts();
		gatt = gatts.get(gatts.size() - 1);
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notify);
		service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		shadow.addDiscoverableService(service);
		shadow.getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		shadow.getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
	}

	/** A state packet: "mlk" ready, "iap" strip inserted, "sai" blood please, "wsb" analysing. */
	void state(String code) {
		send(new byte[] { 'g', 'l', (byte) code.charAt(0), (byte) code.charAt(1), (byte) code.charAt(2), 0 });
	}

	/** The measured value, in tenths of mmol/L. */
	void result(int tenths) {
		send(new byte[] { 'g', 'l', 'n', (byte) (tenths >> 8), (byte) tenths, 0 });
	}

	private void send(byte[] packet) {
		notify.setValue(packet);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
	}
}
