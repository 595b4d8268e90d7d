/*
 * Declares a location message in a conversation: the id, coordinate and conversation setters each
 * report success, and Release is declared as well.
 */
package com.velvevel.talk.api;

/**
 * A geo location message. Latitude and longitude are double values, and the author is read-only.
 */
public interface IGeoLocation {
	void Release();
	String Id();
	boolean SetId(String id);
	double Latitude();
	boolean SetLatitude(double latitude);
	double Longitude();
	boolean SetLongitude(double longitude);
	IDateTime Timestamp();
	IJid ConversationID();
	boolean SetConversationID(IJid jid);
	IJid AuthorID();
}
