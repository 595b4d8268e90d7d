/*
 * Loads one contact from the Android contacts provider in two queries: the contact's own row gives
 * its id and display name, then the phone data rows that carry that id give the numbers.
 * getPickContactIntent supplies the Uri that loadContact expects. The single shared instance has
 * no fields, so repeated calls depend only on their arguments.
 */
package com.zalvino.talkzilla.utils.contactaccessor;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads contacts from the ContactsContract provider: builds the intent that picks a contact and
 * loads the picked contact's name and phone numbers into a ContactInfo.
 */
public class ContactAccessor {

	/**
	 * Created when the class loads; the accessor has no fields, so every caller shares this one
	 * object.
	 */
	private static final ContactAccessor sInstance = new ContactAccessor();

	/**
	 * @return The single shared accessor
	 */
	public static ContactAccessor getInstance() {
		return sInstance;
	}

	/**
	 * @return An intent for startActivityForResult that lets the user pick one contact. The
	 *         result's data is the picked contact's Uri.
	 */
	public Intent getPickContactIntent() {
		return new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
	}

	/**
	 * Queries the provider, so call it off the UI thread.
	 * 
	 * @param contentResolver Resolver used for both queries
	 * @param contactUri The Uri of a contact, as returned by the pick intent
	 * @return The contact's display name and all its phone numbers, as stored; the list is empty
	 *         when the contact has none
	 */
	public ContactInfo loadContact(ContentResolver contentResolver, Uri contactUri) {
		ContactInfo contactInfo = new ContactInfo();
		// Stays -1 when the contact row is not found; the phone query then asks for contact id -1
		// and the display name is left unset.
		long contactId = -1;

		// The display name and the id come from the picked contact's own row.
		Cursor cursor = contentResolver.query(contactUri,
				new String[] { Contacts._ID, Contacts.DISPLAY_NAME }, null, null, null);
		try {
			// Only the first row is read; the projection order makes column 0 the id and column 1
			// the name.
			if (cursor.moveToFirst()) {
				contactId = cursor.getLong(0);
				contactInfo.setDisplayName(cursor.getString(1));
			}
		} finally {
			cursor.close();
		}

		// The numbers are the Phone data rows that belong to that contact id.
		List<String> phoneNumbers = new ArrayList<String>();
		// The id goes in as a bound selection argument rather than into the selection text. With
		// no sort order given, numbers come back in the provider's default order.
		cursor = contentResolver.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER },
				Phone.CONTACT_ID + " = ? ", new String[] { String.valueOf(contactId) }, null);
		try {
			while (cursor.moveToNext()) {
				phoneNumbers.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		contactInfo.setPhoneNumber(phoneNumbers);

		return contactInfo;
	}
}
