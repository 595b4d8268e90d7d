/*
 * Holds two lists of AccessNumber values, one local and one state, as plain mutable properties
 * passed through integration methods.
 */
package com.zalvino.phone.integration;

import java.util.List;

public class AccessNumberLists extends IntegrationObject {
	/**
	 * Both lists are null until set, and the setters store the given list reference, so later
	 * changes to that list show through the getters.
	 */
	private List<AccessNumber> localAccessNumberList;
	private List<AccessNumber> stateAccessNumberList;

	public List<AccessNumber> getLocalAccessNumberList() {
		return localAccessNumberList;
	}

	public void setLocalAccessNumberList(final List<AccessNumber> localAccessNumberList) {
		this.localAccessNumberList = localAccessNumberList;
	}

	public List<AccessNumber> getStateAccessNumberList() {
		return stateAccessNumberList;
	}

	public void setStateAccessNumberList(final List<AccessNumber> stateAccessNumberList) {
		this.stateAccessNumberList = stateAccessNumberList;
	}

}
