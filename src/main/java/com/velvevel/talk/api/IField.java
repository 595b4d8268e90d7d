/*
 * Declares a contact field that combines id, name and value strings with a FIELD_TYPE kind such as
 * phone or email and a FIELD_CODE label such as home or work.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.FIELD_CODE;
import com.velvevel.talk.api.datatypes.FIELD_TYPE;

/**
 * One detail of a contact or address book item. Type and Code are enums, and only the String
 * setters report success.
 */
public interface IField {
	void Release();
	String Id();
	boolean SetId(String id);
	String Name();
	boolean SetName(String name);
	FIELD_TYPE Type();
	void SetType(FIELD_TYPE type);
	String Value();
	boolean SetValue(String value);
	FIELD_CODE Code();
	void SetCode(FIELD_CODE code);
}
