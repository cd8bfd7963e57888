package com.zalderia.health.standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

/**
 * Stand-in for the phone's address book (the system's contacts provider, part of the host): a
 * few people with their phone numbers, answered to a query of the phone numbers; a PhoneLookup
 * query gives the people whose number matches the one in its URI, digit by digit as the phone
 * compares them.
 */
public class PhoneContacts extends ContentProvider {
    static final String[][] PEOPLE = {{"Anna Berg", "+46 70 123 45 67"}, {"Ben Okafor", "0161 496 0123"},
            {"Karin Lind", "070-555 12 34"}, {"Ali Hassan", "+971 50 123 4567"}, {"李雷", "138 0013 8000"},
            {"Alexandra Konstantinidou-Whitfield", "+44 20 7946 0018"}};

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Selection, its arguments and sortOrder are ignored here, unlike the system's contacts
     * provider, which filters and sorts the rows by them.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{Phone.DISPLAY_NAME, Phone.NUMBER};
        MatrixCursor cursor = new MatrixCursor(columns);
        boolean lookup = uri.toString().startsWith(PhoneLookup.CONTENT_FILTER_URI.toString());
        for (String[] person : PEOPLE) {
            if (lookup && !PhoneNumberUtils.compare(uri.getLastPathSegment(), person[1])) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = Phone.DISPLAY_NAME.equals(columns[i]) ? person[0] : Phone.NUMBER.equals(columns[i]) ? person[1] : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return Phone.CONTENT_ITEM_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
