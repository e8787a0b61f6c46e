/*
 * Turns a thread's recipient ids into cached Contacts by reading each id's address from the
 * canonical-address table, keeping a process-wide id-to-address cache. Conversation.init clears
 * that cache when it reloads all threads. formatNames joins the contacts' display names.
 */
package com.brimetia.mms.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

/** A thread's recipients. */
public class ContactList extends ArrayList<Contact> {
    private static final Uri CANONICAL_ADDRESS_URI = Uri.parse("content://mms-sms/canonical-address");
    /** Canonical address ids never change their address, so they are kept once read. */
    private static final HashMap<Long, String> mAddresses = new HashMap<Long, String>();

    static void clearAddressCache() {
        synchronized (mAddresses) {
            mAddresses.clear();
        }
    }

    /** The contacts of a thread's recipient_ids (space separated canonical address ids). */
    public static ContactList getByIds(Context context, String spaceSepIds, boolean canBlock) {
        ContactList list = new ContactList();
        // Ids must be separated by single spaces, because an empty token (as between two spaces)
        // makes Long.parseLong throw. A null or blank string gives an empty list, since
        // TextUtils.split returns no tokens for an empty string.
        for (String id : TextUtils.split(spaceSepIds == null ? "" : spaceSepIds.trim(), " ")) {
            String address = getAddress(context, Long.parseLong(id));
            // Ids with no stored address are dropped, so the list can be shorter than the id
            // string.
            if (!TextUtils.isEmpty(address)) {
                list.add(Contact.get(address, canBlock));
            }
        }
        return list;
    }

    private static String getAddress(Context context, long id) {
        synchronized (mAddresses) {
            if (mAddresses.containsKey(id)) {
                return mAddresses.get(id);
            }
        }
        String address = null;
        Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(CANONICAL_ADDRESS_URI, id),
                new String[] {"address"}, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    address = c.getString(0);
                }
            } finally {
                c.close();
            }
        }
        // Only found addresses are cached, so an unknown id is queried again on every call.
        if (address != null) {
            synchronized (mAddresses) {
                mAddresses.put(id, address);
            }
        }
        return address;
    }

    /**
     * Example: a contact named Ann and the unsaved number 555 joined with ", " give "Ann, 555",
     * because getName falls back to the number.
     */
    public String formatNames(String separator) {
        String[] names = new String[size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = get(i).getName();
        }
        return TextUtils.join(separator, names);
    }
}
