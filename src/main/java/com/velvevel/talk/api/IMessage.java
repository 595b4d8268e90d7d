/*
 * Declares a chat message with id, conversation, timestamp, MESSAGE_TYPE, subject, plain body and
 * XHTML body. Setters return a boolean, and the author, type and Modified flag are read-only.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.MESSAGE_TYPE;

public interface IMessage {
	void Release();
	String Id();
	boolean SetId(final String sId);
	IJid ConversationID();
	boolean SetConversationID(IJid conversationID);
	IJid AuthorID();
	IDateTime Timestamp();
	boolean SetTimestamp(IDateTime timestamp);
	MESSAGE_TYPE Type();
	String Subject();
	boolean SetSubject(final String sSubject);
	String Body();
	boolean SetBody(final String sBody);
	String XHTMLBody();
	boolean SetXHTMLBody(final String sXmlHtmlBody);
	boolean Modified();
}
