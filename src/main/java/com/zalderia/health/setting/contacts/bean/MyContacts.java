package com.zalderia.health.setting.contacts.bean;

/**
 * A contact of the phone: name, number, whether it is picked for the watch, and the index
 * letter it is listed under (set by CommonUtil.sortData).
 */
public class MyContacts {
    public String name;
    public String phone;
    public boolean isChecked;
    /**
     * Null until CommonUtil.sortData sets it; code that reads it needs that call first.
     */
    private String note;

    public MyContacts(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
