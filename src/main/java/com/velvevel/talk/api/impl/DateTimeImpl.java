/*
 * Wraps a native date-time object, held as a pointer in pThis, by forwarding every getter, setter
 * and conversion to a static IDateTimeNative method with that pointer as the first argument.
 * Ownership is fixed when the object is built. Only an instance created with the release flag set
 * frees the native object, either through Release or when finalized, and destroyObject then zeroes
 * the pointer so the free happens at most once. Local and UTC return new wrappers that never free
 * their pointers.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.jni.IDateTimeNative;

public class DateTimeImpl implements IDateTime {
    private long pThis;
    /**
     * False by default, so a wrapper built with the single-argument constructor only borrows the
     * native object and never frees it.
     */
    private boolean should_release = false;

    public DateTimeImpl(long _this) {
        pThis = _this;
        should_release = false;
    }

    public DateTimeImpl(long _this, boolean the_should_release) {
        pThis = _this;
        should_release = the_should_release;
    }

    /**
     * Synchronized so that Release and finalize cannot both see a nonzero pointer and free it
     * twice. After the first free, pThis is 0 and later calls do nothing.
     */
    private synchronized void destroyObject(){

        if(pThis != 0 && should_release) {
            IDateTimeNative.Release(pThis);
            pThis = 0;
        }
    }

    @Override
    public int Day() {
        return IDateTimeNative.Day(pThis);
    }

    @Override
    public int Hour() {
        return IDateTimeNative.Hour(pThis);
    }

    @Override
    public boolean IsValid() {
        return IDateTimeNative.IsValid(pThis);
    }

    @Override
    public IDateTime Local() {
        // The result is built with the one-argument constructor, so this wrapper never frees the
        // pointer it receives. UTC below works the same way.
        return new DateTimeImpl(IDateTimeNative.Local(pThis));
    }

    @Override
    public int Microsecond() {
        return IDateTimeNative.Microsecond(pThis);
    }

    @Override
    public int Millisecond() {
        return IDateTimeNative.Millisecond(pThis);
    }

    @Override
    public int Minute() {
        return IDateTimeNative.Minute(pThis);
    }

    @Override
    public int Month() {
        return IDateTimeNative.Month(pThis);
    }

    @Override
    public void Release() {
        destroyObject();
    }

    @Override
    public int Second() {
        return IDateTimeNative.Second(pThis);
    }

    @Override
    public void SetDate(int year, int month, int day, int hour, int minute, int second, int msec, int usec, boolean isUTC) {
        IDateTimeNative.SetDate(pThis, year, month, day, hour, minute, second, msec, usec, isUTC);
    }

    @Override
    public void SetDate(long unixTimestamp) {
        IDateTimeNative.SetDate(pThis, unixTimestamp);
    }

    @Override
    public boolean ToLocal() {
        return IDateTimeNative.ToLocal(pThis);
    }

    @Override
    public boolean ToUTC() {
        return IDateTimeNative.ToUTC(pThis);
    }

    @Override
    public IDateTime UTC() {
        return new DateTimeImpl(IDateTimeNative.UTC(pThis));
    }

    @Override
    public long UnixTimestamp() {
        return IDateTimeNative.UnixTimestamp(pThis);
    }

    @Override
    public int Year() {
        return IDateTimeNative.Year(pThis);
    }

    @Override
    public boolean IsUTC() {
        return IDateTimeNative.IsUTC(pThis);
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
