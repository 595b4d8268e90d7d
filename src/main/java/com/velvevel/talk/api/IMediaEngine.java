package com.velvevel.talk.api;

import android.view.SurfaceView;

import com.velvevel.talk.api.datatypes.AUDIO_OPTIONS;
import com.velvevel.talk.api.datatypes.DEVICE_ORIENTATION;
import com.velvevel.talk.api.datatypes.MEDIA_CAPABILITIES;
import com.velvevel.talk.api.listeners.IMediaEngineListener;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * This single engine holds calls, device choices, codec preferences and audio settings. Calls are
 * counted as a long by GetCallsCount and found by the String id from ICallInstance.GetId. Device
 * setters take IDevice objects, which should come from the matching Get list. Most setters return
 * a boolean, and that result should be checked, because a false result leaves the previous setting
 * in place according to each method's own contract.
 */
public interface IMediaEngine {
	
	/**
	 * Adds a listener for receiving events regarding the media engine.
	 * 
	 * @param listener The listener to be added
	 */
	void AddListener(IMediaEngineListener listener);
	
	/**
	 * Removes a previously added listener
	 * @param listener The listener to be removed
	 */
	void RemoveListener(IMediaEngineListener listener);
	
	/**
	 * @return true if the media engine is initialized, false otherwise
	 */
	boolean IsInitialized();
	
	/**
	 * Places a call to a given destination
	 * @param destinationJid The remote party that will be called.
	 * @param initiateAVCall Whether the call is started as an audio/video call
	 * @return true if the media engine accepted sending the call to the rest of the chain, false otherwise
	 */
	boolean PlaceCall(IJid destinationJid, boolean initiateAVCall);
	
	/**
	 * Send a request to the server for binding a call.
	 * @param destinationJid The JID to be used.
	 * @param callbindingUrlTemplate The rest template url to be used for the rest service.
	 * @return true if the rest bind request was successful, false otherwise
	 */
	boolean SendBindCallRequest(IJid destinationJid, String callbindingUrlTemplate);
	
	/**
	 * Sets the domain to be used on the SIP protocol
	 * @param sipDomain The new SIP domain
	 * @return true if the operation was successful, false otherwise
	 */
	boolean SetSipDomain(String sipDomain);
	
	/**
	 * Get the SIP domain that is currently being used
	 * @return The SIP domain
	 */
	String GetSipDomain();
	
	/**
	 * Set the voice mail domain
	 * @param voiceMailDomain The new voice mail domain
	 * @return true if the operation was successful, false otherwise
	 */
	boolean SetVoiceMailDomain(final String voiceMailDomain);
	
	/**
	 * Get the voice mail domain that is currently being used
	 * @return The voice mail domain
	 */
	String GetVoiceMailDomain();
	
	/**
	 * Set the call forwarding domain
	 * @param callForwardingDomain The new call forwarding domain.
	 * @return true if the operation was successful, false otherwise
	 */
	boolean SetCallForwardingDomain(final String callForwardingDomain);
	
	/**
	 * Get the call forwarding domain that is currently being used
	 * @return The call forwarding domain
	 */
	String GetCallForwardingDomain();
	
	
	/**
	 * Get the number of current call instances
	 * @return The number of current call instances
	 */
	long GetCallsCount();
	
	/**
	 * Retrieve an existing call instance given its id.
	 * @param id The call instance Id is used to select the correct call instance.
	 * @return The correct call session instance or null if none if found.
	 */
	ICallInstance GetInstanceCallById(String id);
	
	
	/**
	 * Sets whether the Media Engine allows multiple call instances.
	 * @param set Status to be set on the Media Engine.
	 */
	void AllowMultipleCalls(boolean set);
	
	
	/** 
	 * Set a call instance as the instance that has the focus of the current communications.
	 * @param callInstance The call instance to be elected to have focus.
	 * @return true if the request was made, false otherwise.
	 */
	boolean SetFocus(ICallInstance callInstance);
	
	/** 
	 * Request if the current Media Engine has focus on any call.
	 * @return true if any call has focus, false otherwise.
	 */
	boolean HasAnyFocusedCall();
	
	/**
	 * Checks if the current Media Engine can support multiple call instance calls running at the same time.
	 * @return true if the Engine supports multiple calls, false otherwise.
	 */
	public boolean HasMultipleCallsSupport();
	
	/**
	 * Returns the capabilities of the Media Engine.
	 * @return The capabilities of the Media Engine.
	 */
	public EnumSet<MEDIA_CAPABILITIES> GetCapabilities();
	
	/**
	 * List the audio input devices
	 * @return The list of audio input devices
	 */
	ArrayList<IDevice> GetAudioInputDevices();
	
	/**
	 * Sets the audio input capture device to be used by the voice engine
	 * @param mi The new the audio input device
	 * @return True if the operation was successful, false otherwise
	 */
	boolean SetMicrophoneDevice(IDevice mi);

	/**
	* Retrieves the audio input capture device that is currently being used
	* @return The audio input device that is being used
	*/
	IDevice GetUsedMicrophoneDevice();
	
	/**
	 * List the audio output devices
	 * @return The list of audio output device
	 */
	ArrayList<IDevice> GetAudioOutputDevices();
	
	/**
	 * Sets the audio output device to be used by the voice engine
	 * @param mo The new the audio output device
	 * @return True if the operation was successful, false otherwise
	 */
	boolean SetSpeakerDevice(IDevice mo);
	
	/**
	* Retrieves the audio output device that is currently being used
	* @return The audio output device that is being used
	*/
	IDevice GetUsedSpeakerDevice();
	
	/**
	 * List the video capture devices
	 * @return The list of video capture devices
	 */
	ArrayList<IDevice> GetVideoCaptureDevices();
	
	/**
	 * Sets the video capture device to be used by the video capture module
	 * @param videoCapture The new the video capture device
	 * @return True if the operation was successful, false otherwise
	 */
	boolean SetVideoCaptureDevice(IDevice videoCapture);
	
	/**
	* Retrieves the video capture device that is currently being used
	* @return The video capture device that is being used
	*/
	IDevice GetUsedCaptureDevice();
	
	/**
	 * Informs the engine of the current audio/video state (which will cause the engine to stop/start accordingly)
	 * @param audioOptions The new audio state
	 * @return True if the operation was successful, false otherwise
	 */
	boolean SetAudioOptions(EnumSet<AUDIO_OPTIONS> audioOptions);
	
	/**
	 * Sets which audio codec the media engine should use as default.
	 * @param audioCodecId The audio codec Id
	 * @return True if the operation was successful, false otherwise
	 */
	boolean SetPreferredAudioCodec(int audioCodecId);
	
	/**
	 * Sets which video codec the media engine should use as default.
	 * @param videoCodecId The video codec Id
	 * @return True if the operation was successful, false otherwise
	 */
	boolean SetPreferredVideoCodec(int videoCodecId);
	
	/**
	 * List the capabilities of all the available video codecs
	 * @return The capabilities of the video codecs available
	 */
	ArrayList<IVideoCodec> GetVideoCodecs();
	
	/**
	 * Switches on/off the local display for the video
	 * @param on The new state of the local display
	 * @return True if the local display was activated/deactivated, false otherwise.
	 */
	boolean SetPreviewRenderer(boolean on);
	
	/**
	 * Set the speaker volume
	 * @param vol The speaker volume
	 * @return True if the operation was successful, false otherwise
	 */
	boolean SetSpeakerVolume(int vol);
	
	/**
	 * Tells the speaker volume
	 * @return The speaker volume
	 */
	int GetSpeakerVolume();
	
	/**
	 * Sets the volume of the microphone
	 * @param vol The new microphone volume
	 * @return True if the operation was successful, false otherwise
	 */
	boolean SetMicVolume(int vol);
	
	/**
	 * Gets the volume of the microphone
	 * @return The microphone's volume value
	 */
	int GetMicVolume();
	
	/**
	 * This has no documentation, unlike its neighbours. It is separate from GetMicVolume, which
	 * reports the set volume, and it also returns an int.
	 */
	int GetMicrophoneLevel();
	
	/**
	 * Enables the loudspeaker (true) or sets the earpiece (false)
	 * @param on Sets the new mode on or off
	 * @return True for setting the mode, false otherwise
	 */
	boolean SetLoudspeakerStatus(boolean on);
	
	/**
	 * Retrieves the state of the loudspeaker
	 * @return True meaning the loudspeaker is on, false otherwise
	 */
	boolean GetLoudspeakerStatus();
	
	/**
	 * When enabled it will play the local microphone output through the speakers
	 * @param on True for enabling the local mic monitor, false other wise
	 * @return True if the operation was successful, false otherwise
	 */
	boolean SetLocalMonitor(boolean on);
	
	/**
	 * This is the audio counterpart of GetVideoCodecs. The int GetId of each IAudioCodec is the
	 * kind of value SetPreferredAudioCodec takes.
	 */
	ArrayList<IAudioCodec> GetAudioCodecs();
	
	/**
	 * The engine is told the orientation through this call. The boolean reports whether the update
	 * was accepted.
	 */
	boolean UpdateDeviceOrientation(DEVICE_ORIENTATION deviceOrientation);

	/**
	 * File sharing is reached through the media engine. The returned IFileSharingP2P has its own
	 * IsInitialized, separate from this engine's.
	 */
	IFileSharingP2P GetFileSharingP2PEngine();
	
	IAudioPlayer GetAudioPlayer();
	
	/**
	 * Returns an Android SurfaceView. Like any Android view, it must be attached to the view
	 * hierarchy and touched only on the UI thread. Turning the preview on or off is done
	 * separately through SetPreviewRenderer.
	 */
	SurfaceView GetLocalRenderer();
	
	/**
	 * Takes an output file path. Recording started here is ended only by
	 * StopRecordingQualityDebug.
	 */
	boolean StartRecordingQualityDebug(final String filePath);
	boolean StopRecordingQualityDebug();
	
	/**
	 * Both loads are plain ints. One is system-wide and the other covers the voice engine alone.
	 */
	int GetSystemCPULoad();
	int GetVoiceEngineCPULoad();
}
