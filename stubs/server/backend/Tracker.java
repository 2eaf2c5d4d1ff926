package backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in of a member's tracker device (a watch or a pendant that can't be had here): it reports
 * the wearer's positions and raises SOS alarms to the server as the device would, over HTTP to
 * /device/tracker.jsp. A tracker is bound to its wearer (a user id).
 */
public final class Tracker {
	private static final String URL = "http://app.example" + HealthOverviewRoutes.TRACKER;
	/** A voice clip as the tracker records it: 3 seconds of AMR-NB (12.2 kbit/s frames of silence). */
	public static final byte[] VOICE = amr(150);
	private final long wearer;
	private final String imei;

	public Tracker(long wearer, String imei) {
		this.wearer = wearer;
		this.imei = imei;
	}

	private static byte[] amr(int frames) {
		ByteArrayOutputStream clip = new ByteArrayOutputStream();
		clip.writeBytes("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
		for (int i = 0; i < frames; i++) {
			clip.write(0x3C);
			clip.writeBytes(new byte[31]);
		}
		return clip.toByteArray();
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Reports a position; time is yyyy-MM-dd HH:mm:ss. Returns the server's answer. */
	public String position(double lat, double lng, String city, String time) throws Exception {
		Map<String, String> form = fields("position", lat, lng, city, time);
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> field : form.entrySet())
			body.append(body.length() == 0 ? "" : "&").append(field.getKey()).append('=')
					.append(URLEncoder.encode(field.getValue(), "UTF-8"));
		return post("application/x-www-form-urlencoded; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Raises an SOS at a position, with a voice clip (or none: null). Returns the server's answer. */
	public String sos(double lat, double lng, String city, String time, byte[] voice) throws Exception {
		Map<String, String> form = fields("sos", lat, lng, city, time);
		form.put("data_type", voice == null ? "3" : "1");
		String boundary = "----tracker" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String> field : form.entrySet())
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
					+ field.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
		if (voice != null) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"voice\"; filename=\"sos.amr\"\r\n"
					+ "Content-Type: audio/amr\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			body.write(voice);
			body.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return post("multipart/form-data; boundary=" + boundary, body.toByteArray());
	}

	private Map<String, String> fields(String action, double lat, double lng, String city, String time) {
		Map<String, String> form = new LinkedHashMap<>();
		form.put("action", action);
		form.put("deve_id", imei);
		form.put("userid", String.valueOf(wearer));
		form.put("lat", String.valueOf(lat));
		form.put("lng", String.valueOf(lng));
		form.put("city", city);
		form.put("time", time);
		return form;
	}

	private static String post(String type, byte[] body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(URL).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", type);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body);
		}
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
