package backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** What the family routes keep, read by the tests and the start tool as another user's app would see it. */
public final class FamilyStore {
	private FamilyStore() {
	}

	/**
	 * The system messages to a user, oldest first, in the shape the messages screen reads (getMessageList's
	 * jsonarray items; "touserid" is the addressee). They stay in the list; is_look may be changed on them.
	 */
	public static List<JSONObject> messagesFor(long userId) {
		synchronized (FamilyRoutes.class) {
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject message : FamilyRoutes.messages)
				if (message.optLong("touserid") == userId)
					mine.add(message);
			return mine;
		}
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

	/** The member whose health the user's Health tab shows. */
	public static long healthUser(long userId) {
		return FamilyRoutes.healthUser(userId);
	}
}
