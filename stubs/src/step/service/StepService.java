// Plain stand-in for the pedometer service (the phone's step sensor can't be had here): a bound
// service whose Messenger answers each message with what = 1 and the data "step" = the steps it has
// counted today. Steps reach it through step(), as the wearer's walking would reach the sensor.
package step.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class StepService extends Service {
	private static int steps;

	/** The sensor counts these steps. */
	public static synchronized void step(int count) {
		steps += count;
	}

	private static synchronized int steps() {
		return steps;
	}

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.replyTo == null)
				return;
			Message reply = Message.obtain(null, 1);
			Bundle data = new Bundle();
			data.putInt("step", steps());
			reply.setData(data);
			try {
				msg.replyTo.send(reply);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
}
