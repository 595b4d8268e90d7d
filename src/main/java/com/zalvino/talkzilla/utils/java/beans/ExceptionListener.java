/*
 * Callback that receives exceptions an encoder catches while writing, instead of having them
 * thrown.
 */
package com.zalvino.talkzilla.utils.java.beans;

public interface ExceptionListener {

	void exceptionThrown(Exception e);

}
