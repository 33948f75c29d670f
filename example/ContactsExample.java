/*
 * Runs under Robolectric. It registers ContactsProviderStub as the contacts provider, fills it
 * through the application's ContentResolver with three raw contacts and their name, phone and
 * email rows, then prints the JSON string from getContactInfo and, for each row of a Contacts
 * query, the string from the static getContactPhone. It asserts nothing; GetContactsInfoTest holds
 * the checked results. The provider must be registered before the first insert, and
 * getContactPhone needs a cursor already moved onto a contact row.
 */
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.oblarel.YdbDev.plugin.GetContactsInfo;

import contacts.ContactsProviderStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example run under Robolectric, the host here: mvn -B -q test -Dtest=ContactsExample
 * It adds three contacts the way an app does, then prints what both calls of GetContactsInfo return.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsExample {

    @Test
    public void run() throws Exception {
        // Robolectric creates the provider, runs its onCreate to build the empty database, and
        // binds it to the contacts authority; without this the resolver has no provider for the
        // inserts below.
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();

        // In a fresh database the raw contact ids come out 1, 2 and 3 for Ann, Bob and Cy, and the
        // stub reports each contact id equal to its raw id.
        long ann = addContact(resolver, "Ann Lee", "Ann", "Lee");
        addRow(resolver, ann, Phone.CONTENT_ITEM_TYPE, "555-0101", Phone.TYPE_MOBILE);
        addRow(resolver, ann, Phone.CONTENT_ITEM_TYPE, "555-0102", Phone.TYPE_HOME);
        addRow(resolver, ann, Email.CONTENT_ITEM_TYPE, "ann@work.example", Email.TYPE_WORK);

        long bob = addContact(resolver, "Bob Stone", "Bob", "Stone");
        addRow(resolver, bob, Phone.CONTENT_ITEM_TYPE, "555-0201", Phone.TYPE_WORK);
        addRow(resolver, bob, Email.CONTENT_ITEM_TYPE, "bob@home.example", Email.TYPE_HOME);

        // Cy gets only a name row, so his contact row has has_phone_number 0.
        addContact(resolver, "Cy Moor", "Cy", "Moor");

        System.out.println("getContactInfo(): " + new GetContactsInfo(context).getContactInfo());

        // No sort order is passed, so rows come in SQLite's order; the test sorts by _ID to pin
        // it. A null projection gives all of the stub's contact columns, _id and has_phone_number.
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            System.out.println("getContactPhone(contact " + id + "): \""
                    + GetContactsInfo.getContactPhone(cursor, context) + "\"");
        }
        cursor.close();
    }

    /** A new raw contact with its name row; returns the raw contact's id. */
    private static long addContact(ContentResolver resolver, String displayName, String givenName, String familyName) {
        // Empty values work because the stub inserts with _id as the null column; the returned URI
        // ends in the new id, e.g. .../raw_contacts/1 gives 1.
        Uri rawContact = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        long id = ContentUris.parseId(rawContact);
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, displayName);
        values.put(StructuredName.GIVEN_NAME, givenName);
        values.put(StructuredName.FAMILY_NAME, familyName);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        return id;
    }

    /** A phone or email row: DATA1 is the number or address, DATA2 its type. */
    private static void addRow(ContentResolver resolver, long rawContactId, String mimetype, String value, int type) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, mimetype);
        values.put(ContactsContract.Data.DATA1, value);
        // The int type lands in the stub's TEXT column data2 as text, e.g. Phone.TYPE_MOBILE as
        // "2".
        values.put(ContactsContract.Data.DATA2, type);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }
}
