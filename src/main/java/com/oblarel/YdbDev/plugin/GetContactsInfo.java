/*
 * Reads the device's contact data rows through the content resolver and turns them into JSON
 * objects with fixed keys for mobile, home and work numbers, a work email, display, given and
 * family names, and a raw contact id. The instance method walks every data row sorted by raw
 * contact id, starts a new object whenever the id changes, collects the finished objects in an
 * array and returns it as a string. The static method takes a cursor already positioned on a
 * contacts row, queries only that contact's data rows and merges them into one object. Both map
 * each row by its MIME type in the same way, so a later row of the same kind overwrites an earlier
 * value.
 */
package com.oblarel.YdbDev.plugin;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetContactsInfo {
    private List<Contacts> list;
    private Context context;
    /**
     * jsonObject is the object being filled for the current raw contact and jsonArray gathers
     * finished objects; getContactInfo resets both at its start, so results from one call do not
     * leak into the next.
     */
    private JSONObject jsonObject,contactData;
    private JSONArray jsonArray;
    /**
     * The context is kept only so getContactInfo can reach the content resolver.
     */
    public GetContactsInfo (Context context) {
        this.context = context;
    }

    /**
     * Builds a JSON array string with one object per raw contact, for example rows with raw ids 5,
     * 5, 7 give two objects: the one for 5 is appended when id 7 appears and the one for 7 when
     * the last row is reached. With no rows the loop never runs and the result is "[]". Any
     * JSONException from put propagates to the caller.
     */
    public String getContactInfo() throws JSONException {
        list = new ArrayList<>();
        contactData = new JSONObject();
        jsonArray = new JSONArray();
        jsonObject = null;
        ContentResolver resolver = context.getContentResolver();

        // Sorting by RAW_CONTACT_ID keeps all rows of one raw contact adjacent, which is what lets
        // a simple change of id mark the boundary between contacts; without it one contact would
        // be split into several objects.
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, null, null, ContactsContract.Data.RAW_CONTACT_ID);
        // Starts at -1 so the very first row is treated as a new contact and creates the first
        // object.
        int contactId = -1;
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
            if (contactId != id) {
                // jsonObject is null only before the first contact, so this appends the previous
                // contact's completed object before a fresh one replaces it.
                if (jsonObject != null) {
                    jsonArray.put(jsonObject);
                }
                // Every key gets a default first, so each output object carries the same keys even
                // when the contact has no name, phone or email rows.
                jsonObject = new JSONObject();
                jsonObject.put("mobile", "");
                jsonObject.put("homeNum", "");
                jsonObject.put("email", "");
                jsonObject.put("displayName", "");
                jsonObject.put("firstName", " ");
                jsonObject.put("lastName", "");
                jsonObject.put("jobNum", "");
                Log.i("contactId", id+"ceshi");
                contactId = id;

            }
            String mimetype = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));

            Log.i("contactId", contactId+"");
            Log.i("mimetype", mimetype);
            // Written on every row of the contact with the same id, so the key always holds the
            // raw id the object was grouped by.
            jsonObject.put("contactId",id);

            // 姓名
            if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                // DATA1 of a structured-name row is the display name; family and given names below
                // only replace their defaults when the column is not null.
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));

                jsonObject.put("displayName",name);
                // 姓(Family Name)
                String familyName = cursor.getString(cursor.getColumnIndex(StructuredName.FAMILY_NAME));
                if (familyName != null) {
                    jsonObject.put("lastName", familyName);
                }


                // 名(GivenName)
                String givenName = cursor.getString(cursor.getColumnIndex(StructuredName.GIVEN_NAME));
                if (givenName != null) {
                    jsonObject.put("firstName",givenName);
                }
            }
            // 手机号码
            if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                // The phone type chooses the key: mobile, home and work numbers go to mobile,
                // homeNum and jobNum, and any other type is ignored. Two numbers of the same type
                // leave the later row's number in place.
                int phoneType = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
                if (phoneType == Phone.TYPE_MOBILE) {
                    String phoneNum = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
                    jsonObject.put("mobile",phoneNum);
                }
                if (phoneType == Phone.TYPE_HOME) {
                    String homeNum = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
                    jsonObject.put("homeNum",homeNum);
                }
                if (phoneType == Phone.TYPE_WORK) {
                    String workNum = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
                    jsonObject.put("jobNum",workNum);
                }
            }
            // 邮箱
            if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                // Of the email types checked here, only a work address is written to the output,
                // under the key email; a second work address overwrites the first.
                int emailType = cursor.getInt(cursor.getColumnIndex(Email.TYPE));
                if (emailType == Email.TYPE_CUSTOM) {
                    String  customEmail = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
                } else if (emailType == Email.TYPE_HOME) {
                    String  homeEmail = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
                }
                if (emailType == Email.TYPE_CUSTOM) {
                    String workEmail=cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
                } else if (emailType == Email.TYPE_WORK) {
                    String workEmail = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
                    jsonObject.put("email", workEmail);
                }
                if (emailType == Email.TYPE_CUSTOM) {
                    String mobileEmail = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
                } else if (emailType == Email.TYPE_MOBILE) {
                    String mobileEmail = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
                }
            }
            // No following row exists to trigger the id-change append for the final contact, so
            // the last row appends it here.
            if (cursor.isLast()) {
                jsonArray.put(jsonObject);
            }
        }
        cursor.close();
        Log.i("contactData",jsonArray.toString());

        return jsonArray.toString();
    }


    /**
     * Expects a cursor positioned on a row that has HAS_PHONE_NUMBER and _ID columns. Returns an
     * empty string when the contact has no phone number; otherwise it returns the JSON of one
     * object merged from all data rows whose CONTACT_ID matches, so rows from several raw contacts
     * of the same contact end up in the same object.
     */
    public static String getContactPhone(Cursor cursor,Context context) {
        int phoneCount = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
        String returnPhone = "";
        if (phoneCount > 0) {
            String contact_id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // The contact id is concatenated straight into the selection string and no sort order
            // is given, so rows arrive in provider order and that order decides which value wins
            // when a key repeats.
            Cursor phones = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + "=" + contact_id, null, null);
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("mobile", "");
                jsonObject.put("homeNum", "");
                jsonObject.put("email", "");
                jsonObject.put("displayName", "");
                jsonObject.put("firstName", "");
                jsonObject.put("lastName", "");
                jsonObject.put("jobNum", "");
                // If the query returns no rows, the loop is skipped and returnPhone stays an empty
                // string.
                if (phones.moveToFirst()) {
                    while (!phones.isAfterLast()) {
                        String mimetype = phones.getString(phones.getColumnIndex(ContactsContract.Data.MIMETYPE));

                        // Overwritten on each row, so contactId ends up as the raw id of the last
                        // data row read.
                        jsonObject.put("contactId", phones.getInt(phones.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID)));

                        // 姓名
                        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                            String name = phones.getString(phones.getColumnIndex(ContactsContract.Data.DATA1));

                            jsonObject.put("displayName",name);
                            // 姓(Family Name)
                            String familyName = phones.getString(phones.getColumnIndex(StructuredName.FAMILY_NAME));
                            if (familyName != null) {
                                jsonObject.put("lastName", familyName);
                            }


                            // 名(GivenName)
                            String givenName = phones.getString(phones.getColumnIndex(StructuredName.GIVEN_NAME));
                            if (givenName != null) {
                                jsonObject.put("firstName",givenName);
                            }
                        }
                        // 手机号码
                        if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                            int phoneType = phones.getInt(phones.getColumnIndex(Phone.TYPE));
                            if (phoneType == Phone.TYPE_MOBILE) {
                                String phoneNum = phones.getString(phones.getColumnIndex(ContactsContract.Data.DATA1));
                                jsonObject.put("mobile",phoneNum);
                            }
                            if (phoneType == Phone.TYPE_HOME) {
                                String homeNum = phones.getString(phones.getColumnIndex(ContactsContract.Data.DATA1));
                                jsonObject.put("homeNum",homeNum);
                            }
                            if (phoneType == Phone.TYPE_WORK) {
                                String workNum = phones.getString(phones.getColumnIndex(ContactsContract.Data.DATA1));
                                jsonObject.put("jobNum",workNum);
                            }
                        }
                        // 邮箱
                        if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                            int emailType = phones.getInt(phones.getColumnIndex(Email.TYPE));
                            if (emailType == Email.TYPE_CUSTOM) {
                                String  customEmail = phones.getString(phones.getColumnIndex(ContactsContract.Data.DATA1));
                            } else if (emailType == Email.TYPE_HOME) {
                                String  homeEmail = phones.getString(phones.getColumnIndex(ContactsContract.Data.DATA1));
                            }
                            if (emailType == Email.TYPE_CUSTOM) {
                                String workEmail=phones.getString(phones.getColumnIndex(ContactsContract.Data.DATA1));
                            } else if (emailType == Email.TYPE_WORK) {
                                String workEmail = phones.getString(phones.getColumnIndex(ContactsContract.Data.DATA1));
                                jsonObject.put("email", workEmail);
                            }
                            if (emailType == Email.TYPE_CUSTOM) {
                                String mobileEmail = phones.getString(phones.getColumnIndex(ContactsContract.Data.DATA1));
                            } else if (emailType == Email.TYPE_MOBILE) {
                                String mobileEmail = phones.getString(phones.getColumnIndex(ContactsContract.Data.DATA1));
                            }
                        }
                        // Taking a snapshot after every row means that once the loop ends,
                        // returnPhone holds the object with all rows merged.
                        returnPhone = jsonObject.toString();
                        phones.moveToNext();
                    }
                    if (!phones.isClosed()) {
                        phones.close();
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return returnPhone;
    }
}
