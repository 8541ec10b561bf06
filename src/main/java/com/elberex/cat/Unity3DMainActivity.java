/*
 * Hosts the Unity player and gives it native services: pay-channel and quit dialogs, a photo
 * capture or pick followed by a 92×92 crop saved to app storage, SMS and mail intents, a device
 * id, a network-class check, delayed background notifications, periodic traffic reports and Weibo
 * share results. Results go back to Unity only through UnityPlayer.UnitySendMessage, with fixed or
 * caller-given object and method names. The photo flow chains request codes: TakePhoto starts
 * PHOTOHRAPH or PHOTOZOOM, onActivityResult turns either into the crop request PHOTORESOULT, and
 * SaveBitmap stores that result. Static listener sets let other classes receive every activity
 * result and the destroy event.
 */
package com.elberex.cat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.elberex.plugin.ShareWeibo;
import com.elberex.plugin.ShareWrapper;
import com.elberex.plugin.Utils;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Unity3DMainActivity extends UnityPlayerActivity implements
		IWeiboHandler.Response {
	static final String TAG = "Elberex Pets";
	Context mContext = null;
	String ProductName = null;
	private ImageButton aliPayChannelButton = null;
	private ImageButton fenteNixChannelButton = null;
	private ProgressDialog waitingForPayDialog;
	public static enum PAY_CHANNEL {None, AliPay, GooglePay}
	// request code for the purchase flow
	static final int GOOGLEPAYREQUEST = 120201;
	static String mPayload         = null;
	public static final String FILE_NAME = "test.jpg";
	// 相册
	public static final int NONE = 0;
	/**
	 * Request codes of the photo chain; onActivityResult switches on them, so they must stay
	 * distinct from codes used by registered result listeners.
	 */
	public static final int PHOTOHRAPH = 1;
	public static final int PHOTOZOOM = 2;
	public static final int PHOTORESOULT = 3;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final String SCREENSHOT_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/Android/data/com.elberex.cat/files/SavedScreen.png";
	/**
	 * Folder that SaveBitmap creates on demand and writes FILE_NAME into; Unity is told only the
	 * bare file name.
	 */
	public static final String DATA_STORAGE_DIRECTORY = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/Android/data/com.elberex.cat/files";
	/**
	 * vrcard 分享
	 */
	public static final String VRCARD_FILE_NAME = "vrcard.jpg";
	public static final String VRCARD_FINAL_FILE_NAME = "last_vrcard.png";
	
	/**
	 * 3G/WIFI流量打点	 
	 */
	private static final int CALCULATEBYTES = 10005;
    /**
     * Built with the no-argument constructor while the activity is constructed, so it runs on the
     * main thread's looper; it drives the traffic report loop and the delayed notifications.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CALCULATEBYTES:
                    calculateBytes();
                    break;
            }

        }
    };
    /**
     * Delay between traffic reports in milliseconds, set by getNetTotalBytes and read each time
     * calculateBytes re-queues itself; 0 stops the loop after one report.
     */
    private int intervalMillis = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		UiChangeListener();
		// The launch intent is checked for a Weibo response only when the activity is being
		// re-created from saved state; intents delivered later go through onNewIntent.
		if (ShareWeibo.Instance() != null && ShareWeibo.Instance().getShareAPI() != null && savedInstanceState != null) {
			ShareWeibo.Instance().getShareAPI().handleWeiboResponse(getIntent(), this);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("Main Activity", "onNewIntent");
		// The share API is null until ShareWeibo's init has run, or after that init failed.
		if (ShareWeibo.Instance() != null && ShareWeibo.Instance().getShareAPI() != null) {
			ShareWeibo.Instance().getShareAPI().handleWeiboResponse(intent, this);
		}
	}
	
	@SuppressLint("NewApi")
	public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (hasFocus && currentapiVersion >= Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
	
	@SuppressLint("NewApi")
	public void UiChangeListener() {
	    final View decorView = getWindow().getDecorView();
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {                  
	        decorView
	            .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
	                @Override
	                public void onSystemUiVisibilityChange(int visibility) {
	                    // The system clears the fullscreen bit when the bars come back, and the
	                    // same flag set is then applied again; onWindowFocusChanged covers the
	                    // focus-regain case.
	                    if ((visibility&View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
	                    	decorView.setSystemUiVisibility(
	                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	                            | View.SYSTEM_UI_FLAG_FULLSCREEN
	                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
	                            );
	                    }
	                }
	               });  
	    }
	}

	/**
	 * Shows a spinner with the payisProcessing string that the user cannot dismiss, keeping it in
	 * waitingForPayDialog.
	 */
	private void showWaitingDialog() {
		waitingForPayDialog = new ProgressDialog(this);
		waitingForPayDialog.setMessage(getString(Utils.getResourceString(this,
				"string", "payisProcessing")));
		waitingForPayDialog.setIndeterminate(false);
		waitingForPayDialog.setCancelable(false);
		waitingForPayDialog.show();
	}
	
	public void showSelectPayChannelDialog(final String objName,final String funcName) {
		// The dialog is built on the UI thread, as Android views require, so this method can be
		// called from any thread; the choice reaches objName.funcName as "Aibei", "Ali" or
		// "Cancel".
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				
				final AlertDialog selectChannelAlertDialog=new AlertDialog.Builder(Unity3DMainActivity.this).create();
				selectChannelAlertDialog.show();
				Window win=selectChannelAlertDialog.getWindow();
				// The custom layout is set after show(), because an AlertDialog installs its own
				// content when first shown and would overwrite an earlier setContentView.
				win.setContentView(Utils.getResourceString(
						Unity3DMainActivity.this, "layout",
						"select_pay_channel"));
				// The button fields are reassigned on each call, but each listener captures this
				// call's dialog, so it dismisses only its own.
				fenteNixChannelButton = win.findViewById(Utils.getResourceString(
						Unity3DMainActivity.this, "id", "iapppaychannel"));
				fenteNixChannelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d(TAG, "FenteNix");
						UnityPlayer.UnitySendMessage(objName, funcName, "Aibei");
						selectChannelAlertDialog.dismiss();
					}
				});
				
				aliPayChannelButton = win.findViewById(Utils.getResourceString(
						Unity3DMainActivity.this, "id", "alipaychannel"));
				aliPayChannelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d(TAG, "AliPay");
						UnityPlayer.UnitySendMessage(objName, funcName, "Ali");
						selectChannelAlertDialog.dismiss();
					}
				});
				
				selectChannelAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						Log.d(TAG, "cancel pay");
						UnityPlayer.UnitySendMessage(objName, funcName, "Cancel");
						selectChannelAlertDialog.dismiss();
						return true;
					}
				});
				
				selectChannelAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						Log.d(TAG, "touch cancel");
						UnityPlayer.UnitySendMessage(objName, funcName, "Cancel");
						selectChannelAlertDialog.dismiss();
					}
				});
			}
        });
	}
	
	/**
	 * Posts messageToServer as a UTF-8 body to url and blocks until the reply arrives, so it must
	 * not be called on the main thread. The whole reply is URL-decoded before JSON parsing, so '+'
	 * becomes a space and %XX escapes become characters. Any failure, from network to malformed
	 * JSON, is printed and yields null.
	 */
	public JSONObject httpToServer(String messageToServer, String url) {
		Log.d(TAG, "Json : " + messageToServer + ", URL : " + url);
		JSONObject object = null;
		try {
			HttpPost request = new HttpPost(url);
			StringEntity se = new StringEntity(messageToServer, "UTF-8");
			request.setEntity(se);

			// 发送请求
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(request);

			String retSrc = EntityUtils.toString(httpResponse.getEntity());
			String JSON = URLDecoder.decode(retSrc);
			object = new JSONObject(JSON);
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		return object;
	}
	
	/**
	 * Any value except exactly "takePhoto" opens the gallery picker, and str must not be null. The
	 * camera writes its full-size shot to temp.jpg at the external storage root, which the
	 * PHOTOHRAPH branch of onActivityResult reads back.
	 */
	public void TakePhoto(String str) {
		Intent intent;
		if (str.equals("takePhoto")) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 下面这句指定调用相机拍照后的照片存储的路径
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), "temp.jpg")));
			startActivityForResult(intent, PHOTOHRAPH);
		} else {
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_UNSPECIFIED);
			startActivityForResult(intent, PHOTOZOOM);
		}
	}
	
	/**
	 * Opens a mail-app chooser for a message to the support mailbox, with account added as CC and
	 * a fixed subject.
	 */
	public void FeedBack(String account) {
		Uri uri = Uri.parse("mailto:support@mail.example");
		Intent feedBackMail = new Intent(Intent.ACTION_SENDTO, uri);
		feedBackMail.putExtra(Intent.EXTRA_CC, account);
		feedBackMail.putExtra(Intent.EXTRA_SUBJECT, "心动小狗意见反馈");
		startActivity(Intent.createChooser(feedBackMail, "请选择邮件类应用"));
	}
	
	/**
	 * Static, so registrations outlive any one activity instance; the LinkedHashSet calls
	 * listeners in registration order and ignores a second add of the same object, and the shown
	 * code never removes entries.
	 */
	private static Set<PreferenceManager.OnActivityResultListener> onActivityResultListeners = new LinkedHashSet<PreferenceManager.OnActivityResultListener>();
	public static void addOnActivityResultListener(
			PreferenceManager.OnActivityResultListener listener) {
		onActivityResultListeners.add(listener);
	}
	
	/**
	 * Returns the live set, not a copy, so changes made through it affect later dispatch.
	 */
	public static Set<PreferenceManager.OnActivityResultListener> getOnActivityResultListeners() {
		return onActivityResultListeners;
	}
	
	private static Set<PreferenceManager.OnActivityDestroyListener> onActivityDestroyListeners = new LinkedHashSet<PreferenceManager.OnActivityDestroyListener>();
	public static void addOnActivityDestroyListener(PreferenceManager.OnActivityDestroyListener listener) {
		onActivityDestroyListeners.add(listener);
	}
	
	public static Set<PreferenceManager.OnActivityDestroyListener> getOnActivityDestroyListeners() {
		return onActivityDestroyListeners;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every registered listener sees every result, whatever its request code, before the photo
		// handling below; their return values are ignored.
		for (PreferenceManager.OnActivityResultListener listener : getOnActivityResultListeners()) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
		
		switch (requestCode) {
		case PHOTOHRAPH:
			// 设置文件保存路径这里放在跟目录下
			if (resultCode == Activity.RESULT_OK) {
				// A camera result has no image in data; the photo is in the temp.jpg file that
				// TakePhoto asked the camera to write, so it is reopened by path and sent to crop.
				File picture = new File(Environment
						.getExternalStorageDirectory() + "/temp.jpg");
				startPhotoZoom(Uri.fromFile(picture));
			}
			break;
		case PHOTOZOOM:
			if (resultCode == Activity.RESULT_OK) {
				// A gallery result carries the chosen image's content URI in data.
				startPhotoZoom(data.getData());
			}
			break;
		case PHOTORESOULT:
			if (resultCode == Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The cropped bitmap comes back inline under the "data" extra because
					// startPhotoZoom set return-data.
					Bitmap photo = extras.getParcelable("data");
					try {
						SaveBitmap(photo);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends the image to the crop action and has the 92×92 square result returned inline in the
	 * intent rather than written to a file; it comes back under PHOTORESOULT.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");// 可裁剪
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 92);
		intent.putExtra("outputY", 92);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}
	
	/**
	 * Writes the bitmap as JPEG at quality 90 to DATA_STORAGE_DIRECTORY/test.jpg, creating the
	 * folder first, then recycles it, so callers must not use the bitmap afterwards. I/O errors
	 * are caught and printed, and ChangeRoleImage.LoadPicture is still sent the file name.
	 */
	public void SaveBitmap(Bitmap bitmap) throws IOException {
		try {
			File destDir = new File(DATA_STORAGE_DIRECTORY);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			FileOutputStream fOut = new FileOutputStream(
					DATA_STORAGE_DIRECTORY + "/" + FILE_NAME);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut)) {
				fOut.flush();
			}
			fOut.close();
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage("ChangeRoleImage", "LoadPicture",
				FILE_NAME);
	}

	public void OpenURL(String url) {
		// Hands url to UpdateProject under the "updateURL" extra.
		Intent intent = new Intent(mContext, UpdateProject.class);
		intent.putExtra("updateURL", url);
		startActivity(intent);
	}

	/**
	 * Opens the SMS composer with info as the body. Success is reported as soon as the composer
	 * starts, not when a message is actually sent; if no app accepts the intent, startActivity
	 * throws and SendMsgNotSupport is sent instead.
	 */
	public void SendMessage(String info) {
		try {
			Intent intent = new Intent(Intent.ACTION_SENDTO,
					Uri.parse("smsto:"));
			intent.putExtra("sms_body", info);
			startActivity(intent);
			UnityPlayer.UnitySendMessage("UI Container",
					"InviteSendMsgSuccess", "SharePicFail");
		} catch (Exception e) {
			UnityPlayer.UnitySendMessage("UI Container",
					"SendMsgNotSupport", "Fail");
		}
	}
	
	/**
	 * Returns the telephony device id as a string, falling back to the Wi-Fi MAC address when the
	 * device id is null.
	 */
	public String GetMachineCode() {
		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice;
		if (tm.getDeviceId() != null) {
			System.out.println("~~~~");
			tmDevice = "" + tm.getDeviceId();
		} else {
			// 没有设备号时使用 wifi 的 MAC 地址
			System.out.println("wifi~~~");
			WifiManager wifi = (WifiManager) getBaseContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			tmDevice = info.getMacAddress();
		}
		return tmDevice;
	}

	/**
	 * Returns false only when a mobile link is connected or connecting and its type is EDGE, GPRS
	 * or CDMA; no mobile link, the listed 3G types and any other type give true. Example: on Wi-Fi
	 * with mobile data off, the mobile state is not connected, the switch is skipped and true is
	 * returned.
	 */
	public boolean CheckConnection() {
		boolean mobile = true;
		ConnectivityManager cwjManager = (ConnectivityManager) this
				.getSystemService(this.CONNECTIVITY_SERVICE);
		// A device without a mobile radio, such as a Wi-Fi-only tablet, has no mobile network info.
		NetworkInfo mobileInfo = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		android.net.NetworkInfo.State netWorkState = mobileInfo == null ? null : mobileInfo.getState();
		if (netWorkState == NetworkInfo.State.CONNECTED
				|| netWorkState == NetworkInfo.State.CONNECTING) {
			TelephonyManager tm = (TelephonyManager) this.getSystemService(this.TELEPHONY_SERVICE); 

			switch (tm.getNetworkType()) { // 移动网的类型
			case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				mobile = true;
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_GPRS: // 2G
			case TelephonyManager.NETWORK_TYPE_CDMA: 
				mobile = false;
				break;
			default:
				mobile = true;
				break;
			}
		}
		return mobile;
	}
	
	public void exit() {
		// Asks for confirmation on the UI thread; Ensure finishes this activity, and Cancel only
		// closes the dialog.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				AlertDialog.Builder build=new AlertDialog.Builder(Unity3DMainActivity.this);
				build.setTitle(getString(Utils.getResourceString(
						Unity3DMainActivity.this, "string",
						"attention")))
						.setMessage(getString(Utils.getResourceString(
								Unity3DMainActivity.this, "string",
						"whether_to_quit")))
						.setPositiveButton(getString(Utils.getResourceString(
								Unity3DMainActivity.this, "string",
						"Ensure")), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();

							}
						})
						.setNegativeButton(getString(Utils.getResourceString(
										Unity3DMainActivity.this, "string",
										"Cancel")),
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								return;
							}
						}).show();
			}
        });
	}

	/**
	 * 广播状态栏通知
	 * 
	 * @param msg
	 * @param delayMillis
	 */
	public void makeNotification(final String msg, int delayMillis) {
		// The background check runs when the delay expires, not at call time, so the message
		// appears only if the app is in the background by then; each call schedules its own
		// independent post.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Utils.isAppOnBackground(Unity3DMainActivity.this)) {
					Notifier n = new Notifier(Unity3DMainActivity.this);
					String title = getString(Utils.getResourceString(
							Unity3DMainActivity.this, "string", "app_name"));
					n.notify(title, msg);
				}
			}

		}, delayMillis);
	}
	
	/**
	 * 打点 --  总流量
	 * 
	 * @param intervalMillis
	 */
	public void getNetTotalBytes(int intervalMillis) {
		Log.d("xxxx", "getNetTotalBytes");
		// The first report comes after one interval; an interval of 0 sends a single report at
		// once.
		this.intervalMillis = intervalMillis;
		// A later call replaces the running report loop instead of starting another one.
		mHandler.removeMessages(CALCULATEBYTES);
		Message msg = mHandler.obtainMessage();
		msg.what = CALCULATEBYTES;
		mHandler.sendMessageDelayed(msg, intervalMillis);
	}

	/**
	 * Formats a byte count with integer division, so values are truncated: 1,572,864 gives "1MB",
	 * 2,047 gives "1KB" and 500 gives "500B".
	 */
	private String getFlowBytes(long traffic) {
		String sendStr = "";
		if (traffic >= 1024 * 1024) {
			sendStr = traffic / (1024 * 1024) + "MB";
		} else if (traffic >= 1024) {
			sendStr = traffic / 1024 + "KB";
		} else {
			sendStr = traffic + "B";
		}
		return sendStr;
	}

	/**
	 * Reads this app's bytes received and sent since boot from TrafficStats by uid, counting every
	 * network and not only mobile. All three sizes go to GameMainLogic.SetMobileFlowBytes as one
	 * string; for example, 3,145,728 received and 524,288 sent give "3MB(Receiver), 512KB(Sender),
	 * 3MB(Sum)", since the 3,670,016-byte sum truncates to 3MB.
	 */
	private void calculateBytes() {
		Log.d(TAG, "calculateBytes");
		ApplicationInfo ai = getApplicationInfo();
		long inTraffic = TrafficStats.getUidRxBytes(ai.uid);
		long outTraffic = TrafficStats.getUidTxBytes(ai.uid);
		long sumTraffic = inTraffic + outTraffic;

		String inTrafficStr = getFlowBytes(inTraffic);
		String outTrafficStr = getFlowBytes(outTraffic);
		String sumTrafficStr = getFlowBytes(sumTraffic);
		String sendStr = inTrafficStr + "(Receiver), " + outTrafficStr
				+ "(Sender), " + sumTrafficStr + "(Sum)";
		Log.d(TAG, "calculateBytes : " + sendStr);

		UnityPlayer.UnitySendMessage("GameMainLogic", "SetMobileFlowBytes",
				sendStr);

		// Re-queue with the current intervalMillis to keep reporting; an interval of 0 reports once.
		if (intervalMillis > 0) {
			Message msg = mHandler.obtainMessage();
			msg.what = CALCULATEBYTES;
			mHandler.sendMessageDelayed(msg, intervalMillis);
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// The transaction is split on ';' and its second part, compared case-insensitively with
		// the string form of ShareWrapper.SHARE_TYE.INVITE, picks invite or share handling; "a;b"
		// gives strs[1] = "b". A transaction without ';' makes strs[1] throw.
		String[] strs = baseResp.transaction.split(";");
		String name = ShareWeibo.Instance().getGameObjectName();
		// errCode 0, 1 and 2 map to success, cancel and failure; any other code is ignored.
		switch (baseResp.errCode) {
		case 0: // 成功
			if(strs[1].equalsIgnoreCase(ShareWrapper.SHARE_TYE.INVITE.toString())){
				ShareWrapper.inviteSuccess(name);
			} else {
				ShareWrapper.shareSuccess(name);
			}
			break;
		case 1: // 取消
			if(strs[1].equalsIgnoreCase(ShareWrapper.SHARE_TYE.INVITE.toString())){
				ShareWrapper.inviteCancel(name);
			} else {
				ShareWrapper.shareCancel(name);
			}
			break;
		case 2: // 失败
			if(strs[1].equalsIgnoreCase(ShareWrapper.SHARE_TYE.INVITE.toString())){
				ShareWrapper.inviteFail(name, baseResp.errMsg);
			} else {
				ShareWrapper.shareFail(name, baseResp.errMsg);
			}
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 销毁
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "Destroying helper.");
		// Drops any queued traffic report, which ends the calculateBytes loop; then every destroy
		// listener runs in registration order.
		mHandler.removeMessages(CALCULATEBYTES);
		for (PreferenceManager.OnActivityDestroyListener listener : getOnActivityDestroyListeners()) {
			listener.onActivityDestroy();
		}
	}
	
	public byte getCurrentLanguage() {
		// Compares the default locale's full string exactly, ignoring case, so "zh_HK" gives 2,
		// while a bare "zh" or a string with any extra suffix falls through to 0.
		String lang = Locale.getDefault().toString();
		Log.d("lang", lang);
		// 0:英文，1：中文简体，2：中文繁体，3：韩语 4：日语 5：越南语 6:泰语
		byte languageCode = 0;
		if (lang.equalsIgnoreCase("zh_CN")) {
			languageCode = 1;
		} else if (lang.equalsIgnoreCase("zh_TW") || lang.equalsIgnoreCase("zh_HK")) {
			languageCode = 2;
		} else if (lang.equalsIgnoreCase("ko_KR")) {
			languageCode = 3;
		} else if (lang.equalsIgnoreCase("ja_JP")) {
			languageCode = 4;
		} else if (lang.equalsIgnoreCase("vi_VN")) {
			languageCode = 5;
		} else if (lang.equalsIgnoreCase("th_TH")) {
			languageCode = 6;
		}
		
		return languageCode;
	}
}
