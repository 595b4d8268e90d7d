/*
 * Paired callbacks that hand over an IFileShareSession when one is created and when it is
 * destroyed.
 */
package com.velvevel.talk.api.listeners;

import com.velvevel.talk.api.IFileShareSession;

public interface IFileSharingP2PListener {
    void OnFileSharingSessionCreate(IFileShareSession session);
    void OnFileSharingSessionDestroy(IFileShareSession session);
}
