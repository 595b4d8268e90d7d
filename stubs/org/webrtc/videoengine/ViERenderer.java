/*
 * Stand-in for WebRTC's video renderer factory, which ships with the native engine and cannot be
 * had here. It hands out plain SurfaceViews: nothing draws video into them.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class ViERenderer {

	public static SurfaceView CreateLocalRenderer(Context context) {
		return new SurfaceView(context);
	}

	/**
	 * The flag is ignored here; in WebRTC's renderer a true flag asks for an OpenGL ES 2.0 view
	 * when the device supports it.
	 */
	public static SurfaceView CreateRenderer(Context context, boolean flag) {
		return new SurfaceView(context);
	}
}
