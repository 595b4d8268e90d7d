/*
 * Wraps a native device object by pointer and forwards its id and name reads to IDeviceNative.
 * Only instances constructed with the release flag free the native object, at most once, through
 * Release or finalize, and the pointer is zeroed afterwards.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDevice;
import com.velvevel.talk.api.jni.IDeviceNative;

public class DeviceImpl implements IDevice {
    private long pThis;
    private boolean should_release = false;

    public DeviceImpl(long _this) {
        pThis = _this;
        should_release = false;
    }

    public DeviceImpl(long _this, boolean the_should_release) {
        pThis = _this;
        should_release = the_should_release;
    }

    private synchronized void destroyObject(){

        if(pThis != 0 && should_release) {
            IDeviceNative.Release(pThis);
            pThis = 0;
        }
    }

    @Override
    public void Release() {
        destroyObject();
    }

    @Override
    public String GetId() {
        return IDeviceNative.GetId(pThis);
    }

    @Override
    public String GetName() {
        return IDeviceNative.GetName(pThis);
    }

    public long GetCppPointer() {
        return pThis;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroyObject();
    }
}
