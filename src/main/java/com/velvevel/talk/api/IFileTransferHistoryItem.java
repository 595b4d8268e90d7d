/*
 * Declares a read-only file transfer history record: name, size, FILE_SHARING_HISTORY_REASON
 * status, author, conversation and timestamp.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.FILE_SHARING_HISTORY_REASON;

public interface IFileTransferHistoryItem {
	String Id();
	IJid ConversationID();
	IJid AuthorID();
	String Name();
	long Size();
	FILE_SHARING_HISTORY_REASON Status();
	IDateTime Timestamp();
}
