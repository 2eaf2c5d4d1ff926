package yx.nianjia.com.cn;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets a TabHost of intents work under Robolectric as on a device (Robolectric's own shadows keep the
 * tabs in a list and never show a tab's screen): TabHost, its TabSpec and TabActivity run their own
 * code, and the LocalActivityManager starts a tab's screen as a child activity of the host (getParent()
 * is the host), whose window the tab shows. Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
		@RealObject
		private TabActivity realTab;

		@Implementation
		@Override
		protected Activity getCurrentActivity() {
			return realTab.getLocalActivityManager().getCurrentActivity();
		}
	}

	@Implements(LocalActivityManager.class)
	public static class RealLocalActivityManager {
		@RealObject
		private LocalActivityManager real;
		private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
		private String current;

		@SuppressWarnings("unchecked")
		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			ActivityController<? extends Activity> child = started.get(id);
			if (child == null) {
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
						intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
				child = Robolectric.buildActivity(type, intent);
				Shadows.shadowOf(child.get()).setParent((Activity) field(real, "mParent"));
				// as a tab: resumed, its window shown inside the host's (not added to the window manager)
				child.create().start().postCreate(null).resume();
				started.put(id, child);
			}
			current = id;
			return child.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> child = started.get(id);
			return child == null ? null : child.get();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : getActivity(current);
		}

		private static Object field(Object of, String name) throws Exception {
			Field f = of.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(of);
		}
	}
}
