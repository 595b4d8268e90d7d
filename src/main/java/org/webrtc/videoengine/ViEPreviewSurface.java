/*
 * Tracks whether an Android preview surface is usable through SurfaceHolder callbacks:
 * surfaceChanged stores the holder and sets the ready flag, and surfaceDestroyed clears both, so
 * getSurfaceHolder returns null before the first change and after destruction.
 */
package org.webrtc.videoengine;

import android.view.SurfaceHolder;

public class ViEPreviewSurface implements SurfaceHolder.Callback {

	private boolean isSurfaceReady = false;
	
	private SurfaceHolder surfaceHolder = null;

	/**
	 * The holder is not stored here; surfaceHolder stays null until a surfaceChanged callback
	 * arrives.
	 */
	public ViEPreviewSurface(SurfaceHolder holder) {
		// Register PreviewSurface to host surface callback messages
		holder.addCallback(this);
	}

	public boolean IsSurfaceReady()
	{
		return isSurfaceReady;
	}

	public void Release(SurfaceHolder holder)
	{
		// Unregister PreviewSurface from host surface callback messages
		holder.removeCallback(this);
	}

	public SurfaceHolder getSurfaceHolder()
	{
	    return surfaceHolder;
	}

	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) 
	{
	    System.out.println("ViEPreviewSurface surfaceChanged");
	    this.surfaceHolder = surfaceHolder;
	    isSurfaceReady = true;
	}

	/**
	 * Readiness is deferred to surfaceChanged, which supplies the surface's format and size.
	 */
	public void surfaceCreated(SurfaceHolder surfaceHolder) 
	{
		System.out.println("ViEPreviewSurface surfaceCreated");

	}

	public void surfaceDestroyed(SurfaceHolder surfaceHolder) 
	{
	    System.out.println("ViEPreviewSurface surfaceDestroyed");
	    isSurfaceReady = false;
	    this.surfaceHolder = null;
	}
}
