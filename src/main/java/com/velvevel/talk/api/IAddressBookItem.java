/*
 * Declares an address book entry with a string id and a set of IField details, read by detail type
 * or walked with FirstDetail and NextDetail.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.FIELD_CODE;
import com.velvevel.talk.api.datatypes.FIELD_TYPE;

public interface IAddressBookItem {
	void Release();
	String Id();
	boolean SetId(String sId);
	IField Detail(String sDetailType);
	String SetDetail(final String sId,
			final String sElement, final String sAddress, 
			FIELD_TYPE enType, 
			FIELD_CODE eCode);
	boolean SetDetail(IField field);
	IField FirstDetail();
	IField NextDetail();
}
