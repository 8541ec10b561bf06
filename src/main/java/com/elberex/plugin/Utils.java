/*
 * Stateless Android helpers, each working only from the Context passed in. They cover package
 * lookup, a background-state check, app icon bytes used as share thumbnails, network reachability,
 * resource id lookup by name and clipboard copy.
 */
package com.elberex.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class Utils {
    
    private static final String TAG_LOG = "Elberex Plugin Utils";

    /**
     * A null or empty name returns false with a warning. An unknown package makes getPackageInfo
     * throw, the stack trace is printed, and the result is false.
     */
    public static boolean checkAppInstalled(final Context context,final String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			Log.w(TAG_LOG, "packageName is empty.");
			return false;
		}

		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}
    
    /**
     * The first process whose name equals this package decides the result. It returns true only
     * when that process's importance is exactly IMPORTANCE_BACKGROUND, so other levels count as
     * not background, and false when no process matches.
     */
    public static boolean isAppOnBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }
    
    /**
     * 获取本应用的 Application Icon Data，方便第三方微信分享使用
     */
    public static byte[] getAppIconData(final Context context){
        String packageName = context.getPackageName();
        try {
            Drawable drawable = context.getPackageManager().getApplicationIcon(packageName);
            // Only a BitmapDrawable icon is handled; an adaptive or vector icon fails the cast,
            // which the catch turns into null like lookup and stream errors.
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The icon is compressed as a full-size JPEG at quality 100, with no scaling.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] data = baos.toByteArray();
            baos.close();
            return data;
        }
        catch (PackageManager.NameNotFoundException | IOException | ClassCastException e1) {
        }
        
        // Returns null when the icon lookup, the cast or stream close fails. Callers use the
        // result as a share thumbnail.
        return null; 
    }

    /**
     * Returns false when there is no active network, and also when any exception occurs, which is
     * logged; the final value is logged either way.
     */
    public static boolean networkReachable(Context context) {
        boolean bRet = false;
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conn.getActiveNetworkInfo();
            if (netInfo == null) {
                bRet = false;
            }
            else {
                bRet = netInfo.isAvailable();
            }
        }
        catch (Exception e) {
            Log.e(TAG_LOG, "Fail to check network status", e);
        }
        Log.d(TAG_LOG, "network reachable : " + bRet);
        return bRet;
    }
    
    /**
     * 从 R 资源中获取指定 type 和名称的资源 id。
     */
    public static int getResourceString(Context context, String type, String idName) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when no resource of that type and name exists, for example type
        // "string" with name "weixin_is_not_installed".
        return res.getIdentifier(idName, type, context.getPackageName());
    }
    
    /**
     * 复制string到剪切板
     */
    public static void copy(Context context, final String text){
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable(){
            @SuppressLint("NewApi")
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(null, text);
                clipboard.setPrimaryClip(clip);
            }
        });
    }
}
