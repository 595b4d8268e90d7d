/*
 * Reports whether the device offers each hardware effect, using the platform isAvailable checks,
 * which need no audio session. When Compatibility.isCompatible(16) fails, each method returns
 * false without touching the effect classes, matching the TargetApi(16) mark on the class.
 */
package com.velvevel.talk.api.audio;

import android.annotation.TargetApi;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

import com.velvevel.talk.api.utils.Compatibility;

@TargetApi(16)
public class HwAudioProcessingSupport
{
    private HwAudioProcessingSupport()
    {
    }
    
    public static boolean HasAec()
    {
        if(Compatibility.isCompatible(16))
        {
            return AcousticEchoCanceler.isAvailable();
        }
        else
        {
            return false;
        }
    }
    
    public static boolean HasAgc()
    {
        if(Compatibility.isCompatible(16))
        {
            return AutomaticGainControl.isAvailable();
        }
        else
        {
            return false;
        }
    }
    
    public static boolean HasNs()
    {
        if(Compatibility.isCompatible(16))
        {
            return NoiseSuppressor.isAvailable();
        }
        else
        {
            return false;
        }
    }
}
