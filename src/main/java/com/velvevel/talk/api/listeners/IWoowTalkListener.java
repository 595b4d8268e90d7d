/*
 * Application-wide callback contract for the messaging client, grouped by its own comments into
 * connection status, roster, address book, privacy, settings, conversations and contact info. A
 * successful login hands over the user's own IJid, while a failed login or a lost connection gets
 * an enum code. Several events come in pairs, one for receiving data and one for a later change,
 * such as the snooze, seen and privacy-list pairs. Fetches of conversation lists and history pages
 * pair a completion callback with a failure callback that carries little or no context.
 */
package com.velvevel.talk.api.listeners;

import com.velvevel.talk.api.IAddressBook;
import com.velvevel.talk.api.IAddressBookItem;
import com.velvevel.talk.api.IAvatarMetadata;
import com.velvevel.talk.api.IContactInfo;
import com.velvevel.talk.api.IContactInfoList;
import com.velvevel.talk.api.IConversation;
import com.velvevel.talk.api.IConversationList;
import com.velvevel.talk.api.IConversationParticipantsChangeNotification;
import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IGroupsOrder;
import com.velvevel.talk.api.IHistoryItem;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IMessage;
import com.velvevel.talk.api.IOnlineItem;
import com.velvevel.talk.api.IPrivacyList;
import com.velvevel.talk.api.IRoster;
import com.velvevel.talk.api.IRosterItem;
import com.velvevel.talk.api.IStatus;
import com.velvevel.talk.api.ISubscription;
import com.velvevel.talk.api.datatypes.WOOW_DISCONNECT_REASON;
import com.velvevel.talk.api.datatypes.WOOW_TALK_ERROR_CODE;

public interface IWoowTalkListener {
	// Connection status
    public void OnLoginCompleted(IJid myJid);
    public void OnLoginFailed(WOOW_TALK_ERROR_CODE errorCode);
    public void OnLogoutCompleted();
    public void OnConnectionLost(WOOW_DISCONNECT_REASON reason);
    
    // Roster Stuff
    public void OnRosterArrived(IRoster roster);
    /**
     * Gets the group name before and after the change as plain strings, not as roster objects.
     */
    public void OnRosterGroupChanged(String original_group, String new_group);

	public void OnRosterItemChanged(IRosterItem new_roster_item);

	public void OnPresenceChange(IStatus new_status);

	public void OnOnlineItemArrived(IOnlineItem online_item);

    public void OnLastEditHideTimestampReceived(IJid jid, IDateTime timestamp);

    // Address Book
    public void OnAddressBookItemUpdated(IAddressBookItem addressBookItem);

    public void OnAddressBookReceived(IAddressBook addressBook);

    // privacy
    public void OnPrivacyListArrived(IPrivacyList iPrivacyList);

    /**
     * Same IPrivacyList argument as OnPrivacyListArrived; the two differ only in which event they
     * report.
     */
    public void OnPrivacyListUpdated(IPrivacyList iPrivacyList);

    public void OnWoowNotificationReceived(String resource);

    /**
     * Gets the notification as a raw XML string, so parsing it is up to the implementer, unlike
     * the plain resource string above.
     */
    public void OnWoowXMLNotificationReceived(String xmlNotification);

    public void OnSystemMessageArrived(IMessage sysMessage);

    /**
     * The snooze setting is carried as an IDateTime, not as an on/off flag.
     */
    public void OnSnoozeSettingUpdated(IDateTime iDateTime);

    public void OnSnoozeSettingReceived(IDateTime iDateTime);

    /**
     * The seen setting, by contrast, is a plain boolean.
     */
    public void OnSeenSettingReceived(boolean seenSetting);

    public void OnSeenSettingUpdated(boolean seenSetting);
    
    public void OnGroupOrderReceived(IGroupsOrder iGroupsOrder);

    public void OnHistoryItemArrived(IHistoryItem itemArrived);

	// MUC information
	public void OnConversationListChanged(IConversation new_muc, boolean removed, IJid contact);

	// Conversation information
	public void OnConversationChanged(IConversation converstion_changed);
	public void OnConversationParticipantsChanged(IConversation conversation);
	/**
	 * Gets a dedicated notification type instead of the IConversation, so the implementer reads
	 * the error details from that object.
	 */
	public void OnConversationParticipantsChangeError(IConversationParticipantsChangeNotification notification);
	public void OnConversationInfoReceived(IConversation conversation);

    /**
     * fetchingTs comes with the list. The failure callback below takes no arguments, so a failure
     * cannot be matched to a particular fetch.
     */
    public void OnConversationListReceived(IConversationList list, IDateTime fetchingTs);

    public void OnConversationListFetchingFailed();
	public void OnReadNotification(IDateTime iDateTime);

	public void OnSubscriptionReceived(ISubscription subscription);

	public void OnAvatarMetadataArrived(IJid jid, IAvatarMetadata avatarMetadata);
	// Contact Info update
    public void OnContactInfoUpdated(IContactInfo updated_contact_info);
    // Contact Info list arrived
    public void OnContactInfoListReceived(IContactInfoList infoList);

    /**
     * nrEntries is a long count for the page fetched for conversationId, and iTs is the timestamp
     * that goes with it. The failure counterpart gets only the conversation jid.
     */
    public void OnHistoryPageFetchingComplete(IJid conversationId, long nrEntries, IDateTime iTs);

    public void OnHistoryPageFetchingFailed(IJid conversationId);
}
