/*
 * Picasso transformation that reads the EXIF orientation tag of the image behind a content Uri and
 * rotates the decoded bitmap by 90, 180 or 270 degrees to match. The context supplies the content
 * resolver. The Uri names the image to read and also forms the cache key, so transformations of
 * the same Uri share Picasso's cached result.
 */
package com.nortevia.rahesukoon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.media.ExifInterface;

import com.squareup.picasso.Transformation;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a picked picture upright by the EXIF orientation read through its Uri.
 */
public class ExifOrientationTransformation implements Transformation {

    private Context context;
    private Uri uri;

    public ExifOrientationTransformation(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /**
     * Returns the source unchanged when the orientation cannot be read or needs no turn;
     * otherwise the source is recycled, as Picasso requires.
     */
    @Override
    public Bitmap transform(Bitmap source) {
        int orientation;
        InputStream inputStream = null;
        try {
            // The stream is opened again because the decoded Bitmap handed to transform carries no
            // EXIF data.
            inputStream = context.getContentResolver().openInputStream(uri);
            ExifInterface exif = new ExifInterface(inputStream);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
            return source;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            // Normal, undefined and mirrored orientations all land here and leave the bitmap as it
            // is.
            default:
                return source;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // createBitmap can hand back the same object, and recycling it then would return a dead
        // bitmap.
        if (rotated != source) {
            source.recycle();
        }
        return rotated;
    }

    @Override
    public String key() {
        return "ExifOrientationTransformation(" + uri + ")";
    }
}
