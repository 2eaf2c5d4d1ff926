// Stand-in for the phone's microphone recorder (android.media.MediaRecorder records nothing under
// Robolectric): start(name) opens an AMR-NB file of that name in the external storage, as the
// recorder would, and stop() writes what the microphone heard meanwhile, one frame each 20 ms.
// This microphone hears silence (AMR "no data" frames), and its amplitude is 0.
package net.tortavia.app.ui.util;

import android.os.Environment;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class SoundMeter {
	private FileOutputStream out;
	private long started;

	/** Starts recording into the external storage's file of that name. */
	public void start(String name) {
		try {
			Environment.getExternalStorageDirectory().mkdirs();
			out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + name);
			out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
			started = SystemClock.uptimeMillis();
		} catch (IOException e) {
			e.printStackTrace();
			out = null;
		}
	}

	/** Stops recording and closes the file. */
	public void stop() {
		if (out == null)
			return;
		try {
			long frames = Math.max(1, (SystemClock.uptimeMillis() - started) / 20);
			for (long i = 0; i < frames; i++)
				out.write(0x7C);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		out = null;
	}

	/** The loudness heard since the last call, on the recorder's scale divided by 2700 (0 to about 12). */
	public double getAmplitude() {
		return 0;
	}
}
