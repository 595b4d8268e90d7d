/*
 * Declares statistics for one connection: state flags, round trip time, byte totals and per second
 * rates, and the address, network, protocol and text form of each candidate. ICallSessionListener
 * receives a list of these in OnSessionConnectionMonitor, and ConnectionInfoImpl implements it.
 */
package com.velvevel.talk.api;

/**
 * Read-only statistics of one connection of a call session, with no Release. Candidate details
 * come back as Strings, and counters and rates as long values.
 */
public interface IConnectionInfo {
	String GetKey();
	String GetLocalCandidateType();
	String GetRemoteCandidateType();
	boolean IsWritable();
	boolean IsReadable();
	boolean IsTimeout();
	boolean IsBestConnection();
	boolean IsNewConnection();
	long GetRTT();
	long GetTotalBytesSent();
	long GetTotalBytesRecv();
	long GetSentBytesPerSecond();
	long GetRecvBytesPerSecond();
	String GetLocalCandidateAddress();
	String GetRemoteCandidateAddress();
	String GetLocalCandidateNetworkName();
	String GetRemoteCandidateNetworkName();
	String GetLocalCandidateProtocol();
	String GetRemoteCandidateProtocol();
	String GetLocalCandidateToString();
	String GetRemoteCandidateToString();
}
