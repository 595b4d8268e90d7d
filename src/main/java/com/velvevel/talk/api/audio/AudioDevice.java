/*
 * Wraps the system AudioManager to read and switch speakerphone routing, returning status codes
 * instead of throwing. The constructor rejects a null Context. Both methods log an error and
 * return -1 if no audio manager was obtained.
 */
package com.velvevel.talk.api.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.velvevel.talk.api.utils.Utils;

class AudioDevice 
{
	private Context context;
	private AudioManager audioManager;

	public AudioDevice(Context context) throws Exception 
	{
		if(context == null)
		{
			throw new Exception("The provided context is null");
		}
		
		this.context = context;
		
		audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
	}

	protected int GetLoudspeakerStatus() 
	{
		Utils.DoLogDebug("GetLoudspeakerStatus");
		
		int loudspeakerOn = -1;
		
		if(null == audioManager) 
		{
			Utils.DoLogError("Could not change audio routing - no audio manager");
		}
		else
		{
            // Result is 1 when the speakerphone is on, 0 when off, and stays -1 when there is no
            // manager.
            loudspeakerOn = audioManager.isSpeakerphoneOn() ? 1 : 0;
		}
		
		return loudspeakerOn;
	}

	protected int SetLoudspeakerStatus(boolean enable) 
	{
		Utils.DoLogDebug("SetLoudspeakerStatus => " + enable);

		int success = -1;

		if (null == audioManager) 
		{
			Utils.DoLogError("Could not change audio routing - no audio manager");
		} 
		else 
		{
			// Build.VERSION.SDK is the API level as a string; for example "4" parses to 4 and
			// takes the branch below, which routes by audio mode alone: normal mode for the
			// speaker, in-call mode for the earpiece.
			int apiVersion = Integer.parseInt(Build.VERSION.SDK);

			if (3 == apiVersion || 4 == apiVersion) 
			{
				// 1.5 & 1.6
				if (enable) 
				{
					audioManager.setMode(AudioManager.MODE_NORMAL);
				} 
				else 
				{
					audioManager.setMode(AudioManager.MODE_IN_CALL);
				}
			} 
			else
            {
				// On Samsung devices at API 5 to 7 the mode change is paired with the speaker
				// switch: in-call mode is set before turning the speaker on, and the speaker is
				// turned off before going back to normal mode.
				if (android.os.Build.BRAND.toLowerCase().equals("samsung") && (5 == apiVersion || 6 == apiVersion || 7 == apiVersion)) 
				{
					// 2.0, 2.0.1 & 2.1
					if (enable) 
					{
						audioManager.setMode(AudioManager.MODE_IN_CALL);
						audioManager.setSpeakerphoneOn(enable);
					} 
					else 
					{
						audioManager.setSpeakerphoneOn(enable);
						audioManager.setMode(AudioManager.MODE_NORMAL);
					}
				}
                else 
                {
					audioManager.setSpeakerphoneOn(enable);
				}
			}
			// Reached on every path that has a manager, whatever the routing calls did.
			success = 0;
		}
		return success;
	}
}
