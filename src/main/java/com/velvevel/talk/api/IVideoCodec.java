/*
 * Declares read-only video codec properties: id, name, preference, frame rate, width and height.
 */
package com.velvevel.talk.api;

public interface IVideoCodec {
	int GetFramerate();
	int GetHeight();
	int GetId();
	String GetName();
	int GetPreference();
	int GetWidth();
}
