package com.elberex.plugin;

import static com.elberex.TestSupport.idle;
import static com.elberex.TestSupport.logged;
import static com.elberex.TestSupport.sent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elberex.TestSupport;
import com.elberex.cat.Unity3DMainActivity;
import com.elberex.cat.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WeChatApp;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own set-up main activity.
	 */
	private final ActivityController<Unity3DMainActivity> controller =
			Robolectric.buildActivity(Unity3DMainActivity.class).setup();
	private final Unity3DMainActivity activity = controller.get();

	/**
	 * Writes a 300 by 200 PNG into the cache directory and returns its path, which gives the image
	 * shares a real file to decode.
	 */
	private String image() throws Exception {
		File file = new File(activity.getCacheDir(), "share.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/** WeChat's answer reaches WXEntryActivity. */
	private byte[] answerWeChat() {
		idle();
		// The intent of the activity that the share started is given to WXEntryActivity, whose
		// setup delivers WeChat's answer to the plugin.
		Robolectric.buildActivity(WXEntryActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		// Returns the thumbnail of the request that WeChatApp recorded last, so callers can check
		// what was attached.
		return ((SendMessageToWX.Req) WeChatApp.lastRequest).message.thumbData;
	}

	@Test
	public void weChatShares() throws Exception {
		ShareWeiXin weixin = new ShareWeiXin(activity);
		weixin.init("ShareManager", "{\"WeiXinAppID\":\"wx-1\"}");
		// With no WeChat package installed, each of these two text shares fails with the toast
		// below and an OnInviteFail message, so a text share reports as an invite.
		weixin.shareText("Come and play!");
		idle();
		weixin.shareText("Come and play!");
		idle();
		assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());

		// Installing a package with this name is what lets the shares that follow reach WeChat.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(activity.getPackageManager()).installPackage(wechat);
		weixin.shareText("Come and play!");
		answerWeChat();
		weixin.shareImage(image(), "My pet");
		byte[] thumb = answerWeChat();
		// From the 200 pixel high image, the test expects a thumbnail 100 pixels high.
		assertEquals(100, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getHeight());
		weixin.shareImage("/no/such/image.png", "My pet");
		File notAnImage = new File(activity.getCacheDir(), "notes.png");
		Files.write(notAnImage.toPath(), "not an image".getBytes());
		// With invalid image data refused, decoding these text bytes fails, which gives the "can
		// not be decoded" answer.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		weixin.shareImage(notAnImage.getPath(), "My pet");
		idle();
		TestSupport.installAppIcon();
		// A link share carries the app icon as its thumbnail, which the next line compares byte
		// for byte.
		weixin.shareLink("https://game.example", "Pets", "Come and play", SendMessageToWX.Req.WXSceneTimeline);
		assertArrayEquals(Utils.getAppIconData(activity), answerWeChat());
		assertEquals(Arrays.asList("ShareManager.OnInviteFail(weixin app is not installed.)",
				"ShareManager.OnInviteFail(weixin app is not installed.)", "ShareManager.OnInviteSuccess()",
				"ShareManager.OnShareSuccess()", "ShareManager.OnShareFail(image file does not exists.)",
				"ShareManager.OnShareFail(image file can not be decoded.)", "ShareManager.OnShareSuccess()"), sent());
	}

	@Test
	public void weChatResponses() {
		new ShareWeiXin(activity).init("ShareManager", "{\"WeiXinAppID\":\"wx-1\"}");
		idle();
		// Each pair is an error code and a transaction "id;KIND". Code -2 gives a cancel and -3
		// gives a fail with errStr. The -4 answer adds no message, since only four are expected.
		Object[][] responses = { { -2, "1;SHARE" }, { -2, "1;INVITE" }, { -3, "1;SHARE" }, { -3, "1;INVITE" }, { -4, "1;SHARE" } };
		for (Object[] response : responses) {
			BaseResp resp = new BaseResp();
			resp.errCode = (Integer) response[0];
			resp.errStr = "refused";
			resp.transaction = (String) response[1];
			Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get().onResp(resp);
		}
		assertEquals(Arrays.asList("ShareManager.OnShareCancel()", "ShareManager.OnInviteCancel()",
				"ShareManager.OnShareFail(refused)", "ShareManager.OnInviteFail(refused)"), sent());
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
		// Whatever the request type, the entry activity is expected to finish itself.
		entry.onReq(new BaseReq() {
			public int getType() {
				return 4;
			}
		});
		assertTrue(entry.isFinishing());
	}

	@Test
	public void weiboShares() throws Exception {
		ShareWeibo weibo = new ShareWeibo(activity);
		weibo.init("ShareManager", "{\"WeiboAppKey\":\"key-1\",\"WeiboRedirectUrl\":\"https://weibo.example/cb\"}");
		idle();
		assertNull(AccessTokenKeeper.readAccessToken(activity));
		weibo.shareText("Come and play!");
		controller.newIntent(shadowOf(activity).getNextStartedActivity());
		String token = AccessTokenKeeper.readAccessToken(activity).getToken();
		weibo.shareLink("https://game.example", "Pets", "Come and play: ", 0);
		controller.newIntent(shadowOf(activity).getNextStartedActivity());
		// A later share reuses the stored token rather than signing in again.
		assertEquals(token, AccessTokenKeeper.readAccessToken(activity).getToken());
		weibo.shareImage(image(), "My pet");
		controller.newIntent(shadowOf(activity).getNextStartedActivity());
		weibo.shareText("");
		// An empty text starts no activity and ends in the "neither text nor an image" fail.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Here code 1 reports a cancel and code 2 a fail carrying errMsg.
		for (int errCode = 1; errCode <= 2; errCode++) {
			BaseResponse resp = new BaseResponse();
			resp.errCode = errCode;
			resp.errMsg = "busy";
			resp.transaction = "1;SHARE";
			activity.onResponse(resp);
		}
		assertEquals(Arrays.asList("ShareManager.OnInviteSuccess()", "ShareManager.OnInviteSuccess()",
				"ShareManager.OnShareSuccess()", "ShareManager.OnShareFail(the message has neither text nor an image)",
				"ShareManager.OnShareCancel()", "ShareManager.OnShareFail(busy)"), sent());

		ShareWeibo failed = new ShareWeibo(activity);
		// Without WeiboRedirectUrl, init logs an error. A later share fails as not initialized,
		// which is the seventh message sent.
		failed.init("ShareManager", "{\"WeiboAppKey\":\"key-1\"}");
		assertTrue(logged("ShareWeibo", "init weibo plugin occur error"));
		failed.shareText("Come and play!");
		controller.newIntent(new Intent());
		assertEquals("ShareManager.OnShareFail(weibo plugin is not initialized.)", sent().get(6));
	}

	@Test
	public void shareResultNamesThePlugin() {
		ShareWrapper.onShareResult(new ShareWeibo(activity), ShareWrapper.SHARERESULT_FAIL, "none");
		// The result message joins the plugin's class name, the result code and the text with
		// semicolons.
		assertEquals(Arrays.asList("ShareManager.OnShareResult(com.elberex.plugin.ShareWeibo;1;none)"), sent());
	}
}
