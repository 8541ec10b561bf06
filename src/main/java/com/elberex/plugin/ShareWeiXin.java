/*
 * Sends text, image and webpage shares through the WeChat SDK on behalf of a Unity object named at
 * init, and reports early failures back to it through ShareWrapper. The constructor stores the
 * Context and publishes the object as the static instance. init must come next: it parses the app
 * id from JSON, then creates and registers the IWXAPI on the main thread. Each share method first
 * checks that the API exists and the app is installed. It then wraps a WXMediaMessage in a
 * SendMessageToWX.Req whose transaction records the send time and the share kind; text and image
 * sends are posted to the main thread, link sends are not.
 */
package com.elberex.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;

public class ShareWeiXin implements InterfaceShare {

	/**
	 * Resolves to "ShareWeiXin". LogD, LogE and the direct Log.d calls all use it as their tag.
	 */
	private static String LOG_TAG = ShareWeiXin.class.getSimpleName();
	/**
	 * Gates only LogD; LogE logs whatever this flag says.
	 */
	private static boolean mDebug = true;
	private String mGameObjectName;
	private String mAppId;
	private Context mContext;
	private IWXAPI mWXApi = null;
	
	/**
	 * Each constructor call overwrites this, so getInstance returns the most recently built
	 * object, or null before any has been built.
	 */
	private static ShareWeiXin instance;
	
	public ShareWeiXin(Context context) {
		Log.d(LOG_TAG, "context : " + context.getClass().getName());
		this.mContext = context;
        instance = this;
	}
	
	public static ShareWeiXin getInstance() {
        return instance;
    }
	
	/**
	 * Null until init's main-thread runnable has run, and stays null if init failed.
	 */
	public IWXAPI getWXAPI(){
		return mWXApi;
	}
	
	/**
	 * This Unity object name is the target of every ShareWrapper callback; it is null before init.
	 */
	public String getObjName(){
		return mGameObjectName;
	}
	
	protected static void LogD(String msg){
	    if (mDebug){
	        Log.d(LOG_TAG, msg);
	    }
	}
	
	/**
	 * Logs at error level and also prints the stack trace to standard error.
	 */
	protected static void LogE(String msg, Exception e){
	    Log.e(LOG_TAG, msg, e);
	    e.printStackTrace();
	}
	
	public void init(String objName, String jsonInfo) {
	    LogD("name : " + objName + ", info : " + jsonInfo);
    	this.mGameObjectName = objName;
    	try {
    	    // Malformed JSON or a missing "WeiXinAppID" key throws inside this try. The catch logs
    	    // it and mWXApi is never created, so each later share fails the install check.
    	    JSONObject devInfo = new JSONObject(jsonInfo);
    	    // 通过WXAPIFactory工厂，获取IWXAPI的实例
    	    this.mAppId = devInfo.getString("WeiXinAppID");
    	    // mWXApi is only assigned once this runnable runs on the main thread. Share calls made
    	    // before then fail in checkWXAppIsInstalled.
    	    PluginWrapper.runOnMainThread(new Runnable(){
    	        @Override
    	        public void run() {
    	            Log.d(LOG_TAG, "weixin run on main");
    	            mWXApi = WXAPIFactory.createWXAPI(mContext, mAppId, false);
    	            // The registration result is only logged; a false result does not block later
    	            // sends.
    	            boolean regis = mWXApi.registerApp(mAppId);
    	            Log.d(LOG_TAG, "register result : " + regis);
    	        }
    	    });
    	    
        } catch (Exception e) {
            LogE("init wx info occur error.", e);
        }
	}	
	
	public void shareText(final String text) {
		if (!checkWXAppIsInstalled()) {
		    // Text shares report a missing app through the invite-fail callback, matching the
		    // INVITE tag on their transaction; the image and link paths use shareFail.
		    ShareWrapper.inviteFail(mGameObjectName, "weixin app is not installed.");
		    return;
		}
		
		LogD("shareText");
        PluginWrapper.runOnMainThread(new Runnable(){
            @Override
            public void run() {
                WXTextObject textObj = new WXTextObject(text);
                WXMediaMessage msg = new WXMediaMessage(textObj);
                // The same text is the payload and the message description.
                msg.description = text;
                
                SendMessageToWX.Req sendRequest = new SendMessageToWX.Req();
                sendRequest.message = msg;
                // The transaction takes the form "<millis>;INVITE", so a time of 1000 gives
                // "1000;INVITE".
                sendRequest.transaction = String.valueOf(System.currentTimeMillis()) + ";" + ShareWrapper.SHARE_TYE.INVITE.toString();
                // WXSceneSession addresses a chat session, unlike the timeline scene used for
                // images.
                sendRequest.scene = SendMessageToWX.Req.WXSceneSession;
                mWXApi.sendReq(sendRequest);
            }
        });
	}

	public void shareImage(final String imagePath, String title) {
	    if (!checkWXAppIsInstalled()) {
            ShareWrapper.shareFail(mGameObjectName, "weixin app is not installed.");
            return;
        }
	    
	    LogD("shareImage");
	    File file = new File(imagePath);
	    // The existence check runs on the calling thread, so a missing file is reported without
	    // posting any work.
	    if (!file.exists()){
	        ShareWrapper.shareFail(mGameObjectName, "image file does not exists.");
	        return;
	    }
	    
        PluginWrapper.runOnMainThread(new Runnable(){
            @Override
            public void run() {
                WXImageObject imageObj = new WXImageObject();
                // The full image travels by path; only the thumbnail goes as bytes.
                imageObj.setImagePath(imagePath);
                
                Bitmap bmp = BitmapFactory.decodeFile(imagePath);
                // decodeFile yields null for an unreadable or non-image file, and this failure is
                // reported from the main thread.
                if (bmp == null) {
                    ShareWrapper.shareFail(mGameObjectName, "image file can not be decoded.");
                    return;
                }
                // Scales to exactly 100x100 with filtering and does not keep the aspect ratio, so
                // a 400x200 image becomes a stretched 100x100 thumbnail. The full-size decode is
                // recycled right after.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
                bmp.recycle();
                // Passing true makes bmpToByteArray recycle thumbBmp once it is compressed.
                byte[] imageData = bmpToByteArray(thumbBmp, true);
                
                WXMediaMessage msg = new WXMediaMessage(imageObj);
                SendMessageToWX.Req sendRequest = new SendMessageToWX.Req();
                sendRequest.message = msg;
                msg.thumbData = imageData;
                sendRequest.transaction = String.valueOf(System.currentTimeMillis()) + ";" + ShareWrapper.SHARE_TYE.SHARE.toString();
                sendRequest.scene = SendMessageToWX.Req.WXSceneTimeline;
                mWXApi.sendReq(sendRequest);
            }
        });
	}

	/**
	 * Builds and sends on the calling thread. subject becomes the message title, title becomes the
	 * description, and scene is copied straight into the request.
	 */
	public void shareLink(String link, String subject, String title, int scene) {
	    if (!checkWXAppIsInstalled()) {
            ShareWrapper.shareFail(mGameObjectName, "weixin app is not installed.");
            return;
        }
		
		WXWebpageObject webpageObj = new WXWebpageObject();
		webpageObj.webpageUrl = link;
		
		WXMediaMessage msg = new WXMediaMessage(webpageObj);
		msg.title = subject;
		msg.description = title;
		// getAppIconData can return null, so thumbData may be null here.
		msg.thumbData = Utils.getAppIconData(mContext);
		
		SendMessageToWX.Req sendRequest = new SendMessageToWX.Req();
		sendRequest.message = msg;
		sendRequest.transaction = String.valueOf(System.currentTimeMillis()) + ";" + ShareWrapper.SHARE_TYE.SHARE.toString();
		sendRequest.scene = scene;
		
		mWXApi.sendReq(sendRequest);
	}
	
	
	/**
	 * Compresses to JPEG at quality 100 in memory. With needRecycle true the bitmap is recycled
	 * afterwards, and the caller must not use it again. The bytes are copied out before close, so
	 * a close failure is only printed.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
    /**
     * Returns false at once, without a toast while init has not created mWXApi. The toast is
     * posted to the main thread, and its text is looked up by resource name.
     */
    private boolean checkWXAppIsInstalled(){
        if (mWXApi == null) {
            return false;
        }
        if (!mWXApi.isWXAppInstalled()) {
            PluginWrapper.runOnMainThread(new Runnable(){
                
                @Override
                public void run() {
                    Toast.makeText(mContext, mContext.getString(Utils.getResourceString(mContext, "string", "weixin_is_not_installed")), Toast.LENGTH_LONG)
                    .show();
                }
            });
            
            return false;
        }
        return true;
    }
}
