/*
 * Declares the JNI entry points of the top-level native client. Alloc takes a Java IWoowTalk and
 * returns a long, Release takes it back, and every other method takes that long first. The calls
 * cover logging, caching, device identity, server and proxy settings, login and logout, and
 * requests for messaging, roster, privacy, address book and conversations. Messages, statuses,
 * roster items and similar objects are passed as long values, and GetFactory, GetProxySettings and
 * GetMediaEngine return long values in the same form.
 */
package com.velvevel.talk.api.jni;

import com.velvevel.talk.api.IWoowTalk;

public class IWoowTalkNative {

    // IWoowTalk

    public static native long Alloc(IWoowTalk woowTalk);

    public static native void Release(long jHandle);

    public static native boolean SetLogsEncryptionKey(long jHandle, String key);

    public static native boolean SetLogToFile(long jHandle, String filePath);

    public static native boolean SetXMPPDumpToFile(long jHandle, String filePath);

    public static native boolean SetAPICachingPath(long jHandle, String filePath);

    public static native boolean SetSnoozeSetting(long jHandle, long snoozeSetting);

    public static native boolean GetSnoozeSetting(long jHandle);

    public static native boolean SetLastSeenSetting(long jHandle, boolean showLastSeen);

    public static native boolean GetLastSeenSetting(long jHandle);

    public static native boolean SetDeviceID(long jHandle, String deviceID, String deviceName);

    public static native boolean SetConnectionServer(long jHandle, String host, int port);

    public static native long GetFactory(long jHandle);

    public static native boolean SetProxySettings(long jHandle, long proxySettings);

    public static native long GetProxySettings(long jHandle);

    public static native boolean UserLoggedIn(long jHandle);

    public static native String GetLoggedJid(long jHandle);

    /**
     * Login returns void, unlike Logout and most calls here, so it gives the caller no direct
     * result.
     */
    public static native void Login(long jHandle, String jid, String password, boolean retrieveContactInfo);

    public static native boolean Logout(long jHandle);

    public static native boolean SendMessage(long jHandle, long message);

    public static native boolean PushStatus(long jHandle, long status);

    public static native boolean PushAvatar(long jHandle, long avatar);

    public static native boolean PushReadNotification(long jHandle, long message);

    public static native boolean SendChatStateNotificationMessage(long jHandle, long chatState);

    public static native boolean RequestConversationHistory(long jHandle, long conversationID, long fromTimestamp, long toTimestamp, long maxItems);

    /**
     * This call and SendRosterUpdate take several values at once as a long[] array. JNI passes the
     * array as a reference, so a null array reaches native code as null and an empty one has
     * length zero.
     */
    public static native boolean HideMessages(long jHandle, long conversationID, long[] onlineItemIDs);

    public static native boolean RequestRoster(long jHandle);

    public static native boolean SendSubscription(long jHandle, long subscription);

    public static native boolean SendRosterUpdate(long jHandle, long[] rosterItems);

    public static native boolean SendRosterGroupUpdate(long jHandle, String groupName, String newGroupName);

    public static native boolean SendGroupOrder(long jHandle, long groupOrder);

    public static native boolean SendContactInfoUpdate(long jHandle, long contactInfo);

    public static native boolean RequestContactInfoList(long jHandle);

    public static native boolean RequestContactPresence(long jHandle, long Jid);

    public static native boolean SendPrivacyListUpdate(long jHandle, long list);

    public static native boolean SendPrivacyListRequest(long jHandle, String listName);

    public static native boolean RequestAddressBook(long jHandle);

    public static native boolean SendAddressBookItemUpdate(long jHandle, long addressBookItem);

    public static native boolean SendGeoLocation(long jHandle, long geoLocation);

    public static native boolean SendSharedContact(long jHandle, long sharedContact);

    /**
     * Returns a long rather than a boolean and takes the participant as a jid String, while
     * RemoveConversationParticipant takes a participant as a long.
     */
    public static native long AddConversationParticipant(long jHandle, long conversationID, String jid);

    public static native boolean RemoveConversationParticipant(long jHandle, long participant);

    public static native boolean SendSharedCloudFile(long jHandle, long cloudFile);

    public static native boolean RequestConversationInfo(long jHandle, long conversationID);

    public static native boolean RequestConversationsList(long jHandle, long timestampFrom, long timestampTo, int conversationType, boolean getConversationParticipants);

    public static native boolean RequestLastEditHideTimestamp(long jHandle, long conversationID);

    public static native boolean RenameConversation(long jHandle, long conversation);

    public static native boolean SendConversationSeen(long jHandle, long conversationID);

    public static native String ApiVersion(long jHandle);

    /**
     * Has the same shape as IStatusNative.CapabilityVersion: an int capability goes in and an int
     * comes out.
     */
    public static native int GetClientCapabilityVersion(long jHandle, int capability);

    /**
     * Returns a long, the same type the IMediaEngineNative methods take as jHandle.
     */
    public static native long GetMediaEngine(long jHandle);
}
