/*
 * Polls an alert feed on a single background thread at a fixed rate and passes each parsed result
 * or failure to one registered listener. All state is static, so there is one checker per process.
 * Pausing stops the thread but keeps the URL, delay and listener, so resumeAlertCheker can restart
 * with them. Closing stops it and clears everything, after which resuming logs an error and does
 * nothing.
 */
package com.example.news12volleydownloader;

import android.util.Log;

import com.example.news12volleydownloader.customobjects.CO_Alerts;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PSDMAlertManager {
   /**
    * Non-null exactly while a checker is scheduled; startAlertChecker refuses to start a second
    * one.
    */
   private static ScheduledExecutorService mAlertChecker = null;
   private static String mAlertFeedURL;
   private static int mDelay;
   private static PSDMAlertListener mAlertListener;

   
   public static void startAlertChecker(String alertFeedURL, int delay, PSDMAlertListener listener) {
      
      if (mAlertChecker != null) {
         Log.w("News12Downloader", "You already have an alert checker");
      } else if (alertFeedURL == null) {
         Log.e("News12Downloader", "Cannot initalize alert checker with null url");
      } else if (listener == null) {
         Log.e("News12Downloader", "Not starting alert checker without a listener");
      } else {
         mAlertFeedURL = alertFeedURL;
         mDelay = delay;
         mAlertListener = listener;
         mAlertChecker = Executors.newSingleThreadScheduledExecutor();
         // The first check runs at once, then every delay seconds counted between start times; for
         // example, delay 60 gives checks at 0, 60 and 120 seconds. A delay of zero or less makes
         // scheduleAtFixedRate throw IllegalArgumentException.
         mAlertChecker.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
            Log.d("News12Downloader", "Checking for new alerts");
            checkForAlerts();
         }
         }, 0, delay, TimeUnit.SECONDS);
      }
   }

   private static void checkForAlerts() {
      PSDMFeedManager.getAlerts(mAlertFeedURL, new PSDMFeedManager.PSDMFeedListener() {

         @Override
         public void onSuccess(Object result) {
            // A result that is not a CO_Alerts fails the cast, and any exception thrown by
            // newAlerts also lands here; both are reported as PARSERERROR.
            try {
               if (mAlertListener != null) {
                  mAlertListener.newAlerts((CO_Alerts) result);
               }
            } catch (Exception e) {
               if (mAlertListener != null) {
                  DownloaderException ohBollacks = new DownloaderException();
                  ohBollacks.mError = DownloaderException.ERROR.PARSERERROR;
                  ohBollacks.mException = e;
                  mAlertListener.onFailure(ohBollacks);
               }
            }
         }

         @Override
         public void onFailure(DownloaderException exception) {
            if (mAlertListener != null) {
               mAlertListener.onFailure(exception);
            }
         }

         // Cancellation is ignored, so the listener hears nothing.
         @Override
         public void onCancelled() {
         }
      });
   }

   public static void resumeAlertCheker() {
      Log.i("News12Downloader", "Resume checker for new alerts");
      PSDMAlertManager.startAlertChecker(mAlertFeedURL, mDelay, mAlertListener);
   }

   public static void closeAlertChecker() {
      if (mAlertChecker != null) {
         Log.w("News12Downloader", "Stop checking for new alerts");
         mAlertChecker.shutdownNow();
         mAlertChecker = null;
         mAlertFeedURL = null;
         mDelay = 0;
         mAlertListener = null;
      }
   }

   /**
    * Unlike closeAlertChecker, leaves the URL, delay and listener in place for resumeAlertCheker.
    */
   public static void pauseAlertChecker() {
      if (mAlertChecker != null) {
         Log.w("News12Downloader", "Stop checking for new alerts");
         mAlertChecker.shutdownNow();
         mAlertChecker = null;
      }
   }

   public interface PSDMAlertListener {

      void newAlerts(CO_Alerts alerts);

      void onFailure(DownloaderException exception);
   }
}
