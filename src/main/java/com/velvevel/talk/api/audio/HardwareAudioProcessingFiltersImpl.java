/*
 * Controls the platform echo canceler, noise suppressor and automatic gain control attached to one
 * AudioRecord session. Each effect is created on the first Enable call for it and then reused; if
 * create returns null the call reports false and the next call tries again. Release frees
 * whichever effects were created, and toString reports each one's enabled state.
 */
package com.velvevel.talk.api.audio;

import android.annotation.TargetApi;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

@TargetApi(16)
class HardwareAudioProcessingFiltersImpl
implements IHardwareAudioProcessingFilters
{
    /**
     * Read once from the AudioRecord; all three effects are bound to this session.
     */
    final private int                     session_id_;
    private AcousticEchoCanceler          aec_ = null;
    private NoiseSuppressor               ns_ = null;
    private AutomaticGainControl          agc_ = null;

    public HardwareAudioProcessingFiltersImpl(AudioRecord audioRecord)
    {
        this.session_id_ = audioRecord.getAudioSessionId();
    }
    
    /**
     * IHardwareAudioProcessingFilters methods
     */

    @Override
    public boolean EnableAec(boolean enabled)
    {
        // A first call with enabled set to false still creates the effect, only to switch it off.
        if(null == this.aec_)
        {
            this.aec_ = AcousticEchoCanceler.create(this.session_id_);
            if(null == this.aec_)
            {
                return false;
            }
        }
        
        // True here means the effect exists; it does not depend on the result of setEnabled.
        this.aec_.setEnabled(enabled);
        
        return true;
    }

    @Override
    public boolean EnableAgc(boolean enabled)
    {
        if(null == this.agc_)
        {
            this.agc_ = AutomaticGainControl.create(this.session_id_);
            if(null == this.agc_)
            {
                return false;
            }
        }
        
        this.agc_.setEnabled(enabled);
        
        return true;
    }

    @Override
    public boolean EnableNs(boolean enabled)
    {
        if(null == this.ns_)
        {
            this.ns_ = NoiseSuppressor.create(this.session_id_);
            if(null == this.ns_)
            {
                return false;
            }
        }
        
        this.ns_.setEnabled(enabled);
        
        return true;
    }

    @Override
    public void Release()
    {
        // Only effects already created by an Enable call are released.
        if(null != this.aec_)
        {
            this.aec_.release();
        }
        
        if(null != this.ns_)
        {
            this.ns_.release();
        }
        
        if(null != this.agc_)
        {
            this.agc_.release();
        }
    }
    
    @Override
    public String toString()
    {
        // An effect never created is reported as disabled.
        boolean aec_enabled = (null != this.aec_) ? this.aec_.getEnabled() : false;
        boolean ns_enabled = (null != this.ns_) ? this.ns_.getEnabled() : false;
        boolean agc_enabled = (null != this.agc_) ? this.agc_.getEnabled() : false;
        
        return "HardwareAudioProcessingFiltersImpl{" + "session_id_= " + this.session_id_ + ", aec = " + aec_enabled + ", ns= " + ns_enabled + ", agc= " + agc_enabled + '}';
    }
}
