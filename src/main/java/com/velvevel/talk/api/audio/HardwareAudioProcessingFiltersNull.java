/*
 * Used when hardware effects cannot be used: the AudioRecord is ignored, every Enable call returns
 * false and Release does nothing, so callers can treat both implementations alike.
 */
package com.velvevel.talk.api.audio;

import android.media.AudioRecord;

class HardwareAudioProcessingFiltersNull
implements IHardwareAudioProcessingFilters
{
    public HardwareAudioProcessingFiltersNull(AudioRecord audio_record)
    {
    }

    /**
     * IHardwareAudioProcessingFilters methods
     */

    @Override
    public boolean EnableAec(boolean enabled)
    {
        return false;
    }

    @Override
    public boolean EnableAgc(boolean enabled)
    {
        return false;
    }

    @Override
    public boolean EnableNs(boolean enabled)
    {
        return false;
    }

    @Override
    public void Release()
    {
    }
}
