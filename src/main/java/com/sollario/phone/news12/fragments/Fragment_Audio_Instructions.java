/*
 * Screen with one button that starts or stops the application's audio stream, keeping the speaker
 * icon and button label in step with the playing state. A page-tracking call is sent when the view
 * is built and on each later start.
 */
package com.sollario.phone.news12.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.sollario.omniture.News12_TrackingHelper;
import com.sentinelbd.news12.R;

import java.util.Locale;

public class Fragment_Audio_Instructions extends BaseFragment {

    private ImageView speaker;
    private TextView listenButton;
    private boolean firstLaunch = true;

    @Override
    public View sortViewCreation(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_audio_instructions, container, false);

        try {

            speaker = (ImageView) view.findViewById(R.id.speaker);
            listenButton = (TextView) view.findViewById(R.id.listen);

            // The initial icon and label reflect a stream that may already be playing from
            // elsewhere in the app.
            if (mApplication.getAudioStreamerPlaying()) {
                speaker.setActivated(true);
                listenButton.setText(R.string.streaming_stop);
            } else {
                speaker.setActivated(false);
                listenButton.setText(R.string.streaming_listen);
            }

            listenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mApplication.getAudioStreamerPlaying()) {
                        mApplication.stopAudio();
                        speaker.setActivated(false);
                        listenButton.setText(R.string.streaming_listen);
                    } else {

                        // The first start after the view opens is not tracked again, because
                        // creation already sent a tracking call; later starts each send one.
                        if (firstLaunch) {
                            firstLaunch = false;
                        } else {
                            callOmniture();
                        }

                        mApplication.startAudio();
                        speaker.setActivated(true);
                        listenButton.setText(R.string.streaming_stop);
                    }
                }
            });
            // Tracking runs once per view creation, whatever the current playing state.
            callOmniture();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return view;
    }

    private void callOmniture() {
        try {
            CO_Omniture omni = new CO_Omniture();
            omni._contentTitle = "carplay";
            omni._contentType = "audio";
            // Region names are lowercased with the English locale so the result does not change
            // with the device language.
            omni._hierarchy = "androidphone:news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":carplay";
            omni._pageName = "androidphone - carplay - news 12 " + mApplication._regionAB.toLowerCase(Locale.ENGLISH) + "- audio";
            News12_TrackingHelper.pageTracking(getActivity(), true, omni);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
