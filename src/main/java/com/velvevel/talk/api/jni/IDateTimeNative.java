/*
 * JNI bindings for a native date-time value. They read calendar fields down to microseconds, check
 * and convert UTC, and set the value either from explicit fields or from another date-time's
 * handle.
 */
package com.velvevel.talk.api.jni;

public class IDateTimeNative {

	/**
	 * Local and UTC return a long handle, whereas ToLocal and ToUTC return only a boolean, so any
	 * change those two make can show up only on pThis itself.
	 */
	public static native long Local(long pThis);

	public static native long UTC(long pThis);

	public static native void Release(long pThis);

	public static native int Year(long pThis);

	public static native int Month(long pThis);

	public static native int Day(long pThis);

	public static native int Hour(long pThis);

	public static native int Minute(long pThis);

	public static native int Second(long pThis);

	public static native int Millisecond(long pThis);

	public static native int Microsecond(long pThis);

	public static native boolean IsUTC(long pThis);

	public static native boolean ToLocal(long pThis);

	public static native boolean ToUTC(long pThis);

	public static native boolean IsValid(long pThis);

	public static native void SetDate(long pThis, int year, int month, int day, int hour, int minute, int second, int millisecond, int microsecond, boolean isUtc);

	public static native long UnixTimestamp(long pThis);

	/**
	 * Overload that takes another date-time's handle instead of separate fields.
	 */
	public static native void SetDate(long pThis, long other);

}
