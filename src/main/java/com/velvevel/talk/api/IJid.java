/*
 * Declares an address object split into node, domain and resource parts, with IsEmpty, IsValid and
 * IsBare testing its form.
 */
package com.velvevel.talk.api;

/**
 * A JID as node@domain/resource. Every setter returns a success flag, and BareJidStr drops the
 * resource that JidStr keeps.
 */
public interface IJid {
	void Release();
	String BareJidStr();
	String JidStr();
	boolean SetJidStr(String jidStr);
	boolean IsEmpty();
	String Resource();
	boolean SetResource(String resource);
	boolean IsValid();
	boolean IsBare();
	String Node();
	boolean SetNode(String node);
	String Domain();
	boolean SetDomain(String domain);
}
