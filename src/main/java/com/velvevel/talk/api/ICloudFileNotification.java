/*
 * Declares a notification about a cloud file, with its name, URL, hash, thumbnail URL, MIME type,
 * size, width and height. String and JID setters return a boolean, numeric setters return nothing,
 * and author and timestamp have no setter.
 */
package com.velvevel.talk.api;

public interface ICloudFileNotification
{
   void Release();
   String Id();
   boolean SetId(final String sId);
   IJid ConversationID();
   boolean SetConversationID(IJid conversationID);
   IJid AuthorID();
   IDateTime Timestamp();
   long Size();
   void SetSize(long ullSize);
   String Name();
   boolean SetName(final String sName);
   String Url();
   boolean SetUrl(final String sUrl);
   String Hash();
   boolean SetHash(final String sHash);
   String ThumbnailUrl();
   boolean SetThumbnailUrl(final String sThumbnailUrl);
   String MimeType();
   boolean SetMimeType(final String sMimeType);
   long Width();
   void SetWidth(final long ulWidth);
   long Height();
   void SetHeight(final long ulHeight);
}
