/*
 * Creates and copies native objects through IFactoryNative using the factory pointer given at
 * construction, and wraps each returned pointer in the matching Impl class. Most wrappers it
 * returns are built with the release flag set, so the caller owns them. Copy methods unwrap their
 * argument to its native pointer and return null when the argument is not the expected Impl type.
 * The two notification creators accept null arguments by passing 0 for them, and return null when
 * native creation yields 0.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IAddressBook;
import com.velvevel.talk.api.IAddressBookItem;
import com.velvevel.talk.api.IArchiver;
import com.velvevel.talk.api.IAvatarMetadata;
import com.velvevel.talk.api.IChatStateNotificationMessage;
import com.velvevel.talk.api.ICloudFileNotification;
import com.velvevel.talk.api.IContactInfo;
import com.velvevel.talk.api.IConversationParticipantsChangeNotification;
import com.velvevel.talk.api.IConversationRenameNotification;
import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IDevice;
import com.velvevel.talk.api.IFactory;
import com.velvevel.talk.api.IField;
import com.velvevel.talk.api.IGeoLocation;
import com.velvevel.talk.api.IGroupsOrder;
import com.velvevel.talk.api.IHideMessage;
import com.velvevel.talk.api.IHistoryItem;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IMessage;
import com.velvevel.talk.api.IOnlineItem;
import com.velvevel.talk.api.IParticipantsList;
import com.velvevel.talk.api.IPrivacyList;
import com.velvevel.talk.api.IPrivacyListItem;
import com.velvevel.talk.api.IProxySettings;
import com.velvevel.talk.api.IRosterItem;
import com.velvevel.talk.api.ISharedContact;
import com.velvevel.talk.api.IStatus;
import com.velvevel.talk.api.ISubscription;
import com.velvevel.talk.api.jni.IFactoryNative;

/**
 * Implements the jni bridge to create items in the c/c++ layer
 */
public class FactoryImpl implements IFactory {
    /**
     * The native factory pointer is passed as the first argument to every IFactoryNative call; it
     * is final, and this class never releases it.
     */
    private final long pThis;

    public FactoryImpl(long _this) {
        pThis = _this;
    }

    @Override
    public IAddressBookItem CopyIAddressBookItem(IAddressBookItem from) {
        IAddressBookItem to = null;

        // instanceof is false for null, so a null argument, like an IAddressBookItem from another
        // implementation, yields null rather than an exception. Every Copy method below follows
        // this pattern.
        if(from instanceof AddressBookItemImpl){
            AddressBookItemImpl _from = (AddressBookItemImpl)from;
            // The pointer returned by the native copy is wrapped with the release flag, so freeing
            // it is the caller's job and is separate from the source wrapper.
            to = new AddressBookItemImpl(IFactoryNative.CopyIAddressBookItem(pThis,_from.GetCppPointer()), true);
        } // End if

        return to;
    }

    @Override
    public IContactInfo CopyIContactInfo(IContactInfo from) {
        IContactInfo to = null;

        if(from instanceof ContactInfoImpl){
            ContactInfoImpl _from = (ContactInfoImpl)from;
            to = new ContactInfoImpl(IFactoryNative.CopyIContactInfo(pThis,_from.GetCppPointer()), true);
        } // End if

        return to;
    }

    @Override
    public IDevice CopyIDevice(IDevice from) {

        IDevice to = null;

        if(from instanceof DeviceImpl){
            DeviceImpl _from = (DeviceImpl)from;
            to = new DeviceImpl(IFactoryNative.CopyIDevice(pThis, _from.GetCppPointer()), true);
        } // End if

        return to;

    }

    @Override
    public IField CopyIField(IField from) {

        IField to = null;

        if(from instanceof FieldImpl){
            FieldImpl _from = (FieldImpl)from;
            to = new FieldImpl(IFactoryNative.CopyIField(pThis,_from.GetCppPointer()), true);
        } // End if

        return to;

    }

    @Override
    public IGroupsOrder CopyIGroupsOrder(IGroupsOrder from) {

        IGroupsOrder to = null;

        if(from instanceof GroupsOrderImpl){
            GroupsOrderImpl _from = (GroupsOrderImpl) from;
            to = new GroupsOrderImpl(IFactoryNative.CopyIGroupsOrder(pThis, _from.GetCppPointer()), true);
        } // End if

        return to;
    }

    @Override
    public IHistoryItem CopyIHistoryItem(IHistoryItem from) {

        IHistoryItem to = null;

        if(from instanceof HistoryItemImpl){
            HistoryItemImpl _from = (HistoryItemImpl) from;
            to = new HistoryItemImpl(IFactoryNative.CopyIHistoryItem(pThis,_from.GetCppPointer()), true);
        } // End if

        return to;
    }

    @Override
    public IJid CopyIJid(IJid from) {

        IJid to = null;

        if(from instanceof JidImpl){
            JidImpl _from = (JidImpl) from;
            to = new JidImpl(IFactoryNative.CopyIJid(pThis,_from.GetCppPointer()), true);
        } // End if

        return to;
    }

    @Override
    public IOnlineItem CopyIOnlineItem(IOnlineItem from) {

        IOnlineItem to = null;

        if(from instanceof OnlineItemImpl){
            OnlineItemImpl _from = (OnlineItemImpl) from;
            to = new OnlineItemImpl(IFactoryNative.CopyIOnlineItem(pThis,_from.GetCppPointer()), true);
        } // End if

        return to;
    }

    @Override
    public IPrivacyList CopyIPrivacyList(IPrivacyList from) {

        IPrivacyList to = null;

        if (from instanceof PrivacyListImpl) {
            PrivacyListImpl _from = (PrivacyListImpl) from;
            to = new PrivacyListImpl(IFactoryNative.CopyIPrivacyList(pThis, _from.GetCppPointer()), true);
        } // End if

        return to;

    }

    @Override
    public IPrivacyListItem CopyIPrivacyListItem(IPrivacyListItem from) {

        IPrivacyListItem to = null;

        if (from instanceof PrivacyListItemImpl) {
            PrivacyListItemImpl _from = (PrivacyListItemImpl) from;
            to = new PrivacyListItemImpl(IFactoryNative.CopyIPrivacyListItem(pThis, _from.GetCppPointer()), true);

        } // End if

        return to;

    }

    @Override
    public IRosterItem CopyIRosterItem(IRosterItem from) {

        IRosterItem to = null;

        if (from instanceof RosterItemImpl) {
            RosterItemImpl _from = (RosterItemImpl) from;
            to = new RosterItemImpl(IFactoryNative.CopyIRosterItem(pThis, _from.GetCppPointer()), true);

        } // End if

        return to;

    }

    @Override
    public IAddressBook CreateIAddressBook() {
        long _addressBook = IFactoryNative.CreateIAddressBook(pThis);
        return new AddressBookImpl(_addressBook, true);
    }

    @Override
    public IAddressBookItem CreateIAddressBookItem() {
        long _addressBookItem = IFactoryNative.CreateIAddressBookItem(pThis);
        return new AddressBookItemImpl(_addressBookItem, true);
    }

    @Override
    public IArchiver CreateIArchiver(String componentId) {
        // componentId is passed to native unchanged, and null is not checked here.
        long _archiver = IFactoryNative.CreateIArchiver(pThis, componentId);
        return new ArchiverImpl(_archiver, true);
    }

    @Override
    public IAvatarMetadata CreateIAvatarMetadata() {
        long _avatarMetadata = IFactoryNative.CreateIAvatarMetadata(pThis);
        return new AvatarMetadataImpl(_avatarMetadata, true);
    }

    @Override
    public IChatStateNotificationMessage CreateIChatStateNotificationMessage() {

        long _chatStateNotificationMessage = IFactoryNative.CreateIChatStateNotificationMessage(pThis);
        return new ChatStateNotificationMessageImpl(_chatStateNotificationMessage, true);
    }

    @Override
    public ICloudFileNotification CreateICloudFileNotification() {
        return new CloudFileNotificationImpl(IFactoryNative.CreateICloudFileNotification(pThis), true);
    }

    @Override
    public IContactInfo CreateIContactInfo() {
        long contactInfoPointer = IFactoryNative.CreateIContactInfo(pThis);
        return new ContactInfoImpl(contactInfoPointer, true);
    }

    @Override
    public IConversationParticipantsChangeNotification CreateIConversationParticipantsChangeNotification(IJid roomJid, IParticipantsList addedParticipantsList) {
        // 0 stands for a missing argument, so a null roomJid or a null list still reaches the
        // native call.
        long roomJidPointer = 0;
        long addedParticipantsListPointer = 0;
        if (roomJid != null) {
            // These casts throw ClassCastException for any IJid or IParticipantsList that is not
            // this package's Impl. The Copy methods instead return null for such input.
            roomJidPointer = ((JidImpl) roomJid).GetCppPointer();
        }
        if (addedParticipantsList != null) {
            addedParticipantsListPointer = ((ParticipantsListImpl) addedParticipantsList).GetCppPointer();
        }
        // Both pointers are only read for this call. The Java wrappers passed in keep their own
        // release flags and are not changed here.
        long _conversationParticipantsChangeNotification = IFactoryNative.CreateIConversationParticipantsChangeNotification(pThis, roomJidPointer, addedParticipantsListPointer);

        // A zero pointer from native creation becomes null instead of a wrapper around 0.
        if (_conversationParticipantsChangeNotification == 0) {
            return null;
        }

        return new ConversationParticipantsChangeNotificationImpl(_conversationParticipantsChangeNotification, true);
    }

    @Override
    public IConversationRenameNotification CreateIConversationRenameNotification(IJid roomJid, String roomSubject) {
        long roomJidPointer = 0;
        if (roomJid != null) {
            roomJidPointer = ((JidImpl) roomJid).GetCppPointer();
        }
        // roomSubject goes to native as given, including null.
        long _conversationRenameNotification = IFactoryNative.CreateIConversationRenameNotification(pThis, roomJidPointer, roomSubject);

        if (_conversationRenameNotification == 0) {
            return null;
        }

        return new ConversationRenameNotificationImpl(_conversationRenameNotification, true);
    }

    @Override
    public IDateTime CreateIDateTime() {
        // No zero check is made here. If the native call returns 0, the wrapper holds 0, and its
        // Release and finalize skip the free because destroyObject only acts on a nonzero pointer.
        return new DateTimeImpl(IFactoryNative.CreateIDateTime(pThis), true);
    }

    @Override
    public IDateTime CreateIDateTime(long unixTimestamp) {
        return new DateTimeImpl(IFactoryNative.CreateIDateTime(pThis, unixTimestamp), true);
    }

    @Override
    public IDevice CreateIDevice(String uri, String name) {
        // uri and name are passed as given, and the wrapper owns the new device, so its Release
        // frees the native object.
        return new DeviceImpl(IFactoryNative.CreateIDevice(pThis, uri, name), true);
    }

    @Override
    public IField CreateIField() {
        long _field = IFactoryNative.CreateIField(pThis);
        return new FieldImpl(_field, true);
    }

    @Override
    public IGeoLocation CreateIGeoLocation() {
        long _geoLocation = IFactoryNative.CreateIGeoLocation(pThis);
        return new GeoLocationImpl(_geoLocation, true);
    }

    @Override
    public IGroupsOrder CreateIGroupsOrder() {
        long _groupOrder = IFactoryNative.CreateIGroupsOrder(pThis);
        return new GroupsOrderImpl(_groupOrder, true);
    }

    @Override
    public IHideMessage CreateIHideMessage() {
        long _hideMessage = IFactoryNative.CreateIHideMessage(pThis);
        return new HideMessageImpl(_hideMessage, true);
    }

    @Override
    public IJid CreateIJid() {
        long _jid = IFactoryNative.CreateIJid(pThis);
        return new JidImpl(_jid, true);
    }

    @Override
    public IJid CreateIJid(String jidStr) {
        // jidStr reaches native without any validation in this class, so the wrapper holds
        // whatever pointer native returns for that string.
        long _jid = IFactoryNative.CreateIJid(pThis, jidStr);
        return new JidImpl(_jid, true);
    }

    @Override
    public IMessage CreateIMessage() {
        long _message = IFactoryNative.CreateIMessage(pThis);
        return new MessageImpl(_message, true);
    }

    @Override
    public IParticipantsList CreateIParticipantsList() {
        long _participantsList = IFactoryNative.CreateIParticipantsList(pThis);
        return new ParticipantsListImpl(_participantsList, true);
    }

    @Override
    public IPrivacyList CreateIPrivacyList(){

        long _privacyList = IFactoryNative.CreateIPrivacyList(pThis);
        return new PrivacyListImpl(_privacyList);

    }

    @Override
    public IPrivacyListItem CreateIPrivacyListItem(){

        long _privacyListItem = IFactoryNative.CreateIPrivacyListItem(pThis);
        return new PrivacyListItemImpl(_privacyListItem, true);

    }

    @Override
    public IProxySettings CreateIProxySettings() {
        long _proxySettings = IFactoryNative.CreateIProxySettings(pThis);
        return new ProxySettingsImpl(_proxySettings, true);
    }

    @Override
    public IRosterItem CreateIRosterItem() {

        long _rosterItem = IFactoryNative.CreateIRosterItem(pThis);
        return new RosterItemImpl(_rosterItem, true);

    }

    @Override
    public ISharedContact CreateISharedContact() {
        long _sharedContact = IFactoryNative.CreateISharedContact(pThis);
        return new SharedContactImpl(_sharedContact, true);
    }

    @Override
    public IStatus CreateIStatus() {
        long _status = IFactoryNative.CreateIStatus(pThis);
        return new StatusImpl(_status, true);
    }

    @Override
    public ISubscription CreateISubscription() {
        long _subscription = IFactoryNative.CreateISubscription(pThis);
        return new SubscriptionImpl(_subscription, true);
    }
}
