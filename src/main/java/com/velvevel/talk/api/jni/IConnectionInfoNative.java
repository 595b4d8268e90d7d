/*
 * Read-only JNI getters that describe one network connection: its key, local and remote candidate
 * types, addresses, network names and protocols, flags for writable, readable, timeout, best and
 * new, and traffic counters.
 */
package com.velvevel.talk.api.jni;

public class IConnectionInfoNative {
	public static native String GetKey(long pThis);

	public static native String GetLocalCandidateType(long pThis);

	public static native String GetRemoteCandidateType(long pThis);

	public static native boolean IsWritable(long pThis);

	public static native boolean IsReadable(long pThis);

	public static native boolean IsTimeout(long pThis);

	public static native boolean IsBestConnection(long pThis);

	public static native boolean IsNewConnection(long pThis);

	/**
	 * Round-trip time, byte totals and per-second figures all come back as Java long values.
	 */
	public static native long GetRTT(long pThis);

	public static native long GetTotalBytesSent(long pThis);

	public static native long GetTotalBytesRecv(long pThis);

	public static native long GetSentBytesPerSecond(long pThis);

	public static native long GetRecvBytesPerSecond(long pThis);

	public static native String GetLocalCandidateAddress(long pThis);

	public static native String GetRemoteCandidateAddress(long pThis);

	public static native String GetLocalCandidateNetworkName(long pThis);

	public static native String GetRemoteCandidateNetworkName(long pThis);

	public static native String GetLocalCandidateProtocol(long pThis);

	public static native String GetRemoteCandidateProtocol(long pThis);

	/**
	 * Returns a string form of the whole candidate, alongside the field-by-field getters above.
	 */
	public static native String GetLocalCandidateToString(long pThis);

	public static native String GetRemoteCandidateToString(long pThis);
}
