// Plain stand-in for the ECG device's native analyser com.bltech.mobile.utils.EcgNative (a native
// library that can't be had here). It does what its callers need with the samples they give it:
// EcgInserData takes one raw sample (250 per second); once a block of samples is complete,
// EcgProcessData hands the block back with its baseline removed and reports the heart rate found
// from the R peaks of the last seconds (255 while no rate can be told) and the signal quality.
package com.bltech.mobile.utils;

public final class EcgNative {
	private static final int SAMPLE_RATE = 250;
	private static final int BLOCK = 500;
	/** Shortest gap between two beats: 0.25 s (240 beats a minute). */
	private static final int REFRACTORY = SAMPLE_RATE / 4;
	private static final int NO_RATE = 255;

	private static short[] pending = new short[BLOCK];
	private static int pendingCount;
	private static short[] history = new short[SAMPLE_RATE * 8];
	private static int historyCount;
	private static int pageSize;
	private static int detectedSeconds = 8;

	private EcgNative() {
	}

	/** Starts a new analysis (pageSize: the caller's page, kept as given). */
	public static synchronized void EcgIni(int size) {
		pageSize = size;
		pendingCount = 0;
		historyCount = 0;
	}

	/** How many seconds of signal the rate is found from. */
	public static synchronized void EcgSetDetectedSeconds(int seconds) {
		detectedSeconds = Math.max(2, seconds);
	}

	public static synchronized void EcgInserData(short sample) {
		if (pendingCount < pending.length)
			pending[pendingCount++] = sample;
	}

	/**
	 * 1 when a block was complete: out receives it (as many samples as out holds), result[0] the heart
	 * rate in beats a minute (255: none found), result[1] the signal quality (1 good, 0 none); else 0.
	 */
	public static synchronized int EcgProcessData(short[] out, short[] result) {
		int size = Math.min(out.length, pending.length);
		if (pendingCount < size)
			return 0;
		long sum = 0;
		for (int i = 0; i < size; i++)
			sum += pending[i];
		short mean = (short) (sum / size);
		for (int i = 0; i < size; i++) {
			out[i] = (short) (pending[i] - mean);
			keep(out[i]);
		}
		System.arraycopy(pending, size, pending, 0, pendingCount - size);
		pendingCount -= size;
		int rate = rate();
		result[0] = (short) rate;
		if (result.length > 1)
			result[1] = (short) (rate == NO_RATE ? 0 : 1);
		return 1;
	}

	private static void keep(short sample) {
		int max = Math.min(history.length, detectedSeconds * SAMPLE_RATE);
		if (historyCount == max) {
			System.arraycopy(history, 1, history, 0, max - 1);
			historyCount--;
		}
		history[historyCount++] = sample;
	}

	/** Beats a minute from the mean gap between the R peaks (samples above 60% of the highest). */
	private static int rate() {
		int top = 0;
		for (int i = 0; i < historyCount; i++)
			top = Math.max(top, history[i]);
		if (top <= 0)
			return NO_RATE;
		int threshold = top * 6 / 10;
		int first = -1, last = -1, beats = 0;
		for (int i = 1; i < historyCount - 1; i++) {
			boolean peak = history[i] >= threshold && history[i] >= history[i - 1] && history[i] > history[i + 1];
			if (peak && (last < 0 || i - last >= REFRACTORY)) {
				if (first < 0)
					first = i;
				last = i;
				beats++;
			}
		}
		if (beats < 2)
			return NO_RATE;
		int rate = Math.round(60f * SAMPLE_RATE * (beats - 1) / (last - first));
		return Math.min(rate, NO_RATE - 1);
	}
}
