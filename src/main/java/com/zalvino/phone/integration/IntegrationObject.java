/*
 * Base of every web-service bean, giving each object a map of string keys to string messages and
 * one overall message; both are plain fields with no validation, so callers decide what counts as
 * an error.
 */
package com.zalvino.phone.integration;

import java.util.Map;

/** Base class of the web-service objects; the error fields stay null on success. */
public class IntegrationObject {
	private Map<String, String> fieldErrors;
	private String errorMessage;

	public Map<String, String> getFieldErrors() {
		return fieldErrors;
	}

	public void setFieldErrors(final Map<String, String> fieldErrors) {
		this.fieldErrors = fieldErrors;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(final String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
