/*
 * Encodes a drawable's bitmap as JPEG at quality 80 and returns the bytes held in memory, ready to
 * upload or compare byte for byte.
 */
package com.nortevia.rahesukoon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * The JPEG bytes of the drawable's bitmap.
     */
    public static byte[] getFileDataFromDrawable(Context context, Drawable drawable) {
        // The drawable must be a BitmapDrawable, or this cast throws a ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        return outputStream.toByteArray();
    }
}
