/*
 * Declares a roster as IRosterGroup entries read by long index.
 */
package com.velvevel.talk.api;

public interface IRoster {
	long GetCount();
	IRosterGroup GetAt(long nIndex);
}
