/*
 * Base fragment that builds its real content only once the application object reports it is
 * initialised. onCreateView and onActivityCreated each check that state. When it holds, they hand
 * off to the overridable sortViewCreation and sortActivityCreated. When it does not, onCreateView
 * calls the relaunchApp hook and returns a blank view.
 */
package com.sollario.phone.news12.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.phone.news12.News12Application;

public class BaseFragment extends Fragment {
    public static final int REFRESH_KILL = 5891;
    public News12Application mApplication;
    protected boolean mPermissionsAlertDisplayed = false;

    public BaseFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application is fetched here on every view creation, before the check below, because
        // isApplicationAlive reads this field.
        mApplication = (News12Application) getActivity().getApplicationContext();

        View view;
        if (!isApplicationAlive()) {
            relaunchApp();
            // A bare View keeps the fragment valid while relaunchApp handles the uninitialised
            // case. In that case subclasses get no inflated layout and no sortActivityCreated
            // call.
            view = new View(getActivity());
        } else {
            view = sortViewCreation(inflater, container, savedInstanceState);
        }

        return view;
    }

    public View sortViewCreation(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The same check as in onCreateView, so subclass setup never runs against views that were
        // not inflated.
        if (isApplicationAlive()) {
            sortActivityCreated(savedInstanceState);
        }
    }

    public void sortActivityCreated(Bundle savedInstanceState) {
        //Override this to handle activity creation; only called when the application is initialised
    }

    /**
     * This returns true only when the application is non-null and its isInitialized flag is set;
     * any exception is logged and counts as not alive.
     */
    private boolean isApplicationAlive() {
        try {
            Log.d("App", "application: " + mApplication);
            if (mApplication != null)
                if (mApplication.isInitialized)
                    return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    protected void relaunchApp() {
        //Override this to relaunch when the application is not initialised
    }
}
