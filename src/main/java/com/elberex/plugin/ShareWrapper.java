/*
 * Forwards share and invite outcomes to Unity through UnityPlayer.UnitySendMessage, each helper
 * naming a target object, a method and a string argument. It also holds the integer result codes
 * and the share-kind enum that the share classes append to transaction strings.
 */
package com.elberex.plugin;

import com.unity3d.player.UnityPlayer;

// 分享结果码及 Unity 回调
public class ShareWrapper {
	// 分享成功
	public static final int SHARERESULT_SUCCESS = 0;
	
	// 分享错误（具体原因未知）
	public static final int SHARERESULT_FAIL = 1;
	
	// 用户取消分享
	public static final int SHARERESULT_CANCEL = 2;
	
	// 分享超时
	public static final int SHARERESULT_TIMEOUT = 3;
	
    // 无好友，不能分享
    public static final int SHARERESULT_NO_FRIENDS_FAIL = 4;

    // 无游戏好友，不能分享
    public static final int SHARERESULT_NO_UNINSTALL_APP_FRIENDS_FAIL = 5;
    
    // 邀请成功
    public static final int SHARERESULT_INVITE_SUCCESS = 6;
    
    /**
     * Invite failed. These codes are plain ints, and onShareResult forwards any int it receives
     * without checking it against them.
     */
    public static final int SHARERESULT_INVITE_FAIL = 7;
	
	
	/**
	 * Always targets the object "ShareManager" with "class;result;errinfo". For example,
	 * ShareWeibo with result 1 and "x" gives "com.elberex.plugin.ShareWeibo;1;x", and a null
	 * errinfo appears as "null".
	 */
	public static void onShareResult(InterfaceShare obj, final int result, final String errinfo){
		String clsName = obj.getClass().getName();
		String msg = clsName + ";" + result + ";" + errinfo;
		UnityPlayer.UnitySendMessage("ShareManager", "OnShareResult", msg);
	}
	

	/**
	 * The helpers below target the given object; success and cancel send an empty argument, while
	 * failures send the reason.
	 */
	public static void shareSuccess(String objName) {
	    UnityPlayer.UnitySendMessage(objName, "OnShareSuccess", "");
	}

	public static void shareFail(String objName, String reason) {
	    UnityPlayer.UnitySendMessage(objName, "OnShareFail", reason);
	}

	public static void shareCancel(String objName) {
	    UnityPlayer.UnitySendMessage(objName, "OnShareCancel", "");
	}
	
	
	public static void inviteSuccess(String objName){
	    UnityPlayer.UnitySendMessage(objName, "OnInviteSuccess", "");
	}
	
	public static void inviteFail(String objName, String reason){
	    UnityPlayer.UnitySendMessage(objName, "OnInviteFail", reason);
	}
	
	public static void inviteCancel(String objName){
	    UnityPlayer.UnitySendMessage(objName, "OnInviteCancel", "");
	}
	
	/**
	 * The share classes append these constant names after the ";" in their transaction strings, as
	 * in "<millis>;SHARE".
	 */
	public enum SHARE_TYE {
	    None,
	    SHARE,
	    INVITE,
	}
}
