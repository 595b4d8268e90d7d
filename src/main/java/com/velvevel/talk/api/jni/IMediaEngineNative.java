/*
 * Binds Java calls to a native media engine through JNI. Every method is static and native, so the
 * class keeps no fields, and each call goes straight into native code. Every method takes a long
 * jHandle first, which selects the native object to act on. Results typed long or long[] come back
 * as raw 64-bit values, not Java objects, so the native side defines what they mean. Device
 * setters take a long deviceIndex, which has the same type as the elements of the device arrays.
 */
package com.velvevel.talk.api.jni;

import com.velvevel.talk.api.IMediaEngine;

/**
 * Under JNI's default lookup each method links to a native symbol built from the package, this
 * class name and the method name, in the form Java_<package>_IMediaEngineNative_GetAudioPlayer.
 * Renaming or moving any of these changes the symbol the runtime looks for, and a missing symbol
 * raises UnsatisfiedLinkError on the first call.
 */
public class IMediaEngineNative {

    public static native long GetAudioPlayer(long jHandle);

    public static native String GetCallForwardingDomain(long jHandle);

    public static native boolean SetCallForwardingDomain(long jHandle, String callForwardingDomain);

    public static native String GetSipDomain(long jHandle);

    public static native boolean SetSipDomain(long jHandle, String sipDomain);

    public static native String GetVoiceMailDomain(long jHandle);

    public static native boolean SetVoiceMailDomain(long jHandle, String voiceMailDomain);

    public static native boolean IsInitialized(long jHandle);

    public static native int GetCapabilities(long jHandle);

    public static native void AllowMultipleCalls(long jHandle, boolean allowMultipleCalls);

    public static native boolean HasMultipleCallsSupport(long jHandle);

    public static native long GetCallsCount(long jHandle);

    /**
     * Passes a Java IMediaEngine object into native code. Under JNI an object received as an
     * argument is a local reference that stops being valid when the native method returns, so
     * native code can use it later only through a global reference it creates itself.
     */
    public static native void AttachJavaObject(long jHandle, IMediaEngine mediaEngine);

    /**
     * The context is typed Object, so the compiler accepts any object here and no type check
     * happens on the Java side.
     */
    public static native void AttachJavaContext(long jHandle, Object androidContext);

    public static native void OnPreInitCompleted(long jHandle);

    public static native boolean SetPreferredVideoCodec(long jHandle, int videoCodec);

    public static native boolean SetPreferredAudioCodec(long jHandle, int audioCodec);

    public static native long[] GetVideoCodecs(long jHandle);

    public static native long[] GetAudioCodecs(long jHandle);

    public static native long[] GetVideoCaptureDevices(long jHandle);

    public static native long[] GetAudioInputDevices(long jHandle);

    public static native long[] GetAudioOutputDevices(long jHandle);

    public static native boolean SetVideoCaptureDevice(long jHandle, long deviceIndex);

    public static native long GetUsedCaptureDevice(long jHandle);

    public static native boolean SetMicrophoneDevice(long jHandle, long deviceIndex);

    public static native long GetUsedMicrophoneDevice(long jHandle);

    public static native boolean SetSpeakerDevice(long jHandle, long deviceIndex);

    public static native long GetUsedSpeakerDevice(long jHandle);

    public static native boolean SetPreviewRenderer(long jHandle, boolean enable);

    /**
     * The SIP URI is passed as a long, not a String, so the caller must already hold a native
     * value for it rather than text.
     */
    public static native boolean PlaceCall(long jHandle, long sipURI, boolean audioOnly);

    public static native boolean SetFocus(long jHandle, long callId);

    public static native boolean HasAnyFocusedCall(long jHandle);

    public static native boolean SetLoudspeakerStatus(long jHandle, boolean enable);

    public static native boolean GetLoudspeakerStatus(long jHandle);

    public static native boolean SetAudioOptions(long jHandle, int audioOptions);

    public static native boolean SetMicVolume(long jHandle, int volume);

    public static native int GetMicVolume(long jHandle);

    public static native boolean SetSpeakerVolume(long jHandle, int volume);

    public static native int GetSpeakerVolume(long jHandle);

    public static native boolean SetLocalMonitor(long jHandle, boolean enable);

    public static native boolean UpdateDeviceOrientation(long jHandle, int rotation);

    public static native long GetFileSharingP2PEngine(long jHandle);

    public static native int GetVoiceEngineCPULoad(long jHandle);

    public static native int GetSystemCPULoad(long jHandle);

    public static native int GetMicrophoneLevel(long jHandle);

    public static native boolean StartRecordingQualityDebug(long jHandle, String filePath);

    public static native boolean SendBindCallRequest(long jHandle, long callId, String bind);

    public static native boolean StopRecordingQualityDebug(long jHandle);
}
