/*
 * Turns a shelf add or removal into one collection-sync record. collect checks and packs the ids
 * into an Intent, and onHandleIntent passes them to ComicSyncRequest with an empty part id.
 */
package com.android.comicsisland.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.comicsisland.bean.BigBookBean;

/**
 * Tells the server that a signed-in user put a comic on the shelf (collect true) or took it off.
 */
public class ComicCollectService extends IntentService {
    private static final String EXTRA_USER_ID = "userid";
    private static final String EXTRA_BIG_BOOK_ID = "bigbookid";
    private static final String EXTRA_BOOK_ID = "bookid";
    private static final String EXTRA_COLLECT = "collect";

    public ComicCollectService() {
        super("ComicCollectService");
    }

    /** Starts the sync of one comic; nothing happens without a user or a comic. */
    public static void collect(Context context, String userId, BigBookBean bigBook, boolean collect) {
        if (context == null || TextUtils.isEmpty(userId) || bigBook == null || TextUtils.isEmpty(bigBook.bigbook_id)) {
            return;
        }
        Intent intent = new Intent(context, ComicCollectService.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_BIG_BOOK_ID, bigBook.bigbook_id);
        // A comic without a source is sent with an empty book id.
        intent.putExtra(EXTRA_BOOK_ID, bigBook.source == null ? "" : bigBook.source.book_id);
        intent.putExtra(EXTRA_COLLECT, collect);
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
        // A missing collect extra counts as an add. The null callback makes ComicSyncRequest use a
        // plain ResponseCallback, so the outcome is ignored.
        ComicSyncRequest.send(getApplicationContext(), intent.getStringExtra(EXTRA_USER_ID),
                intent.getStringExtra(EXTRA_BIG_BOOK_ID), intent.getStringExtra(EXTRA_BOOK_ID), "",
                intent.getBooleanExtra(EXTRA_COLLECT, true) ? ComicSyncRequest.TYPE_ADD : ComicSyncRequest.TYPE_REMOVE,
                null);
    }
}
