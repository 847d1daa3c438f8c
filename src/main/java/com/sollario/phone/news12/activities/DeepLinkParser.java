package com.sollario.phone.news12.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.example.news12volleydownloader.PSDMVolleyBoss;
import com.sollario.phone.news12.StaticUtils;
import com.sollario.phone.news12.components.Listeners;
import com.sentinelbd.news12.R;

public class DeepLinkParser extends BaseActivity
{
    @Override
    public void setupActivityView()
    {
        setContentView(R.layout.activity_deeplink);
    }

    @Override
    public void setupActivity(Bundle savedInstanceState)
    {
        try
        {
            Log.e("Windsor", "DeepLinkParser ACTIVATED!!!");
            Intent i = getIntent();

            // Without an intent or application nothing is opened and the activity stays up, since
            // only the listener below finishes it.
            if (i != null && mApplication != null)
            {
                mApplication.mDeepActivated = true;
                mApplication.mDeepAlive = true;
                Uri data = i.getData();
                // On a cold start the splash has not set up the downloader yet, and the link's
                // content is downloaded before the app is opened.
                if (PSDMVolleyBoss.mFeedQueue == null)
                    PSDMVolleyBoss.initalize(getApplicationContext(), StaticUtils.getUserAgentString(this), PSDMVolleyBoss.mRegion, false);
                // Also passes whether this activity is its task's root. The listener finishes the
                // activity; onDestroy then clears mDeepAlive, but mDeepActivated stays set.
                mApplication.openDeepLinkSegment(this, data, isTaskRoot(), new Listeners.DeepLinkListener()
                {
                    @Override
                    public void doneWithDeepLink()
                    {
                        killDeepLink();
                    }
                });
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void killDeepLink()
    {
        try
        {
            // On a cold start no screen of the app lies under this one, so the app is opened and
            // its main screen takes the link.
            if (isTaskRoot())
                startActivity(new Intent(this, mApplication.getSplashClass()));
            finish();
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy()
    {
        try
        {
            if (mApplication != null)
                mApplication.mDeepAlive = false;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
