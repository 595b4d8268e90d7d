package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IFileShareSession;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.datatypes.FILE_SHARING_HANGUP_REASON;
import com.velvevel.talk.api.datatypes.FILE_SHARING_P2P_ERROR_CODES;
import com.velvevel.talk.api.jni.IFileShareSessionNative;
import com.velvevel.talk.api.listeners.IFileShareSessionListener;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Wrapper over a native file-share session. It owns no release logic and has no finalizer;
 * listeners hear about progress and completion through the Signal methods.
 */
public class FileShareSessionImpl implements IFileShareSession {
    private final long pThis;
    /**
     * Kept in registration order. Duplicates are allowed and notified once per registration, and
     * remove drops only the first match.
     */
    private final ArrayList<IFileShareSessionListener> listenersArray = new ArrayList<>();

    public FileShareSessionImpl(long _this) {
        pThis = _this;
        // Hands this wrapper to the native session at construction, before any listener exists.
        IFileShareSessionNative.AttachJavaObject(pThis, this);
    }

    @Override
    public FILE_SHARING_P2P_ERROR_CODES Accept(String path) {
        // Native int results are mapped through FILE_SHARING_P2P_ERROR_CODES.get.
        int errCode = IFileShareSessionNative.Accept(pThis, path);
        return FILE_SHARING_P2P_ERROR_CODES.get(errCode);
    }

    @Override
    public void AddListener(IFileShareSessionListener fileShareSessionListener) {
        listenersArray.add(fileShareSessionListener);
    }

    @Override
    public FILE_SHARING_P2P_ERROR_CODES Cancel() {
        int errCode = IFileShareSessionNative.Cancel(pThis);
        return FILE_SHARING_P2P_ERROR_CODES.get(errCode);
    }

    @Override
    public IJid ConferenceJid() {
        return new JidImpl(IFileShareSessionNative.ConferenceJid(pThis));
    }

    @Override
    public FILE_SHARING_P2P_ERROR_CODES Decline() {
        int errCode = IFileShareSessionNative.Decline(pThis);
        return FILE_SHARING_P2P_ERROR_CODES.get(errCode);
    }

    @Override
    public String GetFileName() {
        return IFileShareSessionNative.GetFileName(pThis);
    }

    @Override
    public String GetId() {
        return IFileShareSessionNative.GetId(pThis);
    }

    @Override
    public long GetProgress() {
        return IFileShareSessionNative.GetProgress(pThis);
    }

    @Override
    public long GetTotalSize() {
        return IFileShareSessionNative.GetTotalSize(pThis);
    }

    @Override
    public boolean IsClosed() {
        return IFileShareSessionNative.IsClosed(pThis);
    }

    @Override
    public boolean IsCompleted() {
        return IFileShareSessionNative.IsCompleted(pThis);
    }

    @Override
    public boolean IsInProgress() {
        return IFileShareSessionNative.IsInProgress(pThis);
    }

    @Override
    public boolean IsIncomingFile() {
        return IFileShareSessionNative.IsIncomingFile(pThis);
    }

    @Override
    public IJid RemoteJid() {
        return new JidImpl(IFileShareSessionNative.RemoteJid(pThis));
    }

    @Override
    public void RemoveListener(IFileShareSessionListener fileShareSessionListener) {
        listenersArray.remove(fileShareSessionListener);
    }

    /**
     * Notifies each listener in registration order on the calling thread, passing this session.
     */
    protected void SignalOnProgressUpdate() {
        Iterator<IFileShareSessionListener> iterator = listenersArray.iterator();

        while (iterator.hasNext()) {
            iterator.next().OnProgressUpdate(this);
        }
    }

    /**
     * The reason is converted once, so every listener gets the same enum value.
     */
    protected void SignalOnTransferFinished(int reason) {
        FILE_SHARING_HANGUP_REASON _reason = FILE_SHARING_HANGUP_REASON.get(reason);

        Iterator<IFileShareSessionListener> iterator = listenersArray.iterator();

        while (iterator.hasNext()) {
            iterator.next().OnTransferFinished(this, _reason);
        }
    }
}
