/*
 * Registers the telephony and contacts providers for tests and seeds them. install must run first
 * in each test, because the other methods write to whatever providers are registered at that
 * moment. insertSms writes rows directly, while deliverSms sends an incoming SMS as a raw PDU
 * broadcast to SmsReceiver.
 */
package com.brimetia.mms;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Telephony;

import com.android.providers.contacts.ContactsProvider;
import com.android.providers.telephony.TelephonyProvider;
import com.brimetia.mms.transaction.SmsReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Shared fixture: the host's telephony and contacts providers (stand-ins) and ways to seed them. */
public final class TestHost {
    /**
     * Providers from the last install, kept so the next install can shut them down. The array is
     * empty before the first call.
     */
    private static ContentProvider[] sProviders = {};

    /** Registers both stand-in providers (empty in each test), closing those of an earlier test. */
    public static void install() {
        for (ContentProvider provider : sProviders) {
            provider.shutdown();
        }
        // The telephony provider is registered under both authorities in the semicolon-separated
        // list, so sms and mms-sms URIs reach it.
        sProviders = new ContentProvider[] {
            Robolectric.setupContentProvider(TelephonyProvider.class, "sms;mms-sms"),
            Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY)
        };
    }

    public static void addContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("number", number);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
    }

    /** Stores an SMS (type: Telephony.Sms.MESSAGE_TYPE_*) and returns the id of its thread. */
    public static long insertSms(Context context, String address, String body, int type, boolean read, long dateMillis) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("type", type);
        // read and seen share one flag, so an unread message is also unseen.
        values.put("read", read ? 1 : 0);
        values.put("seen", read ? 1 : 0);
        values.put("date", dateMillis);
        context.getContentResolver().insert(Telephony.Sms.CONTENT_URI, values);
        // The thread is looked up by address after the insert, so messages from one address return
        // the same id.
        return Telephony.Threads.getOrCreateThreadId(context, address);
    }

    /** As the platform delivers an SMS: SMS_DELIVER broadcast with a 3GPP pdu to SmsReceiver. */
    public static void deliverSms(Context context, String from, String body) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        // The explicit component sends the broadcast to SmsReceiver only.
        intent.setComponent(new ComponentName(context, SmsReceiver.class));
        intent.putExtra("pdus", new Object[] {deliverPdu(from, body)});
        intent.putExtra("format", "3gpp");
        context.sendBroadcast(intent);
        // Idling the main looper runs the receiver before this returns, so callers can check its
        // results right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** SMS-DELIVER: no SMSC, originating address, UCS-2 user data (up to 70 characters). */
    private static byte[] deliverPdu(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        String digits = from.replace("+", "");
        pdu.write(new byte[] {0, 4, (byte) digits.length(), (byte) (from.startsWith("+") ? 0x91 : 0x81)}, 0, 4);
        // Digits are packed two per byte, with the second digit in the high nibble. An odd count
        // fills the last high nibble with 0xF, so "123" becomes 0x21 then 0xF3.
        for (int i = 0; i < digits.length(); i += 2) {
            int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write((hi << 4) | (digits.charAt(i) - '0'));
        }
        pdu.write(new byte[] {0, 8, 0x52, 0x10, 0x10, 0x21, 0x43, 0, 0}, 0, 9);
        // The length byte counts bytes, not characters: "Are you coming?" has 15 characters and so
        // 30 bytes.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }
}
