/*
 * Declares read-only audio codec properties: integer values, a name and a boolean flag.
 */
package com.velvevel.talk.api;

public interface IAudioCodec {
	int GetBitrate();
	int GetChannels();
	int GetClockrate();
	int GetId();
	String GetName();
	int GetPreference();
	boolean SendCapability();
}
