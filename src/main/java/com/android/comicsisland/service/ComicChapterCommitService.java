/*
 * Queues a background POST of user, comic and chapter ids to the chapter discussion endpoint. On a
 * successful answer it can broadcast a BlogEvent over the default EventBus. commit only packs the
 * ids into an Intent; onHandleIntent runs on the IntentService worker thread and builds the JSON
 * request.
 */
package com.android.comicsisland.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.w.ApiClient;
import com.android.comicsisland.w.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * After a comment was posted on a chapter, asks the server for the chapter's comment info
 * (/comic_v2/partdiscussinfo) and, when notify is set, posts BlogEvent type 11 (id: the comic,
 * subId: the chapter) so an open reader refreshes that chapter's comments.
 */
public class ComicChapterCommitService extends IntentService {
    /** BlogEvent type the reader answers with a refresh of the chapter's comments. */
    public static final int EVENT_CHAPTER_DISCUSS_CHANGED = 11;

    private static final String EXTRA_USER_ID = "userid";
    private static final String EXTRA_BOOK_ID = "bookid";
    private static final String EXTRA_PART_ID = "partid";
    private static final String EXTRA_NOTIFY = "notify";

    public ComicChapterCommitService() {
        super("ComicChapterCommitService");
    }

    /**
     * Without a context, a book id or a part id, nothing is queued. userId may be null.
     */
    public static void commit(Context context, String userId, String bookId, String partId, boolean notify) {
        if (context == null || TextUtils.isEmpty(bookId) || TextUtils.isEmpty(partId)) {
            return;
        }
        Intent intent = new Intent(context, ComicChapterCommitService.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_PART_ID, partId);
        intent.putExtra(EXTRA_NOTIFY, notify);
        // Any exception from starting the service is printed and the request is dropped.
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
        final String bookId = intent.getStringExtra(EXTRA_BOOK_ID);
        final String partId = intent.getStringExtra(EXTRA_PART_ID);
        // Defaults to true, so an Intent without the extra still notifies.
        final boolean notify = intent.getBooleanExtra(EXTRA_NOTIFY, true);
        String userId = intent.getStringExtra(EXTRA_USER_ID);
        JSONObject params = new JSONObject();
        try {
            // A missing user id is sent as an empty string rather than left out.
            params.put("userid", userId == null ? "" : userId);
            params.put("bookid", bookId);
            params.put("partid", partId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The response body is not read. Only a successful result matters, and a failure posts no
        // event.
        ApiClient.postEncryptedJson(getApplicationContext(), ApiConstants.API_BASE_URL + ApiConstants.PART_DISCUSS_INFO_PATH,
                params, new ResponseCallback() {
                    @Override
                    public void onResponseSuc(String response) {
                        if (notify) {
                            // The constructor takes the comic id first and the chapter id last,
                            // matching the id/subId roles the reader expects.
                            EventBus.getDefault().post(new BlogEvent(bookId, EVENT_CHAPTER_DISCUSS_CHANGED, partId));
                        }
                    }
                });
    }
}
