package com.velvevel.talk.api;

/**
 * Create methods take no source object or only seed values, while Copy methods take an existing
 * instance of the same type. Most types returned here declare Release().
 */
public interface IFactory 
{
	/**
	 * Creates an IJid instance
	 * @return an IJid instance
	 */
	IJid CreateIJid();
	/**
	 * Creates an IJid instance based on a JID string
	 * Format: localpart@domain
	 * @param sJid The JID string to be used to create the IJid instance
	 * @return An IJid instance based on a JID string
	 */
	IJid CreateIJid(final String sJid);
	/**
	 * Creates a copy of an already existing IJid instance
	 * @param hIJid IJid instance to be copied
	 * @return A copy of an already existing IJid instance
	 */
	IJid CopyIJid(final IJid hIJid);
	/**
	 * Creates an IRosterItem instance
	 * @return An IRosterItem instance
	 */
	IRosterItem CreateIRosterItem();
	/**
	 * Creates a copy of an already existing IRosterItem instance
	 * @param hIRosterItem IRosterItem instance to be copied
	 * @return A copy of an already existing IRosterItem instance
	 */
	IRosterItem CopyIRosterItem(final IRosterItem hIRosterItem);
	/**
	 * Creates an IPrivacyList instance
	 * @return An IPrivacyList instance
	 */
	IPrivacyList CreateIPrivacyList();
	/**
	 * Creates a copy of an already existing IPrivacyList instance
	 * @param hIPrivacyList IPrivacyList instance to be copied
	 * @return A copy of an already existing IPrivacyList instance
	 */
	IPrivacyList CopyIPrivacyList(final IPrivacyList hIPrivacyList);
	/**
	 * Creates an IParticipantsList instance
	 * @return An IParticipantsList instance
	 */
	IParticipantsList CreateIParticipantsList();
	/**
	 * Creates an IGroupsOrder instance
	 * @return An IGroupsOrder instance
	 */
	IGroupsOrder CreateIGroupsOrder();
	/**
	 * Creates a copy of an already existing IGroupsOrder instance
	 * @param hIGroupsOrder IGroupsOrder instance to be copied
	 * @return A copy of an already existing IGroupsOrder instance
	 */
	IGroupsOrder CopyIGroupsOrder(final IGroupsOrder hIGroupsOrder);
	/**
	 * Creates an IAddressBookItem instance
	 * @return An IAddressBookItem instance
	 */
	IAddressBookItem CreateIAddressBookItem();
	/**
	 * Creates a copy of an already existing IAddressBookItem instance
	 * @param hIAddressBookItem IAddressBookItem instance to be copied
	 * @return A copy of an already existing IAddressBookItem instance
	 */
	IAddressBookItem CopyIAddressBookItem(final IAddressBookItem hIAddressBookItem);
	/**
	 * Creates an IAddressBook instance
	 * @return An IAddressBook instance
	 */
	IAddressBook CreateIAddressBook();
	/**
	 * Creates an IField instance
	 * @return An IField instance
	 */
	IField CreateIField();
	/**
	 * Creates a copy of an already existing IField instance
	 * @param hIField IField instance to be copied
	 * @return A copy of an already existing IField instance
	 */
	IField CopyIField(final IField hIField);
	/**
	 * Creates an IContactInfo instance
	 * @return An IContactInfo instance
	 */
	IContactInfo CreateIContactInfo();
	/**
	 * Creates a copy of an already existing IContactInfo instance
	 * @param hIContactInfo IContactInfo instance to be copied
	 * @return A copy of an already existing IContactInfo instance
	 */
	IContactInfo CopyIContactInfo(final IContactInfo hIContactInfo);
	/**
	 * Creates an IStatus instance
	 * @return An IStatus instance
	 */
	IStatus CreateIStatus();
	/**
	 * Creates an IDateTime instance for the current local time
	 * @return An IDateTime instance for the current local time
	 */
	IDateTime CreateIDateTime();
	/**
	 * Creates an IDateTime instance for a given time
	 * @param unixTimestamp The given time to be used
	 * @return An IDateTime instance for a given time
	 */
	IDateTime CreateIDateTime(long unixTimestamp);
	/**
	 * Creates an IPrivacyListItem instance
	 * @return An IPrivacyListItem instance
	 */
	IPrivacyListItem CreateIPrivacyListItem();
	/**
	 * Creates a copy of an already existing IPrivacyListItem instance
	 * @param hIPrivacyListItem IPrivacyListItem instance to be copied
	 * @return A copy of an already existing IPrivacyListItem instance
	 */
	IPrivacyListItem CopyIPrivacyListItem(final IPrivacyListItem hIPrivacyListItem);
	/**
	 * Creates an IAvatarMetadata instance
	 * @return An IAvatarMetadata instance
	 */
	IAvatarMetadata CreateIAvatarMetadata();
	/**
	 * Creates an IProxySettings instance
	 * @return An IProxySettings instance
	 */
	IProxySettings CreateIProxySettings();
	/**
	 * ISubscription, IMessage and IArchiver have Create methods but no Copy counterpart in this
	 * factory.
	 */
	ISubscription CreateISubscription();
	/**
	 * The owner is passed as a JID string and not as an IJid. The JID format is localpart@domain,
	 * as documented for CreateIJid(String).
	 */
	IArchiver CreateIArchiver(final String sOwnerJid);
	IMessage CreateIMessage();
	/**
	 * IOnlineItem and IHistoryItem can only be copied here, not created.
	 */
	IOnlineItem CopyIOnlineItem(final IOnlineItem hIOnlineItem);
	IHistoryItem CopyIHistoryItem(final IHistoryItem hIHistoryItem);
	/**
	 * Creates an IDevice instance
	 * @param sId The device Id
	 * @param sName The device name
	 * @return An IDevice instance
	 */
	IDevice CreateIDevice(final String sId, final String sName);
	/**
	 * Creates a copy of an already existing IDevice instance
	 * @param hIDevice IDevice instance to be copied
	 * @return A copy of an already existing IDevice instance
	 */
	IDevice CopyIDevice(final IDevice hIDevice);

	/**
	 * These objects are created empty. IHideMessage is then filled through SetConversationID,
	 * SetTimestamp and SetId, while AuthorID has no setter.
	 */
	IHideMessage CreateIHideMessage();

	IChatStateNotificationMessage CreateIChatStateNotificationMessage();

	ISharedContact CreateISharedContact();
	
	/**
	 * Takes the conversation and its current participants. The result exposes its list through
	 * AffectedParticipants().
	 */
	IConversationParticipantsChangeNotification CreateIConversationParticipantsChangeNotification(IJid conversationID, IParticipantsList currentConversationParticipants);
	
	/**
	 * The new name is a plain String, not a JID.
	 */
	IConversationRenameNotification CreateIConversationRenameNotification(IJid conversationID, final String sNewConversationName);

	IGeoLocation CreateIGeoLocation();
	
	/**
	 * This is created without arguments, so id, conversation, name, URL, hash and sizes are set
	 * afterwards. AuthorID and Timestamp cannot be set.
	 */
	ICloudFileNotification CreateICloudFileNotification();
}
