/*
 * Checks GetContactsInfo against ContactsProviderStub. Each test starts with a freshly registered
 * provider, so raw contact ids start at 1, and addThreeContacts writes rows straight into the Data
 * table. Results are compared as exact JSON strings, so these tests fix both the values and the
 * key order that GetContactsInfo writes. getContactInfo is checked for three contacts, for none
 * and for repeat calls; getContactPhone is fed a Contacts cursor sorted by _ID, one row at a time.
 */
package com.oblarel.YdbDev.plugin;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import contacts.ContactsProviderStub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetContactsInfoTest {
    /**
     * Expected object for Ann from both methods: the first raw contact gets contactId 1, and of
     * her two email rows only ann@work appears, under the single email key.
     */
    private static final String ANN = "{\"mobile\":\"111\",\"homeNum\":\"222\",\"email\":\"ann@work\","
            + "\"displayName\":\"Ann Lee\",\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"jobNum\":\"333\",\"contactId\":1}";

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Runs before every test on a new application, so each test sees an empty in-memory
        // database.
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    /** Ann: full name, three numbers, a home and a work email. Bob: a name alone. Cy: a number alone. */
    private void addThreeContacts() {
        long ann = addRawContact();
        // For a StructuredName row DATA1, DATA2 and DATA3 are the display, given and family names.
        addRow(ann, StructuredName.CONTENT_ITEM_TYPE, "Ann Lee", "Ann", "Lee");
        // Phone and email types go into DATA2 as text, e.g. Phone.TYPE_MOBILE becomes "2".
        addRow(ann, Phone.CONTENT_ITEM_TYPE, "111", Phone.TYPE_MOBILE, null);
        addRow(ann, Email.CONTENT_ITEM_TYPE, "ann@work", Email.TYPE_WORK, null);
        addRow(ann, Phone.CONTENT_ITEM_TYPE, "222", Phone.TYPE_HOME, null);
        addRow(ann, Email.CONTENT_ITEM_TYPE, "ann@home", Email.TYPE_HOME, null);
        addRow(ann, Phone.CONTENT_ITEM_TYPE, "333", Phone.TYPE_WORK, null);
        long bob = addRawContact();
        long cy = addRawContact();
        // Cy's row comes before Bob's, so the rows only group when sorted by RAW_CONTACT_ID.
        addRow(cy, Phone.CONTENT_ITEM_TYPE, "444", Phone.TYPE_MOBILE, null);
        addRow(bob, StructuredName.CONTENT_ITEM_TYPE, "Bob", "Bob", null);
    }

    private long addRawContact() {
        return ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
    }

    /**
     * data2 is an Object so both name strings and int types fit; String.valueOf turns it into the
     * text the stub's TEXT column holds.
     */
    private void addRow(long rawContactId, String mimetype, String data1, Object data2, String data3) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, mimetype);
        values.put(ContactsContract.Data.DATA1, data1);
        values.put(ContactsContract.Data.DATA2, String.valueOf(data2));
        values.put(ContactsContract.Data.DATA3, data3);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    @Test
    public void getContactInfoGivesOneObjectPerRawContact() throws Exception {
        addThreeContacts();
        JSONArray contacts = new JSONArray(new GetContactsInfo(context).getContactInfo());

        assertEquals(3, contacts.length());
        assertEquals(ANN, contacts.get(0).toString());
        assertEquals("{\"mobile\":\"\",\"homeNum\":\"\",\"email\":\"\",\"displayName\":\"Bob\",\"firstName\":\"Bob\","
                + "\"lastName\":\"\",\"jobNum\":\"\",\"contactId\":2}", contacts.get(1).toString());
        // A contact with no name row gets firstName " " here, while getContactPhone gives "" for
        // the same contact below.
        assertEquals("{\"mobile\":\"444\",\"homeNum\":\"\",\"email\":\"\",\"displayName\":\"\",\"firstName\":\" \","
                + "\"lastName\":\"\",\"jobNum\":\"\",\"contactId\":3}", contacts.get(2).toString());
    }

    @Test
    public void getContactInfoWithNoContactsIsEmptyArray() throws Exception {
        // A provider with no rows still yields a JSON array, empty.
        assertEquals("[]", new GetContactsInfo(context).getContactInfo());
    }

    @Test
    public void getContactInfoCalledTwiceGivesTheSameArray() throws Exception {
        addThreeContacts();
        GetContactsInfo info = new GetContactsInfo(context);

        // The second call yields the same string, so results do not build up across calls on one
        // instance.
        assertEquals(info.getContactInfo(), info.getContactInfo());
    }

    @Test
    public void getContactPhoneGivesTheContactOrEmptyWithoutNumbers() {
        addThreeContacts();
        List<String> results = new ArrayList<>();
        // Sorting by _ID puts the contacts in the order 1, 2, 3, that is Ann, Bob, Cy.
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
                ContactsContract.Contacts._ID);
        while (cursor.moveToNext()) {
            // getContactPhone reads the row the cursor is on; the loop moves it.
            results.add(GetContactsInfo.getContactPhone(cursor, context));
        }
        cursor.close();

        assertEquals(3, results.size());
        assertEquals(ANN, results.get(0));
        // Bob has a name but no phone row, so has_phone_number is 0 and the expected result is an
        // empty string.
        assertEquals("", results.get(1));
        assertEquals("{\"mobile\":\"444\",\"homeNum\":\"\",\"email\":\"\",\"displayName\":\"\",\"firstName\":\"\","
                + "\"lastName\":\"\",\"jobNum\":\"\",\"contactId\":3}", results.get(2));
    }
}
