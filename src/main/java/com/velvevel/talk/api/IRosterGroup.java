/*
 * Declares a named roster group holding IRosterItem entries read by long index.
 */
package com.velvevel.talk.api;

public interface IRosterGroup {
	String GetName();
	long GetCount();
	IRosterItem GetAt(long nIndex);
}
