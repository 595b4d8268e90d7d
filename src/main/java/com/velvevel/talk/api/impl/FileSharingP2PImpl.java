/*
 * Bridges a native peer-to-peer file-sharing service to Java listeners. The constructor hands this
 * object to the native side through AttachJavaObject. The Signal methods take native session
 * pointers, keep FileShareSessionImpl wrappers in a map keyed by session id, and notify every
 * registered listener, which lets GetIFileShareSessionById look sessions up later. Sending and
 * group creation reach IFileSharingP2PNative only when given a JidImpl.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IFileShareSession;
import com.velvevel.talk.api.IFileSharingP2P;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.datatypes.FILE_SHARING_P2P_ERROR_CODES;
import com.velvevel.talk.api.jni.IFileShareSessionNative;
import com.velvevel.talk.api.jni.IFileSharingP2PNative;
import com.velvevel.talk.api.listeners.IFileSharingP2PListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FileSharingP2PImpl implements IFileSharingP2P {
    private final long pThis;
    /**
     * Holds sessions from their create signal until their destroy signal. A later session that
     * reports the same id replaces the earlier one.
     */
    private final HashMap<String, IFileShareSession> fs_session_map = new HashMap<>();
    private final ArrayList<IFileSharingP2PListener> listenersArray = new ArrayList<>();

    public FileSharingP2PImpl(long _this) {
        pThis = _this;
        IFileSharingP2PNative.AttachJavaObject(pThis, this);
    }

    @Override
    public void AddListener(IFileSharingP2PListener fileSharingEventListener) {
        listenersArray.add(fileSharingEventListener);
    }

    @Override
    public long CreateGroup(IJid groupJid) {
        long helper = 0;

        if (groupJid instanceof JidImpl) {
            helper = IFileSharingP2PNative.CreateGroup(pThis, ((JidImpl) groupJid).GetCppPointer());
        } // End if

        return helper;
    }

    @Override
    public IFileShareSession GetIFileShareSessionById(String fileShareSessionId) {
        return fs_session_map.get(fileShareSessionId);
    }

    @Override
    public boolean IsInitialized() {
        return IFileSharingP2PNative.IsInitialized(pThis);
    }

    @Override
    public void RemoveListener(IFileSharingP2PListener fileSharingEventListener) {
        listenersArray.remove(fileSharingEventListener);
    }

    @Override
    public FILE_SHARING_P2P_ERROR_CODES SendFile(IJid callee, String filePath) {
        return this.SendFile(callee, filePath, 0);
    }

    @Override
    public FILE_SHARING_P2P_ERROR_CODES SendFile(IJid callee, String filePath, long timeout) {
        if (callee instanceof JidImpl) {
            int errCode = IFileSharingP2PNative.SendFile(pThis, ((JidImpl) callee).GetCppPointer(), filePath, timeout);
            return FILE_SHARING_P2P_ERROR_CODES.get(errCode);
        } // End if

        // Any callee that is not a JidImpl, including null, gets the internal error code without a
        // native call.
        return FILE_SHARING_P2P_ERROR_CODES.FILE_SHARING_P2P_INTERNAL_ERROR;
    }

    protected void SignalOnFileSharingSessionCreate(long fileShareSessionPointer) {
        // The wrapper is built without the release flag, so it never frees the native session.
        IFileShareSession fileShareSession = new FileShareSessionImpl(fileShareSessionPointer);

        fs_session_map.put(fileShareSession.GetId(), fileShareSession);

        Iterator<IFileSharingP2PListener> iterator = listenersArray.iterator();

        while (iterator.hasNext()) {
            iterator.next().OnFileSharingSessionCreate(fileShareSession);
        }
    }

    protected void SignalOnFileSharingSessionDestroy(long fileShareSessionPointer) {
        String id = IFileShareSessionNative.GetId(fileShareSessionPointer);

        // This is null if the id was never recorded, and listeners are then called with null.
        IFileShareSession fileShareSession = fs_session_map.get(id);

        Iterator<IFileSharingP2PListener> iterator = listenersArray.iterator();

        while (iterator.hasNext()) {
            iterator.next().OnFileSharingSessionDestroy(fileShareSession);
        }

        // The session is removed only after the listeners run, so it can still be found by id
        // during their callbacks.
        fs_session_map.remove(id);
    }
}
