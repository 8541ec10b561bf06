/*
 * Turns a numeric payment result into a Unity message: onPayResult picks one of three method names
 * and sends the text to the named game object through UnityPlayer.UnitySendMessage.
 */
package com.elberex.plugin;

import com.unity3d.player.UnityPlayer;

public class IAPWrapper {

	public static final int PAYRESULT_SUCCESS 	 = 0; //支付成功
	public static final int PAYRESULT_FAIL 		 = 1; //支付失败
	public static final int PAYRESULT_CANCEL 	 = 2; //支付取消
	public static final int PAYRESULT_TIMEOUT 	 = 3; //支付超时

	public static final String PAY_SUCCESS_METHOD_NAME       = "OnPaySuccess"; //支付成功
	public static final String PAY_FAIL_METHOD_NAME          = "OnPayFail"; //支付失败
	public static final String PAY_CANCEL_METHOD_NAME        = "OnPayCancel"; //支付取消

    /**
     * 回调支付结果到Unity
     * @param name 接收消息的Unity对象名
     * @param ret 数字标识的结果（可根据Unity中的支付结果分支跳转）
     * @param msg 文本信息（可视化UI使用）
     */
    public static void onPayResult(String  name, int ret, String msg) {
        String methodName;
        // Timeout and any unknown code share OnPayFail with ordinary failure; e.g. ret 3 and ret 7
        // both call OnPayFail, so Unity can tell them apart only by msg.
        switch (ret) {
            case IAPWrapper.PAYRESULT_SUCCESS:
                methodName = PAY_SUCCESS_METHOD_NAME;
                break;
            case IAPWrapper.PAYRESULT_FAIL:
                methodName = PAY_FAIL_METHOD_NAME;
                break;
            case IAPWrapper.PAYRESULT_CANCEL:
                methodName = PAY_CANCEL_METHOD_NAME;
                break;
            case IAPWrapper.PAYRESULT_TIMEOUT:
                methodName = PAY_FAIL_METHOD_NAME;
                break;
            default:
                methodName = PAY_FAIL_METHOD_NAME;
                break;
        }
        UnityPlayer.UnitySendMessage(name, methodName, msg);

    }
}
