/*
 * Runs the app end to end in one test and prints what a user would see. It seeds a contact and
 * four SMS at fixed offsets from now, then opens the conversation list and prints its navigation
 * bar and rows. It then delivers two SMS as the platform does and opens the pop-up with both
 * resulting intents. Each screen is also drawn to a PNG under target, and texts flattens each view
 * tree into the printed form.
 */
package com.brimetia.mms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brimetia.mms.ui.BrimeTiaNavigateView;
import com.brimetia.mms.ui.ConversationList;
import com.brimetia.mms.ui.ConversationListItem;
import com.brimetia.mms.ui.brimeTiaPopMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (mvn -B -Pstart test): the app on the stand-in providers, as a user sees it.
 * Prints the conversation list and the pop-up of two delivered messages, and writes pictures of both.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestHost.install();
        TestHost.addContact("Anna Berg", "+15551230001");
        // All dates are offsets from this one clock reading: two hours, ten minutes, one day and
        // three days back. This keeps their spacing fixed between runs.
        long now = System.currentTimeMillis();
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        TestHost.insertSms(context, "+15551230001", "Lunch tomorrow?", Telephony.Sms.MESSAGE_TYPE_SENT, true, now - 7200000);
        // The only unread and unseen message, in the first address's thread.
        TestHost.insertSms(context, "+15551230001", "See you at 6 then!", Telephony.Sms.MESSAGE_TYPE_INBOX, false, now - 600000);
        TestHost.insertSms(context, "+15559870002", "Your parcel arrives today.", Telephony.Sms.MESSAGE_TYPE_INBOX, true, now - 86400000);
        TestHost.insertSms(context, "+15554440003", "On my way", Telephony.Sms.MESSAGE_TYPE_SENT, true, now - 3 * 86400000L);

        ActivityController<ConversationList> list = Robolectric.buildActivity(ConversationList.class).setup();
        // Running the main looper's pending tasks lets work posted by the activity finish before
        // its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        Activity app = list.get();
        View root = app.getWindow().getDecorView();
        System.out.println("== Conversation list");
        System.out.println("nav: " + texts(find(root, BrimeTiaNavigateView.class)));
        ListView listView = app.findViewById(android.R.id.list);
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            // The exact class check leaves out subclasses of ConversationListItem, which
            // instanceof alone would accept.
            if (row instanceof ConversationListItem && row.getClass() == ConversationListItem.class) {
                System.out.println("row: " + texts(row));
            }
        }
        System.out.println("picture: " + save(root, "start-conversation-list.png"));

        TestHost.deliverSms(context, "+15551230001", "Are you coming?");
        // getNextStartedActivity takes the oldest recorded start off the queue. Reading it right
        // after each delivery pairs each intent with its message.
        Intent first = shadowOf(app.getApplication()).getNextStartedActivity();
        TestHost.deliverSms(context, "+15557770004", "Meeting moved to 3 pm.");
        Intent second = shadowOf(app.getApplication()).getNextStartedActivity();
        // The first intent creates the pop-up, and the second reaches the same activity through
        // newIntent.
        ActivityController<brimeTiaPopMessage> popup = Robolectric.buildActivity(brimeTiaPopMessage.class, first).setup();
        popup.newIntent(second);
        shadowOf(Looper.getMainLooper()).idle();
        // The pop-up content is read from the latest dialog shown, not from the activity window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dlgRoot = dialog.getWindow().getDecorView();
        System.out.println("== Pop-up (" + first.getStringExtra("address") + ", " + second.getStringExtra("address") + ")");
        System.out.println("pop-up: " + texts(dlgRoot));
        System.out.println("picture: " + save(dlgRoot, "start-popup.png"));
    }

    /**
     * Searches depth-first in child order, the root included, and returns the first instance of
     * cls, or null when none matches.
     */
    private static View find(View v, Class<?> cls) {
        if (cls.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible texts, and the names of other visible views (marks), in screen order. */
    private static String texts(View v) {
        // A view that is not visible drops out together with its whole subtree.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // A TextView is never descended into. Empty text adds nothing, and other text reads
            // for example "[Lunch tomorrow?] ".
            return t.length() == 0 ? "" : "[" + t + "] ";
        }
        // A leaf view with an id shows as its resource entry name in angle brackets. A leaf
        // without an id adds nothing.
        if (!(v instanceof ViewGroup) && v.getId() != View.NO_ID) {
            return "<" + v.getResources().getResourceEntryName(v.getId()) + "> ";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static String save(View root, String name) throws Exception {
        // Bitmap.createBitmap throws for a zero width or height, so a view that was never laid out
        // still gets a one-pixel picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Pictures go to target under the working directory, which mkdirs creates if it is
        // missing.
        File file = new File(new File(System.getProperty("user.dir"), "target"), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }
}
