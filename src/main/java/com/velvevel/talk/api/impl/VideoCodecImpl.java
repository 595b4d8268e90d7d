/*
 * Read-only wrapper around a native video codec handle, where each getter forwards the handle to
 * the matching IVideoCodecNative call. The handle is freed at finalization only when the creator
 * passed should_release as true. Because the handle is zeroed under the lock, a repeated release
 * never reaches native code.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IVideoCodec;
import com.velvevel.talk.api.jni.IVideoCodecNative;

public class VideoCodecImpl implements IVideoCodec {

	private boolean should_release = false;

	private long pThis;

	public VideoCodecImpl(long pThis, boolean should_release) {
		this.pThis = pThis;
		this.should_release = should_release;
	}

	private synchronized void destroyObject() {
		if (pThis != 0 && should_release) {
			IVideoCodecNative.Release(pThis);
			pThis = 0;
		}
	}

	@Override
	protected void finalize() throws Throwable {

		super.finalize();
		destroyObject();

	}

	@Override
	public int GetFramerate() {
		return IVideoCodecNative.GetFramerate(pThis);
	}

	@Override
	public int GetHeight() {
		return IVideoCodecNative.GetHeight(pThis);
	}

	@Override
	public int GetId() {
		return IVideoCodecNative.GetId(pThis);
	}

	@Override
	public String GetName() {
		return IVideoCodecNative.GetName(pThis);
	}

	@Override
	public int GetPreference() {
		return IVideoCodecNative.GetPreference(pThis);
	}

	@Override
	public int GetWidth() {
		return IVideoCodecNative.GetWidth(pThis);
	}

}
