/*
 * Holds a list of strings as an integration object; the setter keeps the given list reference and
 * does not copy it.
 */
package com.zalvino.phone.integration.common;

import com.zalvino.phone.integration.IntegrationObject;

import java.lang.String;
import java.util.List;

public class StringList extends IntegrationObject {

	private List<String> strings;

	public List<String> getStrings() {
		return strings;
	}

	public void setStrings(List<String> strings) {
		this.strings = strings;
	}
	
	
}
