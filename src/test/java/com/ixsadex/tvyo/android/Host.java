package com.ixsadex.tvyo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixsadex.tvyo.backend.Backend;
import com.nokia.push.PushBaseIntentService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part (the console and the tests use it): starts the backend replacement, sets the device network,
 * launches the manifest's launcher activity and follows what the app does (activities started and finished with
 * their results, services started, dialogs, toasts, notifications), lets the app's work settle after each step and
 * shows the screen as text. Ids are resource entry names; n of a view counts from 1 ([id#n] on the screen), list rows
 * are the positions shown as #n. With mediaPlayer() it also plays the device's media player for native video views.
 */
public final class Host {

	private static final int STEP = 20;
	private static final int QUIET = 300;
	private static final int BOUND = 15000;
	private static final int ROWS = 30;

	private static final class Entry {
		ActivityController<? extends Activity> controller;
		Activity activity;
		Activity caller;
		Intent intent;
		int requestCode;
		boolean resumed;
		boolean stopped;
	}

	/** What the device's media player has of a native video view: the source it prepared, its duration (-1: none). */
	private static final class Media {
		String source;
		boolean prepared;
		boolean ended;
		int duration = -1;
		long at;
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Entry> stack = new ArrayList<>();
	private static Host last;
	private final List<String> notes = new ArrayList<>();
	private final AtomicInteger running = new AtomicInteger();
	private boolean background;
	private int startId;
	private int toasts;
	private int notifications;
	private Map<VideoView, Media> media;

	/** Starts the backend replacement (once per JVM), runs the app's AsyncTasks on a tracked serial worker, puts the device on Wi-Fi. */
	public Host() {
		final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "AsyncTask");
			t.setDaemon(true);
			return t;
		});
		ShadowPausedAsyncTask.overrideExecutor(command -> {
			running.incrementAndGet();
			worker.execute(() -> {
				try {
					command.run();
				} catch (RuntimeException e) {
					System.err.println("! background task failed: " + e);
					e.printStackTrace();
				} finally {
					running.decrementAndGet();
				}
			});
		});
		Backend.startOnce();
		// the previous app in this JVM ends, as its process would: its screens stop their timers and players
		if (last != null) {
			last.background = true;
			for (int i = last.stack.size() - 1; i >= 0; i--) {
				try {
					last.finish(i);
				} catch (RuntimeException e) {
					System.err.println("! closing the previous app: " + e);
				}
			}
		}
		last = this;
		network("wifi");
		// an installed app is signed
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("7476796f2d6c6f63616c") };
	}

	/**
	 * The device's media player (Robolectric has none), for the console: a native video view that has a path is
	 * prepared when its URL is served (else it gets MEDIA_ERROR_IO), and moves on with the clock while started.
	 */
	public Host mediaPlayer() {
		media = new WeakHashMap<>();
		return this;
	}

	/** Launches the manifest's launcher activity and settles. */
	public Host launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (intent == null) {
			throw new IllegalStateException("the manifest names no launcher activity");
		}
		launch(intent, -1);
		settle();
		return this;
	}

	/** wifi, mobile or off: what ConnectivityManager.getActiveNetworkInfo() answers. */
	public void network(String kind) {
		NetworkInfo info;
		switch (kind) {
		case "wifi":
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
					true, NetworkInfo.State.CONNECTED);
			break;
		case "mobile":
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
					TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
			break;
		case "off":
			info = null;
			break;
		default:
			throw new IllegalArgumentException("network wifi|mobile|off");
		}
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/** The activity on top, or null when the app has closed. */
	public Activity activity() {
		Entry top = top();
		return top == null ? null : top.activity;
	}

	/** The n-th (from 1) visible view with that id in the top window (an open dialog, else the activity), or null. */
	public View view(String id, int n) {
		int res = id(id);
		int seen = 0;
		for (View v : visibleViews()) {
			if (res != 0 && v.getId() == res && ++seen == n) {
				return v;
			}
		}
		return null;
	}

	public View view(String id) {
		return view(id, 1);
	}

	public void tap(String id) {
		tap(id, 1);
	}

	/** Clicks the n-th visible view with that id (or, if none has it, showing that text), as a finger would. */
	public void tap(String id, int n) {
		View v = view(id, n);
		if (v == null) {
			v = byText(id);
		}
		click(need(v, id));
		settle();
	}

	public void type(String id, String text) {
		TextView v = field(id);
		v.requestFocus();
		v.setText(text);
		if (v instanceof EditText) {
			((EditText) v).setSelection(v.getText().length());
		}
		settle();
	}

	/** The keyboard's action key on that field: its imeOptions action (search, go, done...), through its listener. */
	public void enter(String id) {
		TextView v = field(id);
		int action = v.getImeOptions() & EditorInfo.IME_MASK_ACTION;
		v.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
		settle();
	}

	/**
	 * Taps list row n (the list's position, headers included, as shown by #n) in its middle: the view there that takes
	 * clicks gets it, else the list's item click.
	 */
	public void row(String id, int n) {
		AdapterView<?> list = list(id);
		if (list instanceof AbsSpinner) {
			list.setSelection(n);
		} else {
			View row = rowView(list, n);
			View target = row == null ? null : hit(row, row.getWidth() / 2, row.getHeight() / 2, false);
			if (target != null && target.hasOnClickListeners()) {
				target.performClick();
			} else {
				list.performItemClick(row, n, list.getItemIdAtPosition(n));
			}
		}
		settle();
	}

	/** Long press: on row n (in its middle) when the id names a list, else on the n-th view with that id. */
	public void longPress(String id, int n) {
		View v = need(view(id), id);
		AdapterView<?> list = v instanceof AdapterView ? (AdapterView<?>) v : descendantList(v);
		if (list != null) {
			View row = rowView(list, n);
			View target = row == null ? null : hit(row, row.getWidth() / 2, row.getHeight() / 2, true);
			if (target != null) {
				target.performLongClick();
			} else if (list.getOnItemLongClickListener() != null) {
				list.getOnItemLongClickListener().onItemLongClick(list, row, n, list.getItemIdAtPosition(n));
			}
		} else {
			v = need(view(id, n), id + " " + n);
			while (!v.isLongClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
				v = (View) v.getParent();
			}
			v.performLongClick();
		}
		settle();
	}

	/** Clicks the button (or item) of the open dialog, or of a dialog-like activity, that shows this text. */
	public void dialog(String text) {
		click(need(byText(text), "'" + text + "'"));
		settle();
	}

	/** The system ended the app in the background and brings it back: the activity on top is made again from its saved state. */
	public void restore() {
		Entry top = top();
		top.controller.recreate();
		top.activity = top.controller.get();
		settle();
	}

	/** The back key: the open dialog takes it first, then the activity. */
	public void back() {
		List<Dialog> dialogs = dialogs();
		if (!dialogs.isEmpty()) {
			dialogs.get(dialogs.size() - 1).onBackPressed();
		} else if (activity() != null) {
			activity().onBackPressed();
		}
		settle();
	}

	/** A push message as the push service delivers it to the app's .GCMIntentService. */
	public void push(Map<String, String> extras) {
		Intent intent = new Intent(PushBaseIntentService.ACTION_RECEIVE);
		intent.setClassName(app, app.getPackageName() + ".GCMIntentService");
		for (Map.Entry<String, String> e : extras.entrySet()) {
			intent.putExtra(e.getKey(), e.getValue());
		}
		runService(intent);
		settle();
	}

	/** Lets the given time pass for the app (its clock and its threads), then settles. */
	public void waitSeconds(double seconds) {
		for (long t = 0; t < seconds * 1000; t += STEP) {
			sleep();
			step();
		}
		settle();
	}

	/**
	 * Lets the main looper and the app's background work settle: loops (run the main looper, follow started and
	 * finished activities and services) until nothing has changed for QUIET ms, at most BOUND ms.
	 */
	public void settle() {
		String last = null;
		int quiet = 0;
		for (int t = 0; t < BOUND; t += STEP) {
			boolean busy = step();
			String now = render(false);
			if (busy || !now.equals(last)) {
				quiet = 0;
				last = now;
			} else if ((quiet += STEP) >= QUIET) {
				return;
			}
			sleep();
		}
	}

	/** The screen as text: the top activity's visible texts, list rows, open dialogs, new toasts and notifications. */
	public String screen() {
		return render(true);
	}

	/** Runs one console command and returns the screen after it (empty for quit). */
	public String run(String line) {
		String[] w = line.trim().split("\\s+", 2);
		String rest = w.length > 1 ? w[1] : "";
		String[] a = rest.isEmpty() ? new String[0] : rest.split("\\s+");
		switch (w[0]) {
		case "tap":
			if (a.length == 2 && a[1].matches("\\d+")) {
				tap(a[0], Integer.parseInt(a[1]));
			} else {
				tap(rest);
			}
			break;
		case "type":
			String[] t = rest.split("\\s+", 2);
			type(t[0], t.length > 1 ? t[1] : "");
			break;
		case "enter":
			enter(rest);
			break;
		case "row":
			row(a[0], Integer.parseInt(a[1]));
			break;
		case "long":
			longPress(a[0], a.length > 1 ? Integer.parseInt(a[1]) : 1);
			break;
		case "dialog":
			dialog(rest);
			break;
		case "back":
			back();
			break;
		case "network":
			network(rest);
			settle();
			break;
		case "push":
			Map<String, String> extras = new HashMap<>();
			for (String kv : a) {
				String[] p = kv.split("=", 2);
				extras.put(p[0], p.length > 1 ? p[1] : "");
			}
			push(extras);
			break;
		case "wait":
			waitSeconds(Double.parseDouble(rest));
			break;
		case "screen":
			break;
		case "quit":
			return "";
		default:
			throw new IllegalArgumentException("commands: tap <id> [n], type <id> <text>, enter <id>, row <id> <n>, "
					+ "long <id> [n], dialog <text>, back, network wifi|mobile|off, push key=value..., wait <s>, screen, quit");
		}
		return screen();
	}

	// following the app

	private boolean step() {
		boolean changed = false;
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!(startedActivity() || startedService() || finishedActivity())) {
				break;
			}
			changed = true;
		}
		List<View> views = new ArrayList<>();
		if (media != null) {
			for (View root : windows()) {
				collect(root, views);
			}
		}
		for (View v : views) {
			if (v instanceof VideoView) {
				changed |= play((VideoView) v);
			}
		}
		return changed || running.get() > 0;
	}

	private void sleep() {
		try {
			Thread.sleep(STEP);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(STEP, TimeUnit.MILLISECONDS);
	}

	/** Prepares a new source of the view (or reports its error), moves a started one on by the time passed, ends it at its duration. */
	private boolean play(VideoView v) {
		ShadowVideoView shadow = shadowOf(v);
		String source = shadow.getVideoPath() != null ? shadow.getVideoPath() : shadow.getVideoURIString();
		Media m = media.get(v);
		long now = SystemClock.uptimeMillis();
		if (source != null && (m == null || !source.equals(m.source))) {
			m = new Media();
			m.source = source;
			m.at = now;
			media.put(v, m);
			try {
				m.duration = duration(source);
				m.prepared = true;
			} catch (IOException | RuntimeException e) {
				notes.add("(the player can't open " + source + ": " + e.getMessage() + ")");
			}
			shadow.setDuration(m.duration);
			if (m.prepared && shadow.getOnPreparedListener() != null) {
				shadow.getOnPreparedListener().onPrepared(new MediaPlayer());
			} else if (!m.prepared && shadow.getOnErrorListener() != null) {
				shadow.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
			}
			return true;
		}
		if (m == null || !m.prepared || m.ended || shadow.getCurrentVideoState() != ShadowVideoView.START) {
			if (m != null) {
				m.at = now;
			}
			return false;
		}
		int position = (int) (v.getCurrentPosition() + now - m.at);
		m.at = now;
		m.ended = m.duration >= 0 && position >= m.duration;
		v.seekTo(m.ended ? m.duration : position);
		if (m.ended && shadow.getOnCompletionListener() != null) {
			shadow.getOnCompletionListener().onCompletion(new MediaPlayer());
		}
		return m.ended;
	}

	/** A served source's duration in ms: an HLS playlist's #EXTINF sum (its first variant's), -1 for a live one or a file. */
	private static int duration(String source) throws IOException {
		String text = fetch(source);
		if (!text.startsWith("#EXTM3U")) {
			return -1;
		}
		if (text.contains("#EXT-X-STREAM-INF")) {
			String variant = text.split("#EXT-X-STREAM-INF[^\n]*\n", 2)[1].split("\s*\n", 2)[0].trim();
			text = fetch(new URL(new URL(source), variant).toString());
		}
		if (!text.contains("#EXT-X-ENDLIST")) {
			return -1;
		}
		double seconds = 0;
		for (String line : text.split("\n")) {
			if (line.startsWith("#EXTINF:")) {
				seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
			}
		}
		return (int) Math.round(seconds * 1000);
	}

	private static String fetch(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(3000);
		c.setReadTimeout(5000);
		try (InputStream in = c.getInputStream()) {
			byte[] head = new byte[64 * 1024];
			int n = in.readNBytes(head, 0, head.length);
			return new String(head, 0, n, StandardCharsets.UTF_8);
		} finally {
			c.disconnect();
		}
	}

	private boolean startedActivity() {
		ShadowApplication shadow = shadowOf(app);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		Intent intent = shadow.getNextStartedActivity();
		if (started == null && intent == null) {
			return false;
		}
		if (started != null) {
			launch(started.intent, started.requestCode);
		} else {
			launch(intent, -1);
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent intent, int requestCode) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info != null) {
				component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			}
		}
		if (component == null || !component.getPackageName().equals(app.getPackageName())) {
			if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_HOME)) {
				toBackground();
			} else {
				notes.add("(outside the app: " + intent.getAction() + " " + intent.getDataString() + ")");
			}
			return;
		}
		background = false;
		Entry below = top();
		if (below != null && below.resumed) {
			below.controller.pause();
			below.resumed = false;
		}
		Entry e = new Entry();
		e.caller = below == null ? null : below.activity;
		e.intent = intent;
		e.requestCode = requestCode;
		try {
			e.controller = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(component.getClassName()), intent);
		} catch (ClassNotFoundException ex) {
			throw new IllegalStateException(ex);
		}
		e.activity = e.controller.get();
		stack.add(e);
		tasks();
		e.controller.setup();
		e.resumed = true;
		if (below != null && !below.stopped) {
			below.controller.stop();
			below.stopped = true;
		}
	}

	private void toBackground() {
		Entry top = top();
		if (top != null) {
			if (top.resumed) {
				top.controller.pause();
				top.resumed = false;
			}
			if (!top.stopped) {
				top.controller.stop();
				top.stopped = true;
			}
		}
		background = true;
		notes.add("(home screen: the app is in the background)");
		tasks();
	}

	private boolean finishedActivity() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (e.activity.isFinishing() || e.activity.isDestroyed()) {
				finish(i);
				return true;
			}
		}
		return false;
	}

	private void finish(int index) {
		boolean wasTop = index == stack.size() - 1;
		Entry e = stack.remove(index);
		if (!e.activity.isDestroyed()) {
			if (e.resumed) {
				e.controller.pause();
			}
			if (!e.stopped) {
				e.controller.stop();
			}
			e.controller.destroy();
		}
		tasks();
		Entry caller = null;
		for (Entry c : stack) {
			if (c.activity == e.caller && e.requestCode >= 0) {
				caller = c;
			}
		}
		Entry top = top();
		if (wasTop && top != null && !background) {
			if (top.stopped) {
				top.controller.restart();
				top.stopped = false;
			}
			if (top == caller) {
				result(e, top);
				caller = null;
			}
			// an activity that finishes in onActivityResult is not resumed
			if (!top.activity.isFinishing()) {
				top.controller.resume();
				top.resumed = true;
			}
		}
		if (caller != null) {
			result(e, caller);
		}
	}

	private void result(Entry finished, Entry caller) {
		ShadowActivity shadow = shadowOf(finished.activity);
		shadowOf(caller.activity).receiveResult(finished.intent, shadow.getResultCode(), shadow.getResultIntent());
	}

	private void tasks() {
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
		Entry top = top();
		if (top != null && !background) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = top.activity.getComponentName();
			task.baseActivity = stack.get(0).activity.getComponentName();
			task.numActivities = stack.size();
			tasks.add(task);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
		for (int i = 0; i < stack.size(); i++) {
			shadowOf(stack.get(i).activity).setIsTaskRoot(i == 0);
		}
	}

	private boolean startedService() {
		Intent intent = shadowOf(app).getNextStartedService();
		if (intent == null) {
			return false;
		}
		runService(intent);
		return true;
	}

	/** Runs a started service; an IntentService's worker thread is waited for, so onHandleIntent has run. */
	@SuppressWarnings("unchecked")
	private void runService(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
			if (info == null) {
				notes.add("(no service for " + intent + ")");
				return;
			}
			component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
		}
		ServiceController<? extends Service> controller;
		try {
			controller = Robolectric.buildService((Class<? extends Service>) Class.forName(component.getClassName()), intent);
		} catch (ClassNotFoundException ex) {
			throw new IllegalStateException(ex);
		}
		controller.create().startCommand(0, ++startId);
		if (controller.get() instanceof IntentService) {
			Looper looper = ReflectionHelpers.getField(controller.get(), "mServiceLooper");
			shadowOf(looper).idle();
			controller.destroy();
		}
	}

	// the screen

	private Entry top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/** Open dialogs of the top activity (or of no activity), oldest first. */
	private List<Dialog> dialogs() {
		List<Dialog> open = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			while (!(c instanceof Activity) && c instanceof ContextWrapper && ((ContextWrapper) c).getBaseContext() != c) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (d.isShowing() && !open.contains(d) && (!(c instanceof Activity) || c == activity())) {
				open.add(d);
			}
		}
		return open;
	}

	private List<View> windows() {
		List<View> roots = new ArrayList<>();
		if (activity() != null) {
			roots.add(activity().getWindow().getDecorView());
			for (Dialog d : dialogs()) {
				roots.add(d.getWindow().getDecorView());
			}
		}
		return roots;
	}

	/** The visible views of the top window, which takes the touches. */
	private List<View> visibleViews() {
		List<View> views = new ArrayList<>();
		List<View> roots = windows();
		if (!roots.isEmpty()) {
			collect(roots.get(roots.size() - 1), views);
		}
		return views;
	}

	private static void collect(View v, List<View> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private int id(String name) {
		Resources res = app.getResources();
		int id = res.getIdentifier(name, "id", app.getPackageName());
		return id != 0 ? id : res.getIdentifier(name, "id", "android");
	}

	private String name(View v) {
		if (v.getId() == View.NO_ID || v.getId() == 0) {
			return null;
		}
		try {
			return app.getResources().getResourceEntryName(v.getId());
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	/** A visible text view of the top window showing that text. */
	private View byText(String text) {
		for (View v : visibleViews()) {
			if (v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(text.trim())) {
				return v;
			}
		}
		return null;
	}

	private static View need(View v, String what) {
		if (v == null) {
			throw new IllegalArgumentException("no visible view " + what);
		}
		return v;
	}

	/**
	 * A tap lands on the view, or on the nearest ancestor with a click listener; a list row goes to the list. Views that
	 * only watch touches get a finger's touch (down and up) at their middle.
	 */
	private static void click(View v) {
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (c.hasOnClickListeners()) {
				c.performClick();
				return;
			}
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int position = list.getPositionForView(c);
				list.performItemClick(c, position, list.getItemIdAtPosition(position));
				return;
			}
			if (c.isClickable()) {
				break;
			}
		}
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View root = v.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The topmost view at (x, y) of v that takes clicks (or long presses), as touch dispatch finds it. */
	private static View hit(View v, int x, int y, boolean longPress) {
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View c = g.getChildAt(i);
				int cx = x + g.getScrollX() - c.getLeft();
				int cy = y + g.getScrollY() - c.getTop();
				if (c.getVisibility() == View.VISIBLE && cx >= 0 && cy >= 0 && cx < c.getWidth() && cy < c.getHeight()) {
					View h = hit(c, cx, cy, longPress);
					if (h != null) {
						return h;
					}
				}
			}
		}
		return (longPress ? v.isLongClickable() : v.isClickable() || v.hasOnClickListeners()) ? v : null;
	}

	private TextView field(String id) {
		View v = need(view(id), id);
		if (!(v instanceof TextView)) {
			throw new IllegalArgumentException(id + " is no text field");
		}
		return (TextView) v;
	}

	private AdapterView<?> list(String id) {
		View v = need(view(id), id);
		AdapterView<?> list = v instanceof AdapterView ? (AdapterView<?>) v : descendantList(v);
		if (list == null) {
			throw new IllegalArgumentException(id + " is no list");
		}
		return list;
	}

	private static AdapterView<?> descendantList(View v) {
		List<View> views = new ArrayList<>();
		collect(v, views);
		for (View d : views) {
			if (d instanceof AdapterView) {
				return (AdapterView<?>) d;
			}
		}
		return null;
	}

	/** The laid-out view of row n, scrolling the list to it when it is off screen. */
	private View rowView(AdapterView<?> list, int n) {
		if (n < 0 || n >= list.getCount()) {
			throw new IllegalArgumentException("no row " + n + " (" + list.getCount() + " rows)");
		}
		if (list.getChildAt(n - list.getFirstVisiblePosition()) == null && list instanceof AbsListView) {
			list.setSelection(n);
			shadowOf(Looper.getMainLooper()).idleFor(STEP, TimeUnit.MILLISECONDS);
		}
		return list.getChildAt(n - list.getFirstVisiblePosition());
	}

	private String render(boolean full) {
		StringBuilder out = new StringBuilder();
		Entry top = top();
		if (top == null) {
			out.append("(no activity: the app has closed)\n");
		} else {
			out.append("== ").append(top.activity.getClass().getSimpleName()).append(background ? " (in the background)" : "").append('\n');
			boolean first = true;
			for (View root : windows()) {
				if (!first) {
					out.append("-- dialog\n");
				}
				first = false;
				print(root, out, new HashMap<>(), full);
			}
		}
		if (full) {
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
			}
			List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
			for (int i = notifications; i < posted.size(); i++) {
				out.append("notification: ").append(posted.get(i).tickerText).append('\n');
			}
			notifications = posted.size();
			for (String note : notes) {
				out.append(note).append('\n');
			}
			notes.clear();
		}
		return out.toString();
	}

	private String label(View v, Map<String, Integer> seen) {
		String name = name(v);
		if (name == null) {
			return null;
		}
		int n = seen.merge(name, 1, Integer::sum);
		return "[" + name + (n > 1 ? "#" + n : "") + "]";
	}

	private void print(View v, StringBuilder out, Map<String, Integer> seen, boolean full) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String label = label(v, seen);
		if (v instanceof AdapterView) {
			printList((AdapterView<?>) v, label, out, seen, full);
			return;
		}
		String text = describe(v, label != null);
		if (text != null) {
			out.append(label == null ? "·" : label).append(' ').append(text).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), out, seen, full);
			}
		}
	}

	private void printList(AdapterView<?> list, String label, StringBuilder out, Map<String, Integer> seen, boolean full) {
		if (label == null || list.getId() == android.R.id.list) {
			for (View p = list; p.getParent() instanceof View; ) {
				p = (View) p.getParent();
				if (name(p) != null && (p.getId() >>> 24) == 0x7f) {
					label = "[" + name(p) + "]";
					break;
				}
			}
		}
		int count = list.getCount();
		int firstShown = list.getFirstVisiblePosition();
		out.append(label == null ? "·" : label).append(" list, ").append(count).append(" rows")
				.append(list instanceof AbsSpinner ? ", selected #" + list.getSelectedItemPosition() : "").append('\n');
		Adapter adapter = list.getAdapter();
		for (int p = 0; p < count && p < ROWS; p++) {
			View row = list.getChildAt(p - firstShown);
			StringBuilder texts = new StringBuilder();
			StringBuilder others = new StringBuilder();
			if (row != null && p >= firstShown) {
				rowTokens(row, texts, others, seen);
			} else if (full && adapter != null && !(list instanceof AbsSpinner)) {
				rowTokens(adapter.getView(p, null, list), texts, others, null);
			}
			if (texts.length() + others.length() > 0) {
				out.append("  #").append(p).append(row == null ? " (off screen)" : "").append(texts).append(others).append('\n');
			}
		}
		if (count > ROWS) {
			out.append("  … ").append(count - ROWS).append(" more rows\n");
		}
		// rows laid out beyond the cap still count for [id#n]
		for (int i = Math.max(0, ROWS - firstShown); i < list.getChildCount(); i++) {
			rowTokens(list.getChildAt(i), new StringBuilder(), new StringBuilder(), seen);
		}
	}

	/**
	 * A row's texts, and apart the views without text that take taps (shown after the texts). Rows off screen
	 * (seen null) show their texts without ids: they have no views to tap until the list scrolls.
	 */
	private void rowTokens(View v, StringBuilder texts, StringBuilder others, Map<String, Integer> seen) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		String label = seen == null ? null : label(v, seen);
		String text = describe(v, label != null || seen == null && name(v) != null);
		if (text != null) {
			StringBuilder to = v instanceof TextView ? texts : others;
			to.append(to.length() == 0 ? "  " : seen == null ? " | " : "  ").append(label == null ? "" : label + " ").append(text);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				rowTokens(((ViewGroup) v).getChildAt(i), texts, others, seen);
			}
		}
	}

	/**
	 * What a view shows: its text (fields with their hint, checkables with their state), a video view's source, state and
	 * time, or its kind when it takes taps (an image without a description with its drawable's name).
	 */
	private String describe(View v, boolean named) {
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().toString().replace('\n', ' ').trim();
			if (t.getTransformationMethod() instanceof PasswordTransformationMethod) {
				text = text.replaceAll(".", "•");
			}
			if (v instanceof EditText) {
				return "field: " + (text.isEmpty() ? "(" + (t.getHint() == null ? "" : t.getHint()) + ")" : text);
			}
			if (v instanceof Checkable) {
				return (((Checkable) v).isChecked() ? "[x] " : "[ ] ") + text;
			}
			if (!text.isEmpty()) {
				return text;
			}
		}
		if (v instanceof ProgressBar) {
			ProgressBar p = (ProgressBar) v;
			return p.isIndeterminate() ? "<loading>" : "<" + v.getClass().getSimpleName() + " " + p.getProgress() + "/" + p.getMax() + ">";
		}
		if (v instanceof VideoView) {
			Media m = media == null ? null : media.get(v);
			String state = m == null || !m.prepared ? "loading" : m.ended ? "ended" : ((VideoView) v).isPlaying() ? "playing" : "paused";
			return video(m == null ? shadowOf((VideoView) v).getVideoPath() : m.source, state, ((VideoView) v).getCurrentPosition(), m == null ? -1 : m.duration);
		}
		if (v instanceof io.vov.vitamio.widget.VideoView && ReflectionHelpers.getField(v, "path") != null) {
			io.vov.vitamio.widget.VideoView vitamio = (io.vov.vitamio.widget.VideoView) v;
			return video(ReflectionHelpers.getField(v, "path"), vitamio.isPlaying() ? "playing" : "paused", vitamio.getCurrentPosition(),
					vitamio.getDuration() > 0 ? vitamio.getDuration() : -1);
		}
		if (named && (v.hasOnClickListeners() || v.isLongClickable() || v.isClickable() && !(v instanceof ViewGroup))) {
			CharSequence d = v.getContentDescription();
			if (d == null && v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
				int res = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
				d = res > 0 ? app.getResources().getResourceEntryName(res) : null;
			}
			return "<" + v.getClass().getSimpleName() + (d == null ? "" : " " + d) + ">";
		}
		return null;
	}

	private static String video(String source, String state, long position, long duration) {
		return "<" + source + ", " + state + " " + time(position) + (duration >= 0 ? "/" + time(duration) : "") + ">";
	}

	private static String time(long ms) {
		return ms / 60000 + ":" + String.format("%02d", ms / 1000 % 60);
	}
}
