package com.velvevel.talk.api;

/**
 * Both the count and the index are long values. Valid indices run from 0 to GetCount() - 1.
 */
public interface IConversationList {
	/**
	 * Retrieves the number of conversations in the list
	 * @return The number of conversations in the list
	 */
	long GetCount();

	/**
	 * Retrieves the conversation information in the <b>nIndex</b> position
	 * @param nIndex The position of the conversation information to be retrieved
	 * @return The conversation information in the <b>nIndex</b> position
	 */
	IConversation GetAt(long nIndex);
}
