/*
 * Checked exception whose message names the request failure kind.
 */
package com.zalvino.talkzilla.http;

public class RESTfullException extends Exception {
	private static final long	serialVersionUID	= 5091596500009356272L;

	public RESTfullException( String msg) {
		super(msg);
	}
}
