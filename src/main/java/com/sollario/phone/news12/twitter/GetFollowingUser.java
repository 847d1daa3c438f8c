/*
 * Sends one follow request for several handles to a web service whose URL comes from a string
 * resource, rather than through the Twitter client, and passes the parsed JSON array reply to the
 * listener on the UI thread. The handles are joined into one comma-separated field next to the
 * four OAuth values; a failed request or an unparsable reply yields null.
 */
package com.sollario.phone.news12.twitter;

import android.content.Context;
import android.os.AsyncTask;

import com.sollario.phone.news12.components.Listeners;
import com.sentinelbd.news12.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class GetFollowingUser extends AsyncTask<Object, Integer, JSONArray> {
	private Listeners.TwitterServiceCompleteListener twitList;
	
	public GetFollowingUser(Listeners.TwitterServiceCompleteListener twitList){
		this.twitList = twitList;
	}
	
	@Override
	protected JSONArray doInBackground(Object... params) {
		JSONArray result = null;
		String following = "";
		// params[0] holds the handles, params[1] the consumer key, consumer secret, token and
		// token secret in that order, and params[2] a Context for the resource lookup.
		String[] friends = (String[]) params[0];
		String[] serviceParams = (String[]) params[1];
		Context ctx = (Context)params[2];
		// Every "@" is removed, not only a leading one, and a comma follows each name: {"@a", "b"}
		// gives "a,b," before the trim below.
		for(String friend : friends){
			following += friend.replace("@", "") + ",";
		}
		// Drops the trailing comma; with no handles the string is empty and substring(0, -1)
		// throws here, outside the try.
		following = following.substring(0, following.length() - 1);
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(ctx.getString(R.string.twitter_follow_url));
		List<NameValuePair> nameValuePairs;
		String jsonResponse;
		HttpResponse response;
		try {
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("consumer_key",serviceParams[0]));
	        nameValuePairs.add(new BasicNameValuePair("consumer_secret",serviceParams[1]));
	        nameValuePairs.add(new BasicNameValuePair("oauth_token",serviceParams[2])); 
	        nameValuePairs.add(new BasicNameValuePair("oauth_token_secret",serviceParams[3])); 
	        nameValuePairs.add(new BasicNameValuePair("screen_names",following));
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        response = httpclient.execute(httppost);
	        jsonResponse = EntityUtils.toString(response.getEntity());
	        result = new JSONArray(jsonResponse);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(JSONArray result) {		
		twitList.contentCompleted(result);
	}
}
