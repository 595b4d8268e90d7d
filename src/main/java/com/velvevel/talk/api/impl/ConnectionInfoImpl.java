/*
 * Implements IConnectionInfo by forwarding every getter to the static methods of
 * IConnectionInfoNative along with the stored native pointer. Nothing is cached on the Java side,
 * so each call goes to native code again, and a statistic read twice may differ.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IConnectionInfo;
import com.velvevel.talk.api.jni.IConnectionInfoNative;

/**
 * Borrowing view of native connection statistics. It never frees pThis, as the native class has
 * no Release.
 */
public class ConnectionInfoImpl implements IConnectionInfo {
	/**
	 * Native address of the statistics object; it is final, so an instance reads the same native
	 * object for its whole life.
	 */
	private final long pThis;

	/**
	 * Stores the pointer as given, with no check; the native object has to stay alive while this
	 * view is used, since this class holds only the address.
	 */
	public ConnectionInfoImpl(long pThis) {
		super();

		this.pThis = pThis;
	}

	/**
	 * Same pattern as every getter: one native call with pThis, and the result returned unchanged.
	 */
	@Override
	public String GetKey() {
		return IConnectionInfoNative.GetKey(this.pThis);
	}

	@Override
	public String GetLocalCandidateType() {
		return IConnectionInfoNative.GetLocalCandidateType(this.pThis);
	}

	@Override
	public String GetRemoteCandidateType() {
		return IConnectionInfoNative.GetRemoteCandidateType(this.pThis);
	}

	@Override
	public boolean IsWritable() {
		return IConnectionInfoNative.IsWritable(this.pThis);
	}

	@Override
	public boolean IsReadable() {
		return IConnectionInfoNative.IsReadable(this.pThis);
	}

	@Override
	public boolean IsTimeout() {
		return IConnectionInfoNative.IsTimeout(this.pThis);
	}

	@Override
	public boolean IsBestConnection() {
		return IConnectionInfoNative.IsBestConnection(this.pThis);
	}

	@Override
	public boolean IsNewConnection() {
		return IConnectionInfoNative.IsNewConnection(this.pThis);
	}

	@Override
	public long GetRTT() {
		return IConnectionInfoNative.GetRTT(this.pThis);
	}

	@Override
	public long GetTotalBytesSent() {
		return IConnectionInfoNative.GetTotalBytesSent(this.pThis);
	}

	@Override
	public long GetTotalBytesRecv() {
		return IConnectionInfoNative.GetTotalBytesRecv(this.pThis);
	}

	/**
	 * Rates and totals are separate native calls, not one snapshot, so they can be read at
	 * different instants.
	 */
	@Override
	public long GetSentBytesPerSecond() {
		return IConnectionInfoNative.GetSentBytesPerSecond(this.pThis);
	}

	@Override
	public long GetRecvBytesPerSecond() {
		return IConnectionInfoNative.GetRecvBytesPerSecond(this.pThis);
	}

	@Override
	public String GetLocalCandidateAddress() {
		return IConnectionInfoNative.GetLocalCandidateAddress(this.pThis);
	}

	@Override
	public String GetRemoteCandidateAddress() {
		return IConnectionInfoNative.GetRemoteCandidateAddress(this.pThis);
	}

	@Override
	public String GetLocalCandidateNetworkName() {
		return IConnectionInfoNative.GetLocalCandidateNetworkName(this.pThis);
	}

	@Override
	public String GetRemoteCandidateNetworkName() {
		return IConnectionInfoNative.GetRemoteCandidateNetworkName(this.pThis);
	}

	@Override
	public String GetLocalCandidateProtocol() {
		return IConnectionInfoNative.GetLocalCandidateProtocol(this.pThis);
	}

	@Override
	public String GetRemoteCandidateProtocol() {
		return IConnectionInfoNative.GetRemoteCandidateProtocol(this.pThis);
	}

	/**
	 * The ToString variants return native text forms of the candidates, separate from the address
	 * and protocol getters.
	 */
	@Override
	public String GetLocalCandidateToString() {
		return IConnectionInfoNative.GetLocalCandidateToString(this.pThis);
	}

	@Override
	public String GetRemoteCandidateToString() {
		return IConnectionInfoNative.GetRemoteCandidateToString(this.pThis);
	}

}
