/*
 * Wraps a native media engine handle in Java: nearly every getter and setter forwards to
 * IMediaEngineNative with the stored handle, and any native pointers that come back are wrapped in
 * Java implementation objects. The constructor wraps the audio player and file-sharing engine,
 * registers this instance with the native engine and starts an asynchronous setup task. Pre-init
 * completion is reported to native code either at once or, if the task is still running, when it
 * finishes. The protected Signal methods receive engine events, keep a map of call wrappers keyed
 * by call id, and pass each event to every registered listener in registration order.
 */
package com.velvevel.talk.api.impl;

import android.content.Context;
import android.view.SurfaceView;

import com.velvevel.talk.api.IAudioCodec;
import com.velvevel.talk.api.IAudioPlayer;
import com.velvevel.talk.api.ICallInstance;
import com.velvevel.talk.api.IDevice;
import com.velvevel.talk.api.IFileSharingP2P;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IMediaEngine;
import com.velvevel.talk.api.IVideoCodec;
import com.velvevel.talk.api.datatypes.AUDIO_OPTIONS;
import com.velvevel.talk.api.datatypes.DEVICE_ORIENTATION;
import com.velvevel.talk.api.datatypes.HANGUP_REASON;
import com.velvevel.talk.api.datatypes.MEDIA_CAPABILITIES;
import com.velvevel.talk.api.jni.ICallInstanceNative;
import com.velvevel.talk.api.jni.IMediaEngineNative;
import com.velvevel.talk.api.listeners.IMediaEngineListener;
import com.velvevel.talk.api.utils.AsyncWebrtcJavaObjectSetupTask;
import com.velvevel.talk.api.utils.AsyncWebrtcJavaObjectSetupTaskDelegate;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;

import org.webrtc.videoengine.ViERenderer;

public class MediaEngineImpl implements IMediaEngine, AsyncWebrtcJavaObjectSetupTaskDelegate {

	/**
	 * Native engine handle, set once in the constructor and passed as the first argument of every
	 * native call.
	 */
	private long pThis = 0;
	/**
	 * Stays null until the setup task completes, so GetLocalRenderer returns null before then.
	 */
	private SurfaceView local_render_surface = null;
	private Context context;
	
	private AudioPlayerImpl audio_player = null;
	private IFileSharingP2P fs_p2p_engine = null;
	
	/**
	 * Non-null only while the setup task is running; OnPreInit uses this to decide whether it can
	 * report completion immediately.
	 */
	private AsyncWebrtcJavaObjectSetupTask webrtc_init_task_ = null;
	/**
	 * Records a pre-init request that arrived while the setup task was still running, so the
	 * completion handler can answer it later.
	 */
	boolean trigger_preinit = false;
	
	//List of all registered listeners
    private final ArrayList<IMediaEngineListener> listenersArray = new ArrayList<IMediaEngineListener>();

	//Map with all the calls accessed by id
    private final HashMap<String, ICallInstance> calls_map = new HashMap<String, ICallInstance>();
   
	public MediaEngineImpl(final long _pThis, final Context _context) throws Exception{
		pThis = _pThis;
		context = _context;

		// Both wrappers are created once here, and their getters always return these same
		// instances.
		audio_player = new AudioPlayerImpl(IMediaEngineNative.GetAudioPlayer(pThis));
		fs_p2p_engine = new FileSharingP2PImpl(IMediaEngineNative.GetFileSharingP2PEngine(pThis));
		
		// Registers this Java object with the native engine under the same handle.
		IMediaEngineNative.AttachJavaObject(pThis, this);
		
		// This object is passed as the delegate, so completion arrives through
		// OnAsyncWebrtcJavaObjectSetupTaskCompleted.
		webrtc_init_task_ = new AsyncWebrtcJavaObjectSetupTask(pThis, context, this);
		webrtc_init_task_.execute();
	}

	
	// Called by the AsyncWebrtcJavaObjectSetupTask once it is done, to notify the class about the task completion
	@Override
	public void OnAsyncWebrtcJavaObjectSetupTaskCompleted() {
		
		System.out.println("OnAsyncWebrtcJavaObjectSetupTaskCompleted");
		
		// The task field is cleared before the flag is checked, so any OnPreInit call after this
		// point reports completion at once instead of waiting.
		webrtc_init_task_ = null;
		
		// The local renderer is only created once setup has finished, which is why it is not
		// available straight after construction.
		local_render_surface = ViERenderer.CreateLocalRenderer(context);
		
		// Handles a deferred request: if OnPreInit ran while the task was running, completion is
		// reported here once and the flag is reset.
		if (trigger_preinit) {
			trigger_preinit = false;
			
			IMediaEngineNative.OnPreInitCompleted(pThis);
		}
		
	}
	
	/**
	 * Example: OnPreInit arrives before the setup task finishes, so it sets trigger_preinit; the
	 * completion handler then sees true and calls OnPreInitCompleted. If the task has already
	 * finished, the call goes to native right away.
	 */
	protected void OnPreInit() {
		if (webrtc_init_task_ == null) {
			IMediaEngineNative.OnPreInitCompleted(pThis);			
		} else {
			trigger_preinit = true;
		}
	}	
	
	/**
	 * Drops any pending deferred request, so a setup task that finishes after termination does not
	 * report pre-init completion.
	 */
	protected void OnTerminateEngine() {
		trigger_preinit = false;
	}
	
	/**
	 * Listeners must not add or remove listeners from inside a callback, because the ArrayList
	 * iterator would then throw ConcurrentModificationException.
	 */
	protected void SignalOnPreviewFrameSizeChanged(int new_width, int new_height) {
		
		Iterator<IMediaEngineListener> i = listenersArray.iterator();
		
		while (i.hasNext()) {
			i.next().OnPreviewFrameSizeChanged(new_width, new_height);
		}
	}
	
	/**
	 * A handle of 0 or less means no call on that side. Otherwise the wrapper is looked up by its
	 * native id, and it is null if that id was never stored by SignalOnCallCreate.
	 */
	protected void SignalOnCallFocusChange(long old_call, long new_call) {
		
		ICallInstance prev_focused_call = null;
		ICallInstance new_focused_call = null;
		
		if (old_call > 0) {
			prev_focused_call = calls_map.get(ICallInstanceNative.GetId(old_call));
		}
		
		if (new_call > 0) {
			new_focused_call = calls_map.get(ICallInstanceNative.GetId(new_call));
		}
		
		Iterator<IMediaEngineListener> i = listenersArray.iterator();
		
		while (i.hasNext()) {
			i.next().OnCallFocusChange(prev_focused_call, new_focused_call);
		}	
	}

	/**
	 * A new wrapper is stored under its id before listeners are notified, so GetInstanceCallById
	 * already finds it inside OnCallCreate. A second create with the same id replaces the earlier
	 * wrapper.
	 */
	protected void SignalOnCallCreate(long call_cpp_object) {
				
		ICallInstance call = new CallInstanceImpl(call_cpp_object, context);
		calls_map.put(call.GetId(), call);

		Iterator<IMediaEngineListener> i = listenersArray.iterator();
		
		while (i.hasNext()) {
			i.next().OnCallCreate(call);
		}
		
	}
	
	/**
	 * Listeners are notified before the map entry is removed, so the call can still be looked up
	 * during OnCallDestroy. The call passed to them is null if no wrapper was ever stored for this
	 * id.
	 */
	protected void SignalOnCallDestroy(long call_cpp_object) {
		//without creating an implementation object corresponding to the given cpp pointer, we can only ask for the id
		String call_id = ICallInstanceNative.GetId(call_cpp_object); 
			
		ICallInstance call = calls_map.get(call_id);
		
		Iterator<IMediaEngineListener> i = listenersArray.iterator();
		
		while (i.hasNext()) {
			i.next().OnCallDestroy(call);
		}
		
		calls_map.remove(call_id);		
	}
	
	/**
	 * The jid is wrapped with the single-argument JidImpl constructor, and the integer reason is
	 * converted through HANGUP_REASON.get before it goes to listeners.
	 */
	protected void SignalCallOnBindingFailed(long jid_cpp_object, String from_contact, int hangup_reason) {
		IJid to_jid = new JidImpl(jid_cpp_object);
		HANGUP_REASON reason = HANGUP_REASON.get(hangup_reason);
		
		Iterator<IMediaEngineListener> i = listenersArray.iterator();

		while (i.hasNext()) {
			i.next().OnCallOnBindingFailed(to_jid, from_contact, reason);
		}

	}
    
	@Override
	public void AllowMultipleCalls(boolean allow_multiple_calls) {
		IMediaEngineNative.AllowMultipleCalls(pThis, allow_multiple_calls);	
	}

	@Override
	public void AddListener(IMediaEngineListener listener) {
		// Duplicates are not filtered: a listener added twice receives each event twice, and one
		// RemoveListener call removes only one of the entries.
		listenersArray.add(listener);
	}

	@Override
	public ArrayList<IAudioCodec> GetAudioCodecs() {
		
		// Each native pointer becomes its own AudioCodecImpl, in array order; an empty array gives
		// an empty list.
		long[] codecs = IMediaEngineNative.GetAudioCodecs(pThis);
		
		ArrayList<IAudioCodec> codecs_arr = new ArrayList<IAudioCodec>();
		
		for (long codec_pointer : codecs) {
			IAudioCodec codec = new AudioCodecImpl(codec_pointer, true);
			codecs_arr.add(codec);
		}
				
		return codecs_arr;
	}

	@Override
	public ArrayList<IDevice> GetAudioInputDevices() {
		
		long[] audio_devices = IMediaEngineNative.GetAudioInputDevices(pThis);
		
		ArrayList<IDevice> devices = new ArrayList<IDevice>();
		
		for (long device_pointer : audio_devices) {
			IDevice device = new DeviceImpl(device_pointer, true);
			devices.add(device);
		}
		
		return devices;			
	}

	@Override
	public ArrayList<IDevice> GetAudioOutputDevices() {

		long[] audio_devices = IMediaEngineNative.GetAudioOutputDevices(pThis);
		
		ArrayList<IDevice> devices = new ArrayList<IDevice>();
		
		for (long device_pointer : audio_devices) {
			IDevice device = new DeviceImpl(device_pointer, true);
			devices.add(device);
		}
		
		return devices;			
	}

	@Override
	public IAudioPlayer GetAudioPlayer() {
		return audio_player;
	}

	@Override
	public String GetCallForwardingDomain() {
		return IMediaEngineNative.GetCallForwardingDomain(pThis);
	}

	@Override
	public long GetCallsCount() {
		return IMediaEngineNative.GetCallsCount(pThis);
	}

	@Override
	public EnumSet<MEDIA_CAPABILITIES> GetCapabilities() {
		
		// Decodes a bitmask: a capability is included only when all of its bits are set. Example:
		// a value of 5 with capability values 1, 2 and 4 yields the ones with values 1 and 4.
		int capabilities_value = IMediaEngineNative.GetCapabilities(pThis);
		EnumSet<MEDIA_CAPABILITIES> capabilities = EnumSet.noneOf(MEDIA_CAPABILITIES.class);
		
		for (MEDIA_CAPABILITIES capability : EnumSet.allOf(MEDIA_CAPABILITIES.class)) {
            if ((capability.getValue() & capabilities_value) == capability.getValue()) {
            	capabilities.add(capability);
            }
        }
		
		return capabilities;
	}

	@Override
	public IFileSharingP2P GetFileSharingP2PEngine() {
		return fs_p2p_engine;
	}

	/**
	 * Only finds calls stored by SignalOnCallCreate and not yet removed by SignalOnCallDestroy;
	 * otherwise returns null.
	 */
	@Override
	public ICallInstance GetInstanceCallById(String id) {
		return calls_map.get(id);
	}

	@Override
	public SurfaceView GetLocalRenderer() {
		return local_render_surface;
	}

	@Override
	public boolean GetLoudspeakerStatus() {
		return IMediaEngineNative.GetLoudspeakerStatus(pThis);
	}

	@Override
	public int GetMicVolume() {
		return IMediaEngineNative.GetMicVolume(pThis);
	}

	@Override
	public int GetMicrophoneLevel() {
		return IMediaEngineNative.GetMicrophoneLevel(pThis);
	}

	@Override
	public String GetSipDomain() {
		return IMediaEngineNative.GetSipDomain(pThis);
	}

	@Override
	public int GetSpeakerVolume() {
		return IMediaEngineNative.GetSpeakerVolume(pThis);
	}

	@Override
	public int GetSystemCPULoad() {
		return IMediaEngineNative.GetSystemCPULoad(pThis);
	}

	@Override
	public IDevice GetUsedCaptureDevice() {
		// A pointer of 0 means no device is in use, and it is returned as null rather than
		// wrapped.
		long device_pointer = IMediaEngineNative.GetUsedCaptureDevice(pThis);

		if (device_pointer == 0)
			return null;

		return new DeviceImpl(device_pointer, true);
	}

	@Override
	public IDevice GetUsedMicrophoneDevice() {
		long device_pointer = IMediaEngineNative.GetUsedMicrophoneDevice(pThis);

		if (device_pointer == 0)
			return null;				

		return new DeviceImpl(device_pointer, true);
	}

	@Override
	public IDevice GetUsedSpeakerDevice() {
		long device_pointer = IMediaEngineNative.GetUsedSpeakerDevice(pThis);

		if (device_pointer == 0)
			return null;				

		return new DeviceImpl(device_pointer, true);
	}

	@Override
	public ArrayList<IDevice> GetVideoCaptureDevices() {
		
		long[] video_devices = IMediaEngineNative.GetVideoCaptureDevices(pThis);
		
		ArrayList<IDevice> devices = new ArrayList<IDevice>();
		
		for (long device_pointer : video_devices) {
			IDevice device = new DeviceImpl(device_pointer, true);
			devices.add(device);
		}
		
		return devices;
	}

	@Override
	public ArrayList<IVideoCodec> GetVideoCodecs() {
		
		long[] codecs = IMediaEngineNative.GetVideoCodecs(pThis);
		
		ArrayList<IVideoCodec> codecs_arr = new ArrayList<IVideoCodec>();
		
		for (long codec_pointer : codecs) {
			IVideoCodec codec = new VideoCodecImpl(codec_pointer, true);
			codecs_arr.add(codec);
		}
				
		return codecs_arr;
	}

	@Override
	public int GetVoiceEngineCPULoad() {		
		return IMediaEngineNative.GetVoiceEngineCPULoad(pThis);
	}

	@Override
	public String GetVoiceMailDomain() {
		return IMediaEngineNative.GetVoiceMailDomain(pThis);
	}

	@Override
	public boolean HasAnyFocusedCall() {
		return IMediaEngineNative.HasAnyFocusedCall(pThis);
	}

	@Override
	public boolean HasMultipleCallsSupport() {
		return IMediaEngineNative.HasMultipleCallsSupport(pThis);
	}

	@Override
	public boolean IsInitialized() {
		return IMediaEngineNative.IsInitialized(pThis);
	}

	@Override
	public boolean PlaceCall(IJid to_jid, boolean is_video) {
		
		boolean call_placed = false;
		
		// Only JidImpl carries a native pointer; any other implementation, or null, returns false
		// without calling native code.
		if ( to_jid instanceof JidImpl ) {
			JidImpl to_jid_impl = (JidImpl) to_jid;
			call_placed = IMediaEngineNative.PlaceCall(pThis, to_jid_impl.GetCppPointer(), is_video);
		}
		
		
		return call_placed;
	}

	@Override
	public void RemoveListener(IMediaEngineListener listener) {
		listenersArray.remove(listener);
	}

	@Override
	public boolean SendBindCallRequest(IJid to_jid, String from_contact) {
		// Unlike PlaceCall, this casts directly, so the argument must be a non-null JidImpl.
		return IMediaEngineNative.SendBindCallRequest(pThis, ((JidImpl)to_jid).GetCppPointer(), from_contact);
	}

	@Override
	public boolean SetAudioOptions(EnumSet<AUDIO_OPTIONS> _options) {
		// Folds the set into a bitmask. Example: options with values 1 and 4 send 5, and an empty
		// set sends 0.
		int options = 0;
		
		for (AUDIO_OPTIONS option : _options) {
			options |= option.getValue();
		}
		
		return IMediaEngineNative.SetAudioOptions(pThis, options);
	}

	@Override
	public boolean SetCallForwardingDomain(String domain) {
		return IMediaEngineNative.SetCallForwardingDomain(pThis, domain);
	}

	@Override
	public boolean SetFocus(ICallInstance call) {
		// A null call, or one that is not a CallInstanceImpl, is sent to the native side as
		// pointer 0.
		long cpp_call_pointer = (call instanceof CallInstanceImpl) ? ((CallInstanceImpl)call).GetCppPointer() : 0;
		
		return IMediaEngineNative.SetFocus(pThis, cpp_call_pointer);
	}

	@Override
	public boolean SetLocalMonitor(boolean enabled) {
		return IMediaEngineNative.SetLocalMonitor(pThis, enabled);
	}

	@Override
	public boolean SetLoudspeakerStatus(boolean enable) {
		return IMediaEngineNative.SetLoudspeakerStatus(pThis, enable);
	}

	@Override
	public boolean SetMicVolume(int volume) {
		return IMediaEngineNative.SetMicVolume(pThis, volume);
	}

	@Override
	public boolean SetMicrophoneDevice(IDevice device) {
		
		boolean mic_set = false;
		
		// Devices that are not DeviceImpl have no native pointer, so the method returns false
		// without a native call.
		if ((device instanceof DeviceImpl)) {
			mic_set = IMediaEngineNative.SetMicrophoneDevice(pThis, ((DeviceImpl)device).GetCppPointer());
		}
		
		return mic_set;
	}

	@Override
	public boolean SetPreferredAudioCodec(int sampling_rate) {
		return IMediaEngineNative.SetPreferredAudioCodec(pThis, sampling_rate);
	}

	@Override
	public boolean SetPreferredVideoCodec(int video_resolution) {
		return IMediaEngineNative.SetPreferredVideoCodec(pThis, video_resolution);
	}

	@Override
	public boolean SetPreviewRenderer(boolean enable) {
		return IMediaEngineNative.SetPreviewRenderer(pThis, enable);
	}

	@Override
	public boolean SetSipDomain(String domain) {
		return IMediaEngineNative.SetSipDomain(pThis, domain);
	}

	@Override
	public boolean SetSpeakerDevice(IDevice device) {
		
		boolean speaker_set = false;
		
		if ((device instanceof DeviceImpl)) {
			speaker_set = IMediaEngineNative.SetSpeakerDevice(pThis, ((DeviceImpl)device).GetCppPointer());
		}
		
		return speaker_set;
	}

	@Override
	public boolean SetSpeakerVolume(int volume) {
		return IMediaEngineNative.SetSpeakerVolume(pThis, volume);
	}

	@Override
	public boolean SetVideoCaptureDevice(IDevice device) {
		
		boolean video_capture_set = false;
		
		if ((device instanceof DeviceImpl)) {
			video_capture_set = IMediaEngineNative.SetVideoCaptureDevice(pThis, ((DeviceImpl)device).GetCppPointer());
		}
		
		return video_capture_set;
	}

	@Override
	public boolean SetVoiceMailDomain(String domain) {
		return IMediaEngineNative.SetVoiceMailDomain(pThis, domain);
	}

	@Override
	public boolean StartRecordingQualityDebug(String file_path) {
		
		boolean result = false;
		
		// A null path returns false without a native call.
		if ( file_path != null ) {
			result = IMediaEngineNative.StartRecordingQualityDebug(pThis, file_path);
		}
		
		return result;
	}

	@Override
	public boolean StopRecordingQualityDebug() {
		return IMediaEngineNative.StopRecordingQualityDebug(pThis);
	}

	@Override
	public boolean UpdateDeviceOrientation(DEVICE_ORIENTATION orientation) {
		// The orientation must be non-null, because its integer value is read before the native
		// call.
		return IMediaEngineNative.UpdateDeviceOrientation(pThis, orientation.getValue());
	}

}
