package yx.nianjia.com.cn;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in of the 808A step bracelet: it takes the connection the app opens to its address, offers its two
 * services (write characteristic ffe9 under ffe5, notify characteristic ffe4 under ffe0) and answers each command
 * frame the app writes (cmd, length, payload, XOR of the payload) with notifications of at most 20 bytes:
 * 0x24 day hour -> three hours of its two-minute step slots of day 1..7 (day 7 is today): 24 B7 yy mm dd, 90
 * slots of (type << 14 | steps) high byte first, XOR; 0x26 -> today's steps so far: 26 03 s2 s1 s0 XOR;
 * 0x23 (set the clock) -> 23 00 00. What it counted is put in by walk(), as the wearer's day would.
 */
final class Bracelet808A {
	static final String ADDRESS = "00:0E:0B:80:8A:01";
	static final String NAME = "808A";
	private static final java.util.UUID SERVICE_WRITE = java.util.UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb");
	private static final java.util.UUID SERVICE_NOTIFY = java.util.UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	private static final java.util.UUID WRITE = java.util.UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");
	private static final java.util.UUID NOTIFY = java.util.UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");
	private static final java.util.UUID CONFIG = java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** Steps per two-minute slot of the last 7 days (index 6 = today). */
	private final int[][] slots = new int[7][720];
	/** The commands it got, by their first byte. */
	final List<Integer> commands = new ArrayList<>();
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic notify;

	static void bluetoothOn() {
		adapter().enable();
	}

	private static BluetoothAdapter adapter() {
		return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	/** The wearer walked this many steps in the two minutes from hour:minute, daysAgo days ago. */
	void walk(int daysAgo, int hour, int minute, int steps) {
		slots[6 - daysAgo][(hour * 60 + minute) / 2] += steps;
	}

	int stepsToday() {
		int sum = 0;
		for (int s : slots[6])
			sum += s;
		return sum;
	}

	/**
	 * Comes into the phone's range: from now on each Bluetooth scan the app starts finds it, and each connection
	 * the app opens to its address is taken (on the main thread, where the radio's answers come).
	 */
	void inRange() {
		BluetoothDevice remote = adapter().getRemoteDevice(ADDRESS);
		shadowOf(remote).setName(NAME);
		android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
		Thread radio = new Thread(() -> {
			java.util.Set<BluetoothAdapter.LeScanCallback> scanning = new java.util.HashSet<>();
			int gatts = shadowOf(remote).getBluetoothGatts().size();
			while (true) {
				try {
					java.util.Set<BluetoothAdapter.LeScanCallback> now = new java.util.HashSet<>(shadowOf(adapter()).getLeScanCallbacks());
					for (BluetoothAdapter.LeScanCallback scan : now)
						if (!scanning.contains(scan))
							main.post(() -> scan.onLeScan(remote, -50, new byte[0]));
					scanning = now;
					if (shadowOf(remote).getBluetoothGatts().size() > gatts) {
						gatts = shadowOf(remote).getBluetoothGatts().size();
						main.post(this::acceptConnection);
					}
					Thread.sleep(100);
				} catch (java.util.ConcurrentModificationException e) {
					// the app started or stopped a scan meanwhile: look again
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "808A");
		radio.setDaemon(true);
		radio.start();
	}

	/** Takes the connection the app opened to its address and offers its services. */
	void acceptConnection() {
		BluetoothDevice remote = adapter().getRemoteDevice(ADDRESS);
		shadowOf(remote).setName(NAME);
		List<BluetoothGatt> gatts = shadowOf(remote).getBluetoothGatts();
		gatt = gatts.get(gatts.size() - 1);
		BluetoothGattService write = new BluetoothGattService(SERVICE_WRITE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		write.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		BluetoothGattService notifying = new BluetoothGattService(SERVICE_NOTIFY, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
		notifying.addCharacteristic(notify);
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		shadow.addDiscoverableService(write);
		shadow.addDiscoverableService(notifying);
		final BluetoothGattCallback app = shadow.getGattCallback();
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				app.onCharacteristicRead(g, c, status);
			}

			@Override
			public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
				app.onCharacteristicChanged(g, c);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				app.onCharacteristicWrite(g, c, status);
				byte[] frame = c.getValue();
				for (byte[] answer : answer(frame))
					for (int i = 0; i < answer.length; i += 20) {
						notify.setValue(Arrays.copyOfRange(answer, i, Math.min(answer.length, i + 20)));
						app.onCharacteristicChanged(gatt, notify);
					}
			}
		});
		shadow.getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		shadow.getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
	}

	private List<byte[]> answer(byte[] frame) {
		List<byte[]> out = new ArrayList<>();
		if (frame == null || frame.length < 3)
			return out;
		int cmd = frame[0] & 0xff;
		commands.add(cmd);
		if (cmd == 0x24 && frame.length >= 5) {
			int day = frame[2], hour = frame[3];
			if (day < 1 || day > 7 || hour < 0 || hour > 21) {
				out.add(new byte[] { 0x24, 0x00 });
				return out;
			}
			Calendar date = Calendar.getInstance();
			date.add(Calendar.DAY_OF_MONTH, day - 7);
			byte[] data = new byte[186];
			data[0] = 0x24;
			data[1] = (byte) 0xB7;
			data[2] = (byte) (date.get(Calendar.YEAR) - 2000);
			data[3] = (byte) (date.get(Calendar.MONTH) + 1);
			data[4] = (byte) date.get(Calendar.DAY_OF_MONTH);
			for (int i = 0; i < 90; i++) {
				int steps = Math.min(0x3fff, slots[day - 1][hour * 30 + i]);
				data[5 + 2 * i] = (byte) (steps >> 8);
				data[6 + 2 * i] = (byte) steps;
			}
			data[185] = xor(data, 2, 185);
			out.add(data);
		} else if (cmd == 0x26) {
			int steps = stepsToday();
			byte[] data = { 0x26, 0x03, (byte) (steps >> 16), (byte) (steps >> 8), (byte) steps, 0 };
			data[5] = xor(data, 2, 5);
			out.add(data);
		} else if (cmd == 0x23) {
			out.add(new byte[] { 0x23, 0x00, 0x00 });
		}
		return out;
	}

	private static byte xor(byte[] data, int from, int to) {
		byte x = 0;
		for (int i = from; i < to; i++)
			x ^= data[i];
		return x;
	}
}
