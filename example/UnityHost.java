/*
 * The start: under Robolectric, UnityHost does the host's part and no more. As Android, it
 * launches Unity3DMainActivity, the launcher, gives the app its icon, keeps the device online
 * and registers a media provider (host/MediaProvider) for the camera's file address; as the
 * game's scripts (Unity's AndroidJavaObject), it calls Java by reflection, one JSON array a line
 * of the file named by -Dcalls:
 *   ["activity", method, args…]   a call on the running Unity3DMainActivity
 *   [className, method, args…]    a static call, or one on an object of the class made with the
 *                                 activity as its constructor's argument and kept for later lines
 *   ["wait", ms]                  the clock moves on ms milliseconds
 *   ["install", packageName]      that package counts as installed on the device
 * Run: mvn -q test -Dtest=UnityHost -Dcalls=example/calls.txt
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.MediaStore;

import com.elberex.TestSupport;
import com.elberex.cat.Unity3DMainActivity;

import host.MediaProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	private final Map<String, Object> objects = new HashMap<String, Object>();
	private final Set<Thread> knownThreads = new HashSet<Thread>();
	private ActivityController<Unity3DMainActivity> main;
	private Application app;

	@Test
	public void run() throws Exception {
		String calls = System.getProperty("calls");
		if (calls == null) {
			throw new IllegalArgumentException("name the calls file with -Dcalls=FILE");
		}
		app = RuntimeEnvironment.getApplication();
		TestSupport.online(true);
		TestSupport.installAppIcon();
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		knownThreads.addAll(Thread.getAllStackTraces().keySet());

		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		main = Robolectric.buildActivity(Unity3DMainActivity.class, launcher).setup();
		main.windowFocusChanged(true);
		System.out.println("launched " + main.get().getClass().getName());
		settle();

		for (String line : Files.readAllLines(Paths.get(calls))) {
			if (line.trim().isEmpty()) {
				continue;
			}
			System.out.println("> " + line);
			try {
				call(new JSONArray(line));
			} catch (Exception e) {
				Throwable cause = e.getCause() != null ? e.getCause() : e;
				System.out.println("error: " + cause);
			}
			settle();
		}
	}

	private void call(JSONArray line) throws Exception {
		String target = line.getString(0);
		if (target.equals("wait")) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(line.getLong(1)));
			return;
		}
		if (target.equals("install")) {
			PackageInfo info = new PackageInfo();
			info.packageName = line.getString(1);
			shadowOf(app.getPackageManager()).installPackage(info);
			return;
		}
		Activity activity = main.get();
		Class<?> cls = target.equals("activity") ? activity.getClass() : Class.forName(target);
		List<Object> values = new ArrayList<Object>();
		for (int i = 2; i < line.length(); i++) {
			values.add(line.get(i));
		}
		Method method = find(cls, line.getString(1), values.size());
		Object receiver = null;
		if (target.equals("activity")) {
			receiver = activity;
		} else if (!Modifier.isStatic(method.getModifiers())) {
			receiver = objects.get(target);
			if (receiver == null) {
				receiver = construct(cls, activity);
				objects.put(target, receiver);
			}
		}
		Class<?>[] types = method.getParameterTypes();
		Object[] args = new Object[types.length];
		Iterator<Object> next = values.iterator();
		for (int i = 0; i < types.length; i++) {
			args[i] = types[i].isInstance(activity) ? activity : convert(next.next(), types[i]);
		}
		Object result = method.invoke(receiver, args);
		if (method.getReturnType() != void.class) {
			System.out.println("return: " + (result instanceof byte[]
					? "byte[" + ((byte[]) result).length + "]" : result));
		}
	}

	/** The public method of that name that takes that many values besides the activity. */
	private static Method find(Class<?> cls, String name, int count) {
		for (Method m : cls.getMethods()) {
			int taken = 0;
			for (Class<?> type : m.getParameterTypes()) {
				if (!Context.class.isAssignableFrom(type)) {
					taken++;
				}
			}
			if (m.getName().equals(name) && taken == count) {
				return m;
			}
		}
		throw new IllegalArgumentException("no method " + name + " with " + count + " values in " + cls.getName());
	}

	private static Object construct(Class<?> cls, Activity activity) throws Exception {
		for (Constructor<?> c : cls.getConstructors()) {
			Class<?>[] types = c.getParameterTypes();
			if (types.length == 1 && types[0].isInstance(activity)) {
				return c.newInstance(activity);
			}
		}
		return cls.getConstructor().newInstance();
	}

	private static Object convert(Object value, Class<?> type) throws Exception {
		if (value == JSONObject.NULL) {
			return null;
		}
		if (value instanceof JSONObject) {
			JSONObject json = (JSONObject) value;
			if (type == String.class) {
				return json.toString();
			}
			HashMap<String, String> map = new HashMap<String, String>();
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, json.getString(key));
			}
			return map;
		}
		if (type == int.class) {
			return ((Number) value).intValue();
		}
		return value;
	}

	/**
	 * Lets the main looper and the plug-ins' worker threads finish, then launches each started
	 * activity of this app and prints any other started intent; until nothing more happens.
	 */
	private void settle() throws Exception {
		boolean busy = true;
		while (busy) {
			busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (knownThreads.add(t) && t.getName().startsWith("Thread-")) {
					t.join(30000);
					busy = true;
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
				busy = true;
				launch(intent);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent intent) throws Exception {
		ComponentName component = intent.getComponent();
		if (component == null || !component.getPackageName().equals(app.getPackageName())) {
			System.out.println("started: " + intent.toUri(0));
			Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			if (inner != null) {
				System.out.println("  for: " + inner.toUri(0));
			}
			return;
		}
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
		System.out.println("launched " + cls.getName());
		if (cls == Unity3DMainActivity.class && !main.get().isFinishing()) {
			main.newIntent(intent);
		} else {
			Robolectric.buildActivity(cls, intent).setup();
		}
	}
}
