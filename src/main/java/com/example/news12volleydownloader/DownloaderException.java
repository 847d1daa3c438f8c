/*
 * Carries an error category and an optional cause to failure callbacks; it is a plain holder, not
 * a Throwable, so it is passed rather than thrown.
 */
package com.example.news12volleydownloader;

public class DownloaderException {
   public enum ERROR {
      SERVICE_UNAVAILABLE,
      CONNECTION_TIMEOUT,
      NETWORK_ERROR,
      NO_NETWORK_CONNECTION,
      CONTENT_UNAVAILABLE,
      PARSERERROR,
      OTHER
   }

   public ERROR mError = null;
   public Exception mException = null;
   @Override
   public String toString() {
      // A missing cause prints as "isNull" instead of calling getMessage on null.
      return "DownloaderException Data - error: " + mError + ". \nException: " + mException + " - Exception Message: " + (mException != null ? mException.getMessage() : "isNull");
   }
}
