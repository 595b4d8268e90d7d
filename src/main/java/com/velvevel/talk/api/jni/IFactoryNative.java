/*
 * JNI factory that builds native API objects from the factory handle pThis and returns each one as
 * a long handle. Create methods make new objects, and a few are seeded from arguments. Copy
 * methods take the handle of an existing object and return a handle from the copy call.
 */
package com.velvevel.talk.api.jni;

public class IFactoryNative {

	public static native long CreateIChatStateNotificationMessage(long pThis);

	public static native long CreateIHideMessage(long pThis);

	public static native long CreateIDateTime(long pThis);

	/**
	 * Overload that seeds the date-time from a timestamp, whereas the plain overload takes no
	 * value.
	 */
	public static native long CreateIDateTime(long pThis, long timestamp);

	public static native long CreateIJid(long pThis);

	/**
	 * Overload that builds the Jid from a full Jid string instead of leaving it unset.
	 */
	public static native long CreateIJid(long pThis, String fullJid);

	public static native long CreateIRosterItem(long pThis);

	public static native long CreateIParticipantsList(long pThis);

	public static native long CreateIMessage(long pThis);

	public static native long CreateISubscription(long pThis);

	public static native long CreateIGeoLocation(long pThis);

	public static native long CreateIStatus(long pThis);

	public static native long CreateISharedContact(long pThis);

	public static native long CreateIAddressBookItem(long pThis);

	public static native long CreateIAddressBook(long pThis);

	public static native long CreateIProxySettings(long pThis);

	public static native long CreateICloudFileNotification(long pThis);

	public static native long CreateIGroupsOrder(long pThis);

	public static native long CreateIPrivacyListItem(long pThis);

	public static native long CreateIPrivacyList(long pThis);

	/**
	 * Unlike most create calls here, the archiver needs a path and the device needs an id and a
	 * model up front.
	 */
	public static native long CreateIArchiver(long pThis, String  path);

	public static native long CreateIField(long pThis);

	public static native long CreateIDevice(long pThis, String id, String model);

	public static native long CreateIAvatarMetadata(long pThis);
	
	public static native long CreateIContactInfo(long pThis);
	
	/**
	 * Notification factories take the conversation id plus the payload, which is either a name
	 * string or a participants-list handle.
	 */
	public static native long CreateIConversationRenameNotification(long pThis, long id, String name);
	
	public static native long CreateIConversationParticipantsChangeNotification(long pThis, long id, long participantsList);

	public static native long CopyIRosterItem(long pThis, long rosterItem);

	public static native long CopyIOnlineItem(long pThis, long onlineItem);

	public static native long CopyIJid(long pThis, long oJid);

	public static native long CopyIGroupsOrder(long pThis, long groupList);

	public static native long CopyIPrivacyList(long pThis, long privacyList);

	public static native long CopyIPrivacyListItem(long pThis, long privacyListItem);

	public static native long CopyIAddressBookItem(long pThis, long pOriginal);

	public static native long CopyIField(long pThis, long pOriginal);

	public static native long CopyIContactInfo(long pThis, long pOriginal);

	public static native long CopyIDevice(long pThis, long pOriginal);

	public static native long CopyIHistoryItem(long pThis, long pOriginal);

}
