/*
 * Declares JNI calls for two native types in one class, told apart by the IPrivacyList_ and
 * IPrivacyListItem_ prefixes. Each group has an Alloc that takes the matching Java object and
 * returns a long, accessors that take that long, and a Release. A list receives items as long
 * values through IPrivacyList_Add, and IPrivacyList_GetAt returns a long for the entry at a long
 * index.
 */
package com.velvevel.talk.api.jni;

import com.velvevel.talk.api.IPrivacyList;
import com.velvevel.talk.api.IPrivacyListItem;

public class IPrivacyNative {

    /**
     * The explicit public constructor allows instances, but every other member is static, so an
     * instance carries no state.
     */
    public IPrivacyNative() {}

    /**
     * Under JNI's default name mapping an underscore inside a method name becomes _1 in the native
     * symbol, so this method links to a symbol ending in IPrivacyNative_IPrivacyList_1Alloc.
     */
    public static native long IPrivacyList_Alloc(IPrivacyList privacyList);
    public static native String IPrivacyList_Name(long jHandle);
    public static native boolean IPrivacyList_SetName(long jHandle, String name);
    public static native long IPrivacyList_GetCount(long jHandle);
    public static native long IPrivacyList_GetAt(long jHandle, long index);
    public static native boolean IPrivacyList_Add(long jHandle, long privacyListItem);
    public static native boolean IPrivacyList_RemoveAt(long jHandle, long index);
    public static native void IPrivacyList_Clear(long jHandle);
    public static native void IPrivacyList_Release(long jHandle);

    public static native long IPrivacyListItem_Alloc(IPrivacyListItem privacyListItem);
    public static native int IPrivacyListItem_ItemType(long jHandle);
    public static native void IPrivacyListItem_SetItemType(long jHandle, int type);
    public static native void IPrivacyListItem_SetItemAction(long jHandle, int action);
    public static native String IPrivacyListItem_ItemValue(long jHandle);
    public static native boolean IPrivacyListItem_SetItemValue(long jHandle, String value);
    public static native int IPrivacyListItem_ItemStanzaFlags(long jHandle);
    public static native void IPrivacyListItem_SetItemStanzaFlags(long jHandle, int flags);
    public static native long IPrivacyListItem_ItemOrder(long jHandle);
    public static native void IPrivacyListItem_SetItemOrder(long jHandle, long order);
    public static native void IPrivacyListItem_Release(long jHandle);
 }
