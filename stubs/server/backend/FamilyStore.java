package backend;

import org.json.JSONObject;

import java.util.List;

/** What the family's other users' apps see of the servers, for the tests. */
public final class FamilyStore {
	private FamilyStore() {
	}

	/** The newest system message to a user (an invitation or a join request), or null. */
	public static JSONObject lastMessage(long userId) {
		synchronized (ProfileRoutes.class) {
			List<JSONObject> messages = ProfileRoutes.messages.get(userId);
			return messages == null || messages.isEmpty() ? null : messages.get(0);
		}
	}
}
