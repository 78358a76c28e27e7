/*
 * Turns a picked or taken picture into a Uri and back into a Bitmap small enough to hold in
 * memory. File paths go through CommonUtils.decodeBitmap. Other URIs are read through the
 * ContentResolver with the same two-pass, power-of-two size rule. getImageUri and decodeBitmap
 * only forward to the methods that do the work.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;

/**
 * Pictures picked or taken for posts: file URIs and decoding scaled to at most 1280 px.
 */
public class BitmapUtils {

    public static Uri fileToUri(Context context, File file) {
        return Uri.fromFile(file);
    }

    public static Uri getImageUri(Context context, File file) {
        return fileToUri(context, file);
    }

    /** The picture behind the URI, scaled down (power of two) to at most 1280 px; null on failure. */
    public static Bitmap decodeUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        // A file scheme, or no scheme at all, is treated as a plain path, so pictures on disk
        // follow CommonUtils' 1280 px rule; content and other schemes are opened as streams below.
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return CommonUtils.decodeBitmap(uri.getPath());
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size, not the pixels, so a large photo costs no memory
            // here.
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // The sample doubles while the longer side divided by it is over 1280: 4000x3000 gives
            // 4000, 2000, then 1000, so sample 4 (about 1000x750); a size of zero or below leaves
            // it at 1.
            while (Math.max(options.outWidth, options.outHeight) / sample > 1280) {
                sample *= 2;
            }
            // The first stream was used up by the size pass, so the URI is opened again for the
            // real decode with inJustDecodeBounds switched off.
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap decodeBitmap(Uri uri, Context context) {
        return decodeUri(uri, context);
    }
}
