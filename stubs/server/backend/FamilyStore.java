package backend;

import org.json.JSONObject;

/** What the family's other users' apps see of the servers, for the tests. */
public final class FamilyStore {
	private FamilyStore() {
	}

	/** The newest system message to a user (an invitation or a join request), or null. */
	public static JSONObject lastMessage(long userId) {
		synchronized (FamilyRoutes.class) {
			for (int i = FamilyRoutes.messages.size() - 1; i >= 0; i--)
				if (FamilyRoutes.messages.get(i).optLong("touserid") == userId)
					return FamilyRoutes.messages.get(i);
			return null;
		}
	}
}
