package backend;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in of the doctor consult service's own side, which the app never is: its sales desk opens
 * the service for a user who bought it, and its doctors answer questions from their console. Both
 * post to the server over HTTP as those would.
 */
public final class ConsultService {
	private static final String URL = "http://app.healthservice.example" + OldchatRoutes.CHUNYU;

	private ConsultService() {
	}

	/** The sales desk: the user with that id bought the consult service for that many days. */
	public static String open(long userId, int days) throws Exception {
		return get("action=openService&userid=" + userId + "&days=" + days);
	}

	/** A doctor (by id: 301, 302, 303) answers a question. */
	public static String answer(String doctorId, int problemId, String text) throws Exception {
		return get("action=doctorAnswer&doctor_id=" + doctorId + "&problem_id=" + problemId + "&text=" + URLEncoder.encode(text, "UTF-8"));
	}

	/** The newest question no doctor has answered yet (0: none). */
	public static synchronized int newestUnanswered() {
		int newest = 0;
		for (OldchatRoutes.Problem p : OldchatRoutes.problems.values())
			if (p.answered == 0)
				newest = p.id;
		return newest;
	}

	/** The files that reached the server with a question or its follow-ups, by path. */
	public static synchronized java.util.Map<String, byte[]> files() {
		return new java.util.LinkedHashMap<>(OldchatRoutes.files);
	}

	private static String get(String query) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(URL + "?" + query).openConnection();
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
