/*
 * Queues a read record that logRead packs into an Intent. onHandleIntent forwards it to
 * ComicSyncRequest on the worker thread.
 */
package com.android.comicsisland.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Records on the server which chapter a signed-in user opened (the read record of the collection
 * sync).
 */
public class ComicReadLogService extends IntentService {
    private static final String EXTRA_USER_ID = "userid";
    private static final String EXTRA_BIG_BOOK_ID = "bigbookid";
    private static final String EXTRA_BOOK_ID = "bookid";
    private static final String EXTRA_PART_ID = "partid";

    public ComicReadLogService() {
        super("ComicReadLogService");
    }

    /** Starts sending the record; nothing happens without a user or a comic. */
    public static void logRead(Context context, String userId, String bigBookId, String bookId, String partId) {
        // bookId and partId are not checked here. ComicSyncRequest sends a null id as an empty
        // string.
        if (context == null || TextUtils.isEmpty(userId) || TextUtils.isEmpty(bigBookId)) {
            return;
        }
        Intent intent = new Intent(context, ComicReadLogService.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_BIG_BOOK_ID, bigBookId);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_PART_ID, partId);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Always TYPE_ADD; a read is recorded as an add with the chapter id filled in.
        ComicSyncRequest.send(getApplicationContext(), intent.getStringExtra(EXTRA_USER_ID),
                intent.getStringExtra(EXTRA_BIG_BOOK_ID), intent.getStringExtra(EXTRA_BOOK_ID),
                intent.getStringExtra(EXTRA_PART_ID), ComicSyncRequest.TYPE_ADD, null);
    }
}
