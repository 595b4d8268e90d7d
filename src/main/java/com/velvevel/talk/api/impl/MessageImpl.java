/*
 * Wraps a native message handle, forwarding each getter and setter to IMessageNative. The
 * constructors decide ownership: the one-argument form only borrows the handle, the two-argument
 * form lets the caller choose, and the no-argument form allocates a new native message that this
 * wrapper owns. Release and finalize both go through destroyObject, which frees a handle only if
 * it is owned.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IMessage;
import com.velvevel.talk.api.datatypes.MESSAGE_TYPE;
import com.velvevel.talk.api.jni.IMessageNative;

public class MessageImpl implements IMessage {

	private long pThis = 0;
	/**
	 * When true, this wrapper is responsible for freeing the native message.
	 */
	private boolean should_release = false;
	
	public MessageImpl(long _pThis) {
		pThis = _pThis;
		should_release = false;
	}
	
	public MessageImpl(long _pThis, boolean _should_release) {
		pThis = _pThis;
		should_release = _should_release;
	}
	
	public MessageImpl() throws Exception {
		
		// This wrapper is passed to Alloc. A zero result throws before ownership is set, so a
		// failed allocation never leads to a Release call.
		pThis = IMessageNative.Alloc(this);
		if (pThis == 0) {
			throw new Exception("Invalid C++ pointer");
		}
		should_release = true;
	}
	
	/**
	 * Frees an owned handle when the wrapper is garbage collected, if Release was not called
	 * first.
	 */
	@Override
	protected void finalize() throws Throwable {
    	super.finalize();
    	
    	destroyObject();
    }
    
    /**
     * Zeroing the pointer under the lock means that Release and finalize together free the native
     * object only once. After that, any getter passes 0 to native code.
     */
    private synchronized void destroyObject() {
    	
    	if (pThis != 0 && should_release) {
    		IMessageNative.Release(pThis);
			pThis = 0;
		}
    	
    }
	
	@Override
	public IJid AuthorID() {
		// A new borrowing JidImpl is created on every call.
		return new JidImpl(IMessageNative.AuthorID(pThis));
	}

	@Override
	public String Body() {
		return IMessageNative.Body(pThis);		
	}

	@Override
	public IJid ConversationID() {
		return new JidImpl(IMessageNative.ConversationID(pThis));
	}

	public long GetCppPointer() {
		return pThis;
	}
	
	@Override
	public String Id() {
		return IMessageNative.Id(pThis);		
	}

	@Override
	public boolean Modified() {
		return IMessageNative.Modified(pThis);
	}

	@Override
	public void Release() {
		destroyObject();
	}

	@Override
	public boolean SetBody(String body) {
		
		boolean done = false;
		
		// Null strings are rejected here and return false; the same check guards SetId, SetSubject
		// and SetXHTMLBody.
		if (body != null) {
			done = IMessageNative.SetBody(pThis, body);
		}
		
		return done;
	}

	@Override
	public boolean SetConversationID(IJid conversationID) {
		
		boolean done = false;
		
		// Only JidImpl has a native pointer, so any other jid, or null, returns false.
		if (conversationID instanceof JidImpl) {
			done = IMessageNative.SetConversationID(pThis, ((JidImpl) conversationID).GetCppPointer());
		}
		
		return done;
	}

	@Override
	public boolean SetId(String id) {
		
		boolean done = false;		
		
		if (id != null) {
			done = IMessageNative.SetId(pThis, id);
		}
		
		return done;
	}

	@Override
	public boolean SetSubject(String subject) {
		
		boolean done = false;		
		
		if (subject != null) {
			done = IMessageNative.SetSubject(pThis, subject);
		}
		
		return done;
	}

	@Override
	public boolean SetTimestamp(IDateTime timestamp) {
		
		boolean done = false;
		
		// Only DateTimeImpl has a native pointer, so any other timestamp, or null, returns false.
		if (timestamp instanceof DateTimeImpl) {
			done = IMessageNative.SetTimestamp(pThis, ((DateTimeImpl) timestamp).GetCppPointer());
		}
		
		return done;
	}

	@Override
	public boolean SetXHTMLBody(String xmlBody) {
		
		boolean done = false;		
		
		if (xmlBody != null) {
			done = IMessageNative.SetXHTMLBody(pThis, xmlBody);
		}
		
		return done;
	}

	@Override
	public String Subject() {
		return IMessageNative.Subject(pThis);
	}

	@Override
	public IDateTime Timestamp() {
		return new DateTimeImpl(IMessageNative.Timestamp(pThis));
	}

	@Override
	public MESSAGE_TYPE Type() {
		return MESSAGE_TYPE.get(IMessageNative.Type(pThis));
	}

	@Override
	public String XHTMLBody() {
		return IMessageNative.XHTMLBody(pThis);
	}

	
}
