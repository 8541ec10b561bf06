/*
 * Robolectric runs a real Unity3DMainActivity in each test and checks its results through shadows:
 * started intents, dialogs, notifications, the clipboard and the Unity message log that
 * TestSupport.sent() reads. launch() builds a fresh activity for every test, and the listener
 * lists reached through static accessors are cleared first. Several checks depend on call order:
 * idle() must drain the main looper before a dialog or posted work can be seen, and results are
 * fed back through onActivityResult with the request codes the activity used to start them.
 */
package com.elberex.cat;

import static com.elberex.TestSupport.idle;
import static com.elberex.TestSupport.online;
import static com.elberex.TestSupport.sent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import com.elberex.TestSupport;
import com.elberex.plugin.Utils;
import com.sun.net.httpserver.HttpServer;

import host.MediaProvider;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class Unity3DMainActivityTest {
	/**
	 * Kept so tests can drive the lifecycle later, as listenersHearResultsAndDestroy does with
	 * pause, stop and destroy.
	 */
	private ActivityController<Unity3DMainActivity> controller;
	private Unity3DMainActivity activity;

	@Before
	public void launch() {
		// The lists are reached statically, so listeners added in an earlier test could still be
		// heard here unless they are cleared before the build.
		Unity3DMainActivity.getOnActivityResultListeners().clear();
		Unity3DMainActivity.getOnActivityDestroyListeners().clear();
		// setup() takes the activity through create, start and resume, so each test begins with a
		// resumed activity.
		controller = Robolectric.buildActivity(Unity3DMainActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void launchAppliesImmersiveModeWhenFocused() {
		// The flags are checked only after window focus arrives. The mask keeps just the three
		// flags under test, so any other visibility bits the activity sets cannot break the
		// equality.
		controller.windowFocusChanged(true);
		int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
		assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, flags & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
	}

	@Test
	public void payChannelDialogSendsTheChoiceAndCloses() {
		// Each index is one round: the two ids are looked up as layout resources and clicked, and
		// the null entry presses Back instead. Every answer is appended to the same log, so round
		// i's message is read at index i.
		String[] ids = { "iapppaychannel", "alipaychannel", null };
		String[] answers = { "Aibei", "Ali", "Cancel" };
		for (int i = 0; i < ids.length; i++) {
			activity.showSelectPayChannelDialog("Shop", "OnChannel");
			// Drains pending main-looper work so the dialog is in place before getLatestDialog()
			// fetches it.
			idle();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			if (ids[i] != null) {
				dialog.getWindow().findViewById(Utils.getResourceString(activity, "id", ids[i])).performClick();
			} else {
				dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
			assertEquals("Shop.OnChannel(" + answers[i] + ")", sent().get(i));
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void httpToServerPostsTheJsonAndDecodesTheReply() throws Exception {
		// A one-slot array lets the server handler, which runs on another thread, hand the request
		// body back to the test.
		final String[] body = new String[1];
		// Port 0 lets the system choose a free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			body[0] = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			// The reply is percent-encoded, and the test expects "Result" to read "1", so
			// httpToServer has to decode the body before it parses it as JSON.
			byte[] reply = "%7B%22Result%22%3A%221%22%7D".getBytes();
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		String url = "http://localhost:" + server.getAddress().getPort() + "/verify";
		JSONObject reply = activity.httpToServer("{\"order\":7}", url);
		// The server is stopped before the second call, so that call finds nothing listening and
		// httpToServer is expected to return null.
		server.stop(0);
		assertEquals("{\"order\":7}", body[0]);
		assertEquals("1", reply.getString("Result"));
		assertNull(activity.httpToServer("{}", url));
	}

	@Test
	public void photoIsTakenOrPickedThenCroppedAndSaved() {
		// Android's media provider, which turns the camera's file address into a content one.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		ShadowActivity shadow = shadowOf(activity);
		// "takePhoto" asks for a camera capture with an output location under PHOTOHRAPH, and
		// "album" asks for a gallery pick under PHOTOZOOM.
		activity.TakePhoto("takePhoto");
		ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertTrue(camera.intent.hasExtra(MediaStore.EXTRA_OUTPUT));
		assertEquals(Unity3DMainActivity.PHOTOHRAPH, camera.requestCode);
		activity.TakePhoto("album");
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(Unity3DMainActivity.PHOTOZOOM, pick.requestCode);

		// The camera result comes with null data, but a crop is still requested, with a 92-pixel
		// output width. The crop's input therefore does not come from the result intent.
		activity.onActivityResult(Unity3DMainActivity.PHOTOHRAPH, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Unity3DMainActivity.PHOTORESOULT, crop.requestCode);
		assertEquals(92, crop.intent.getIntExtra("outputX", 0));
		// A cancelled pick starts nothing. A successful pick passes its URI on to the crop
		// unchanged.
		activity.onActivityResult(Unity3DMainActivity.PHOTOZOOM, Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivityForResult());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		activity.onActivityResult(Unity3DMainActivity.PHOTOZOOM, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, shadow.getNextStartedActivityForResult().intent.getData());

		// The crop result carries a 92×92 bitmap in "data". The activity writes it as test.jpg and
		// tells Unity the file name, and decoding the file back should give the same width. Unity
		// gets exactly one message, so none of the earlier steps sent anything.
		Intent data = new Intent().putExtra("data", Bitmap.createBitmap(92, 92, Bitmap.Config.ARGB_8888));
		activity.onActivityResult(Unity3DMainActivity.PHOTORESOULT, Activity.RESULT_OK, data);
		File saved = new File(Unity3DMainActivity.DATA_STORAGE_DIRECTORY, "test.jpg");
		assertEquals(92, BitmapFactory.decodeFile(saved.getPath()).getWidth());
		assertEquals(Arrays.asList("ChangeRoleImage.LoadPicture(test.jpg)"), sent());
	}

	@Test
	public void feedbackSmsAndUrlStartTheirIntents() {
		// The mail intent is wrapped in a chooser. The player's address goes in as CC, while the
		// recipient is a fixed support address.
		activity.FeedBack("player@mail.example");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("mailto:support@mail.example", mail.getDataString());
		assertEquals("player@mail.example", mail.getStringExtra(Intent.EXTRA_CC));
		assertEquals("心动小狗意见反馈", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		activity.OpenURL("https://game.example/update");
		Intent update = shadowOf(activity).getNextStartedActivity();
		// OpenURL starts UpdateProject. Building that activity from the same intent shows that it
		// opens the URL itself and then finishes.
		UpdateProject opener = Robolectric.buildActivity(UpdateProject.class, update).setup().get();
		assertEquals("https://game.example/update", shadowOf(opener).getNextStartedActivity().getDataString());
		assertTrue(opener.isFinishing());

		activity.SendMessage("join me");
		assertEquals("join me", shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body"));
		// With checkActivities(true), Robolectric throws when no activity resolves an intent. The
		// second SendMessage therefore goes down its failure path.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.SendMessage("join me");
		// These are the only Unity messages in the whole test, so FeedBack and OpenURL report
		// nothing to Unity.
		assertEquals(Arrays.asList("UI Container.InviteSendMsgSuccess(SharePicFail)",
				"UI Container.SendMsgNotSupport(Fail)"), sent());

	}

	@Test
	public void machineCodeAndConnectionCheck() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// With no device id set, the Wi-Fi MAC address is returned. Once a device id is set, it
		// takes precedence.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertEquals("aa:bb:cc:dd:ee:ff", activity.GetMachineCode());
		shadowOf(tm).setDeviceId("356938035643809");
		assertEquals("356938035643809", activity.GetMachineCode());

		// Mobile data is marked connected, and then only the radio type changes: EDGE is judged
		// not connected enough, while LTE passes.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		assertFalse(activity.CheckConnection());
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		assertTrue(activity.CheckConnection());
		// A Wi-Fi-only device has no mobile network.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertTrue(activity.CheckConnection());
	}

	@Test
	public void exitDialogFinishesOnlyOnEnsure() {
		// Both rounds idle after the click so the dialog's handler has run before isFinishing() is
		// read. Only the positive button finishes the activity.
		activity.exit();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());
		activity.exit();
		idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void notificationComesLaterOnlyInTheBackground() {
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// While the process is foreground, nothing is posted even after the full 1000 ms delay.
		setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		activity.makeNotification("Your pet misses you", 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(0, shadowOf(nm).size());

		setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
		activity.makeNotification("Your pet misses you", 1000);
		// In the background the notification is posted exactly at the delay: nothing is there
		// after 999 ms, and it appears after one more ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertEquals(0, shadowOf(nm).size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Elberex Pets", shadowOf(n).getContentTitle());
		assertEquals("Your pet misses you", shadowOf(n).getContentText());
		// The icon, sound and content intent are all checked against named resources and the main
		// activity. The sound URI must end with the raw resource id of "dog".
		assertEquals(Utils.getResourceString(activity, "drawable", "app_icon"), n.icon);
		assertTrue(n.sound.toString().endsWith("/" + Utils.getResourceString(activity, "raw", "dog")));
		assertEquals(Unity3DMainActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/**
	 * Registers one running process with this app's package name and the given importance. The
	 * utils test shows that Utils.isAppOnBackground follows this value.
	 */
	private void setImportance(int importance) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = activity.getPackageName();
		process.importance = importance;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Arrays.asList(process));
	}

	@Test
	public void trafficIsReportedEveryInterval() {
		// With a 500 ms interval, 1000 ms of looper time yields two reports, at 500 and at 1000.
		// The sum is the two counts added: -1 + -1 = -2.
		activity.getNetTotalBytes(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		String report = "GameMainLogic.SetMobileFlowBytes(-1B(Receiver), -1B(Sender), -2B(Sum))";
		assertEquals(Arrays.asList(report, report), sent());
	}

	@Test
	public void languageCodes() {
		// The default locale is JVM-wide, so it is saved here and restored after the loop.
		Locale saved = Locale.getDefault();
		Locale[] locales = { Locale.US, Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE,
				new Locale("zh", "HK"), Locale.KOREA, Locale.JAPAN, new Locale("vi", "VN"), new Locale("th", "TH") };
		// Codes line up with the locales by index. Taiwan and Hong Kong Chinese both map to 2,
		// which means traditional Chinese is chosen for both regions.
		int[] codes = { 0, 1, 2, 2, 3, 4, 5, 6 };
		for (int i = 0; i < locales.length; i++) {
			Locale.setDefault(locales[i]);
			assertEquals(codes[i], activity.getCurrentLanguage());
		}
		Locale.setDefault(saved);
	}

	@Test
	public void listenersHearResultsAndDestroy() {
		// Slot 0 holds the last request code the result listener saw, and slot 1 counts destroy
		// calls.
		final int[] heard = { 0, 0 };
		Unity3DMainActivity.addOnActivityResultListener(new PreferenceManager.OnActivityResultListener() {
			@Override
			public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
				heard[0] = requestCode;
				return true;
			}
		});
		Unity3DMainActivity.addOnActivityDestroyListener(new PreferenceManager.OnActivityDestroyListener() {
			@Override
			public void onActivityDestroy() {
				heard[1]++;
			}
		});
		// The result listener is called even for a cancelled result. The destroy listener stays at
		// 0 until the controller actually destroys the activity.
		activity.onActivityResult(Unity3DMainActivity.PHOTOZOOM, Activity.RESULT_CANCELED, null);
		assertEquals(Unity3DMainActivity.PHOTOZOOM, heard[0]);
		assertEquals(0, heard[1]);
		controller.pause().stop().destroy();
		assertEquals(1, heard[1]);
	}

	@Test
	public void utils() {
		// An empty package name counts as not installed. The WeChat package counts as installed
		// only after the package manager is told about it.
		assertFalse(Utils.checkAppInstalled(activity, ""));
		assertFalse(Utils.checkAppInstalled(activity, "com.tencent.mm"));
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(activity.getPackageManager()).installPackage(wechat);
		assertTrue(Utils.checkAppInstalled(activity, "com.tencent.mm"));

		setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
		assertTrue(Utils.isAppOnBackground(activity));
		setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		assertFalse(Utils.isAppOnBackground(activity));

		TestSupport.installAppIcon();
		byte[] icon = Utils.getAppIconData(activity);
		// 0xFF 0xD8 are the first two bytes of every JPEG, so the icon data comes back as JPEG.
		// Decoded, it is 48 pixels wide.
		assertEquals((byte) 0xFF, icon[0]);
		assertEquals((byte) 0xD8, icon[1]);
		assertEquals(48, BitmapFactory.decodeByteArray(icon, 0, icon.length).getWidth());
		// With an adaptive icon in place, getAppIconData returns null instead of bytes.
		shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(),
				new AdaptiveIconDrawable(new ColorDrawable(Color.WHITE), new ColorDrawable(Color.BLUE)));
		assertNull(Utils.getAppIconData(activity));

		online(false);
		assertFalse(Utils.networkReachable(activity));
		online(true);
		assertTrue(Utils.networkReachable(activity));

		assertEquals("Elberex Pets", activity.getString(Utils.getResourceString(activity, "string", "app_name")));
		// A name with no matching resource gives id 0 rather than throwing.
		assertEquals(0, Utils.getResourceString(activity, "string", "no_such_string"));

		Utils.copy(activity, "invite code 42");
		// The clipboard is read only after idle(), so copy() is given a chance to finish any
		// main-looper work first.
		idle();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
