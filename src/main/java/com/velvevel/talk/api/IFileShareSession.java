/*
 * Declares one peer-to-peer file transfer, incoming or outgoing, with listener registration,
 * completion and closed states, total size and progress. Accept takes an absolute path for the
 * received file, and Accept, Decline and Cancel each return a FILE_SHARING_P2P_ERROR_CODES value.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.FILE_SHARING_P2P_ERROR_CODES;
import com.velvevel.talk.api.listeners.IFileShareSessionListener;

public interface IFileShareSession
{
   void AddListener(IFileShareSessionListener listener);
   void RemoveListener(IFileShareSessionListener listener);
   String GetId();
   boolean IsCompleted();
   // Indicates if a transfer is in progress or paused
   boolean IsInProgress();
   boolean IsClosed();
   String GetFileName();
   long GetTotalSize();
   long GetProgress(); // Returns bytes sent/received
   boolean IsIncomingFile();
   IJid RemoteJid();
   IJid ConferenceJid();
   FILE_SHARING_P2P_ERROR_CODES Cancel();
   FILE_SHARING_P2P_ERROR_CODES Accept(final String sFileAbsolutePath);
   FILE_SHARING_P2P_ERROR_CODES Decline();
}
