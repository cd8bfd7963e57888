package com.zalderia.health.setting.contacts.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.zalderia.health.setting.contacts.bean.MyContacts;

import java.util.ArrayList;

/**
 * Reads the phone's contacts (READ_CONTACTS).
 */
public class ContactUtils {
    private static final String TAG = "ContactUtils";

    /**
     * Every phone number with its contact's name; an empty list when none can be read.
     */
    public static ArrayList<MyContacts> getAllContacts(Context context) {
        ArrayList<MyContacts> contacts = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        // The cursor is null when the provider cannot be queried; an empty list is returned then.
        if (cursor == null) {
            Log.d(TAG, "no contacts to read");
            return contacts;
        }
        while (cursor.moveToNext()) {
            // Columns 0 and 1 follow the projection: name, then number. Everything but digits, +,
            // * and # is dropped, so "(012) 345-67" becomes "01234567".
            String number = cursor.getString(1);
            // the watch dials the digits alone
            contacts.add(new MyContacts(cursor.getString(0), number == null ? null : number.replaceAll("[^0-9+*#]", "")));
        }
        cursor.close();
        return contacts;
    }
}
