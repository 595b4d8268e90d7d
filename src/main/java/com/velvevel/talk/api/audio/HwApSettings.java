/*
 * Holds three process-wide flags saying whether hardware AEC, NS and AGC should be used when the
 * device offers them. All start false, are set together by SetHardareApState and are read through
 * the three getters; the private constructor prevents instances.
 */
package com.velvevel.talk.api.audio;

class HwApSettings
{
    private static boolean       use_aec_if_available_ = false;
    private static boolean       use_ns_if_available = false;
    private static boolean       use_agc_if_available = false;
    
    private HwApSettings()
    {
    }
    
    public static boolean HwAecEnabled()
    {
        return use_aec_if_available_;
    }
    
    public static boolean HwAgcEnabled()
    {
        return use_agc_if_available;
    }
    
    public static boolean HwNsEnabled()
    {
        return use_ns_if_available;
    }
    
    public static void SetHardareApState(boolean use_aec,boolean use_ns,boolean use_agc)
    {
        use_aec_if_available_ = use_aec;
        use_ns_if_available = use_ns;
        use_agc_if_available = use_agc;
    }
    
}
