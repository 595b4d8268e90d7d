/*
 * Stand-in for the device's contacts provider (authority "com.android.contacts", ContactsContract),
 * which Robolectric does not have. Own code written from this app's queries, not from the
 * platform's provider. Contacts and their data rows (names, phone numbers, emails) live in
 * SQLite; two views carry the ContactsContract column names the app asks for: view_contacts for
 * Contacts (CONTENT_URI, /<id>) and view_data for Data, Phone and
 * Email (CONTENT_URI, Phone.CONTENT_FILTER_URI). The caller's projection, selection and sort order
 * are used as given. A raw contact is its own contact here: a raw contact id is the contact id.
 * Tests register it with Robolectric.setupContentProvider(AddressBookProvider.class,
 * "com.android.contacts") and seed it with addContact.
 */
package addressbook;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

public class AddressBookProvider extends ContentProvider {

	private static final int CONTACTS = 1;
	private static final int CONTACT_ID = 2;
	private static final int RAW_CONTACTS = 3;
	private static final int DATA = 4;
	private static final int PHONES = 5;
	private static final int PHONES_FILTER = 6;
	private static final int EMAILS = 7;

	private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String a = ContactsContract.AUTHORITY;
		URIS.addURI(a, "contacts", CONTACTS);
		URIS.addURI(a, "contacts/#", CONTACT_ID);
		URIS.addURI(a, "raw_contacts", RAW_CONTACTS);
		URIS.addURI(a, "data", DATA);
		URIS.addURI(a, "data/phones", PHONES);
		URIS.addURI(a, "data/phones/filter", PHONES_FILTER);
		URIS.addURI(a, "data/phones/filter/*", PHONES_FILTER);
		URIS.addURI(a, "data/emails", EMAILS);
	}

	private static final String[] SCHEMA = {
		"CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
				+ " photo_id INTEGER, starred INTEGER NOT NULL DEFAULT 0,"
				+ " times_contacted INTEGER NOT NULL DEFAULT 0,"
				+ " in_visible_group INTEGER NOT NULL DEFAULT 1)",
		"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " contact_id INTEGER NOT NULL REFERENCES contacts(_id), mimetype TEXT NOT NULL,"
				+ " is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0,"
				+ " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data15 BLOB)",
		"CREATE VIEW view_contacts AS SELECT contacts.*,"
				+ " EXISTS (SELECT 1 FROM data WHERE data.contact_id = contacts._id"
				+ " AND data.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number"
				+ " FROM contacts",
		"CREATE VIEW view_data AS SELECT data._id AS _id, data.contact_id AS contact_id,"
				+ " data.contact_id AS raw_contact_id, mimetype, is_primary, is_super_primary,"
				+ " data1, data2, data3, data4, data15, display_name, photo_id, starred,"
				+ " times_contacted, in_visible_group, has_phone_number"
				+ " FROM data JOIN view_contacts ON view_contacts._id = data.contact_id",
	};

	private SQLiteOpenHelper mHelper;
	private boolean mInBatch;

	/**
	 * Adds a contact with the given name and mobile numbers, as one batch, the way an app adds one
	 * through ContactsContract (a raw contact, then its name and phone data rows).
	 * 
	 * @return the new contact's id
	 */
	public static long addContact(Context context, String displayName, String... numbers) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, displayName).build());
		for (String number : numbers) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, number)
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		}
		ContentProviderResult[] results = applyBatch(context, ops);
		return ContentUris.parseId(results[0].uri);
	}

	private static ContentProviderResult[] applyBatch(Context context, ArrayList<ContentProviderOperation> ops) {
		try {
			return context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			throw new IllegalStateException("cannot write to the address book", e);
		}
	}

	@Override
	public boolean onCreate() {
		// In memory: the address book lasts as long as this provider.
		mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onConfigure(SQLiteDatabase db) {
				db.setForeignKeyConstraintsEnabled(true);
			}

			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String sql : SCHEMA) {
					db.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Strict: a selection that is not a whole expression by itself is refused, as the real
		// provider does, rather than closed by the parentheses the builder adds around it.
		qb.setStrict(true);
		switch (URIS.match(uri)) {
		case CONTACTS:
			qb.setTables("view_contacts");
			break;
		case CONTACT_ID:
			qb.setTables("view_contacts");
			qb.appendWhere("_id=" + ContentUris.parseId(uri));
			break;
		case DATA:
			qb.setTables("view_data");
			break;
		case PHONES:
			qb.setTables("view_data");
			qb.appendWhere("mimetype='" + Phone.CONTENT_ITEM_TYPE + "'");
			break;
		case PHONES_FILTER:
			qb.setTables("view_data");
			qb.appendWhere("mimetype='" + Phone.CONTENT_ITEM_TYPE + "' AND " + phoneFilter(filterText(uri, 3)));
			break;
		case EMAILS:
			qb.setTables("view_data");
			qb.appendWhere("mimetype='" + Email.CONTENT_ITEM_TYPE + "'");
			break;
		// A query on raw_contacts also ends here and throws, whereas the platform's contacts
		// provider answers queries on RawContacts.CONTENT_URI.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Cursor cursor = qb.query(mHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
		return cursor;
	}

	/**
	 * The text after .../filter/, decoded; empty when there is none.
	 */
	private static String filterText(Uri uri, int index) {
		return uri.getPathSegments().size() > index ? uri.getPathSegments().get(index).trim() : "";
	}

	/**
	 * Every word of the filter must begin a word of the display name, ignoring case. An empty filter
	 * keeps every row.
	 */
	private static String nameFilter(String filter) {
		StringBuilder where = new StringBuilder("1");
		for (String word : filter.split("\\s+")) {
			if (word.length() > 0) {
				String like = word.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
				where.append(" AND (display_name LIKE ").append(DatabaseUtils.sqlEscapeString(like + "%"))
						.append(" ESCAPE '\\' OR display_name LIKE ").append(DatabaseUtils.sqlEscapeString("% " + like + "%"))
						.append(" ESCAPE '\\')");
			}
		}
		return "(" + where + ")";
	}

	/**
	 * A phone row matches on its contact's name; when the filter is dialable (digits and separators
	 * only), also when the number's digits contain the filter's digits.
	 */
	private static String phoneFilter(String filter) {
		String digits = filter.replaceAll("[^0-9]", "");
		if (digits.length() == 0 || !filter.matches("[0-9+()./ -]+")) {
			return nameFilter(filter);
		}
		String number = "data1";
		for (String separator : new String[] { " ", "-", "(", ")", ".", "/", "+" }) {
			number = "replace(" + number + ", '" + separator + "', '')";
		}
		return "(" + nameFilter(filter) + " OR " + number + " LIKE '%" + digits + "%')";
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		long id;
		switch (URIS.match(uri)) {
		case RAW_CONTACTS:
			// A raw contact is its own contact here; its account columns are not kept.
			id = db.insertOrThrow("contacts", "display_name", new ContentValues());
			break;
		case DATA:
			id = insertData(db, values);
			break;
		default:
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		if (!mInBatch) {
			notifyChange();
		}
		return ContentUris.withAppendedId(uri, id);
	}

	private static long insertData(SQLiteDatabase db, ContentValues values) {
		Long contactId = values.getAsLong(Data.RAW_CONTACT_ID);
		String mimetype = values.getAsString(Data.MIMETYPE);
		if (contactId == null || mimetype == null) {
			throw new IllegalArgumentException("A data row needs raw_contact_id and mimetype");
		}
		ContentValues row = new ContentValues(values);
		row.remove(Data.RAW_CONTACT_ID);
		row.put("contact_id", contactId);
		long id = db.insertOrThrow("data", null, row);

		// The contact's name is that of its name row.
		if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
			ContentValues contact = new ContentValues();
			contact.put("display_name", values.getAsString(StructuredName.DISPLAY_NAME));
			db.update("contacts", contact, "_id=?", new String[] { String.valueOf(contactId) });
		}
		return id;
	}

	/**
	 * Runs the batch in one transaction and tells observers once, at its end.
	 */
	@Override
	public synchronized ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.beginTransaction();
		mInBatch = true;
		try {
			ContentProviderResult[] results = super.applyBatch(operations);
			db.setTransactionSuccessful();
			return results;
		} finally {
			mInBatch = false;
			db.endTransaction();
			notifyChange();
		}
	}

	/**
	 * Tells observers of the contacts, and of the vcard URI the app watches (its observer does not
	 * take descendants, and Robolectric does not pass a parent's change down to it).
	 */
	private void notifyChange() {
		getContext().getContentResolver().notifyChange(Contacts.CONTENT_URI, null, false);
		getContext().getContentResolver().notifyChange(Contacts.CONTENT_VCARD_URI, null, false);
	}

	@Override
	public String getType(Uri uri) {
		switch (URIS.match(uri)) {
		case CONTACTS:
			return Contacts.CONTENT_TYPE;
		case CONTACT_ID:
			return Contacts.CONTENT_ITEM_TYPE;
		case RAW_CONTACTS:
			return RawContacts.CONTENT_TYPE;
		case DATA:
			return Data.CONTENT_TYPE;
		case PHONES:
		case PHONES_FILTER:
			return Phone.CONTENT_TYPE;
		case EMAILS:
			return Email.CONTENT_TYPE;
		default:
			return null;
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Every update throws here, whereas the platform's contacts provider updates the matching
		// rows and returns their count.
		throw new UnsupportedOperationException("The address book stand-in only adds contacts");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Every delete throws here, whereas the platform's contacts provider deletes the matching
		// rows and returns their count.
		throw new UnsupportedOperationException("The address book stand-in only adds contacts");
	}
}
