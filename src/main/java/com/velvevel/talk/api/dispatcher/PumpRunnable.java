/*
 * Holds a native dispatcher handle and a flag, both fixed at construction, and on run hands them
 * unchanged to NativeEventDispacher.DispatchMessages on whichever thread executes it.
 */
package com.velvevel.talk.api.dispatcher;

import com.velvevel.talk.api.jni.NativeEventDispacher;

/**
 * One job of a MessagePump: running it lets the native dispatcher behind jHandle process its
 * queued messages, passing the task flag through.
 */
public class PumpRunnable
	  implements Runnable {

	// Pointer to the C++ dispatcher
	private final long jHandle;
	private final boolean task;

	public PumpRunnable(long jHandle, boolean task) {
		super();

		this.jHandle = jHandle;
		this.task = task;
	}

	@Override
	public void run() {
		NativeEventDispacher.DispatchMessages(this.jHandle, this.task);
	}
}
