/*
 * Loads a saved conversation background picture from the app's private files directory as a
 * drawable.
 */
package com.brimetia.mms.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

public class PictureSelectActivity {
    /**
     * The conversation background picture saved under fileName in the app's files, or null when
     * there is none.
     */
    public static Drawable getConversationBackDrawable(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        // A missing file and a file that BitmapFactory cannot decode both end as null.
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }
}
