/*
 * Reacts to a connectivity broadcast by scanning every network the system reports and passing the
 * connected state of Wi-Fi and mobile data to PSDMVolleyBoss. Other network types are ignored. Two
 * static helpers query only the currently active network instead.
 */
package com.example.news12volleydownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkListener extends BroadcastReceiver {

   @Override
   public void onReceive(Context context, Intent intent) {
      final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
      
      // Each Wi-Fi or mobile entry triggers its own call, so several entries of one type notify
      // PSDMVolleyBoss once per entry.
      NetworkInfo[] allinfo = connectivityManager.getAllNetworkInfo();
      if (allinfo != null) {
         for (int i = 0, len = allinfo.length; i < len; ++i) {
            NetworkInfo info = allinfo[i];
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
               Log.i("News12Downloader", "Wifi Connected: " + info.isConnected());
               PSDMVolleyBoss.wifiChanged(info.isConnected());
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
               Log.i("News12Downloader", "Mobile Data Connected: " + info.isConnected());
               PSDMVolleyBoss.mobileChanged(info.isConnected());
            }
         }
      } else {
         Log.e("News12Downloader", "network information was null");
      }
   }
   
   public static NetworkInfo getNetworkInfo(Context context) {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      return cm.getActiveNetworkInfo();
   }

   /**
    * Returns false when there is no active network, where getActiveNetworkInfo gives null, or when
    * a network exists but is not connected.
    */
   public static boolean isConnected(Context context) {
      NetworkInfo info = NetworkListener.getNetworkInfo(context);
      return (info != null && info.isConnected());
   }
}
