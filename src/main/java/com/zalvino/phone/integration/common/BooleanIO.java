/*
 * Holds one nullable Boolean as an integration object, with a plain getter and setter.
 */
package com.zalvino.phone.integration.common;

import com.zalvino.phone.integration.IntegrationObject;

public class BooleanIO extends IntegrationObject {

	private Boolean value;

	public Boolean getValue() {
		return value;
	}
	
	public void setValue(Boolean value) {
		this.value = value;
	}
	
}
