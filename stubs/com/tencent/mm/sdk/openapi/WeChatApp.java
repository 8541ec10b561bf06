/*
 * Stand-in for WeChat's SDK (com.tencent.mm.sdk), a sign-in and share service that can't be had
 * here: it stands in for the WeChat app itself. WeChat counts as installed when the
 * package com.tencent.mm is; it answers every request as sent, starting this app's
 * <package>.wxapi.WXEntryActivity with the response.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WeChatApp implements IWXAPI {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	private static final String EXTRA_RESP_ERRCODE = "wechat_resp_errcode";
	private static final String EXTRA_RESP_ERRSTR = "wechat_resp_errstr";
	private static final String EXTRA_TRANSACTION = "wechat_transaction";
	private static final String EXTRA_REQ_TYPE = "wechat_req_type";

	/** The request that WeChat was last handed, for a test to read. */
	public static volatile BaseReq lastRequest;

	private final Context mContext;

	WeChatApp(Context context) {
		mContext = context;
	}

	@Override
	public boolean registerApp(String appId) {
		return appId != null;
	}

	@Override
	public boolean isWXAppInstalled() {
		try {
			mContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (!isWXAppInstalled()) {
			return false;
		}
		lastRequest = req;
		String packageName = mContext.getPackageName();
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(packageName, packageName + ".wxapi.WXEntryActivity"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_RESP_ERRCODE, 0);
		intent.putExtra(EXTRA_TRANSACTION, req.transaction);
		mContext.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent.hasExtra(EXTRA_RESP_ERRCODE)) {
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra(EXTRA_RESP_ERRCODE, 0);
			resp.errStr = intent.getStringExtra(EXTRA_RESP_ERRSTR);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
		if (intent.hasExtra(EXTRA_REQ_TYPE)) {
			final int type = intent.getIntExtra(EXTRA_REQ_TYPE, 0);
			BaseReq req = new BaseReq() {
				@Override
				public int getType() {
					return type;
				}
			};
			req.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onReq(req);
			return true;
		}
		return false;
	}
}
