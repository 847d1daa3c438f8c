/*
 * Test screen that lists feed names and, on a tap, asks PSDMFeedManager for the matching feed. The
 * outcome of every request goes to one status line through a single shared listener. onCreate
 * builds that listener, wires the list and then initializes PSDMVolleyBoss. doStartup runs the
 * startup download, and its completion stores the section fronts that downloadStories reads later,
 * so stories can only be fetched after startup has finished.
 */
package com.example.news12volleydownloader;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.news12volleydownloader.customobjects.CO_NavigationItem;
import com.example.news12volleydownloader.customobjects.CO_SectionFront;
import com.example.news12volleydownloader.customobjects.CO_StoryItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends Activity {
   private ListView list;
   private TextView status;
   /**
    * Holds FEED.values() in declaration order. A row position indexes into it, so the labels in
    * options match the constants by position only.
    */
   private PSDMFeedManager.FEED[] feeds;
   private PSDMFeedManager.PSDMFeedListener listener;
   /**
    * Null until the startup download completes; it is set in completelyFinished.
    */
   private ArrayList<CO_SectionFront> _sectionFronts;
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_main);
   
      // One listener serves every feed request. It reads the status field when it is called, so it
      // sees the view assigned further down in onCreate.
      listener = new PSDMFeedManager.PSDMFeedListener() {
         @Override
         public void onSuccess(Object result) {
            Log.i("News12Downloader", "Successful");
            status.setText("Successfully Downloaded!");
         }
   
         @Override
         public void onFailure(DownloaderException exception) {
            Log.e("News12Downloader", exception.toString());
            status.setText("Awww - " + exception.toString());
         }
   
         @Override
         public void onCancelled() {
            Log.w("News12Downloader", "Cancelled");
            status.setText("Cancelled");
         }
      };
      list = (ListView) findViewById(R.id.list);
      list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, options));
      list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            feedSelected(pos);
         }
      });
      status = (TextView) findViewById(R.id.status);
   
      feeds = PSDMFeedManager.FEED.values();
      runTest();
   }
   
   public void runTest() {
      // Hard-coded to true, so every run initializes as a tablet.
      boolean areYouTablet = true;
      PSDMVolleyBoss.initalize(getApplicationContext(), "", "bronx", areYouTablet);
   }
   
   /**
    * Row labels shown in the list. The position of a tapped row, not its text, decides which feed
    * is fetched.
    */
   private String[] options = new String[] {
      "FACEBOOK",
      "TWITTER",
      "FEATURE",
      "SUBSECTION",
      "RELATED_MEDIA",
      "NUMBERS_AND_LINKS",
      "STORY",
      "SCORES",
      "WEATHER",
      "ALERTS",
      "TRAFFIC_CAMS_REGIONS",
      "TRAFFIC_CAMS_ROADS",
      "TRAFFIC_CAMS_BYROAD",
      "TRAFFIC_CAMS_AROUNDME",
      "TRAFFIC_ALERTS",
      "PROFILE",
      "LOCATIONZIP"
   };
   
   public void doStartup(View v) {
      Log.d("News12Downloader", "---------------------------------------------------------");
      Log.d("News12Downloader", "-----------------  Performing Startup... ----------------");
      Log.d("News12Downloader", "---------------------------------------------------------");
      // Uses a 12-hour clock with an AM/PM marker, and is only logged to timestamp the startup
      // run.
      SimpleDateFormat test = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
      Log.i("News12Downloader", "IT IS " + test.format(new Date()));
      PSDMStartupDownloader sm2 = new PSDMStartupDownloader();
      sm2.startup(new PSDMStartupDownloader.PSDMStartupListener() {
   
         @Override
         public void downloadFailed(DownloaderException ex) {
            Log.e("News12Downloader", "--Startup Failed--");
            Log.e("News12Downloader", ex.toString());
         }
   
         @Override
         public void downloadCancelled() {
            Log.w("News12Downloader", "Startup Cancelled");
         }
   
         @Override
         public void completelyFinished(ArrayList<CO_NavigationItem> navi, ArrayList<CO_SectionFront> sectionFronts) {
            Log.i("News12Downloader", "completelyFinished congratulations!!");
            _sectionFronts = sectionFronts;
            status.setText("Pick a feed");
            startBackground(navi, sectionFronts);
         }
      });
   
   }

   /**
    * Maps a list position to a FEED constant, for example position 0 gives values()[0]. It then
    * calls the matching PSDMFeedManager fetch with fixed arguments, and the result arrives through
    * listener.
    */
   private void feedSelected(int index) {
      status.setText("Thinking...");
      PSDMFeedManager.FEED whichFeed = feeds[index];
      switch (whichFeed) {
         case FACEBOOK:
            PSDMFeedManager.getFacebookFeed(listener);
            break;
         case FEATURE:
            PSDMFeedManager.getFeatureFeed("http://regional-news.example/iosfeeds/features/the-east-end-1.6097718", listener);
            break;
         case NUMBERS_AND_LINKS:
            PSDMFeedManager.getNumbersAndLinks("http://regional-news.example/iosfeeds/features/the-east-end-1.6097718", listener);
            break;
         case SCORES:
            PSDMFeedManager.getScoresFeed("http://sports-scores.example/apps/scores_3days.php", listener);
            break;
         // Nothing is requested here, so the status stays at "Thinking..." and no callback
         // follows.
         case SUBSECTION:
            break;
         case TRAFFIC_CAMS_AROUNDME:
            PSDMFeedManager.getTrafficCamsAroundMe(40.70382, 73.817042, 10.0, listener);
            break;
         case TWITTER:
            PSDMFeedManager.getTwitterFeed(listener);
            break;
         case LOCATIONZIP:
            PSDMFeedManager.getLocationFromZipCode("me13", listener);
            break;
         // Any feed without a case sets "Not handled" and returns without making a request.
         default:
            Log.w("News12Downloader", "Option not handled");
            status.setText("Not handled");
            return;
      }
   }
   
   public void startBackground(ArrayList<CO_NavigationItem> navi, ArrayList<CO_SectionFront> sectionFronts) {
   }
   
   /**
    * Reads the third section front, so doStartup must have completed with at least three fronts
    * first. Failures are ignored and only the number of stories is logged.
    */
   public void downloadStories(View v) {
      Log.d("News12Downloader", "Downloading Stories...");
      PSDMArticleManager.downloadArticles(_sectionFronts.get(2), new PSDMArticleManager.PSDMGetStoriesListener() {
         
         @Override
         public void stories(ArrayList<CO_StoryItem> stories) {
            Log.i("News12Downloader", "Stories!! " + stories.size());
         }
         
         @Override
         public void downloadFailed(DownloaderException ex) {
         
         }
         
         @Override
         public void downloadCancelled() {
            Log.w("News12Downloader", "Download cancelled. Why would you do this!? :c");
         }
      });
   }
   
   public void cancelDownload(View v) {
   }
   
   @Override
   protected void onDestroy() {
      super.onDestroy();
   }
}
