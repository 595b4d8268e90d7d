/*
 * Holds voicemail settings: activation and expiration dates, a Denomination, days to keep
 * messages, a ring timer, a status string, and flags for auto-renewal, email notification and mail
 * on no answer, busy or error. The boolean getters use the get prefix rather than is.
 */
package com.zalvino.phone.integration;

import java.util.Date;

public class VoiceMail extends IntegrationObject {
	/**
	 * Both Date fields store the given reference, and java.util.Date is mutable, so changing the
	 * passed object later also changes what the getters return.
	 */
	private Date activationDate;
	private Date expirationDate;
	private Denomination denomination;
	/**
	 * A primitive int that is 0 until set, with no check against negatives.
	 */
	private int nbDaysToKeepMessages;
	private boolean autoRenewalEnabled;
	private boolean emailNotificationEnabled;
	/**
	 * The three mail-on flags and the two other booleans all start false.
	 */
	private boolean mailOnNoAnswerEnabled;
	/**
	 * It shares its name with the ring timer in CallForward, but the two are separate fields with
	 * no link between them.
	 */
	private int ringTimer;
	private boolean mailOnBusyEnabled;
	private boolean mailOnErrorEnabled;
	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Denomination getDenomination() {
		return denomination;
	}

	public void setDenomination(final Denomination denomination) {
		this.denomination = denomination;
	}

	public Date getActivationDate() {
		return activationDate;
	}

	public void setActivationDate(final Date activationDate) {
		this.activationDate = activationDate;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(final Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public int getNbDaysToKeepMessages() {
		return nbDaysToKeepMessages;
	}

	public void setNbDaysToKeepMessages(final int nbDaysToKeepMessages) {
		this.nbDaysToKeepMessages = nbDaysToKeepMessages;
	}

	public boolean getAutoRenewalEnabled() {
		return autoRenewalEnabled;
	}

	public void setAutoRenewalEnabled(final boolean autoRenewalEnabled) {
		this.autoRenewalEnabled = autoRenewalEnabled;
	}

	public boolean getEmailNotificationEnabled() {
		return emailNotificationEnabled;
	}

	public void setEmailNotificationEnabled(final boolean emailNotificationEnabled) {
		this.emailNotificationEnabled = emailNotificationEnabled;
	}

	public boolean getMailOnNoAnswerEnabled() {
		return mailOnNoAnswerEnabled;
	}

	public void setMailOnNoAnswerEnabled(final boolean mailOnNoAnswer) {
		this.mailOnNoAnswerEnabled = mailOnNoAnswer;
	}

	public int getRingTimer() {
		return ringTimer;
	}

	public void setRingTimer(final int ringTimer) {
		this.ringTimer = ringTimer;
	}

	public boolean getMailOnBusyEnabled() {
		return mailOnBusyEnabled;
	}

	public void setMailOnBusyEnabled(final boolean mailOnBusy) {
		this.mailOnBusyEnabled = mailOnBusy;
	}

	public boolean getMailOnErrorEnabled() {
		return mailOnErrorEnabled;
	}

	public void setMailOnErrorEnabled(final boolean mailOnError) {
		this.mailOnErrorEnabled = mailOnError;
	}

}
