/*
 * Sends text, text-plus-image and link shares through the Weibo share SDK, reporting failure or
 * cancellation to the Unity object named at init. The constructor stores the Context and makes
 * this object the static instance. init reads the app key and redirect URL from JSON and creates
 * and registers the share API on the main thread. Each share method builds a message tagged with a
 * transaction string and hands it to send. send pairs the message with auth info and any saved
 * access token, and the SDK's auth callback saves a fresh token through AccessTokenKeeper.
 */
package com.elberex.plugin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONObject;

public class ShareWeibo implements InterfaceShare {
    
    private static final String LOG_TAG = "ShareWeibo";
    /**
     * Gates only LogD; LogE always logs.
     */
    private static boolean mDebug = true;
    /**
     * Each constructor call overwrites this, so Instance returns the latest object, or null before
     * any was built.
     */
    private static ShareWeibo instance;
    private IWeiboShareAPI mWeiboShareAPI;
    private Context mContext;
    private String mGameObjectName;
    private String mAppKey;
    private String mRedirectUrl;
    /**
     * A comma-separated permission list that send passes to AuthInfo together with the app key and
     * redirect URL.
     */
    private static final  String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
    
    public static void LogD(String info){
        if (mDebug){
            Log.d(LOG_TAG, info);
        }
    }
    
    public static void LogE(String msg, Exception e){
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }
    
    public ShareWeibo(Context context){
        Log.d(LOG_TAG, "context name :" + context.getClass().getName());
        mContext = context;
        instance = this;
    }
    
    public static ShareWeibo Instance(){
        return instance;
    }
    
    public IWeiboShareAPI getShareAPI(){
        return mWeiboShareAPI;
    }
    
    public String getGameObjectName(){
        return mGameObjectName;
    }
    
    /**
     * Both "WeiboAppKey" and "WeiboRedirectUrl" are required. If either is missing, the exception
     * is logged and mWeiboShareAPI is never created, so each share fails.
     */
    public void init(String objName, String devInfo){
        LogD("name : " + objName + ", devInfo : " + devInfo);
        mGameObjectName = objName;
        try {
            JSONObject obj = new JSONObject(devInfo);
            mAppKey = obj.getString("WeiboAppKey");
            mRedirectUrl = obj.getString("WeiboRedirectUrl");
            
            PluginWrapper.runOnMainThread(new Runnable(){
                @Override
                public void run() {
                    // Created on the main thread, so a share issued before this runs reaches
                    // send's null check.
                    mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, mAppKey);
                    mWeiboShareAPI.registerApp();
                }
            });
        } catch (Exception e) {
            LogE("init weibo plugin occur error", e);
        }
    }
    
    /**
     * Runs on the calling thread. Because send casts the context to Activity, the constructor must
     * have been given an Activity.
     */
    public void shareText(String text){
        Log.d(LOG_TAG, "shareText");
        WeiboMessage weiboMessage = new WeiboMessage();
        weiboMessage.mediaObject = getTextObj(text);
        
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // Tagged as "<millis>;INVITE".
        request.transaction = String.valueOf(System.currentTimeMillis()) + ";" + ShareWrapper.SHARE_TYE.INVITE.toString();
        request.message = weiboMessage;  
        send(request);
    }
    
    public void shareImage(String imagePath, String text){
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Text and image travel together in a single multi-message tagged SHARE.
        weiboMessage.textObject = getTextObj(text);
        weiboMessage.imageObject = getImageObj(imagePath);
        
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis()) + ";" + ShareWrapper.SHARE_TYE.SHARE.toString();
        request.multiMessage = weiboMessage;
        send(request);
    }
    
    public void shareLink(String link, String subject, String title, int scene){
        WeiboMessage weiboMessage = new WeiboMessage();
        // The text is title immediately followed by link, with no separator: title "Join " and
        // link "x.y/z" give "Join x.y/z". Like shareText, the request is tagged INVITE.
        weiboMessage.mediaObject = getTextObj(title + link);
        
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis()) + ";" + ShareWrapper.SHARE_TYE.INVITE.toString();
        request.message = weiboMessage;  
        send(request);
    }
    
    private TextObject getTextObj(String text) {
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }
    
    private ImageObject getImageObj(String imagePath) {
        ImageObject imageObj = new ImageObject();
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        imageObj.setImageObject(bitmap);
        return imageObj;
    }
    
    private void send(BaseRequest request) {
        Log.d(LOG_TAG, "send");
        // Auth info and the saved token are gathered before the initialization check; when
        // AccessTokenKeeper returns null, token stays empty.
        AuthInfo authInfo = new AuthInfo(mContext, mAppKey, mRedirectUrl, SCOPE);
        String token = "";
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mContext.getApplicationContext());
        if (accessToken != null){
            token = accessToken.getToken();
        }
        
        // mWeiboShareAPI is null until init's runnable has run, or after init failed.
        if (mWeiboShareAPI == null) {
            ShareWrapper.shareFail(mGameObjectName, "weibo plugin is not initialized.");
            return;
        }
        // Throws ClassCastException if mContext is not an Activity.
        mWeiboShareAPI.sendRequest((Activity)mContext, request, authInfo, token, new WeiboAuthListener() {
            @Override
            public void onWeiboException( WeiboException e ) {
                // SDK errors become shareFail carrying the exception's localized message.
                LogE("share occur error.", e);
                ShareWrapper.shareFail(mGameObjectName, e.getLocalizedMessage());
            }
            
            @Override
            public void onComplete( Bundle bundle ) {
                LogD("weibo auth complete");
                // Only stores the token parsed from the bundle; no success callback goes to Unity
                // from here.
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(mContext.getApplicationContext(), newToken);
            }
            
            @Override
            public void onCancel() {
                LogD("weibo share cancel");
                // Cancels are always reported through shareCancel, even for requests tagged
                // INVITE.
                ShareWrapper.shareCancel(mGameObjectName);
            }
        });
    }
}
