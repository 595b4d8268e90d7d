/*
 * Mutable bean for the logged-in user: account identity, pin and currency, SIP credentials,
 * recharge and calling settings, game progress and notification settings. Every field is set
 * through its setter after the no-argument constructor, and nothing is checked or derived between
 * fields. Fields without an initializer start at Java's defaults (null, 0, 0.0 or false); the few
 * that start elsewhere carry comments giving their values.
 */
package com.zalvino.talkzilla.beans;

/**
 * Logged-in user, one row of the "user" table.
 */
public class User {

	/**
	 * Boxed, so getId returns null until setId runs; setId takes an int, so once set the id can't
	 * go back to null.
	 */
	private Integer id;
	private String username;
	private String ani;
	private String country;
	private String phoneNumber;
	/**
	 * The pin and its partition code, currency and currency symbol are separate strings; setting
	 * one leaves the others unchanged.
	 */
	private String pin;
	private String pinPartitionCode;
	private String pinCurrency;
	private String pinCurrencySymbol;
	private String product;
	/**
	 * Kept as given; toString leaves out the SIP password, like the pin.
	 */
	private String sipDomain;
	private String sipUser;
	private String sipPass;
	/**
	 * Stored unchanged; the setters accept any int, negative included.
	 */
	private int minimumBalance;
	private int rechargeAmount;
	/**
	 * These flags default to false, unlike the three flags at the end that start true.
	 */
	private boolean autoRecharge;
	private boolean pinlessDialing;
	private boolean pinlessSetupDoNotAskAgain;
	/**
	 * Any int is kept as given; nothing here maps it to a choice or checks its range.
	 */
	private int voipSetting;
	private boolean localPhoneCalls;
	private boolean onlyWiFi;
	private int tzLevel;
	/**
	 * Doubles, so fractional amounts are kept as given; level and invites are ints.
	 */
	private double tzCurrentBalance;
	private double tzPointsEarned;
	private double tzPointsUsed;
	private int tzInvites;
	private boolean tzBorn;
	// The game-state defaults are the values DBHelper.insertUser writes for a new user.
	private boolean firstTimeInTzScreen = true;
	private boolean tzTourShown;
	/**
	 * Stays -1 until setLastKnownStage is called with another value.
	 */
	private int lastKnownStage = -1;
	private boolean agreedTalkzillaRank;
	// A new user starts with Facebook posting, push notifications and sounds on.
	private boolean postFacebookOn = true;
	private boolean pushNotificationOn = true;
	private boolean soundOn = true;

	public User() {
	}

	/**
	 * Returns null before setId, so unboxing the result into an int at that point throws
	 * NullPointerException.
	 */
	public Integer getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAni() {
		return ani;
	}

	public void setAni(String ani) {
		this.ani = ani;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getPinPartitionCode() {
		return pinPartitionCode;
	}

	public void setPinPartitionCode(String pinPartitionCode) {
		this.pinPartitionCode = pinPartitionCode;
	}

	public String getPinCurrency() {
		return pinCurrency;
	}

	public void setPinCurrency(String pinCurrency) {
		this.pinCurrency = pinCurrency;
	}

	public String getPinCurrencySymbol() {
		return pinCurrencySymbol;
	}

	public void setPinCurrencySymbol(String pinCurrencySymbol) {
		this.pinCurrencySymbol = pinCurrencySymbol;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getSipDomain() {
		return sipDomain;
	}

	public void setSipDomain(String sipDomain) {
		this.sipDomain = sipDomain;
	}

	public String getSipUser() {
		return sipUser;
	}

	public void setSipUser(String sipUser) {
		this.sipUser = sipUser;
	}

	public String getSipPass() {
		return sipPass;
	}

	public void setSipPass(String sipPass) {
		this.sipPass = sipPass;
	}

	public int getMinimumBalance() {
		return minimumBalance;
	}

	public void setMinimumBalance(int minimumBalance) {
		this.minimumBalance = minimumBalance;
	}

	public int getRechargeAmount() {
		return rechargeAmount;
	}

	public void setRechargeAmount(int rechargeAmount) {
		this.rechargeAmount = rechargeAmount;
	}

	public boolean isAutoRecharge() {
		return autoRecharge;
	}

	public void setAutoRecharge(boolean autoRecharge) {
		this.autoRecharge = autoRecharge;
	}

	public boolean isPinlessDialing() {
		return pinlessDialing;
	}

	public void setPinlessDialing(boolean pinlessDialing) {
		this.pinlessDialing = pinlessDialing;
	}

	public boolean isPinlessSetupDoNotAskAgain() {
		return pinlessSetupDoNotAskAgain;
	}

	public int getVoipSetting() {
		return voipSetting;
	}

	public void setVoipSetting(int voipSetting) {
		this.voipSetting = voipSetting;
	}

	public boolean isLocalPhoneCalls() {
		return localPhoneCalls;
	}

	public void setLocalPhoneCalls(boolean localPhoneCalls) {
		this.localPhoneCalls = localPhoneCalls;
	}

	public boolean isOnlyWiFi() {
		return onlyWiFi;
	}

	public void setOnlyWiFi(boolean onlyWiFi) {
		this.onlyWiFi = onlyWiFi;
	}

	public int getTzLevel() {
		return tzLevel;
	}

	public void setTzLevel(int tzLevel) {
		this.tzLevel = tzLevel;
	}

	public double getTzCurrentBalance() {
		return tzCurrentBalance;
	}

	public void setTzCurrentBalance(double tzCurrentBalance) {
		this.tzCurrentBalance = tzCurrentBalance;
	}

	public double getTzPointsEarned() {
		return tzPointsEarned;
	}

	public void setTzPointsEarned(double tzPointsEarned) {
		this.tzPointsEarned = tzPointsEarned;
	}

	public double getTzPointsUsed() {
		return tzPointsUsed;
	}

	public void setTzPointsUsed(double tzPointsUsed) {
		this.tzPointsUsed = tzPointsUsed;
	}

	public int getTzInvites() {
		return tzInvites;
	}

	public void setTzInvites(int tzInvites) {
		this.tzInvites = tzInvites;
	}

	public boolean isTzBorn() {
		return tzBorn;
	}

	public void setTzBorn(boolean tzBorn) {
		this.tzBorn = tzBorn;
	}

	public boolean isFirstTimeInTzScreen() {
		return firstTimeInTzScreen;
	}

	public void setFirstTimeInTzScreen(boolean firstTimeInTzScreen) {
		this.firstTimeInTzScreen = firstTimeInTzScreen;
	}

	public boolean isTzTourShown() {
		return tzTourShown;
	}

	public void setTzTourShown(boolean tzTourShown) {
		this.tzTourShown = tzTourShown;
	}

	public int getLastKnownStage() {
		return lastKnownStage;
	}

	public void setLastKnownStage(int lastKnownStage) {
		this.lastKnownStage = lastKnownStage;
	}

	/**
	 * Reads the primitive, so after null was passed to the setter this gives false.
	 */
	public boolean isAgreedTalkzillaRank() {
		return agreedTalkzillaRank;
	}

	/**
	 * Takes a Boolean because the web-service flag may be missing; null counts as not agreed.
	 */
	public void setAgreedTalkzillaRank(Boolean agreedTalkzillaRank) {
		this.agreedTalkzillaRank = Boolean.TRUE.equals(agreedTalkzillaRank);
	}

	public boolean isPostFacebookOn() {
		return postFacebookOn;
	}

	public void setPostFacebookOn(boolean postFacebookOn) {
		this.postFacebookOn = postFacebookOn;
	}

	public boolean isPushNotificationOn() {
		return pushNotificationOn;
	}

	public void setPushNotificationOn(boolean pushNotificationOn) {
		this.pushNotificationOn = pushNotificationOn;
	}

	public boolean isSoundOn() {
		return soundOn;
	}

	public void setSoundOn(boolean soundOn) {
		this.soundOn = soundOn;
	}

	/**
	 * Leaves out the pin, SIP password, ani and the settings flags, so the text shows only
	 * identity, SIP user and domain, location and game fields.
	 */
	@Override
	public String toString() {
		return "User [id=" + id + ", username=" + username + ", product=" + product
				+ ", sipUser=" + sipUser + ", sipDomain=" + sipDomain + ", country=" + country
				+ ", phoneNumber=" + phoneNumber + ", tzLevel=" + tzLevel
				+ ", tzCurrentBalance=" + tzCurrentBalance + ", tzPointsEarned=" + tzPointsEarned
				+ ", tzPointsUsed=" + tzPointsUsed + ", tzBorn=" + tzBorn
				+ ", lastKnownStage=" + lastKnownStage + "]";
	}
}
