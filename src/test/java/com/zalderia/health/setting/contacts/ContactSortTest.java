/*
 * Checks that sorting contacts files each one under the upper-case first letter of its name, puts
 * names starting otherwise under # at the end, and that the tag string lists each letter once in
 * that same order.
 */
package com.zalderia.health.setting.contacts;

import com.zalderia.health.setting.contacts.bean.MyContacts;
import com.zalderia.health.setting.contacts.utils.CommonUtil;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/**
 * The contacts under the side bar's letters.
 */
public class ContactSortTest {

    @Test
    public void contactsAreSortedUnderTheirLettersWithOthersLast() {
        ArrayList<MyContacts> list = new ArrayList<>();
        for (String name : new String[]{"karin", "李雷", "Ben", "anna", " Ali", "7-Eleven"}) {
            list.add(new MyContacts(name, "1"));
        }
        CommonUtil.sortData(list);

        StringBuilder sorted = new StringBuilder();
        for (MyContacts contacts : list) {
            sorted.append(contacts.getNote()).append(' ').append(contacts.name.trim()).append(';');
        }
        // Ali is expected before anna within A, so the order ignores case, and the leading space
        // in " Ali" does not keep it out of A.
        assertEquals("A Ali;A anna;B Ben;K karin;# 7-Eleven;# 李雷;", sorted.toString());
        assertEquals("ABK#", CommonUtil.getTags(list));
    }
}
