/*
 * Groups the app's callback interfaces as nested types of one holder class, so implementers name
 * them as Listeners.X; each carries one or two methods through which a component reports a result
 * or event to its host. It also nests IConstants, header names and encoded-text constants for MIME
 * multipart messages. Of these, only headerServiceWatcher has a caller in this code:
 * FollowArticleHeadService calls onServiceClicked through the application object when its floating
 * view is tapped.
 */
package com.sollario.phone.news12.components;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.view.View;

import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.inrix.sdk.IncidentsManager;
import com.sollario.phone.news12.twitter.TwitterFeed;
import com.wsi.android.framework.map.WSIMapView;

import java.util.ArrayList;

import org.json.JSONArray;

import twitter4j.Friendship;
import twitter4j.ResponseList;

public class Listeners {
	  
	/**
	 * Lets a screen ask its host to switch to another fragment, with type and tag values whose
	 * meaning the host defines.
	 */
	public interface FragmentManagerCallback {
		void changeFragment(Fragment fragto, int type, int tagr);
	}
	
	public interface IncidentReportCallback {
		void reportIncident(Location location, int incidentType, IncidentsManager.RoadSide side);
	}
	
	/**
	 * A get/set pair so one WSIMapView instance can be handed to and read back from the host.
	 */
	public interface MapCallback {
		void setMap(WSIMapView map);
		WSIMapView getMap();
	}
	
	public interface PS_ContextMenuClick {
		void onContextItemClick(View clickedView);
	}
 
	public interface MediaSelectedListener {
		void MediaItemSelected(CO_MediaItem cm);
	}
	
	public interface ArticleSelectedListener {
		void ArticleSelected(int position);
	}
	
	/**
	 * Delivers a downloaded Twitter timeline as a list of TwitterFeed items.
	 */
	public interface TwitterTimeLineListener {
		void onTimeLineDownloaded(ArrayList<TwitterFeed> twitterData);
	}
	
	/**
	 * Three Twitter callbacks share the name contentCompleted but take different types: a
	 * twitter4j friendship list, a raw JSON array, or a sent flag.
	 */
	public interface TwitterCompleteListener {
		void contentCompleted(ResponseList<Friendship> res);
	}
	
	public interface TwitterServiceCompleteListener {
		void contentCompleted(JSONArray twitterData);
	}
	
	public interface FavouriteSelectedListener {
		void FavouriteSelected(String share, View myView);
	}
	
	/**
	 * Implemented by the object stored in the application's mHeaderServiceWatcher;
	 * FollowArticleHeadService calls onServiceClicked after a short tap on its overlay.
	 */
	public interface headerServiceWatcher{
		public void onServiceClicked();
	}
	
	public interface OnCompleteListener {
	    public abstract void videoComplete();
	}
	
	public interface onImageLoaded{
		public void imageLoaded(Bitmap image);
	}
	
	public interface onWeatherSubFragmentsOpened{
		public void subFragmentOpened(int fragId,boolean open);
	}

	/**
	 * String constants only; classes implementing this interface can use them without a prefix.
	 */
	public interface IConstants
	{	
	     /** MIME multipart message specific constants **/
	    /** Content type **/
	    public static final String CONTENT_TYPE = "Content-Type"; 

	    /** Charset **/
	    public static final String CHAR_SET = "charset"; 

	    /** Boundary **/
	    public static final String BOUNDARY = "boundary";


	    public static final String UTF8_BOM = "=EF=BB=BF";

	    public static final String UTF16_BOM1 = "=FF=FE";

	    public static final String UTF16_BOM2 = "=FE=FF";

	    /** Content transfer encoding **/
	    public static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding"; 

	    /** Content location **/
	    public static final String CONTENT_LOCATION = "Content-Location";
	}
	
	public interface SendTweetListener {
		public void contentCompleted(boolean tweetSent);
	}
	
	public interface StalkThemListener {
		public void contentCompleted(int value);
	}
	
	/**
	 * Two callbacks from a photo list: a check on a tapped item with its title and data, and a
	 * return that carries an Intent.
	 */
	public interface onPhotolistListener {
		
		public void PhotoListPlayistCheck(View clickedView, String title, Object obj);
		public void PhotoListGoingBack (Intent intent); 
		}
	
	
	/**
	 * deepLinkFinished passes a DownloaderException, giving the handler the error from the
	 * deep-link download.
	 */
	public interface DeepLinkMainListener
	{
		public void deepLinkFinished(DownloaderException exception);
	}
	
	public interface DeepLinkListener
	{
		public void doneWithDeepLink();
	}
	
	public interface VideoGUIToggle
	{
		public void VideoGUIToggled();
	}
	
	/**
	 * Volume changes are given as a percentage.
	 */
	public interface VolumeControls
	{
		public void volumeUp(int percent);
		public void volumeDown(int percent);
	}
	
	public interface AlertResponse {
		public void responseData(boolean confirm);
	}
	
	/**
	 * The flag is a boxed Boolean, so an implementation may receive null as well as true or false.
	 */
	public interface WeatherLocationsClosed
	{
		public void LocationPopupClosed(Boolean ActiveLocationChanged);
	}
	
	public interface SimpleInterfaceListener {
		public void SimpleListenerComplet(Object data);
	}
	public interface AddRemoveListener
	{
		public void clicked(View view);
	}
	
	public interface UpdateMenu
	{
		public void setSelectedMainItem(int MainPosition);
		public void setSelectedSubItem(int SubPosition);
	}
	
	/**
	 * Returns a boolean to the caller on a back press.
	 */
	public interface BackPressedListener
	{
		public boolean backPressed();
	}
}
