/*
 * Wraps a native file-transfer history record behind IFileTransferHistoryItem. Each getter reads
 * its field through a JNI call on the stored pointer every time it is asked, and nothing is cached
 * on the Java side. The class has no Release or finalize, so it never frees the native object
 * itself.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IFileTransferHistoryItem;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.datatypes.FILE_SHARING_HISTORY_REASON;
import com.velvevel.talk.api.jni.IFileTransferHistoryItemNative;

public class FileTransferHistoryItemImpl implements IFileTransferHistoryItem{

	/*Holds the memory pointer to the C++ object*/
	private final long pThis;
	
	/*
	 * Constructor
	 */
	public FileTransferHistoryItemImpl(long ptr){
		this.pThis = ptr;
	}
	
	public IJid AuthorID() {
		// Each call returns a new JidImpl that does not own its pointer, so calling Release on it
		// frees nothing.
		return new JidImpl(IFileTransferHistoryItemNative.AuthorID(this.pThis));
	}

	public IJid ConversationID() {
		return new JidImpl(IFileTransferHistoryItemNative.ConversationID(this.pThis));
	}

	public String Id() {
		return IFileTransferHistoryItemNative.Id(this.pThis);
	}

	public String Name() {
		return IFileTransferHistoryItemNative.Name(this.pThis);
	}

	public long Size() {
		return IFileTransferHistoryItemNative.Size(this.pThis);
	}

	public FILE_SHARING_HISTORY_REASON Status() {
		return FILE_SHARING_HISTORY_REASON.get(IFileTransferHistoryItemNative.Status(this.pThis));
	}

	public IDateTime Timestamp() {
		return new DateTimeImpl(IFileTransferHistoryItemNative.Timestamp(this.pThis));
	}

}
