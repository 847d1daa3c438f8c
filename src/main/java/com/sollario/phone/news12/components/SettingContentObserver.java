/*
 * Reports changes in the music stream volume to a Listeners.VolumeControls callback. It keeps the
 * last level it saw, and on each content change compares that level with the current one. It then
 * calls volumeDown or volumeUp with the new level, and calls neither when the level is unchanged.
 */
package com.sollario.phone.news12.components;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

public class SettingContentObserver extends ContentObserver {

	public Listeners.VolumeControls volumeControls;
	public Context context;
	
	private int previousVolume; 

	public SettingContentObserver(Context c, Listeners.VolumeControls volumeControls, Handler handler){ 
		super(handler);   
		context = c; 
		this.volumeControls = volumeControls;
		AudioManager audio = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
		// The starting level is read here so the first onChange compares against the real volume.
		previousVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public boolean deliverSelfNotifications() { 
		return super.deliverSelfNotifications(); 
	} 

	public void onChange(boolean selfChange) {  
		super.onChange(selfChange);        
		try {
			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Previous 7 and current 5 give a delta of 2 and a call to volumeDown(5).
			// previousVolume is updated before the callback, so a callback that throws still
			// leaves the new level stored.
			int delta = previousVolume - currentVolume;

			if(delta > 0) 
			{
				previousVolume = currentVolume;
				volumeControls.volumeDown(previousVolume);
			}    
			else if(delta < 0) 
			{
				previousVolume = currentVolume; 
				volumeControls.volumeUp(previousVolume);
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}
	} 	
}
