/*
 * Records one communication event: a call id, a type, a direction, a client timestamp, an info
 * string and a private IP. The two nested enums limit the type to VOIP and the direction to
 * INBOUND or OUTBOUND.
 */
package com.zalvino.phone.integration;

public class CommunicationStatistics extends IntegrationObject {
	public enum TYPE {
		VOIP
	}

	public enum DIRECTION {
		INBOUND, OUTBOUND
	}

	private String callId;
	private TYPE type;
	/**
	 * A primitive long that reads 0 until set, and its unit and epoch are not fixed by this class.
	 */
	private long clientTimestamp;
	private String info;
	private DIRECTION direction;
	private String privateIp;

	public String getCallId() {
		return callId;
	}

	public void setCallId(final String callId) {
		this.callId = callId;
	}

	public TYPE getType() {
		return type;
	}

	public void setType(final TYPE type) {
		this.type = type;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(final String info) {
		this.info = info;
	}

	public DIRECTION getDirection() {
		return direction;
	}

	public void setDirection(final DIRECTION direction) {
		this.direction = direction;
	}

	public String getPrivateIp() {
		return privateIp;
	}

	public void setPrivateIp(final String privateIp) {
		this.privateIp = privateIp;
	}

	public long getClientTimestamp() {
		return clientTimestamp;
	}

	public void setClientTimestamp(final long clientTimestamp) {
		this.clientTimestamp = clientTimestamp;
	}
}
