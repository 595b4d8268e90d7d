package com.velvevel.talk.api.audio;

/**
 * Hardware audio processing filters (AEC, NS, AGC)
 */

interface IHardwareAudioProcessingFilters
{
    /**
     * True means the request reached a hardware effect. The no-op implementation always returns
     * false.
     */
    public boolean      EnableAec(boolean enabled);
    public boolean      EnableNs(boolean enabled);
    public boolean      EnableAgc(boolean enabled);
    
    /**
     * Used to release all acquired resources
     */
    
    public void   Release();
}
