/*
 * Posts a status-bar notification that plays the raw "dog" sound, vibrates, clears itself when
 * tapped and brings Unity3DMainActivity forward. Its icon, sound and ids are resource ids found by
 * type and name through Utils.getResourceString.
 */
package com.elberex.cat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elberex.plugin.Utils;

public class Notifier {
	private NotificationManager mNotificationManager;
	private Context mContext;

	public Notifier(Context context) {
		mContext = context;
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(mContext.NOTIFICATION_SERVICE);
	}

	public void notify(String contentTitle, String contentText) {
		Notification notification = new Notification();
		notification.icon = Utils.getResourceString(mContext, "drawable",
				"app_icon");
		notification.sound = Uri.parse("android.resource://"
				+ mContext.getPackageName() + "/" + Utils.getResourceString(mContext, "raw", "dog"));
		// The pattern alternates wait and vibrate: start at once, buzz 100 ms, pause 200 ms, then
		// buzz 300 ms.
		notification.vibrate = new long[] { 0, 100, 200, 300 };
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		notification.tickerText = contentText;

		Intent notificationIntent = new Intent(mContext, Unity3DMainActivity.class);
		// SINGLE_TOP reuses a running Unity3DMainActivity at the top of the stack instead of
		// stacking a second copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent contentItent = PendingIntent.getActivity(mContext,
				Utils.getResourceString(mContext, "string", "app_name"),
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(mContext, contentTitle, contentText,
				contentItent);

		// The app_name resource id serves as both the PendingIntent request code and the
		// notification id, so each call updates the earlier pending intent and replaces the
		// notification already shown rather than adding another.
		mNotificationManager.notify(Utils.getResourceString(mContext, "string",
				"app_name"), notification);
	}
}
