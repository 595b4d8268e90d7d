/*
 * Declares the proxy configuration object: the type setter returns nothing, while the hostname,
 * port, username and password setters each return a success flag.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.PROXY_TYPE;

/**
 * Proxy type, host, port and credentials. The port is an int.
 */
public interface IProxySettings {
	void Release();
	PROXY_TYPE GetProxyType();
	void SetProxyType(PROXY_TYPE proxyType);
	String GetProxyHostname();
	boolean SetProxyHostname(String proxyHostname);
	int GetProxyPort();
	boolean SetProxyPort(int proxyPort);
	String GetProxyUsername();
	boolean SetProxyUsername(String proxyUsername);
	String GetProxyPassword();
	boolean SetProxyPassword(String proxyPassword);
}
