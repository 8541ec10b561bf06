/*
 * Receives WeChat SDK callbacks and passes share results to the game. onCreate takes the shared
 * IWXAPI and the game object name from the ShareWeiXin singleton, then gives the launching intent
 * to handleIntent, which calls back onReq or onResp on this activity. onResp splits the response's
 * transaction string on ';' and uses its second field to tell an invite from a share. It then
 * reports success, cancel or failure to ShareWrapper. Both callbacks close the activity once they
 * have handled the event.
 */
package com.elberex.cat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elberex.plugin.ShareWeiXin;
import com.elberex.plugin.ShareWrapper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	//微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
    	Log.d("WeXin", "WXEntryActivity : onReq");
        // Request types 3 and 4 are only logged, and no other type is acted on either.
        switch (req.getType()) {
        case 3: { // ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX
        	Log.d("WeXin", "ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX");
            break;
        }
        case 4: { // ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX
        	Log.d("WeXin", "ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX");
            break;
        }
	     default:
	         break;
        }
        // The activity is finished whatever the request type, so it is shown only while the
        // callback is handled.
        this.finish();
    }
    
    //第三方应用发送到微信的请求处理后的响应结果
    @Override
    public void onResp(BaseResp resp) {
    	Log.d("WeXin", "WXEntryActivity : onReq");
    	// The transaction must hold at least two ';'-separated fields, because cases 0, -2 and -3
    	// read strs[1]. That field is compared case-insensitively with the INVITE share type's
    	// string form.
    	String strs[] = resp.transaction.split(";");
      	// 0 is success, -2 is cancel and -3 is send failure, as the log tags show. -4 and any
      	// other code are only logged.
      	switch (resp.errCode) {
        case 0: {
        	//分享成功
        	Log.d("WeXin", "BaseResp.ErrCode.ERR_OK");
        	if(strs[1].equalsIgnoreCase(ShareWrapper.SHARE_TYE.INVITE.toString())){
        		ShareWrapper.inviteSuccess(mGameObjectName);
        	} else {
                ShareWrapper.shareSuccess(mGameObjectName);
        	}
            break;
        }
	     case -2: {
	      	//发送取消
	     	Log.d("WeXin", "BaseResp.ErrCode.ERR_USER_CANCEL");
	     	if(strs[1].equalsIgnoreCase(ShareWrapper.SHARE_TYE.INVITE.toString())){
	     		ShareWrapper.inviteCancel(mGameObjectName);
	     	} else {
	           ShareWrapper.shareCancel(mGameObjectName);
	     	}
	         break;
	         }
	     // An auth denial reaches neither ShareWrapper callback, so the game gets no result for
	     // it.
	     case -4: {
	     	//授权失败
	     	Log.d("WeXin", "BaseResp.ErrCode.ERR_AUTH_DENIED");
	     	break;
	     	}
	     case -3:{
	    	 //发送失败
	    	 Log.d("WeXin", "BaseResp.ErrCode.ERR_SENT_FAILED");
	    	 if(strs[1].equalsIgnoreCase(ShareWrapper.SHARE_TYE.INVITE.toString())){
	     		ShareWrapper.inviteFail(mGameObjectName, resp.errStr);
	     	} else {
	          ShareWrapper.shareFail(mGameObjectName, resp.errStr);
	     	}
	    	 break;
	     	}
	     default:
	         Log.d("WeXin", "BaseResp.ErrCode.default");
	         break;
      	}
        this.finish();
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Log.d("WeXin", "WXEntryActivity onCreate");
    	// ShareWeiXin must already hold a created API and the object name before WeChat opens this
    	// activity.
    	wxApi = ShareWeiXin.getInstance().getWXAPI();
    	mGameObjectName = ShareWeiXin.getInstance().getObjName();
    	wxApi.handleIntent(getIntent(), this);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent, and the same wxApi from
        // onCreate dispatches it.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }
    
    /**
     * Both fields are set once in onCreate and reused by onNewIntent and the result callbacks.
     */
    private IWXAPI wxApi;
	private String mGameObjectName;
}
