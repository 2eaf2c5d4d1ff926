package net.tortavia.app;

import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The 808A bracelet's link: one BLEClient connection (whose broadcasts ACTION_CONNECTED,
 * ACTION_DISCONNECTED and ACTION_RECVDATA the sports screen receives) and the bracelet's commands.
 * A command has the shape of the bracelet's answers: cmd, payload length, payload, XOR of the
 * payload (0 when there is none). 0x24 = three hours of two-minute step slots of day 1..7 from
 * an hour; 0x26 = today's steps so far; 0x23 = set the clock.
 * Connect stage: 0 not connected, 1 connecting, 2 connected. A connect that gets no answer within
 * CONNECT_TIMEOUT ms is told with the broadcast ACTION_CONNECTTIMEOUT.
 */
public class MyBLE {
	public static final long CONNECT_TIMEOUT = 10000;

	private BLEClient client;
	private Context context;
	private String address = "";
	private String name = "";
	private int stage;
	private Timer timeout;

	public void ble_setAddress(String address) {
		this.address = address == null ? "" : address;
	}

	public void ble_setName(String name) {
		this.name = name == null ? "" : name;
	}

	public boolean ble_connect(Context context) {
		this.context = context.getApplicationContext();
		if (client == null)
			client = new BLEClient(this.context);
		if (address.length() == 0 || client.Connect(address) != 0) {
			stage = 0;
			return false;
		}
		stage = 1;
		cancelTimeout();
		timeout = new Timer(true);
		timeout.schedule(new TimerTask() {
			@Override
			public void run() {
				if (stage == 1) {
					Intent i = new Intent("ACTION_CONNECTTIMEOUT");
					i.setPackage(MyBLE.this.context.getPackageName());
					MyBLE.this.context.sendBroadcast(i);
				}
			}
		}, CONNECT_TIMEOUT);
		return true;
	}

	public boolean ble_IsConnected() {
		return client != null && client.IsConnected();
	}

	public int ble_getConnectStage() {
		return stage;
	}

	public void ble_connectSucceed() {
		cancelTimeout();
		stage = 2;
	}

	public void ble_connectunSucceed() {
		cancelTimeout();
		stage = 0;
		if (client != null)
			client.Close();
	}

	public void ble_closeClient() {
		cancelTimeout();
		stage = 0;
		if (client != null)
			client.Close();
	}

	/** The screen closes: the link is dropped and no timeout is told any more. */
	public void exit() {
		ble_closeClient();
		client = null;
	}

	public void ble_get3hDate(int day, int hour) {
		send(0x24, day, hour);
	}

	public void ble_getCursteps() {
		send(0x26);
	}

	public void ble_setTime() {
		Calendar c = Calendar.getInstance();
		send(0x23, c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
	}

	private void send(int cmd, int... payload) {
		if (!ble_IsConnected())
			return;
		byte[] frame = new byte[payload.length + 3];
		frame[0] = (byte) cmd;
		frame[1] = (byte) payload.length;
		byte check = 0;
		for (int i = 0; i < payload.length; i++) {
			frame[i + 2] = (byte) payload[i];
			check ^= (byte) payload[i];
		}
		frame[frame.length - 1] = check;
		client.Send(frame, frame.length);
	}

	private void cancelTimeout() {
		if (timeout != null) {
			timeout.cancel();
			timeout = null;
		}
	}
}
