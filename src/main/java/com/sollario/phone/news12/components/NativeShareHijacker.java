/*
 * Builds a custom share chooser and sends the chosen share. It asks the package manager which
 * activities accept a plain-text ACTION_SEND and lists them in a dialog through
 * ShareIntentListAdapter. A pick whose activity class name looks like a mail composer gets an
 * HTML-built message in an rfc822 chooser; any other pick is launched directly with the text. Each
 * share is then reported through News12_TrackingHelper.ShareTracking, labelled with
 * omniData._pageName or, when omniData is null, the subject. isTraffic and trafficUrl are read
 * only when the user picks, so the caller must set them before the dialog's choice is made.
 */
package com.sollario.phone.news12.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;
import android.text.Html;

import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.adapters.ShareIntentListAdapter;
import com.sentinelbd.news12.R;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class NativeShareHijacker {
	private Activity _activity;
	/**
	 * Public toggle read at click time; it switches the mail body to the traffic layout and turns
	 * off the hashtag text for the one package-name match in the direct branch.
	 */
	public boolean isTraffic = false;
	/**
	 * Set only by setupTrafficHijacker and kept afterwards, so a later traffic share without a new
	 * link reuses the last one.
	 */
	private String trafficUrl = "";
	private String region = "";
	private String regionAB = "";
	private CO_Omniture omniData;

	public NativeShareHijacker(Activity activity, CO_Omniture omni, String newRegion, String newRegionAB) {
		_activity = activity;
		omniData = omni;
		region = newRegion;
		regionAB = newRegionAB;
	}

	public void setupHijacker(String subject, String emailContent) {
		try {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, emailContent);
			sendIntent.setType("text/plain");

			PackageManager pm = _activity.getPackageManager();
			// Flags 0 means no filtering; if no activity matches, the dialog opens with an empty
			// list.
			List<ResolveInfo> activityList = pm.queryIntentActivities(sendIntent, 0);
			final ShareIntentListAdapter objShareIntentListAdapter = new ShareIntentListAdapter(_activity, activityList.toArray());
			final AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
			builder.setTitle("Complete action using");
			builder.setAdapter(objShareIntentListAdapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					onHijackedItemClicked(objShareIntentListAdapter, item, subject, emailContent);
				}
			});
			final AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as setupHijacker, except that it first stores link for the traffic mail body.
	 */
	public void setupTrafficHijacker(String subject, String emailContent, String link) {
		try {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, emailContent);
			sendIntent.setType("text/plain");

			trafficUrl = link;
			
			PackageManager pm = _activity.getPackageManager();
			List<ResolveInfo> activityList = pm.queryIntentActivities(sendIntent, 0);
			final ShareIntentListAdapter objShareIntentListAdapter = new ShareIntentListAdapter(_activity, activityList.toArray());
			final AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
			builder.setTitle("Complete action using");
			builder.setAdapter(objShareIntentListAdapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					onHijackedItemClicked(objShareIntentListAdapter, item, subject, emailContent);
				}
			});
			final AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onHijackedItemClicked(ShareIntentListAdapter objShareIntentListAdapter, int item, String subject, String emailContent) {
		try {
			ResolveInfo info = (ResolveInfo) objShareIntentListAdapter.getItem(item);
			// Only the last test ignores case; the others match the activity class name exactly as
			// written.
			if (info.activityInfo.name.contains("email") || info.activityInfo.name.contains("Gmail") || info.activityInfo.name.contains("Y! Mail") || info.activityInfo.name.toLowerCase(Locale.ENGLISH).contains("messagecomposer")) {
				//Email native intent
				if (isTraffic) {
					// The markup is entity-escaped, so two decoding passes are needed.
					// Html.fromHtml(...).toString() here turns "&lt;br/&gt;" into the literal
					// "<br/>". SendEmail then parses it again into line breaks and a link. In this
					// branch trafficUrl is the href and emailContent is the link text.
					String mainContent = _activity.getResources().getString(R.string.email_summarystarter).replace("{region}", region) + "&lt;br/&gt;&lt;a href='"+trafficUrl+"'&gt;" + emailContent + "&lt;/a&gt;&lt;br/&gt;&lt;br/&gt;" + subject + "&lt;br/&gt;&lt;br/&gt;" + _activity.getResources().getString(R.string.email_summarycontents).replace("{region}", region).replace("{abb}", regionAB);

					// A non-empty subject selects the overload with a subject; otherwise the body
					// is sent only if emailContent is non-empty; if both are empty nothing is
					// sent, but tracking below still runs.
					if (!subject.equals("")) {
						SendEmail(subject, Html.fromHtml(mainContent).toString());
					} else if (!emailContent.equals("")) {
						SendEmail(Html.fromHtml(mainContent).toString());
					}
				} else {
					// Outside traffic mode, emailContent serves as both the href and the visible
					// link text.
					String mainContent = _activity.getResources().getString(R.string.email_summarystarter).replace("{region}", region)  + "&lt;br/&gt;&lt;a href='"+emailContent+"'&gt;" + emailContent + "&lt;/a&gt;&lt;br/&gt;&lt;br/&gt;" + _activity.getResources().getString(R.string.email_summarycontents).replace("{region}", region).replace("{abb}", regionAB);

					if (!subject.equals("")) {
						SendEmail(subject, Html.fromHtml(mainContent).toString());
					} else if (!emailContent.equals("")) {
						SendEmail(Html.fromHtml(mainContent).toString());
					}
				}
				
				if (omniData != null) {
					News12_TrackingHelper.ShareTracking(_activity, "email", omniData._pageName);
				} else {
					News12_TrackingHelper.ShareTracking(_activity, "email", subject);
				}
			} else {
				//Native intent
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				// For the one matched package outside traffic mode, the text is the subject, a
				// hashtag and the content; for example subject "Storm", regionAB "NJ" and content
				// "link" give "Storm #News12NJ link".
				intent.putExtra(Intent.EXTRA_TEXT, info.activityInfo.packageName.contains("twitter") && !isTraffic ? subject + " #News12" + regionAB + " " + emailContent : emailContent);
				intent.setType("text/plain");
				_activity.startActivity(intent);

				if (info.activityInfo.packageName.contains("twitter") || info.activityInfo.packageName.contains("facebook")) {
					// Dots are swapped for a marker before splitting because split takes a regex;
					// temp[1] is the second package segment. A package name with no dot throws
					// here, after the activity has already started, and the outer catch swallows
					// it.
					String[] temp = info.activityInfo.packageName.replace(".", "~~~").split("~~~");
					if (omniData != null) {
						News12_TrackingHelper.ShareTracking(_activity, temp[1], omniData._pageName);
					} else {
						News12_TrackingHelper.ShareTracking(_activity, temp[1], subject);
					}
				} else {
					String[] temp = info.activityInfo.packageName.replace(".", "~~~").split("~~~");
					String txt = "";
					// Joins every segment after the first with leading dots, so "com.example.app"
					// yields ".example.app".
					for (int count = temp.length, i = 1; i < count; i++) {
						txt += "." + temp[i];
					}
					if (omniData != null) {
						News12_TrackingHelper.ShareTracking(_activity, txt, omniData._pageName);
					} else {
						News12_TrackingHelper.ShareTracking(_activity, txt, subject);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void SendEmail(String subject, String emailContent) {
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			// Html.fromHtml makes the second decoding pass, turning the literal tags into a styled
			// Spanned with line breaks and a link.
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailContent));
			emailIntent.setType("message/rfc822");

			// The chooser lets the user pick among the apps that handle rfc822 messages.
			_activity.startActivity(Intent.createChooser(emailIntent, "Complete action using"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void SendEmail(String emailContent) {
		try {
			final Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailContent));
			emailIntent.setType("message/rfc822");

			_activity.startActivity(Intent.createChooser(emailIntent, "Complete action using"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void SendFeedBackEmail() {
		try {
			String[] feedBackArray = { "help@feedback.example" };
			final Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "News12 App Feedback Android");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, feedBackArray);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getFeedbackEmailBody());
			emailIntent.setType("message/rfc822");

			// Started without a chooser; if no app can handle it, the exception is caught and
			// printed.
			_activity.startActivity(emailIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getFeedbackEmailBody() {
		try {
			String PACKAGE_NAME = _activity.getPackageName();

			String APP_VERSION = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0).versionName;
			String OS_VERSION = android.os.Build.VERSION.RELEASE;
			String MODEL = android.os.Build.MODEL;
			String DEVICE_ID = getDeviceID(_activity);
			String text = "";

			text += "Android App_ID: " + PACKAGE_NAME + "<br/>";
			text += "UDID: " + DEVICE_ID + "<br/>";
			text += "Device Model: " + MODEL + "<br/>";
			text += "OS Version: " + OS_VERSION + "<br/>";
			text += "App Version: " + APP_VERSION + "<br/>";

			// fromHtml turns each "<br/>" into a line break, and toString drops any styling,
			// giving plain text.
			return Html.fromHtml(text).toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as the package lookup, yields an empty body instead of an
			// exception.
			return "";
		}
	}

	protected static String getDeviceID(Activity context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		// The high 64 bits come from the ANDROID_ID hash, sign-extended from int. The low 64 bits
		// hold the device-id hash in the upper half and the SIM-serial hash in the lower half. The
		// 0xffffffffL mask stops the serial hash's sign extension from overwriting the upper half.
		// Because of the "" + prefix, a null value hashes as "null".
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		String deviceId = deviceUuid.toString();
		return deviceId;
	}

}
