/*
 * Declares contact details keyed by a JID, holding IField entries read by detail type or walked
 * with FirstDetail and NextDetail, in the same shape as IAddressBookItem.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.FIELD_CODE;
import com.velvevel.talk.api.datatypes.FIELD_TYPE;

public interface IContactInfo {
	void Release();
	IJid Jid();
	boolean SetJid(IJid jid);
	IField Detail(String sDetailType);
	String SetDetail(final String sId, final String sElement, final String sAddress, FIELD_TYPE enType, FIELD_CODE enCode);
	boolean SetDetail(IField field);
	IField FirstDetail();
	IField NextDetail();
}
