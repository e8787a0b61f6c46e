package com.brimetia.mms.data;

import java.util.ArrayList;

public class ContactList extends ArrayList<Contact> {
    public String formatNames(String separator) {
        throw new UnsupportedOperationException("issue 3");
    }
}
