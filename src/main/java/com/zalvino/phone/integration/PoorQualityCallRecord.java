/*
 * Attaches a free-text comment to a Call record, and both are null until set.
 */
package com.zalvino.phone.integration;

public class PoorQualityCallRecord extends IntegrationObject {
	/**
	 * Holds the Call reference it is given, so no copy of the Call is made.
	 */
	private Call callRecord;
	private String comment;

	public Call getCallRecord() {
		return callRecord;
	}

	public void setCallRecord(final Call callRecord) {
		this.callRecord = callRecord;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(final String comment) {
		this.comment = comment;
	}
}
