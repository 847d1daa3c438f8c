/*
 * Uploads a media file as a multipart POST and reports progress through NotificationHelper. The
 * caller passes one Object[] whose slots 1 to 9 hold the file path, server URL, username, email,
 * zipcode, title, caption, categories and MIME type; slot 0 is not read. onPreExecute posts the
 * notification, and doInBackground builds and sends the request, turning byte counts from
 * CountingMultipartEntity into publishProgress calls. onProgressUpdate then moves the
 * notification, and onPostExecute removes it and shows a toast chosen from the HTTP status. The
 * static context is shared by every instance and is cast to Activity when the user agent is built.
 */
package com.sollario.phone.news12.isend;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.StaticUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class iSendAsyncTask extends AsyncTask<Object[], Integer, Integer> {
	private NotificationHelper mNotificationHelper;

	/**
	 * Set in doInBackground from the MIME type and read in onPostExecute to name the media in the
	 * success toast.
	 */
	private String type = "photo";
	
	public iSendAsyncTask(Context context) {
		super();
		// Stored in a static field, so the most recently constructed task replaces the context for
		// all instances.
		iSendAsyncTask.context = context;
		
		
		mNotificationHelper = new NotificationHelper(context);
	}

	public Notification notification;

	

	@Override
	protected void onPreExecute() {
		mNotificationHelper.createNotification();
		super.onPreExecute();
	}

	public static Context context;
	public int progress;
	/**
	 * File size in bytes as reported by available(); it is the denominator for the progress
	 * percentage.
	 */
	public int bytesAvailable;
	public NotificationManager notificationManager;

	@Override
	protected Integer doInBackground(Object[]... input) {
		Object[] params = input[0];
		String pathToMediaFile = (String)params[1];
		File file = new File(pathToMediaFile);
  
		// -1 is returned for any failure before a response status is read, and onPostExecute
		// treats anything but 200 as failure.
		int statusCode = -1;

		FileInputStream fileInputStream = null;

		try {
			fileInputStream = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return statusCode;
		}

		try {
			// The stream is opened only to measure the size and is then closed, because the file
			// itself is sent later through FileBody; if available() throws, bytesAvailable keeps
			// its current value.
			bytesAvailable = fileInputStream.available();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try {
				fileInputStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		HttpClient httpclient;

		httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, getUserAgentString());
		// Requests go out as HTTP/1.1 with the custom user agent, and the retry handler set next
		// allows zero retries, so a failed upload is not resent.
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		((AbstractHttpClient) httpclient).setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
		
		String urlServer = (String)params[2];
		HttpPost httppost = new HttpPost(urlServer);

		CountingMultipartEntity.ProgressListener pListener = new CountingMultipartEntity.ProgressListener() {

			@Override
			public void transferred(long num) {
				// Percent of bytes reported against the file size, e.g. 512000 of 1024000 gives
				// 50; any result above 100 is clamped to 100.
				float bytesRead = num;
				float result2 = (bytesRead / bytesAvailable) * 100;
				progress = (int) result2;
				if (progress > 100) {
					progress = 100;
				}
				publishProgress(progress);
			}
		};
		CountingMultipartEntity mpEntity = new CountingMultipartEntity(pListener);
		try {

			String username = (String)params[3];
			String email = (String)params[4];
			String zipcode = (String)params[5];
			String title = (String)params[6];
			String caption = (String)params[7];
			String categories = (String) params[8];
			String mimeType = (String)params[9];
			
			//Analytics
			News12_TrackingHelper.UploadUGCTracking(context, mimeType, title);
			//End Analytics
			
			
			StringBody sbCats = new StringBody(categories);
			
			
			
			// Add the fields
			StringBody sb1 = new StringBody(username);
			StringBody sb2 = new StringBody(email);
			StringBody sb3 = new StringBody(zipcode);
			StringBody sb4 = new StringBody(title);
			StringBody sb5 = new StringBody(caption);

			// These three values are fixed and sent with every upload alongside the user's fields.
			StringBody sb6 = new StringBody("newsday.UserArticle");

			StringBody sb7 = new StringBody("userStoryTip");
			StringBody sb8 = new StringBody("2.1313");

			// Get content type
			StringBody sb9 = new StringBody(mimeType);
			

			mpEntity.addPart("categories", sbCats);
			mpEntity.addPart("username", sb1);
			mpEntity.addPart("email", sb2);
			mpEntity.addPart("zipcode", sb3);
			mpEntity.addPart("title", sb4);
			mpEntity.addPart("caption", sb5);
			mpEntity.addPart("reportContentType", sb6);
			mpEntity.addPart("ugc_page_view", sb7);
			mpEntity.addPart("did", sb8);
			
			ContentBody cbFile = new FileBody(file);
			
			// Any MIME type containing "video", e.g. "video/mp4", sends the file as video_0 with
			// subject_video_0; anything else, e.g. "image/jpeg", goes as image_0 with subject, and
			// type is set to match for the toast.
			if (mimeType.contains("video"))
			{
				//Save the content type text
				type = "video";
				
				mpEntity.addPart("video_0", cbFile);
				mpEntity.addPart("subject_video_0", sb9);
			}
			else
			{
				type = "photo";
				
				// Adding the file
				mpEntity.addPart("image_0", cbFile);
				mpEntity.addPart("subject", sb9);
			}
			
		} catch (UnsupportedEncodingException e) {
			// If a text part cannot be encoded, the request is still sent with the parts added up
			// to that point.
			e.printStackTrace();
		}

		httppost.setEntity(mpEntity);
		System.out.println("executing request " + httppost.getRequestLine());

		HttpResponse response = null;
		try {
			// A transport exception ends the task here: the client is shut down and -1 is
			// returned.
			response = httpclient.execute(httppost);
		} catch (Exception ex) {
			ex.printStackTrace();
			httpclient.getConnectionManager().shutdown();
			return statusCode;
		}
		HttpEntity resEntity = response.getEntity();
		// Without a response body the status code is never read, so the task returns -1 even
		// though the server answered.
		if (resEntity == null) {
			httpclient.getConnectionManager().shutdown();
		} else {
			statusCode = response.getStatusLine().getStatusCode();
			String statusResponse = response.getStatusLine().toString();
			
			
			
			JSONObject jsonObject;
			try {
				// The body is wrapped in braces before parsing, so it is expected to be bare
				// members such as "ugc_photos":{...}; the JSON status only drives logging, while
				// the task's result stays the HTTP code.
				jsonObject = new JSONObject("{" + EntityUtils.toString(resEntity) + "}");
				
				JSONObject ugcObj = jsonObject.getJSONObject("ugc_photos");
				
				String statusJSON = ugcObj.optString("status","");
				
				
				if (statusJSON.equalsIgnoreCase("success"))
				{
					String servResp = ugcObj.optString("response",null);
					if (servResp != null)
						Log.d("Quill", servResp);
				
				}
				resEntity.consumeContent();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			httpclient.getConnectionManager().shutdown();

			Log.d("Rowan", "REPORT " + statusCode);

			

	}

		return statusCode;
	
}
	
	/**
	 * Joins the OS release, the package version name and the screen width, height and density with
	 * '#' separators. The casts require context to be an Activity, and any exception, such as a
	 * failed cast or missing package info, makes it return null.
	 */
	protected String getUserAgentString() {
		String userAgentString = null;
		
		try {
			String androidUserAgent = "Android Phone #";
			String androidVer = "Android:"+Build.VERSION.RELEASE;
			String newsdayVersion = "#newsday:v"+context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	    	int[] screenSize = StaticUtils.getScreenSize((Activity) context);
	    	androidUserAgent += androidVer;
	    	androidUserAgent += newsdayVersion;
	    	androidUserAgent += "#width:"+screenSize[0];
	    	androidUserAgent += "#height:"+screenSize[1];
	    	androidUserAgent += "#density:"+StaticUtils.getScreenDensity((Activity) context);
	    	androidUserAgent += "#";
	    	
	    	userAgentString = androidUserAgent;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
    	return userAgentString;
	}	

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Runs on the UI thread with the value given to publishProgress and reposts the
		// notification each time.
		mNotificationHelper.progressUpdate(progress[0]);
		super.onProgressUpdate(progress);
	}

	@Override
	protected void onPostExecute(Integer result) {
		try {
			// The notification is cancelled before the toast, whichever way the upload ended.
			mNotificationHelper.completed();

			// result is unboxed here, and 200 is the only success code, so any other code,
			// including other 2xx codes, shows the failure toast.
			if (result == 200) {
				Toast toast = Toast.makeText(context, "Your " + type + " has been submitted successfully", Toast.LENGTH_SHORT);
				toast.show();
			} else {
				Toast toast = Toast.makeText(context, "Sorry, your upload failed. Please try again.", Toast.LENGTH_SHORT);
				toast.show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}

}
