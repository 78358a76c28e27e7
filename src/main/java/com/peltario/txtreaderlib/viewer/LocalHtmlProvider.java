/*
 * Serves local files read-only through content URIs: the part of the URI after the base prefix is
 * used as a filesystem path, and getType returns the URI's query as the type. Insert, update,
 * delete and query are not supported and throw.
 */
package com.peltario.txtreaderlib.viewer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class LocalHtmlProvider extends ContentProvider {
    public static final String BASE_URI_STRING = "content://com.kingreader.localhtmlprovider";
    public static final Uri BASE_URI = Uri.parse(BASE_URI_STRING);
    /**
     * openFile strips the prefix by this character count, so URIs must begin exactly with
     * BASE_URI_STRING.
     */
    public static final int BASE_URI_LENGTH = BASE_URI_STRING.length();

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri url) {
        // Example: a URI ending in ?text/html reports "text/html"; a URI without a query reports
        // an empty string.
        String query = url.getQuery();
        if (query == null) {
            return "";
        }
        return query;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!"r".equals(mode)) throw new FileNotFoundException("Bad mode for " + uri + ": " + mode);
        // Example: BASE_URI_STRING + "/sdcard/a%20b.html" yields "/sdcard/a%20b.html", which
        // decodes to "/sdcard/a b.html".
        String path = uri.toString().substring(BASE_URI_LENGTH);
        String normalizedPath = Uri.decode(path);
        // keep the undecoded path when decoding produced replacement characters
        int replacementCharIndex = normalizedPath.indexOf('\ufffd');
        if (-1 != replacementCharIndex)
            normalizedPath = path;
        // ParcelFileDescriptor.open throws FileNotFoundException when the file cannot be opened.
        return ParcelFileDescriptor.open(new File(normalizedPath), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri url, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        throw new UnsupportedOperationException();
    }

}
