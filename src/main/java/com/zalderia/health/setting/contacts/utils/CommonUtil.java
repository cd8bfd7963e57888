package com.zalderia.health.setting.contacts.utils;

import com.zalderia.health.setting.contacts.bean.MyContacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Sorts contacts under the index letters of the side bar.
 */
public class CommonUtil {

    /**
     * Gives each contact its letter (the first letter of its name, "#" for a name that starts
     * otherwise) and sorts by letter, then name; "#" comes last.
     */
    public static void sortData(ArrayList<MyContacts> list) {
        for (MyContacts contacts : list) {
            // A null or blank name goes under "#". Upper-casing uses Locale.US, and only A to Z
            // count, so "émile" or a name in another script also goes under "#".
            String name = contacts.name == null ? "" : contacts.name.trim();
            String first = name.isEmpty() ? "#" : name.substring(0, 1).toUpperCase(Locale.US);
            contacts.setNote(first.matches("[A-Z]") ? first : "#");
        }
        Collections.sort(list, new Comparator<MyContacts>() {
            @Override
            public int compare(MyContacts a, MyContacts b) {
                if (!a.getNote().equals(b.getNote())) {
                    return "#".equals(a.getNote()) ? 1 : "#".equals(b.getNote()) ? -1 : a.getNote().compareTo(b.getNote());
                }
                // For the same letter, order is by name ignoring case; a null name compares as
                // "null".
                return String.valueOf(a.name).compareToIgnoreCase(String.valueOf(b.name));
            }
        });
    }

    /**
     * The letters of the sorted list, each once, in order, e.g. "ABK#".
     */
    public static String getTags(ArrayList<MyContacts> list) {
        StringBuilder tags = new StringBuilder();
        // Needs sortData first, both for the notes and for the letters to come out in order.
        for (MyContacts contacts : list) {
            if (tags.indexOf(contacts.getNote()) < 0) {
                tags.append(contacts.getNote());
            }
        }
        return tags.toString();
    }
}
