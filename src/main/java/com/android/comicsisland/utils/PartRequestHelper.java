/*
 * Builds the JSON body for the chapter-list call and passes it to the activity's
 * requestWithUserToken, which sends it and later delivers the answer under requestCode.
 */
package com.android.comicsisland.utils;

import com.android.comicsisland.activity.BaseActivity;

import org.json.JSONObject;

/**
 * Asks for a source's chapter list through the activity's signed request; the answer comes back
 * to the activity under the request code.
 */
public class PartRequestHelper {

    public static void requestPartList(BaseActivity activity, String userId, String bookId, boolean showLoading,
                                       int requestCode) {
        // With no activity or no network, the method returns before anything is sent, so no answer
        // ever arrives under requestCode.
        if (activity == null || !CommonUtils.isNetworkConnected(activity)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bookid", bookId);
            // A null userId becomes "" because org.json drops a key whose value is null, so the
            // body always carries both keys.
            jsonObject.put("userid", userId == null ? "" : userId);
            activity.requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.PART_LIST_BY_BOOK_V4_PATH,
                    jsonObject.toString(), showLoading, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
