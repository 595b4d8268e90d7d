package com.velvevel.talk.api.dispatcher;

import android.os.Handler;
import android.os.Message;

import com.velvevel.talk.api.utils.Utils;

/**
 * Handler bound to the Looper of the thread that constructs it, so every posted or sent job runs
 * on that thread.
 */
public class MessagePump
	  extends Handler {

	// Pointer to the C++ instance
	private long pThis = 0;
	
	/**
	 * Built once per pump and reused for every post, so removeCallbacksAndMessages(null) drops all
	 * of them together.
	 */
	private PumpRunnable io_proc_true_ = null;
	private PumpRunnable io_proc_false = null;
	
	public MessagePump(long pThis) {
		super();
		
		this.pThis = pThis;
		
		io_proc_true_ = new PumpRunnable(this.pThis, true);
		io_proc_false = new PumpRunnable(this.pThis, false);
	}
	
	public static MessagePump CreateMessagePump(long pThis) {
		return new MessagePump(pThis);
	}

	public synchronized void ClearQueue() {
		// Remove all pending works in the queue
		removeCallbacksAndMessages(null);
		
		// Notify the SendMessage() if waiting
		notify();
	}
	
	public void PostMessage(boolean process_true) {
		post(process_true ? io_proc_true_ : io_proc_false);
	}
	
	public void PostMessageDelayed(int delay_ms,
								   boolean process_true) {
		postDelayed(process_true ? io_proc_true_ : io_proc_false,
					delay_ms);
	}
	
	/**
	 * Blocks the caller until handleMessage runs the job and notifies, or until ClearQueue wakes
	 * it. Calling it on the handler's own thread never returns unless another thread calls
	 * ClearQueue.
	 */
	public synchronized void SendMessage(boolean process_true) {
		// Obtain an empty message
		Message message = obtainMessage();
		
		// Insert true/false inside the message
		message.obj = process_true;
		
		// Post the message and wait on it
		if (sendMessage(message) == true) {
			// Force this thread to sleep until message was processed
			try { wait(); } catch (InterruptedException e) {
				Utils.DoLogError(MessagePump.class.getName() + " : " + e.getMessage());
			}
		}
	}
	
	@Override
	public synchronized void handleMessage(Message msg) {
		// obj holds the Boolean stored by SendMessage; any other message would fail here.
		PumpRunnable to_run = ((boolean)msg.obj) ? io_proc_true_ : io_proc_false;
		to_run.run();
		
		//Alert SendMessage() that the work was performed and it can continue
		notify();
	}
}
