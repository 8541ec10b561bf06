package com.elberex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the tests share: the network, the messages sent to Unity, and RSA keys. */
public final class TestSupport {

	public static void online(boolean connected) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** The launcher's icon, from the manifest, as Android gives it to the app. */
	public static void installAppIcon() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
				app.getResources().getDrawable(app.getApplicationInfo().icon, null));
	}

	/** The messages sent to Unity so far, as its stand-in logs them: "object.method(message)". */
	public static List<String> sent() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
			lines.add(item.msg);
		}
		return lines;
	}

	public static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Runs the main looper, letting worker threads go on, until done holds (10 s at most). */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	public static void awaitSent(final String line) throws InterruptedException {
		await(() -> sent().contains(line));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A new RSA key pair: { Base64 PKCS#8 private, Base64 X.509 public }. */
	public static String[] rsaKeys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		return new String[] { Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP),
				Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP) };
	}
}
