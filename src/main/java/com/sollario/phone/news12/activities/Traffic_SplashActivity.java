/*
 * Splash variant that points login and main navigation at the traffic classes. progressToNextStage
 * goes straight to the main activity.
 */
package com.sollario.phone.news12.activities;

import android.content.Intent;

public class Traffic_SplashActivity extends SplashActivity
{
    @Override
    protected Class getLoginClass()
    {
        return Traffic_LoginActivity.class;
    }

    @Override
    protected Class getMainActivity()
    {
        return Traffic_MainActivity.class;
    }
    
    @Override
    protected void progressToNextStage()
    {
        try
        {
            readyToGo();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Starts the main activity and then finishes, so the splash is not left in the task. Any
     * exception is only printed.
     */
    private void readyToGo()
    {
        try
        {
            Intent startMain = new Intent(getApplicationContext(), getMainActivity());
            startActivity(startMain);

            if(!usingOffline)
            {
            }

            finish();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
