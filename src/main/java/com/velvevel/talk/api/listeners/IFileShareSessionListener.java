/*
 * Implemented by code that follows an IFileShareSession: OnProgressUpdate hands over the session,
 * and OnTransferFinished adds a FILE_SHARING_HANGUP_REASON such as COMPLETED or FAILED.
 */
package com.velvevel.talk.api.listeners;

import com.velvevel.talk.api.IFileShareSession;
import com.velvevel.talk.api.datatypes.FILE_SHARING_HANGUP_REASON;

/**
 * Progress and end of one file sharing session. Progress is read from the session itself.
 */
public interface IFileShareSessionListener {

	public void OnProgressUpdate(IFileShareSession session);
	public void OnTransferFinished(IFileShareSession session, FILE_SHARING_HANGUP_REASON reason);
}
