package com.obdevel.study.connect.results;

import com.obdevel.study.connect.beans.Contact;

import java.util.ArrayList;

/**
 * 最近联系人（message getRecentContacts）。
 */
public class ContactsResult extends Result {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty, the adapter calls size() on it.
     */
    private ArrayList<Contact> contactsList = new ArrayList<Contact>();

    public ArrayList<Contact> getContactsList() {
        return contactsList;
    }

    public void setContactsList(ArrayList<Contact> contactsList) {
        this.contactsList = contactsList;
    }
}
