/*
 * Wraps a native chat engine behind the IWoowTalk interface, so Java callers never touch the
 * native layer directly. The constructor allocates the native engine, fetches its media engine,
 * and starts a connection-state receiver on the same handle. Outgoing calls unwrap the Java
 * argument objects into native handles through GetCppPointer and pass them to IWoowTalkNative,
 * always with pThis as the first argument. The Signal methods go the other way: each wraps
 * incoming handles in new Java wrappers and broadcasts them to the registered listeners in order.
 * Release and finalization share one guarded teardown, which stops monitoring, frees the native
 * engine once and zeroes pThis.
 */
package com.velvevel.talk.api.impl;

import android.content.Context;

import com.velvevel.talk.api.IAddressBookItem;
import com.velvevel.talk.api.IAvatarMetadata;
import com.velvevel.talk.api.IChatStateNotificationMessage;
import com.velvevel.talk.api.ICloudFileNotification;
import com.velvevel.talk.api.IContactInfo;
import com.velvevel.talk.api.IConversationParticipantsChangeNotification;
import com.velvevel.talk.api.IConversationRenameNotification;
import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IFactory;
import com.velvevel.talk.api.IGeoLocation;
import com.velvevel.talk.api.IGroupsOrder;
import com.velvevel.talk.api.IHideMessage;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IMediaEngine;
import com.velvevel.talk.api.IMessage;
import com.velvevel.talk.api.IPrivacyList;
import com.velvevel.talk.api.IProxySettings;
import com.velvevel.talk.api.IRosterItem;
import com.velvevel.talk.api.ISharedContact;
import com.velvevel.talk.api.IStatus;
import com.velvevel.talk.api.ISubscription;
import com.velvevel.talk.api.IWoowTalk;
import com.velvevel.talk.api.datatypes.CONTACT_CLIENT_CAPABILITIES_FLAGS;
import com.velvevel.talk.api.datatypes.WOOW_DISCONNECT_REASON;
import com.velvevel.talk.api.datatypes.WOOW_TALK_ERROR_CODE;
import com.velvevel.talk.api.jni.IWoowTalkNative;
import com.velvevel.talk.api.listeners.IWoowTalkListener;
import com.velvevel.talk.api.utils.ConnectionStateReceiver;

import java.util.ArrayList;

/**
 * Implementation of the IWoowTalk interface
 **/
public class WoowTalkImpl implements IWoowTalk {

    /**
     * Handle of the native engine passed as the first argument to every IWoowTalkNative call; 0
     * means it was never allocated or has already been released.
     */
    private long pThis;
    /**
     * Set to true only as the constructor's last step, so destroyObject never releases an engine
     * whose construction threw partway through.
     */
    private boolean should_release = false;
    /**
     * Built once in the constructor around the native media engine handle; GetMediaEngine hands
     * back this same instance every time.
     */
    private IMediaEngine media_engine_ = null;
    /**
     * Listeners are called in the order they were registered. Adding the same listener twice makes
     * it receive every event twice, and RemoveListener drops only the first matching entry.
     */
    private final ArrayList<IWoowTalkListener> listenersArray = new ArrayList<>();

    /**
     * Holds the same native handle as pThis. The constructor starts it, SignalOnLoginCompleted
     * refreshes it, and destroyObject stops it.
     */
    private final ConnectionStateReceiver connectionStateReceiver;

    @SuppressWarnings({ "UnusedDeclaration" })
    public WoowTalkImpl(Context context) throws Exception {

        // Alloc receives this Java object as well as returning the new handle; a zero handle
        // aborts construction before anything else is set up.
        pThis = IWoowTalkNative.Alloc(this);
        if (pThis == 0)
            throw new Exception("Invalid native pointer");

        // The media engine handle is derived from the engine handle. If it is zero, the
        // constructor throws while should_release is still false, so this object never releases
        // the engine it just allocated.
        long _pMediaEngine = IWoowTalkNative.GetMediaEngine(pThis);
        if (_pMediaEngine == 0)
            throw new Exception("Invalid native pointer");

        media_engine_ = new MediaEngineImpl(_pMediaEngine, context);

        // Monitoring starts only after both native handles have been checked, so the receiver is
        // never handed a zero handle from this constructor.
        connectionStateReceiver = new ConnectionStateReceiver(pThis);
        connectionStateReceiver.StartMonitoring(context);

        // Marks construction as complete; from here on, destroyObject may stop the receiver and
        // release the engine.
        should_release = true;
    }

    @Override
    protected void finalize() throws Throwable {
        // Reaches the same teardown as Release. If Release already ran, pThis is 0 and this call
        // does nothing.
        destroyObject();
        super.finalize();
    }

    /**
     * Synchronized so an explicit Release and the finalizer thread cannot both pass the check and
     * release the same handle. The receiver is stopped before the native engine is released
     * because the receiver holds that same handle.
     */
    private synchronized void destroyObject() {

        if (pThis != 0 && should_release) {

            connectionStateReceiver.StopMonitoring();
            IWoowTalkNative.Release(pThis);

            // Zeroing the handle turns any later destroyObject call, whether from Release or
            // finalize, into a no-op.
            pThis = 0;
        }
    }

    @Override
    public IJid AddConversationParticipant(IConversationParticipantsChangeNotification change_notification, String uri) {

        // A null or foreign notification is passed to native code as handle 0 rather than rejected
        // here.
        long pChange = 0;
        if (change_notification instanceof ConversationParticipantsChangeNotificationImpl) {
            pChange = ((ConversationParticipantsChangeNotificationImpl) change_notification).GetCppPointer();
        }

        IJid toReturn = null;
        long pAdded = IWoowTalkNative.AddConversationParticipant(pThis, pChange, uri);

        // Returns null when native code reports no participant handle; otherwise returns a new
        // JidImpl around the returned handle.
        if (pAdded != 0)
            toReturn = new JidImpl(pAdded);

        return toReturn;
    }

    @Override
    public void AddListener(IWoowTalkListener listener) {
        // No null check and no duplicate check are made before adding.
        listenersArray.add(listener);
    }

    @Override
    public String ApiVersion() {
        return IWoowTalkNative.ApiVersion(pThis);
    }

    @Override
    public int GetClientCapabilityVersion(CONTACT_CLIENT_CAPABILITIES_FLAGS flags) {
        // The enum is passed to native code as its int value from getValue.
        return IWoowTalkNative.GetClientCapabilityVersion(
                pThis,
                flags.getValue()
        );
    }

    @Override
    public IFactory GetFactory() {
        // Builds a new FactoryImpl wrapper on each call, around whatever handle native code
        // returns.
        return new FactoryImpl(IWoowTalkNative.GetFactory(pThis));
    }

    @Override
    public boolean GetLastSeenSetting() {
        return IWoowTalkNative.GetLastSeenSetting(pThis);
    }

    @Override
    public String GetLoggedJid() {
        return IWoowTalkNative.GetLoggedJid(pThis);
    }

    @Override
    public IMediaEngine GetMediaEngine() {
        return media_engine_;
    }

    @Override
    public IProxySettings GetProxySettings() {

        // The handle is wrapped without a zero check, so callers always receive a
        // ProxySettingsImpl object.
        long pSettings = IWoowTalkNative.GetProxySettings(pThis);
        IProxySettings to_return = new ProxySettingsImpl(pSettings);

        return to_return;
    }

    @Override
    public boolean GetSnoozeSetting() {
        return IWoowTalkNative.GetSnoozeSetting(pThis);
    }

    @Override
    public boolean HideMessages(IJid pJid, ArrayList<IHideMessage> messages) {

        // A null list sends a null array to native code. If any element is not a HideMessageImpl,
        // the method returns false before any native call; for example, a list of three whose
        // second element is foreign returns false and sends nothing.
        boolean to_return = false;
        long[] pMessages = null;

        if (messages != null) {

            // The array is sized to the list, so index fills every slot exactly once when all
            // elements qualify.
            pMessages = new long[messages.size()];
            int index = 0;

            for (IHideMessage ihide_message : messages) {

                if (!(ihide_message instanceof HideMessageImpl))
                    return to_return;

                pMessages[index++] = ((HideMessageImpl) ihide_message).GetCppPointer();
            }
        }

        to_return = IWoowTalkNative.HideMessages(
                pThis,
                ((JidImpl) pJid).GetCppPointer(),
                pMessages
        );

        return to_return;
    }

    @Override
    public void Login(String jid, String password, boolean register_user) {

        // Nothing is returned here; in this class the login outcome reaches listeners only through
        // SignalOnLoginCompleted or SignalOnLoginFailed.
        IWoowTalkNative.Login(
                pThis,
                jid,
                password,
                register_user
        );
    }

    @Override
    public boolean Logout() {
        return IWoowTalkNative.Logout(pThis);
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    public void OnHistoryPageFetchingFailed(long jid) {

        IJid pJid = new JidImpl(jid);

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnHistoryPageFetchingFailed(pJid);
        }
    }

    @Override
    public boolean PushAvatar(IAvatarMetadata avatar_metadata) {

        // Null or foreign metadata is sent to native code as handle 0 instead of returning false.
        long pMetadata = 0;
        if (avatar_metadata != null && avatar_metadata instanceof AvatarMetadataImpl) {
            pMetadata = ((AvatarMetadataImpl)avatar_metadata).GetCppPointer();
        }

        return IWoowTalkNative.PushAvatar(pThis, pMetadata);
    }

    @Override
    public boolean PushReadNotification(IDateTime timestamp) {

        // A null or foreign timestamp returns false without calling native code.
        if (timestamp instanceof DateTimeImpl) {
            long pDateTime = ((DateTimeImpl) timestamp).GetCppPointer();
            return IWoowTalkNative.PushReadNotification(pThis, pDateTime);
        }

        return false;
    }

    @Override
    public boolean PushStatus(IStatus status) {

        if (status instanceof StatusImpl) {

            long pStatus = ((StatusImpl)status).GetCppPointer();
            return IWoowTalkNative.PushStatus(pThis, pStatus);
        }

        return false;
    }

    @Override
    public void Release() {
        // Repeated calls do nothing after the first, because destroyObject clears pThis.
        destroyObject();
    }

    @Override
    public boolean RemoveConversationParticipant(IConversationParticipantsChangeNotification change_notification) {

        // Mirrors AddConversationParticipant: a null or foreign notification is sent as handle 0.
        long pChange = 0;
        if (change_notification instanceof ConversationParticipantsChangeNotificationImpl) {
            pChange = ((ConversationParticipantsChangeNotificationImpl)change_notification).GetCppPointer();
        }
        return IWoowTalkNative.RemoveConversationParticipant(pThis, pChange);
    }

    @Override
    public void RemoveListener(IWoowTalkListener listener) {
        // Removes the first entry equal to the listener; nothing tells the caller whether one was
        // found.
        listenersArray.remove(listener);
    }

    @Override
    public boolean RenameConversation(IConversationRenameNotification rename_notification) {

        if (rename_notification instanceof ConversationRenameNotificationImpl) {

            long pNotification = ((ConversationRenameNotificationImpl)rename_notification).GetCppPointer();
            return IWoowTalkNative.RenameConversation(pThis, pNotification);
        }

        return false;
    }

    @Override
    public boolean RequestAddressBook() {
        return IWoowTalkNative.RequestAddressBook(pThis);
    }

    @Override
    public boolean RequestContactInfoList() {
        return IWoowTalkNative.RequestContactInfoList(pThis);
    }

    @Override
    public boolean RequestContactPresence(IJid pJid) {

        boolean to_return = false;

        // A null or foreign jid returns false without a native call.
        if (pJid != null && pJid instanceof JidImpl) {
            to_return = IWoowTalkNative.RequestContactPresence(pThis, ((JidImpl) pJid).GetCppPointer());
        }

        return to_return;
    }

    @Override
    public boolean RequestConversationHistory(IJid pJid, IDateTime pStartTime, IDateTime pEndTime, long max_items) {

        // Both time bounds are optional and become 0 when null or foreign, but the jid is
        // required. For example, a null start, a DateTimeImpl end and a JidImpl jid send (pThis,
        // jidPtr, 0, endPtr, max_items) to native code.
        long pStart = 0;
        if (pStartTime instanceof DateTimeImpl)
            pStart = ((DateTimeImpl) pStartTime).GetCppPointer();

        long pEnd = 0;
        if (pEndTime instanceof DateTimeImpl)
            pEnd = ((DateTimeImpl) pEndTime).GetCppPointer();

        boolean to_return = false;
        if (pJid instanceof JidImpl) {
            to_return = IWoowTalkNative.RequestConversationHistory(
                    pThis,
                    ((JidImpl) pJid).GetCppPointer(),
                    pStart,
                    pEnd,
                    max_items
            );
        }

        return to_return;
    }

    @Override
    public boolean RequestConversationInfo(IJid pJid) {

        boolean to_return = false;

        if (pJid instanceof JidImpl) {
            to_return = (IWoowTalkNative.RequestConversationInfo(pThis, ((JidImpl) pJid).GetCppPointer()));
        }

        return to_return;
    }

    @Override
    public boolean RequestConversationsList(IDateTime requested_datetime, IDateTime cycle_datetime, int recent_tids_array, boolean return_contacts_count) {

        // Either datetime may be null or foreign and is then sent as 0; recent_tids_array and
        // return_contacts_count pass through unchanged.
        long pRequestedTime = 0;
        if (requested_datetime instanceof DateTimeImpl) {

            pRequestedTime = ((DateTimeImpl)requested_datetime).GetCppPointer();
        }

        long pCycledTime = 0;
        if (cycle_datetime instanceof DateTimeImpl) {

            pCycledTime = ((DateTimeImpl)cycle_datetime).GetCppPointer();
        }

        return IWoowTalkNative.RequestConversationsList(
                pThis,
                pRequestedTime,
                pCycledTime,
                recent_tids_array,
                return_contacts_count
        );
    }

    @Override
    public boolean RequestLastEditHideTimestamp(IJid pJid) {

        boolean to_return = false;

        // Returns false for a null or foreign jid, and otherwise returns the native result.
        if (pJid != null && pJid instanceof JidImpl) {
            to_return = IWoowTalkNative.RequestLastEditHideTimestamp(pThis, ((JidImpl) pJid).GetCppPointer());
        }

        return to_return;
    }

    @Override
    public boolean RequestRoster() {
        return IWoowTalkNative.RequestRoster(pThis);
    }

    @Override
    public boolean SendAddressBookItemUpdate(IAddressBookItem itemUpdate) {

        // Same unwrap pattern as the other senders: only the matching Impl type reaches native
        // code, and anything else returns false.
        if (itemUpdate instanceof AddressBookItemImpl) {
            long pItem = ((AddressBookItemImpl)itemUpdate).GetCppPointer();
            return IWoowTalkNative.SendAddressBookItemUpdate(pThis, pItem);
        }
        return false;
    }

    @Override
    public boolean SendChatStateNotificationMessage(IChatStateNotificationMessage pMessage) {

        if (pMessage instanceof ChatStateNotificationMessageImpl) {

            long pCppMessage = ((ChatStateNotificationMessageImpl) pMessage).GetCppPointer();
            return IWoowTalkNative.SendChatStateNotificationMessage(pThis, pCppMessage);
        }

        return false;
    }

    @Override
    public boolean SendContactInfoUpdate(IContactInfo contactInfo) {

        if (contactInfo instanceof ContactInfoImpl) {
            long pContactInfo = ((ContactInfoImpl)contactInfo).GetCppPointer();
            return IWoowTalkNative.SendContactInfoUpdate(pThis, pContactInfo);
        }

        return false;
    }

    @Override
    public boolean SendConversationSeen(IJid pJid) {

        // Unlike most jid-taking methods, a null or foreign jid does not return false early; it is
        // sent to native code as handle 0.
        long pCppJid = 0;
        if (pJid instanceof JidImpl) {
            pCppJid = ((JidImpl) pJid).GetCppPointer();
        }

        return IWoowTalkNative.SendConversationSeen(pThis, pCppJid);
    }

    @Override
    public boolean SendGeoLocation(IGeoLocation geoLocation) {

        if (geoLocation instanceof GeoLocationImpl) {

            long cppGeoLocation = ((GeoLocationImpl)geoLocation).GetCppPointer();
            return IWoowTalkNative.SendGeoLocation(pThis, cppGeoLocation);
        }

        return false;
    }

    @Override
    public boolean SendGroupOrder(IGroupsOrder order) {

        if (order instanceof GroupsOrderImpl) {

            long order_pointer = ((GroupsOrderImpl)order).GetCppPointer();
            return IWoowTalkNative.SendGroupOrder(pThis, order_pointer);
        }

        return false;
    }

    @Override
    public boolean SendMessage(IMessage message) {

        if (message instanceof MessageImpl) {

            long cppMessage = ((MessageImpl)message).GetCppPointer();
            return IWoowTalkNative.SendMessage(pThis, cppMessage);
        }

        return false;
    }

    @Override
    public boolean SendPrivacyListRequest(String listName) {
        return IWoowTalkNative.SendPrivacyListRequest(pThis, listName);
    }

    @Override
    public boolean SendPrivacyListUpdate(IPrivacyList list) {

        if (list instanceof PrivacyListImpl) {

            long pCppList = ((PrivacyListImpl)list).GetCppPointer();
            return IWoowTalkNative.SendPrivacyListUpdate(pThis, pCppList);
        }

        return false;
    }

    @Override
    public boolean SendRosterGroupUpdate(String group, String newGroupName) {
        return IWoowTalkNative.SendRosterGroupUpdate(pThis, group, newGroupName);
    }

    @Override
    public boolean SendRosterUpdate(ArrayList<IRosterItem> items) {

        boolean to_return = false;

        // An empty list returns false without a native call; a null list is not checked before
        // isEmpty is called.
        if (!items.isEmpty()) {

            int index = 0;
            long[] updates = new long[items.size()];

            for (IRosterItem rosterItem : items) {

                // A single foreign item rejects the whole batch before anything is sent.
                if (!(rosterItem instanceof RosterItemImpl))
                    return false;

                updates[index++] = ((RosterItemImpl)rosterItem).GetCppPointer();
            }

            to_return = IWoowTalkNative.SendRosterUpdate(pThis, updates);
        }

        return to_return;
    }

    @Override
    public boolean SendSharedCloudFile(ICloudFileNotification pCloudFileNotification) {
        // The argument is unwrapped by a direct cast, with no type check first.
        return IWoowTalkNative.SendSharedCloudFile(
                pThis,
                ((CloudFileNotificationImpl)pCloudFileNotification).GetCppPointer()
        );
    }

    @Override
    public boolean SendSharedContact(ISharedContact shared_contact) {

        boolean to_return = false;
        // Returns false without a native call when the contact is null or of another
        // implementation.
        if (shared_contact instanceof SharedContactImpl) {

            to_return = IWoowTalkNative.SendSharedContact(
                    pThis,
                    ((SharedContactImpl) shared_contact).GetCppPointer()
            );
        }

        return to_return;
    }

    @Override
    public boolean SendSubscription(ISubscription subscription) {

        if (subscription instanceof SubscriptionImpl) {
            long pCppSubscription = ((SubscriptionImpl)subscription).GetCppPointer();
            return IWoowTalkNative.SendSubscription(pThis, pCppSubscription);
        }

        return false;
    }

    @Override
    public boolean SetAPICachingPath(String cache_dir) {
        return IWoowTalkNative.SetAPICachingPath(pThis, cache_dir);
    }

    @Override
    public boolean SetConnectionServer(String host, int port) {
        return IWoowTalkNative.SetConnectionServer(pThis, host, port);
    }

    @Override
    public boolean SetDeviceID(String device_uuid, String voip_pn_token) {
        return IWoowTalkNative.SetDeviceID(pThis, device_uuid, voip_pn_token);
    }

    @Override
    public boolean SetLastSeenSetting(boolean enabled) {
        return IWoowTalkNative.SetLastSeenSetting(pThis, enabled);
    }

    @Override
    public boolean SetLogToFile(String file_path) {
        return IWoowTalkNative.SetLogToFile(pThis, file_path);
    }

    @Override
    public boolean SetLogsEncryptionKey(String password) {
        return IWoowTalkNative.SetLogsEncryptionKey(pThis, password);
    }

    @Override
    public boolean SetProxySettings(IProxySettings proxySettings) {

        boolean to_return = false;
        // Only a ProxySettingsImpl reaches native code; a null or other implementation returns
        // false.
        if (proxySettings instanceof ProxySettingsImpl) {

            to_return = IWoowTalkNative.SetProxySettings(
                    pThis,
                    ((ProxySettingsImpl) proxySettings).GetCppPointer()
            );
        }

        return to_return;
    }

    @Override
    public boolean SetSnoozeSetting(IDateTime timestamp) {

        // A null timestamp is sent as handle 0; any non-null value is cast directly to
        // DateTimeImpl.
        long pTimestamp = 0;
        if (timestamp != null) {
            pTimestamp = ((DateTimeImpl)timestamp).GetCppPointer();
        }

        return IWoowTalkNative.SetSnoozeSetting(pThis, pTimestamp);
    }

    @Override
    public boolean SetXMPPDumpToFile(String file_path) {
        return IWoowTalkNative.SetXMPPDumpToFile(pThis, file_path);
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnAddressBookItemUpdated(long pAddressBookItem) {

        // Like every Signal method, this wraps the handle once and shares that one wrapper with
        // all listeners. A listener must not add or remove listeners during the callback, because
        // the for-each iterator over the ArrayList would then throw
        // ConcurrentModificationException.
        IAddressBookItem item = new AddressBookItemImpl(pAddressBookItem);

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnAddressBookItemUpdated(item);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnAddressBookReceived(long pAddressBook) {

        AddressBookImpl addressBook = new AddressBookImpl(pAddressBook);

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnAddressBookReceived(addressBook);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnAvatarMetadataArrived(long pJid, long pMetadata) {

        // Two wrappers are built, one per handle, before any listener is called.
        IAvatarMetadata metadata = new AvatarMetadataImpl(pMetadata);
        IJid jid = new JidImpl(pJid);

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnAvatarMetadataArrived(jid, metadata);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnConnectionLost(int disconnectReason) {

        // The raw reason code is converted once through WOOW_DISCONNECT_REASON.get, and every
        // listener receives that same value.
        WOOW_DISCONNECT_REASON woowDisconnectReason = WOOW_DISCONNECT_REASON.get(disconnectReason);

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnConnectionLost(woowDisconnectReason);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnContactInfoListReceived(long pContactInfoList) {

        ContactInfoListImpl contactInfoList = new ContactInfoListImpl(pContactInfoList);

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnContactInfoListReceived(contactInfoList);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnContactInfoUpdated(long pContactInfo) {

        IContactInfo contactInfo = new ContactInfoImpl(pContactInfo);

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnContactInfoUpdated(contactInfo);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnConversationChanged(long pConversation) {

        ConversationImpl conversation = new ConversationImpl(pConversation);

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnConversationChanged(conversation);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnConversationInfoReceived(long pConversation) {

        ConversationImpl conversation = new ConversationImpl(pConversation);

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnConversationInfoReceived(conversation);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnConversationListChanged(long pConversation, boolean isNew, long pJid) {

        ConversationImpl conversation = new ConversationImpl(pConversation);
        // A zero jid handle reaches listeners as a null jid, while the conversation is always
        // wrapped.
        IJid jid = null;

        if (pJid != 0)
            jid = new JidImpl(pJid);


        for (IWoowTalkListener listener : listenersArray) {
            listener.OnConversationListChanged(conversation, isNew, jid);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnConversationListFetchingFailed() {

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnConversationListFetchingFailed();
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnConversationListReceived(long pConversationList, long pTimestamp) {

        ConversationListImpl conversationList = new ConversationListImpl(pConversationList);
        IDateTime timestamp = new DateTimeImpl(pTimestamp);

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnConversationListReceived(conversationList, timestamp);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnConversationParticipantsChangeError(long pRenameNotification) {

        // The handle is wrapped as a participants change notification and passed to the error
        // callback.
        IConversationParticipantsChangeNotification notification = new ConversationParticipantsChangeNotificationImpl(pRenameNotification);

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnConversationParticipantsChangeError(notification);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnConversationParticipantsChanged(long pConversation) {

        ConversationImpl conversation = new ConversationImpl(pConversation);

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnConversationParticipantsChanged(conversation);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    protected void SignalOnGroupOrderReceived(long pOrder) {

        IGroupsOrder order = new GroupsOrderImpl(pOrder);

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnGroupOrderReceived(order);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnHistoryItemArrived(long pHistoryItem) {

        HistoryItemImpl historyItem = new HistoryItemImpl(pHistoryItem);

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnHistoryItemArrived(historyItem);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnHistoryPageFetchingComplete(long pJid, long pageContentLen, long pTimestamp) {

        IJid jid = new JidImpl(pJid);
        // A zero timestamp handle reaches listeners as null; pageContentLen is forwarded
        // unchanged.
        IDateTime timestamp = null;

        if (pTimestamp != 0)
            timestamp = new DateTimeImpl(pTimestamp);

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnHistoryPageFetchingComplete(jid, pageContentLen, timestamp);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnLastEditHideTimestampReceived(long pJid, long pLastEditHideTimestamp) {

        IJid jid = new JidImpl(pJid);
        IDateTime lastEditHideTimestamp = new DateTimeImpl(pLastEditHideTimestamp);

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnLastEditHideTimestampReceived(jid, lastEditHideTimestamp);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnLoginCompleted(long pJid) {

        IJid jid = new JidImpl(pJid);
        // The receiver's connection state is refreshed before any listener hears that login
        // completed.
        connectionStateReceiver.UpdateCurrentConnection();

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnLoginCompleted(jid);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnLoginFailed(int errorReason) {

        for (IWoowTalkListener listener : listenersArray) {
            // The error code is converted inside the loop, so WOOW_TALK_ERROR_CODE.get runs once
            // per listener.
            listener.OnLoginFailed(WOOW_TALK_ERROR_CODE.get(errorReason));
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnLogoutCompleted() {

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnLogoutCompleted();
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    protected void SignalOnOnlineItemArrived(long pOnlineItem) {

        OnlineItemImpl onlineItem = new OnlineItemImpl(pOnlineItem);

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnOnlineItemArrived(onlineItem);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnPresenceChange(long pStatus) {

        IStatus status = new StatusImpl(pStatus);

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnPresenceChange(status);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnPrivacyListArrived(long pPrivacyList) {

        IPrivacyList privacyList = new PrivacyListImpl(pPrivacyList);

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnPrivacyListArrived(privacyList);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnPrivacyListUpdated(long pPrivacyList) {

        IPrivacyList privacyList = new PrivacyListImpl(pPrivacyList);

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnPrivacyListUpdated(privacyList);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnReadNotification(long pTimestamp) {

        IDateTime timestamp = new DateTimeImpl(pTimestamp);

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnReadNotification(timestamp);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnRosterArrived(long pRoster) {

        RosterImpl roster = new RosterImpl(pRoster);

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnRosterArrived(roster);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnRosterGroupChanged(String oldName, String newName) {

        // Both names are forwarded as given, with no wrapping.
        for (IWoowTalkListener listener : listenersArray) {
            listener.OnRosterGroupChanged(oldName, newName);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnRosterItemChanged(long pRosterItem) {

        IRosterItem rosterItem = new RosterItemImpl(pRosterItem);

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnRosterItemChanged(rosterItem);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnSeenSettingReceived(boolean seen_setting) {

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnSeenSettingReceived(seen_setting);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnSeenSettingUpdated(boolean seen_setting) {

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnSeenSettingUpdated(seen_setting);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnSnoozeSettingReceived(long pTimestamp) {

        // Unlike the history page signal, this timestamp is wrapped even when its handle is 0.
        IDateTime timestamp = new DateTimeImpl(pTimestamp);

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnSnoozeSettingReceived(timestamp);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnSnoozeSettingUpdated(long pTimestamp) {

        IDateTime timestamp = new DateTimeImpl(pTimestamp);

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnSnoozeSettingUpdated(timestamp);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    protected void SignalOnSubscriptionReceived(long pSubscription) {

        ISubscription subscription = new SubscriptionImpl(pSubscription);

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnSubscriptionReceived(subscription);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnSystemMessageArrived(long pMessage) {

        IMessage systemMessage = new MessageImpl(pMessage);

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnSystemMessageArrived(systemMessage);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnWoowNotificationReceived(String notification) {

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnWoowNotificationReceived(notification);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    protected void SignalOnWoowXMLNotificationReceived(String notification) {

        for (IWoowTalkListener listener : listenersArray) {
            listener.OnWoowXMLNotificationReceived(notification);
        }
    }

    @Override
    public boolean UserLoggedIn() {
        // Asks native code each time; no login state is cached on the Java side.
        return IWoowTalkNative.UserLoggedIn(pThis);
    }

}
