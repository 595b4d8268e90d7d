/*
 * Declares mutable avatar image metadata; the id and URL setters return a boolean, while image
 * type, width, height and size are set without a result.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.AVATAR_IMAGE_TYPE;

public interface IAvatarMetadata
{
   void Release();
   String Id();
   boolean SetId(final String sId);
   AVATAR_IMAGE_TYPE Type();
   void SetType(AVATAR_IMAGE_TYPE eImageType);
   long Width();
   void SetWidth(final long ulWidth);
   long Height();
   void SetHeight(final long ulHeight);
   long Size();
   void SetSize(final long ulSize);
   String Url();
   boolean SetUrl(final String sUrl);
}
