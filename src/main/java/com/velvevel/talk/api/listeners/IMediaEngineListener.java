/*
 * Engine-level callbacks for creating, destroying and switching focus between ICallInstance
 * objects, for binding failures, and for changes to the preview frame size.
 */
package com.velvevel.talk.api.listeners;

import com.velvevel.talk.api.ICallInstance;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.datatypes.HANGUP_REASON;

public interface IMediaEngineListener {

	/**
	 * This fires with only a contact jid, an IP string and a reason, so no ICallInstance is
	 * available to it.
	 */
	public void OnCallOnBindingFailed(IJid contact, String privateIp, HANGUP_REASON reason);

	public void OnCallCreate(ICallInstance source);
	public void OnCallDestroy(ICallInstance source);

	public void OnCallFocusChange(ICallInstance old_focused_call, ICallInstance new_focused_call);

	// Preview
	public void OnPreviewFrameSizeChanged(int width, int height);

}
