/*
 * Keeps raw contacts and data rows in an in-memory SQLite database and answers contact queries
 * with a has_phone_number flag computed from phone rows.
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Stand-in for the device's contacts provider (authority ContactsContract.AUTHORITY), which
 * Robolectric lacks. Rows live in an in-memory SQLite database; each raw contact is its own
 * contact. It answers inserts on RawContacts and Data, and queries on Data and Contacts.
 */
public class ContactsProviderStub extends ContentProvider {
    private static final int RAW_CONTACTS = 1;
    private static final int DATA = 2;
    private static final int CONTACTS = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
    }
    private static final String DATA_VIEW = "(SELECT _id, raw_contact_id, raw_contact_id AS contact_id,"
            + " mimetype, data1, data2, data3 FROM data)";
    /** Its one parameter is the phone row's MIMETYPE. */
    private static final String CONTACTS_VIEW = "(SELECT _id, EXISTS (SELECT 1 FROM data"
            + " WHERE data.raw_contact_id = raw_contacts._id AND mimetype = ?) AS has_phone_number"
            + " FROM raw_contacts)";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                + " mimetype TEXT NOT NULL, data1 TEXT, data2 TEXT, data3 TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                id = db.insertOrThrow("raw_contacts", "_id", values);
                break;
            case DATA:
                id = db.insertOrThrow("data", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case DATA:
                return db.query(DATA_VIEW, projection, selection, selectionArgs, null, null, sortOrder);
            case CONTACTS:
                int count = selectionArgs == null ? 0 : selectionArgs.length;
                String[] args = new String[count + 1];
                args[0] = Phone.CONTENT_ITEM_TYPE;
                if (count > 0) {
                    System.arraycopy(selectionArgs, 0, args, 1, count);
                }
                return db.query(CONTACTS_VIEW, projection, selection, args, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, while the Android contacts provider returns a MIME type for its
        // contact URIs.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Delete and update throw here; the Android contacts provider supports both.
        throw new UnsupportedOperationException("delete is not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not supported");
    }
}
