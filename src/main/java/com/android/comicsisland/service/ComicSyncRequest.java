/*
 * Builds a one-element syncinfos array and posts it as plain JSON. Callers run it on IntentService
 * worker threads, and nothing is retried.
 */
package com.android.comicsisland.service;

import android.content.Context;

import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.w.ApiClient;
import com.android.comicsisland.w.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sends one shelf/read record to the server's collection sync (/comic/bigbookcollectadd), in the
 * form TabSelectActivity sends the SYNC_INFO rows: {userid, syncinfos:[{bigbookid, bookid,
 * partid, pageindex, lastreadtime, type, partname}]}, type 0 = on the shelf / read, 1 = removed.
 */
final class ComicSyncRequest {
    /**
     * Sent as strings in the "type" field, not as numbers.
     */
    static final String TYPE_ADD = "0";
    static final String TYPE_REMOVE = "1";

    private ComicSyncRequest() {
    }

    static void send(Context context, String userId, String bigBookId, String bookId, String partId,
                     String type, ResponseCallback callback) {
        try {
            JSONObject info = new JSONObject();
            // Null ids become "", so every key is always present in the record.
            info.put("bigbookid", bigBookId == null ? "" : bigBookId);
            info.put("bookid", bookId == null ? "" : bookId);
            info.put("partid", partId == null ? "" : partId);
            // The page is always "0" and the part name always "", so a record never carries a
            // reading position.
            info.put("pageindex", "0");
            // The device's local time at send, for example "2024-05-01 13:07:42". Locale.US keeps
            // the digits ASCII.
            info.put("lastreadtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            info.put("type", type);
            info.put("partname", "");
            JSONArray infos = new JSONArray();
            infos.put(info);
            JSONObject body = new JSONObject();
            body.put("userid", userId);
            body.put("syncinfos", infos);
            ApiClient.postJson(context, ApiConstants.API_BASE_URL + ApiConstants.BIG_BOOK_COLLECT_ADD_PATH, body,
                    callback != null ? callback : new ResponseCallback());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
