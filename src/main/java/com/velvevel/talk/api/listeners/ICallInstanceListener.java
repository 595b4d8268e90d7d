/*
 * Callbacks for events on one ICallInstance, which each method gets as source. They cover sessions
 * arriving and hanging up, the outcome of starting a call, conference jid updates, and changes to
 * local video.
 */
package com.velvevel.talk.api.listeners;

import com.velvevel.talk.api.ICallInstance;
import com.velvevel.talk.api.ICallSession;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.datatypes.HANGUP_REASON;

public interface ICallInstanceListener {

	public void OnNewSessionArrived(ICallInstance source, ICallSession session);
	public void OnSessionHangup(ICallInstance source, ICallSession session, HANGUP_REASON reason);
	/**
	 * Only a true or false outcome is passed, with no error detail to branch on.
	 */
	public void OnCallInitiate(ICallInstance source, boolean success);
	public void OnCallConferenceJidUpdate(ICallInstance source, IJid jid);

	public void OnLocalVideoMuteChanged(ICallInstance source);			// local video changed - only local
	public void OnLocalFrameSizeChanged(ICallInstance source, int width, int height); // frame size changed - only local
}
