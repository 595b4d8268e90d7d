package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.CONTACT_CLIENT_CAPABILITIES_FLAGS;
import com.velvevel.talk.api.listeners.IWoowTalkListener;

import java.util.ArrayList;

/**
 * WoowTalk API interface
 */

public interface IWoowTalk
{
    
    /**
     * Instances come only from WoowTalkFactory.GetNewInstance. Every instance must be created on
     * the same thread as the first one, and a call from any other thread throws before an instance
     * is built. Most requests here return a boolean. AddConversationParticipant returns an IJid
     * instead. Release frees what the SDK acquired for this instance.
     */
    public IFactory                                     GetFactory();
    
    /**
     * Used to release the acquired resources from the sdk
     */
    
    public void                                         Release();
    
    /**
	 * Make sure to add a listener of type IWoowTalkListener and provide a concrete
	 * implementation. The provided listener is called when the events are received.
	 * @param listener
	 */
	
	public void 				                        AddListener(IWoowTalkListener listener);
	
	/**
	 * Should be used to remove one of the previously added listeners.
	 * @param listener
	 */
	
	public void 				                        RemoveListener(IWoowTalkListener listener);
	
	/*
	 * Initialisation methods
	 */
	
	/**
	 * Logs to the woowtalk stack
	 * @param username
	 * @param password
	 * @param bRememberPassword remember password
	 */
	
	public void 				                        Login(String username, String password, boolean bRememberPassword);
	
	/**
	 * 	Logs out the current user
	 * 	@return boolean
	 */
	
	public boolean 				                        Logout();
	
	/**
	 * Returns the API SDK version
	 */
	
	public String                                       ApiVersion();
	
	/**
	 * Returns the version of the client capability.
	 * Pass a CONTACT_CLIENT_CAPABILITIES_FLAGS value to this method to get one of the client versions.
	 * @param flags The client capabilities for flag
	 * @return int
	 */
	
	public int                                          GetClientCapabilityVersion(CONTACT_CLIENT_CAPABILITIES_FLAGS flags);
	
	
	/**
	 * 	Method used by developers to know if the user is currently logged in
	 *  @return boolean
	 */
	
	public boolean 				                        UserLoggedIn();
	
	/**
	 * 	Method used by developers to get the currently logged in user name
	 *  @return String
	 */
	
	public String 				                        GetLoggedJid();
	
	
	
	
	/*
	 * Network configuration methods
	 */
	
	/**
	 * Sets the id and the name of this device
	 */
	
	public boolean				                        SetDeviceID(String deviceID,String deviceName);
	
	/**
	 * Sets the address of the xmpp server
	 * @param host
	 * @param port
	 * @return boolean
	 */
	
	public boolean 				                        SetConnectionServer(String host, int port);
	
	
	/**
	 * Sets the path to be used by the api for cache purposes.
	 * @param apiCachingPath
	 */
	
	public boolean 				                        SetAPICachingPath(String apiCachingPath);
	
	/**
	 * Enable log to file.
	 * @param path
	 */
	
	public boolean 				                        SetLogToFile(String path);
	
	/**
	 * Enable XMPP dump to file.
	 * @param path path to the file where the xmpp dump will be logged
	 */
	
	public boolean SetXMPPDumpToFile(String path);
	
	/*
     * Encryption methods
     */
    
    /**
     * Sets the encryption key for the logs' db.
     */
    
    public boolean                                      SetLogsEncryptionKey(String encryptionKey);
    
	/*
	 * Proxy settings 
	 */
	
	/*
	 * Method used to set the proxy settings
	 * */
	
	public boolean 				                        SetProxySettings(IProxySettings ps);

	
	/*
	 * Used to get the actual proxy settings
	 */
	
	public IProxySettings 		                        GetProxySettings();
	
	
	/*
	 * Push Message based methods
	 */
	
	/**
	 * 	Method used to send a message
	 * @return boolean
	 */
	
	public boolean 				                        SendMessage(IMessage msg);
	
	
	
	/*
	 * 	General status methods
	 */
	
	/*
	 * 	Method used by developers when they want to update their status message
	 * 	@return boolean
	 */
	
	public boolean 				                        PushStatus(IStatus status);
	
	
	
	
	
	/*
	 * Contact related messages
	 */
	
	/**
	 * 	Sends a subscription
	 */
	
	public boolean 												SendSubscription(ISubscription subscription);
	
	/**
	 *	Sends an update of the roster items
	 */
	
	public boolean 				                        SendRosterUpdate(ArrayList<IRosterItem> rosterItem);
	
	/**
	 *  Sends an update of an address book item.
	 */
	
	public boolean                                      SendAddressBookItemUpdate(IAddressBookItem update);
	
	/*
	 * 	Pushes the avatar metadata
	 */
	
	public boolean										PushAvatar(IAvatarMetadata avatar);
	
	/**
	 * 	Request Roster
	 */
	
	public boolean 				                        RequestRoster();
	
	/**
	 * 	Request Address Book
	 */
	
	public boolean                                      RequestAddressBook();
	
	/**
	 * 	Request Contact info List
	 */
	
	public boolean                                      RequestContactInfoList();
	
	/**
	 * 	Sends an update of the contact information
	 */
	
	public boolean 				                        SendContactInfoUpdate(IContactInfo info);
	
	/**
	 * 	Request the presence of the user defined in the Jid param
	 */
	
	public boolean 				                        RequestContactPresence(IJid jid);
	
	/**
	 * 	Sends an update of a roster group
	 */
	
	public boolean 				                        SendRosterGroupUpdate(String currentGroup,String newGroup);
	
	/**
	 * 	Sends a request for the given privacy list
	 */
	
	public boolean 				                        SendPrivacyListRequest(String list);
	
	/**
	 * 	Sends a new order of groups.
	 */
	
	public boolean 												SendGroupOrder(IGroupsOrder groupOrder);
	
	/**
	 * Sends a privacy list to the WoowTalk stack
	 * @param privacyList
	 */
	
	public boolean                                      SendPrivacyListUpdate(IPrivacyList privacyList);
	
	
	
	
	/*
	 * Last seen and notifications methods
	 */
	
	/**
	 * Gets the last seen configuration 
	 */
	
	public boolean 				                        GetLastSeenSetting();
	
	/**
	 * Gets the snooze blocking setting 
	 */
	
	public boolean 			                            GetSnoozeSetting();
	
	/*
	 * 	Set the last seen
	 * 	@return boolean
	 */
	
	public boolean 				                        SetLastSeenSetting(boolean lastSeen);
	
	/**
	 * 	Sets the snooze blocking setting 
	 */
	
	public boolean 				                        SetSnoozeSetting(IDateTime time);
	
	
	
	

	/**
	 * 	Sends a chat state notification message
	 * 	@return boolean
	 */
	
	public boolean 				                        SendChatStateNotificationMessage(IChatStateNotificationMessage message);

	/*
	 * 	Pushes a read notification with the given timestamp
	 */
	
	public boolean 				                        PushReadNotification(IDateTime readTimeStamp);
	
	/**
	 * Request a file to be added to the shared cloud space
	 * @param notification Shared file information
	 */
	
	public boolean 												SendSharedCloudFile(ICloudFileNotification notification);
	
	/**
	 * Sends a share contact request.
	 * @param sharedContact
	 */
	
	public boolean 												SendSharedContact(ISharedContact sharedContact);
	
	/**
	 * Sends a geo location
	 * @param notification
	 */
	
	public boolean                                      SendGeoLocation(IGeoLocation notification);   
	
	/*
	 * History methods
	 */
	
	/**
	 * Sends a request for retrieving chat history data.
	 * @param chatThread
	 * @param startDate
	 * @param endDate
	 * @param nrOfMsgs
	 */
	
	public boolean 											    	RequestConversationHistory(IJid chatThread,
	                                                                                       IDateTime startDate,IDateTime endDate,
	                                                                                       long nrOfMsgs);
	
	
	/**
	 * Sends a request for retrieving information about available chat threads
     * @param startDate
     * @param endDate
     * @param nbrOfMsgs
     * @param bWithPartcipants
     */
	
	public boolean												RequestConversationsList(IDateTime startDate,IDateTime endDate,int nbrOfMsgs,boolean bWithPartcipants);
	
	/**
	 * Requests the last *edit hide* timestamp
	 * @param jid
	 * @return boolean
	 */
	
	public boolean                                              RequestLastEditHideTimestamp(IJid jid);
	
	/**
	 * Sends a request for retrieving information about a given chat thread
	 * @param chatThread
	 * @return  boolean
	 */
	
	public boolean                                              RequestConversationInfo(IJid chatThread);
	
	/**
	 * Renames a group chat
	 * @param conversationRename
	 */
	
	public boolean                                      RenameConversation(IConversationRenameNotification conversationRename);
	
	/**
	 * Adds a new participant to a group chat
	 * @param participant
	 * @param reason
	 */
	
	public IJid                                              AddConversationParticipant(IConversationParticipantsChangeNotification participant, String reason);
	
	/**
	 * Removes a participant from a group chat
	 * @param participant
	 */
	
	public boolean                                      RemoveConversationParticipant(IConversationParticipantsChangeNotification participant);
	
	/**
     * Hide messages from a conversation.
     * @param chatThread
     * @param messages
     */
	
	public boolean 											    HideMessages(IJid chatThread,ArrayList<IHideMessage> messages);
	
	/**
	 * Sends a conversation seen notification
	 * @param conversation
	 */
	
	public boolean                                      SendConversationSeen(IJid conversation);
	

	/*
	 * 	Getter for the media engine
	 */

	public IMediaEngine   		 						GetMediaEngine();
}
