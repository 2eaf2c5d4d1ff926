package yx.nianjia.com.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.jpush.android.api.JPushInterface;

import backend.Backend;
import backend.Store;
import backend.Tracker;
import step.service.StepService;
import android.widget.PopupWindow;

/**
 * Does the host's part for the start command and the tests, under Robolectric: starts the backend
 * replacement, launches activities as Android would (the launcher, or any registered activity),
 * follows the activities they start and finish, carries out a user's steps and shows what the front
 * screen holds.
 */
public final class Host {
	private static final class Entry {
		final ActivityController<? extends Activity> controller;
		final int requestCode;

		Entry(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	private final Deque<Entry> stack = new ArrayDeque<>();
	private int toasts;
	private long lastClick;
	private Notification notified;
	/** The last request for a system screen (none here) that a user's answer, such as allow, would close. */
	private IntentForResult asked;

	/** Launches the activity that the manifest names as the launcher. */
	public static Host launch() throws Exception {
		return launch((String) null);
	}

	/** Launches the named activity, or the launcher when the name is null. */
	public static Host launch(String activity) throws Exception {
		Backend.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		if (activity == null) {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
			intent.setClassName(app, found.get(0).activityInfo.name);
		} else {
			intent = new Intent().setClassName(app, activity);
		}
		return launch(intent);
	}

	public static Host launch(Intent intent) throws Exception {
		Backend.start();
		endServices();
		// As Android does, the app's bound service hands its binder to the screen that binds it (the old home page binds the pedometer).
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class),
				Robolectric.buildService(StepService.class).create().get().onBind(null));
		Host host = new Host();
		host.open(intent, -1);
		host.settle();
		return host;
	}

	public Activity front() {
		return stack.isEmpty() ? null : stack.peek().controller.get();
	}

	/** A view of the front screen or its dialog, by id name ("android:id/button1" for the platform's), or by its text. */
	public View view(String idName) {
		Application app = RuntimeEnvironment.getApplication();
		int id = idName.startsWith("android:id/") ? app.getResources().getIdentifier(idName.substring(11), "id", "android")
				: app.getResources().getIdentifier(idName, "id", app.getPackageName());
		View root = root();
		View view = id == 0 || root == null ? null : root.findViewById(id);
		if (view == null && id != 0 && root != null)
			view = find(root, v -> v.getId() == id); // a tab host's front tab: its screen has its own ids, which findViewById doesn't enter
		if (view == null)
			view = byText(root, idName);
		if (view == null)
			throw new IllegalArgumentException("no view " + idName + " on " + front());
		return view;
	}

	/** Types into the view with that id, or with no id into the first text field of the screen or dialog. */
	public void type(String idName, String text) {
		EditText edit = (EditText) (idName.isEmpty() ? first(root(), EditText.class) : view(idName));
		edit.requestFocus();
		edit.setText(text);
		settle();
	}

	/** Clicks a view; a list row (found by its text) is clicked through its list, as a tap does. */
	public void click(String idName) {
		View view = view(idName);
		// xUtils' @Event drops a click that comes within 300 ms of the one before, as a double tap.
		try {
			Thread.sleep(Math.max(0, lastClick + 350 - System.currentTimeMillis()));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		lastClick = System.currentTimeMillis();
		if (view.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else if (!view.performClick())
			view.callOnClick();
		settle();
	}

	public void item(String idName, int position) {
		if (view(idName) instanceof android.support.v7.widget.RecyclerView) {
			((android.support.v7.widget.RecyclerView) view(idName)).findViewHolderForAdapterPosition(position).itemView.performClick();
			settle();
			return;
		}
		AdapterView<?> list = (AdapterView<?>) view(idName);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		settle();
	}

	/** A long press on a list row, by the list's id and the row's position. */
	public void hold(String idName, int position) {
		AdapterView<?> list = (AdapterView<?>) view(idName);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
		settle();
	}

	/** Scrolls a list to its last row, as a user's swipe would (lists that load more at their end then ask for it). */
	public void scroll(String idName) {
		AdapterView<?> list = (AdapterView<?>) view(idName);
		int last = list.getCount() - 1;
		while (last > 0 && !((android.widget.ListAdapter) list.getAdapter()).isEnabled(last))
			last--;
		list.setSelection(last);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		settle();
	}

	/** Sets a rating bar's stars as a user's tap would. */
	public void rate(String idName, float stars) {
		((android.widget.RatingBar) view(idName)).setRating(stars);
		settle();
	}

	/** Taps the list row or grid cell (or the tappable row) that shows this text (or holds the view with this id), as a finger does. */
	public void tap(String textOrId) {
		View cell = view(textOrId);
		while (!cell.hasOnClickListeners() && !(cell.getParent() instanceof AdapterView))
			cell = (View) cell.getParent();
		if (cell.hasOnClickListeners())
			cell.performClick();
		else {
			AdapterView<?> list = (AdapterView<?>) cell.getParent();
			int position = list.getPositionForView(cell);
			list.performItemClick(cell, position, list.getItemIdAtPosition(position));
		}
		settle();
	}

	public void back() {
		front().onBackPressed();
		settle();
	}

	/** Launches the launcher again, as after a restart of the app: the stored data stays. */
	public void restart() throws Exception {
		while (!stack.isEmpty())
			stack.pop().controller.pause().stop().destroy();
		stack.addAll(launch().stack);
	}

	/**
	 * The tracker device worn by the user with that account reports a position, or raises an SOS
	 * with a voice clip: "LAT,LNG,CITY[,yyyy-MM-dd HH:mm:ss]" (the time defaults to now).
	 */
	public void tracker(String account, String where, boolean sos) throws Exception {
		String[] f = where.split(",");
		Tracker device = new Tracker(Store.userByAccount(account).getLong("id"), "86" + account);
		String time = f.length > 3 ? f[3] : Tracker.now();
		if (sos)
			device.sos(Double.parseDouble(f[0]), Double.parseDouble(f[1]), f[2], time, Tracker.VOICE);
		else
			device.position(Double.parseDouble(f[0]), Double.parseDouble(f[1]), f[2], time);
		settle();
	}

	/** A user's id: an account, or me (the logged-in user). */
	private long user(String account) throws Exception {
		return "me".equals(account) ? com.obdetra.health.data.sp.UserSP.getUserInfo(RuntimeEnvironment.getApplication()).getId()
				: Store.userByAccount(account).getLong("id");
	}

	/** Carries out one step of the start command's list. */
	public void step(String step) throws Exception {
		int colon = step.indexOf(':');
		String verb = colon < 0 ? step : step.substring(0, colon);
		String arg = colon < 0 ? "" : step.substring(colon + 1);
		int eq = arg.indexOf('=');
		switch (verb) {
		case "type":
			type(arg.substring(0, eq), arg.substring(eq + 1));
			break;
		case "sms":
			type(arg, Store.lastSms());
			break;
		case "click":
			click(arg);
			break;
		case "item":
			item(arg.substring(0, eq), Integer.parseInt(arg.substring(eq + 1)));
			break;
		case "hold":
			hold(arg.substring(0, eq), Integer.parseInt(arg.substring(eq + 1)));
			break;
		case "scroll":
			scroll(arg);
			break;
		case "rate":
			rate(arg.substring(0, eq), Float.parseFloat(arg.substring(eq + 1)));
			break;
		case "tap":
			tap(arg);
			break;
		case "photo":
			photo(arg);
			break;
		case "allow":
			allow();
			break;
		case "pick":
			pick(arg);
			break;
		case "back":
			back();
			break;
		case "wait":
			// wait:SECONDS lets that much time pass on the device's clock first (for what the app does on a timer)
			pass(arg.isEmpty() ? 0 : (long) (Double.parseDouble(arg) * 1000));
			break;
		case "tracker":
			tracker(arg.substring(0, eq), arg.substring(eq + 1), false);
			break;
		case "sos":
			tracker(arg.substring(0, eq), arg.substring(eq + 1), true);
			break;
		case "restart":
			restart();
			break;
		case "open":
			// Opens a registered screen with its caller's extras: open:CLASS?key=value&key=value (digits: a long; digits and i: an int)
			openScreen(arg);
			break;
		case "meter":
			// A blood-pressure meter or glucometer (stand-in) sends a member's reading (an id, or me for the
			// logged-in user): meter:bp=me,150/95/80 (measured now) or meter:bg=me,6.3,1 (mmol/L, time slot 1-7)
			HealthDevices.meter(arg.substring(0, eq), arg.substring(eq + 1), com.obdetra.health.data.sp.UserSP.getUserInfo(RuntimeEnvironment.getApplication()));
			settle();
			break;
		case "sign":
			// An oximeter, thermometer or heart-rate bracelet (stand-in) sends a member's reading, measured now
			// (an id, or me for the logged-in user): sign:spo2=me,97 (%), sign:temp=me,36.8 (℃), sign:hr=me,72 (bpm)
			SignMeters.meter(arg.substring(0, eq), arg.substring(eq + 1), com.obdetra.health.data.sp.UserSP.getUserInfo(RuntimeEnvironment.getApplication()));
			settle();
			break;
		case "bracelet":
			// An NB bracelet (stand-in) comes into the phone's range: bracelet:NB-202=C4:7C:8D:6A:12:34
			bracelet(arg.substring(0, eq), arg.substring(eq + 1));
			break;
		case "808a":
			// The 808A step bracelet (stand-in) comes into range with what its wearer walked: 808a:[DAYS_AGO/]H:M=STEPS,...
			// (two minutes from H:M, today unless DAYS_AGO is given), e.g. 808a:8:00=1200,18:30=345,2/9:10=4000
			Bracelet808A band = new Bracelet808A();
			for (String walk : arg.split(",")) {
				String[] f = walk.split("[/:=]");
				int ago = f.length > 3 ? Integer.parseInt(f[0]) : 0;
				band.walk(ago, Integer.parseInt(f[f.length - 3]), Integer.parseInt(f[f.length - 2]), Integer.parseInt(f[f.length - 1]));
			}
			band.inRange();
			settle();
			break;
		case "push":
			push(arg.substring(0, eq), arg.substring(eq + 1, arg.indexOf('|')), arg.substring(arg.indexOf('|') + 1));
			break;
		case "notification":
			tapNotification();
			break;
		case "press":
			// Holds a finger on a view for some seconds and lifts it (hold-to-talk buttons): press:ID=SECONDS
			press(arg.substring(0, eq), Double.parseDouble(arg.substring(eq + 1)));
			break;
		case "consult":
			// The doctor consult service's sales desk (stand-in) opens the service for the logged-in user: consult:DAYS
			backend.ConsultService.open(com.obdetra.health.data.sp.UserSP.getUserInfo(RuntimeEnvironment.getApplication()).getId(), Integer.parseInt(arg));
			settle();
			break;
		case "answer":
			// A doctor of the consult service (stand-in: 301, 302, 303) answers the newest unanswered question: answer:301=TEXT
			backend.ConsultService.answer(arg.substring(0, eq), backend.ConsultService.newestUnanswered(), arg.substring(eq + 1));
			settle();
			break;
		case "article":
			// An institution (stand-in, by its name) sends its subscribers an article: article:INSTITUTION=TITLE|TEXT
			backend.ServicesRoutes.article(backend.CircleMembersRoutes.circleId(arg.substring(0, eq)), arg.substring(eq + 1, arg.indexOf('|')),
					arg.substring(arg.indexOf('|') + 1), "");
			settle();
			break;
		case "report":
			// The health-report service (stand-in) writes a member (an account, or me) a report: report:me=TYPE|TITLE|DATA|STATUS (type 1 BP ... 8)
			String[] report = arg.substring(eq + 1).split("\\|");
			backend.ServicesRoutes.report(user(arg.substring(0, eq)), Integer.parseInt(report[0]), report[1], report[2], report[3]);
			settle();
			break;
		case "owner":
		case "admin":
			// The operator makes a user (an account, or me) a circle's owner or one of its admins: owner:CIRCLE=ACCOUNT
			if (verb.equals("owner"))
				backend.CircleMembersRoutes.owner(backend.CircleMembersRoutes.circleId(arg.substring(0, eq)), user(arg.substring(eq + 1)));
			else
				backend.CircleMembersRoutes.admin(backend.CircleMembersRoutes.circleId(arg.substring(0, eq)), user(arg.substring(eq + 1)));
			settle();
			break;
		case "sim":
			SimDevice.report(com.obdetra.health.data.sp.UserSP.getUserInfo(front()).getId(), "SIM" + arg.substring(eq + 1), arg.substring(0, eq), arg.substring(eq + 1));
			settle();
			break;
		case "wheel":
			// Turns a wheel until that value is in its middle: wheel:wv_sport=12,000
			wheel(arg.substring(0, eq), arg.substring(eq + 1));
			break;
		case "glucometer":
			// The "BF4030" Bluetooth glucometer (stand-in) comes into range of the scanning phone and measures: glucometer:6.3 (mmol/L)
			glucometer(Double.parseDouble(arg));
			break;
		case "version": {
			// The operator publishes a new app version: version:2=2.0|修复了一些问题|http://downloads.example/app-2.0.apk
			String[] version = arg.substring(eq + 1).split("\\|", 3);
			backend.ProfileRoutes.publishVersion(Integer.parseInt(arg.substring(0, eq)), version[0], version[1], version[2]);
			settle();
			break;
		}
		case "pull":
			pull(arg);
			break;
		default:
			throw new IllegalArgumentException("unknown step " + step);
		}
	}

	/**
	 * Puts a finger down on the middle of a view, lets the seconds pass on the device's clock (what
	 * the screen runs meanwhile runs) and lifts it, as the screen receives touches.
	 */
	public void press(String idName, double seconds) {
		View view = view(idName);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long down = android.os.SystemClock.uptimeMillis();
		front().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis((long) (seconds * 1000)));
		long up = android.os.SystemClock.uptimeMillis();
		front().dispatchTouchEvent(android.view.MotionEvent.obtain(down, up, android.view.MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** Turns a wheel (a scrolling column of values) until the row showing that value (thousands' commas aside) is in its middle. */
	public void wheel(String idName, String value) {
		ViewGroup wheel = (ViewGroup) view(idName), rows = (ViewGroup) wheel.getChildAt(0);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (((TextView) row).getText().toString().replace(",", "").equals(value.replace(",", ""))) {
				wheel.scrollTo(0, row.getTop() + row.getHeight() / 2 - wheel.getHeight() / 2);
				settle();
				return;
			}
		}
		throw new IllegalArgumentException("no " + value + " on the wheel " + idName);
	}

	/**
	 * The glucometer stand-in is switched on near the phone (whose Bluetooth is on) while the app
	 * scans: it is found and connected, a strip goes in, blood goes on, and it sends the reading.
	 */
	public void glucometer(double mmol) {
		Glucometer.bluetoothOn();
		if (shadowOf(((android.bluetooth.BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE))
				.getAdapter()).getLeScanCallbacks().isEmpty())
			throw new IllegalStateException("the phone is not scanning for the glucometer");
		Glucometer meter = new Glucometer();
		meter.advertise();
		settle();
		for (String state : new String[] { "iap", "sai", "wsb" }) {
			meter.state(state);
			settle();
		}
		meter.result((int) Math.round(mmol * 10));
		settle();
	}

	/**
	 * Pulls a list down to refresh it as a finger would: down on the list (by its id, or a row's
	 * text; with neither, the screen's first pull-to-refresh list), drawn 300dp down, lifted; a second
	 * passes, in which the spinner's animation ends and the list's listener is told.
	 */
	public void pull(String idOrText) {
		View view = idOrText.isEmpty() ? find(root(), v -> v instanceof net.tortavia.pullrefresh.ui.PullToRefreshBase || v instanceof android.support.v4.widget.SwipeRefreshLayout) : view(idOrText);
		if (view == null)
			throw new IllegalArgumentException("no pull-to-refresh list on " + front());
		float dp = view.getResources().getDisplayMetrics().density;
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + Math.min(view.getHeight() / 2f, 10 * dp);
		// A finger's touch puts the window in touch mode, as the device's input stage does before the
		// touch is delivered (so a view not focusable by touch, such as the banner's pager, loses focus).
		ReflectionHelpers.callInstanceMethod(view.getViewRootImpl(), "ensureTouchMode", ReflectionHelpers.ClassParameter.from(boolean.class, true));
		long down = android.os.SystemClock.uptimeMillis();
		front().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			front().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + i * 20, android.view.MotionEvent.ACTION_MOVE, x, y + i * 30 * dp, 0));
		front().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 220, android.view.MotionEvent.ACTION_UP, x, y + 300 * dp, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		endAnimations(root());
		settle();
	}

	/**
	 * Tells each view whose animation has run to its end, as its parent's drawing tells it on a device
	 * (Robolectric runs a view's animation without drawing, so the view's onAnimationEnd is not called).
	 */
	private static void endAnimations(View view) {
		List<android.view.animation.Animation> ran = shadowOf(view).getAnimations();
		if (!ran.isEmpty() && ran.get(ran.size() - 1).hasEnded()) {
			shadowOf(view).clearAnimations();
			try {
				java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
				end.setAccessible(true);
				end.invoke(view);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				endAnimations(((ViewGroup) view).getChildAt(i));
	}

	/** Opens a registered screen as its caller would: CLASS?key=value&... (digits are a long, true/false a boolean, [a,b,...] a list of strings). */
	public void openScreen(String spec) {
		int q = spec.indexOf('?');
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), q < 0 ? spec : spec.substring(0, q));
		for (String pair : q < 0 ? new String[0] : spec.substring(q + 1).split("&")) {
			String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
			if (value.matches("-?\\d+"))
				intent.putExtra(key, Long.parseLong(value));
			else if (value.matches("-?\\d+i"))
				intent.putExtra(key, Integer.parseInt(value.substring(0, value.length() - 1)));
			else if (value.equals("true") || value.equals("false"))
				intent.putExtra(key, Boolean.parseBoolean(value));
			else if (value.startsWith("[") && value.endsWith("]"))
				intent.putStringArrayListExtra(key, new java.util.ArrayList<>(java.util.Arrays.asList(value.substring(1, value.length() - 1).split(",", -1))));
			else
				intent.putExtra(key, value);
		}
		open(intent, -1);
		settle();
	}

	/**
	 * Waits for the background work and the backend to go quiet, runs the main looper, and follows
	 * the activities started and finished meanwhile.
	 */
	public void settle() {
		long start = System.currentTimeMillis();
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() - start < 20000) {
			shadowOf(Looper.getMainLooper()).idle();
			follow();
			quiet = Backend.busy(200) || working() ? 0 : quiet + 1;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		follow();
	}

	/**
	 * Delivers a JPush custom message as JPush does: the broadcast MESSAGE_RECEIVED, in the app's
	 * category and under its JPush permission, with the title, the text and the extras JSON.
	 */
	public void push(String extras, String title, String message) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName()).setPackage(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_TITLE, title).putExtra(JPushInterface.EXTRA_MESSAGE, message)
				.putExtra(JPushInterface.EXTRA_EXTRA, extras);
		app.sendBroadcast(intent, app.getPackageName() + ".permission.JPUSH_MESSAGE");
		settle();
	}

	/** The newest notification in the status bar, or null. */
	public static Notification lastNotification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(manager).getAllNotifications();
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	/** Taps the newest notification: its intent is sent, as the status bar does. */
	public void tapNotification() throws Exception {
		Notification notification = lastNotification();
		if (notification == null || notification.contentIntent == null)
			throw new IllegalStateException("no notification to tap");
		notification.contentIntent.send();
		settle();
	}

	private static final String[] APP = { "com.obdetra.", "net.tortavia.", "net.velsaro.", "net.lorlarel.", "com.galrarix.",
			"yx.nianjia.", "org.xutils.", "com.android.volley.", "com.loopj.", "okhttp3.", "com.zhy.", "com.bumptech." };

	/** True while a thread other than this one runs the app's or its HTTP and image libraries' code. */
	private static boolean working() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread() || thread.getKey().getState() != Thread.State.RUNNABLE)
				continue;
			for (StackTraceElement frame : thread.getValue())
				for (String prefix : APP)
					if (frame.getClassName().startsWith(prefix))
						return true;
		}
		return false;
	}

	private void follow() {
		boolean changed = true;
		while (changed) {
			changed = services();
			IntentForResult started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
			if (started != null) {
				Intent intent = started.intent;
				// A chooser opens the app that answers the intent it wraps (here there is one for each).
				if (Intent.ACTION_CHOOSER.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_INTENT) != null)
					intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
				if (intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()) != null)
					open(intent, started.requestCode);
				else {
					System.out.println("(not an app screen: " + started.intent + ")");
					asked = started;
				}
				changed = true;
			}
			if (!stack.isEmpty() && stack.peek().controller.get().isFinishing()) {
				Entry done = stack.pop();
				Activity activity = done.controller.get();
				done.controller.pause().stop().destroy();
				if (!stack.isEmpty()) {
					Entry below = stack.peek();
					if (done.requestCode >= 0)
						shadowOf(below.controller.get()).callOnActivityResult(done.requestCode, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
					below.controller.restart().resume();
				}
				changed = true;
			}
		}
	}

	/** The services the app started and that run, by class name (for the Application they run in). */
	private static final java.util.Map<String, ServiceController<? extends Service>> services = new java.util.LinkedHashMap<>();
	private static Application servicesApp;
	private static int starts;

	/**
	 * Runs the services the app starts, as Android does: the first start creates one, each start is
	 * handed to it, and it is destroyed when the app stops it or it stops itself. True if any changed.
	 */
	@SuppressWarnings("unchecked")
	private static boolean services() {
		Application app = RuntimeEnvironment.getApplication();
		boolean changed = false;
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; changed = true) {
			String name = intent.getComponent() != null ? intent.getComponent().getClassName()
					: app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				try {
					service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				services.put(name, service);
				servicesApp = app;
			}
			service.get().onStartCommand(intent, 0, ++starts);
		}
		for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; changed = true) {
			ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
			if (service != null)
				service.destroy();
		}
		for (java.util.Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext();) {
			ServiceController<? extends Service> service = it.next();
			if (shadowOf(service.get()).isStoppedBySelf()) {
				it.remove();
				service.destroy();
				changed = true;
			}
		}
		return changed;
	}

	/** Destroys the services left running by an earlier test (another Application), as its process ends. */
	private static void endServices() {
		if (servicesApp == RuntimeEnvironment.getApplication())
			return;
		for (ServiceController<? extends Service> service : services.values())
			try {
				service.destroy();
			} catch (IllegalArgumentException e) {
				// its receivers went with the earlier Application already
			}
		services.clear();
		servicesApp = null;
	}

	/**
	 * Lets time pass on the device's clock: the main looper runs what falls due in it, the app's
	 * timers (java.util.Timer) come that much closer, and the app's threads asleep when it began wake
	 * at its end (how long they meant to sleep can't be seen from here).
	 */
	public void pass(long millis) throws Exception {
		java.util.List<Thread> asleep = new java.util.ArrayList<>();
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] frames = thread.getValue();
			if (millis > 0 && frames.length > 1 && frames[0].getClassName().equals("java.lang.Thread") && frames[0].getMethodName().equals("sleep"))
				for (int i = 0; i < 6; i++) // the app's own packages
					if (frames[1].getClassName().startsWith(APP[i]))
						asleep.add(thread.getKey());
		}
		for (long done = 0; done < millis; done += 1000) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(1000, millis - done)));
			follow();
		}
		java.lang.reflect.Field next = java.util.TimerTask.class.getDeclaredField("nextExecutionTime");
		next.setAccessible(true);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!thread.getClass().getName().equals("java.util.TimerThread"))
				continue;
			java.lang.reflect.Field field = thread.getClass().getDeclaredField("queue");
			field.setAccessible(true);
			Object queue = field.get(thread);
			java.lang.reflect.Field tasks = queue.getClass().getDeclaredField("queue"), size = queue.getClass().getDeclaredField("size");
			tasks.setAccessible(true);
			size.setAccessible(true);
			synchronized (queue) {
				java.util.TimerTask[] all = (java.util.TimerTask[]) tasks.get(queue);
				for (int i = 1; i <= size.getInt(queue); i++)
					next.setLong(all[i], next.getLong(all[i]) - millis);
				queue.notify();
			}
		}
		settle();
		for (Thread thread : asleep)
			if (thread.getState() == Thread.State.TIMED_WAITING)
				thread.interrupt();
		settle();
	}

	/**
	 * An NB bracelet (stand-in) comes into range with what its wearer's day recorded: "MAC" and any of
	 * ",walk=H/STEPS/CAL ..." (today's hours), ",hr=H:M/BPM ..." (today), ",sleep=H:M/TYPE/MINUTES ..."
	 * (a night's segments: from noon on, last evening's).
	 */
	public void bracelet(String name, String spec) {
		String[] parts = spec.split(",");
		devices.NB202Bracelet bracelet = new devices.NB202Bracelet(name, parts[0]);
		for (int p = 1; p < parts.length; p++) {
			String kind = parts[p].substring(0, parts[p].indexOf('='));
			for (String item : parts[p].substring(parts[p].indexOf('=') + 1).trim().split("\\s+")) {
				String[] f = item.split("[/:]");
				java.util.Calendar at = java.util.Calendar.getInstance();
				at.set(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(f[0]));
				at.set(java.util.Calendar.MINUTE, kind.equals("walk") ? 0 : Integer.parseInt(f[1]));
				at.set(java.util.Calendar.SECOND, 0);
				at.set(java.util.Calendar.MILLISECOND, 0);
				if (kind.equals("walk"))
					bracelet.walk(at.getTime(), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
				else if (kind.equals("hr"))
					bracelet.heartRate(at.getTime(), Integer.parseInt(f[2]));
				else {
					if (Integer.parseInt(f[0]) >= 12)
						at.add(java.util.Calendar.DAY_OF_MONTH, -1);
					bracelet.sleep(at.getTime(), Integer.parseInt(f[2]), Integer.parseInt(f[3]));
				}
			}
		}
		bracelet.advertise();
		settle();
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, int requestCode) {
		try {
			String name = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName();
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
			// As Android does, a singleTop screen already on top gets the intent through onNewIntent.
			if (!stack.isEmpty() && stack.peek().controller.get().getClass() == type
					&& RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), name), 0)
							.launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP) {
				stack.peek().controller.newIntent(intent);
				return;
			}
			if (!stack.isEmpty())
				stack.peek().controller.pause().stop();
			stack.push(new Entry(Robolectric.buildActivity(type, intent).setup(), requestCode));
		} catch (ClassNotFoundException | android.content.pm.PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private View root() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			return dialog.getWindow().getDecorView();
		PopupWindow popup = popup();
		if (popup != null)
			return popup.getContentView();
		Activity activity = front();
		return activity == null ? null : activity.getWindow().getDecorView();
	}

	/** Sets a number, date or time picker of the screen or dialog as a user's scrolling would: "175", "1950-3-2" or "23:30". */
	public void pick(String value) throws Exception {
		String[] parts = value.split("-");
		if (value.contains(":")) {
			android.widget.TimePicker time = first(root(), android.widget.TimePicker.class);
			time.setHour(Integer.parseInt(value.substring(0, value.indexOf(':'))));
			time.setMinute(Integer.parseInt(value.substring(value.indexOf(':') + 1)));
		} else if (parts.length == 3) {
			first(root(), android.widget.DatePicker.class).updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
		} else {
			java.lang.reflect.Method set = android.widget.NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
			set.setAccessible(true);
			set.invoke(first(root(), android.widget.NumberPicker.class), Integer.parseInt(value), true);
		}
		settle();
	}

	private static <T extends View> T first(View view, Class<T> type) {
		return type.cast(find(view, type::isInstance));
	}

	private static View byText(View view, String text) {
		return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
	}

	/** The first shown view in this tree (this view, then its children's trees in order) that matches. */
	private static View find(View view, java.util.function.Predicate<View> match) {
		if (match.test(view) && view.isShown())
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), match);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The front screen: its activity, visible texts with their id names, new toasts and a showing dialog. */
	public String screen() {
		StringBuilder out = new StringBuilder("activity: ").append(front() == null ? "(none)" : front().getClass().getName()).append('\n');
		if (front() != null)
			texts(front().getWindow().getDecorView(), out);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("dialog:\n");
			texts(dialog.getWindow().getDecorView(), out);
		}
		if (popup() != null) {
			out.append("popup:\n");
			texts(popup().getContentView(), out);
		}
		Notification notification = lastNotification();
		if (notification != null && notification != notified) {
			notified = notification;
			out.append("notification: ").append(notification.tickerText).append('\n');
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return out.toString();
	}

	/** All visible text of the front screen in one string, for the tests. */
	public String texts() {
		StringBuilder out = new StringBuilder();
		texts(root(), out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view == null || view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			if (text.length() > 0 || hint != null) {
				out.append("  ").append(idName(view)).append(": ")
						.append(text.length() > 0 ? text : "(" + hint + ")").append('\n');
			}
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}

	/** A view's id name; "-" for none or an id made at run time (as a RadioGroup gives its buttons). */
	private static String idName(View view) {
		if (view.getId() == View.NO_ID || (view.getId() >>> 24) == 0)
			return "-";
		return view.getResources().getResourceEntryName(view.getId());
	}

	/** Steps of a test, run by cleartext. */
	public interface Steps {
		void run() throws Exception;
	}

	/** The paths the app asked of its servers over plain http while the steps ran. */
	public static List<String> cleartext(Steps steps) throws Exception {
		Backend.start();
		int before = Backend.cleartext.size();
		steps.run();
		return new java.util.ArrayList<>(Backend.cleartext.subList(before, Backend.cleartext.size()));
	}

	/** The texts of the toasts shown so far, newest last. */
	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Saves the front screen as a PNG (drawn by Robolectric's native graphics). */
	public void png(File file) throws Exception {
		View root = root();
		if (root == null)
			return;
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Puts a picture (a small JPEG named NAME.jpg) into the device's Pictures folder, as its camera would. */
	public static File photo(String name) throws Exception {
		File folder = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
		folder.mkdirs();
		File file = new File(folder, name + ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF000000 | name.hashCode());
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** A popup window the front screen shows (a share panel, a picker), or null. */
	private static PopupWindow popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup : null;
	}

	/** Answers the system's permission request of the front screen with "allow", as the user would. */
	public void allow() {
		// The system's "turn Bluetooth on?" request, answered yes: the radio goes on and the screen hears RESULT_OK.
		if (asked != null && android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(asked.intent.getAction())) {
			Bracelet808A.bluetoothOn();
			shadowOf(front()).callOnActivityResult(asked.requestCode, Activity.RESULT_OK, null);
			asked = null;
		}
		org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(front()).getLastRequestedPermission();
		if (request != null) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
			int[] granted = new int[request.requestedPermissions.length];
			front().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
		}
		settle();
	}
}
