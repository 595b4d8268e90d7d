/*
 * Declares the peer-to-peer file sharing engine: listener registration, an initialization check,
 * lookup of an IFileShareSession by string id, and SendFile to a participant JID with a file path.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.FILE_SHARING_P2P_ERROR_CODES;
import com.velvevel.talk.api.listeners.IFileSharingP2PListener;

public interface IFileSharingP2P
{
   void AddListener(IFileSharingP2PListener listener);
   void RemoveListener(IFileSharingP2PListener listener);
   boolean IsInitialized();
   IFileShareSession GetIFileShareSessionById(final String sId);
   FILE_SHARING_P2P_ERROR_CODES SendFile(IJid participant, final String sFileAbsolutePath);
   /**
    * Same inputs as the two-argument SendFile, plus a long id.
    */
   FILE_SHARING_P2P_ERROR_CODES SendFile(IJid participant, final String sFileAbsolutePath, long id);
   long CreateGroup(IJid participant);
}
