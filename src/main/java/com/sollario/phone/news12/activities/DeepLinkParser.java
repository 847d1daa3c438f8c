package com.sollario.phone.news12.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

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
