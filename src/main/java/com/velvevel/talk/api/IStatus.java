package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.CONTACT_CLIENT_CAPABILITIES_FLAGS;
import com.velvevel.talk.api.datatypes.STATUS_SHOW_TYPE;

import java.util.EnumSet;

/**
 * The show type, status text, priority, nickname and capabilities can be set. Jid, Available,
 * SentTime and LastOnMobile are read-only.
 */
public interface IStatus {
	void Release();
	IJid Jid();
	STATUS_SHOW_TYPE Show();
	void SetShow(STATUS_SHOW_TYPE enStatusShowType);
	String Status();
	boolean SetStatus(final String sStatus);
	boolean Available();
	IDateTime SentTime();
	IDateTime LastOnMobile();
	/**
	 * Priority is a plain int.
	 */
	int Priority();
	void SetPriority(int nPriority);
	String Nickname();
	boolean SetNickname(final String sNickname);
	/**
     * @return set of values from CONTACT_CLIENT_CAPABILITIES_FLAGS
     */
	EnumSet<CONTACT_CLIENT_CAPABILITIES_FLAGS> Capabilities();
	
	 /**
     * @param capabilities  set of values from CONTACT_CLIENT_CAPABILITIES_FLAGS
     */
	void SetCapabilities(EnumSet<CONTACT_CLIENT_CAPABILITIES_FLAGS> capabilities);
	
	/**
	 * Check specific capability
	 * @param capabilityType to get version for
	 * @return the version of the specified capability
	 */
	public int CapabilityVersion(CONTACT_CLIENT_CAPABILITIES_FLAGS capabilityType);
}
