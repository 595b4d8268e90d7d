/*
 * Picks the filters implementation for an AudioRecord: the real effects when
 * Compatibility.isCompatible(16) holds, otherwise the one whose Enable calls always return false.
 */
package com.velvevel.talk.api.audio;

import android.media.AudioRecord;

import com.velvevel.talk.api.utils.Compatibility;

class HwAudioProcessingFiltersFactory
{
    private HwAudioProcessingFiltersFactory()
    {
    }

    static IHardwareAudioProcessingFilters Create(AudioRecord audio_record)
    {
        if(Compatibility.isCompatible(16))
        {
            return new HardwareAudioProcessingFiltersImpl(audio_record);
        }
        else
        {
            return new HardwareAudioProcessingFiltersNull(audio_record);
        }
    }
}
