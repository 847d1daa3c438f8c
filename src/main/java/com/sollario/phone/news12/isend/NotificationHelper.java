/*
 * Shows and updates one ongoing status-bar notification for an upload, keyed by NOTIFICATION_ID.
 * createNotification must run first, because it obtains the NotificationManager and sets the
 * content intent and title that progressUpdate reuses. Calling progressUpdate or completed before
 * it would hit null fields. Each progress update rebuilds the notification and reposts it under
 * the same id, which replaces the previous one, and completed cancels it.
 */
package com.sollario.phone.news12.isend;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {

	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private Context mContext;
	private PendingIntent mContentIntent;
	private CharSequence mContentTitle;
	/**
	 * The same id is used by every notify and by cancel, so each post replaces the existing
	 * notification rather than adding another.
	 */
	private int NOTIFICATION_ID = 1;

	public NotificationHelper(Context context) {
		mContext = context;
	}

	@SuppressWarnings("deprecation")
	public void createNotification() {
		String ns = Context.NOTIFICATION_SERVICE;
		mNotificationManager = (NotificationManager) mContext.getSystemService(ns);

		int icon = android.R.drawable.stat_sys_upload;
		CharSequence tickerText = "Uploading...";
		long when = System.currentTimeMillis();

		mNotification = new Notification(icon, tickerText, when);

		mContentTitle = "iSend";
		CharSequence contentText = "0% complete";
		// The intent has no component or action set; it only gives the builder a content intent,
		// and FLAG_IMMUTABLE keeps the pending intent from being modified by whoever fires it.
		Intent notificationIntent = new Intent();
		
		mContentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		mNotification = builder.setContentIntent(mContentIntent)
					.setSmallIcon(icon).setTicker(tickerText)
					.setWhen(when)
					.setContentTitle(mContentTitle)
					.setContentText(contentText).build();
		// The flag is assigned, not OR-ed, so it replaces any flags the builder set; an ongoing
		// notification is not removable by the user's swipe.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;

			mNotification.flags = Notification.FLAG_ONGOING_EVENT;

		mNotificationManager.notify(NOTIFICATION_ID, mNotification);

	}

	@SuppressWarnings("deprecation")
	public void progressUpdate(int percentageComplete) {
		
		CharSequence contentText = percentageComplete + "% complete";
		
		// At 100 or more the percentage text is replaced by a waiting message, e.g. 100 shows
		// "Report sent, waiting for response..." instead of "100% complete".
		if (percentageComplete >= 100)
		{
			contentText = "Report sent, waiting for response...";
		}
		
		int icon = android.R.drawable.stat_sys_upload;
		CharSequence tickerText = "Uploading...";
		long when = System.currentTimeMillis();

		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		mNotification = builder.setContentIntent(mContentIntent)
					.setSmallIcon(icon).setTicker(tickerText)
					.setWhen(when)
					.setContentTitle(mContentTitle)
					.setContentText(contentText).build();

		// Pass the Notification to the NotificationManager:
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);

	}

	/**
	 * Requires createNotification to have set mNotificationManager; cancelling the shared id
	 * removes the ongoing notification.
	 */
	public void completed() {
		// Remove the notification from the status bar:
		mNotificationManager.cancel(NOTIFICATION_ID);
	}
	
}
