/*
 * Declares a participant as a JID with its MUC_STATUS_AFFILIATION.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.MUC_STATUS_AFFILIATION;

public interface IParticipant {
	IJid Id();
	MUC_STATUS_AFFILIATION Affiliation();
}
