/*
 * Turns each public request into a JSON parameter object and hands it to post(), which sends it
 * and passes the reply text to parse(). parse() checks the code and turns info into the Type the
 * caller chose, and post() then routes the outcome to deliver() or fail(). A few methods wrap the
 * caller's callback in their own, to reshape the parsed data before it is delivered. The instance
 * holds only the context and one Gson parser, so requests share no per-call state.
 */
package com.android.comicsisland.story.service;

import android.content.Context;
import android.text.TextUtils;

import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.bean.story.CateGoryBookBean;
import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.bean.story.StoryCategoryAsBean;
import com.android.comicsisland.bean.story.StoryCategoryBookBean;
import com.android.comicsisland.bean.story.StoryPartBean;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.w.ApiClient;
import com.android.comicsisland.w.ResponseCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Remote side of the novel service. Each method posts its parameters as JSON through the app's
 * client ({@link ApiClient#postEncryptedJson}) to the API server and parses the "info" of a
 * {code:"200", info:...} reply into the type the callback receives; anything else reaches
 * onError. Callbacks run on the main thread.
 */
public class StoryRemoteService {
    /**
     * May be null when the service was built before init; every request then fails at once in
     * post().
     */
    private final Context context;
    /**
     * One parser, reused by every reply.
     */
    private final Gson gson = new Gson();

    public StoryRemoteService(Context context) {
        this.context = context;
    }

    /** Categories of a group (e.g. "mhdfl"): List&lt;StoryCategoryAsBean&gt;. */
    public void getGroupCategory(String group, String constellation, StoryRemoteCallBack callBack) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", "novel");
            // A null group is sent as an empty string, while a null constellation leaves the key
            // out altogether.
            params.put("group", group == null ? "" : group);
            if (constellation != null) {
                params.put("constellation", constellation);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(ApiConstants.SORT_TYPE_LIST_PATH, params,
                new TypeToken<List<StoryCategoryAsBean>>() { }.getType(), callBack);
    }

    /** One category by its id (cv): StoryCategoryAsBean, or null when the server has none. */
    public void getBookCategory(final String categoryId, final StoryRemoteCallBack callBack) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", "novel");
            params.put("cv", categoryId == null ? "" : categoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is parsed as a list and narrowed here to the one entry whose cv equals
        // categoryId.
        post(ApiConstants.SORT_TYPE_LIST_PATH, params,
                new TypeToken<List<StoryCategoryAsBean>>() { }.getType(), new StoryRemoteCallBack<List<StoryCategoryAsBean>>() {
                    @Override
                    public void onSuccess(List<StoryCategoryAsBean> result) {
                        StoryCategoryAsBean found = null;
                        if (result != null) {
                            for (StoryCategoryAsBean bean : result) {
                                // TextUtils.equals treats two nulls as equal, and the first match
                                // wins. With no match, null is delivered through onSuccess, not
                                // onError. For example, with categoryId "7" and entries whose cv
                                // is "3" and "7", the second entry is delivered.
                                if (bean != null && TextUtils.equals(bean.cv, categoryId)) {
                                    found = bean;
                                    break;
                                }
                            }
                        }
                        deliver(callBack, found);
                    }

                    @Override
                    public void onError(StoryRemoteResult.Error error) {
                        fail(callBack, error);
                    }
                });
    }

    /**
     * Novels of a category, sorted by sort, size books from start: CateGoryBookBean
     * (totalcount, data).
     */
    public void getBooksByCategory(String categoryId, int sort, int start, int size, StoryRemoteCallBack callBack) {
        // getBooksByCategory, getBooksByThink and searchBooks share one endpoint and differ only
        // in the keys they send: cv and sort here, keyword in the other two.
        JSONObject params = new JSONObject();
        try {
            params.put("cv", categoryId == null ? "" : categoryId);
            params.put("sort", sort);
            params.put("start", start);
            params.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(ApiConstants.LIGHT_BOOK_LIST_PATH, params, CateGoryBookBean.class, callBack);
    }

    /** Suggested search words for what the user is typing: the names (bn) of the matching novels. */
    public void getBooksByThink(String keyword, int start, int size, final StoryRemoteCallBack callBack) {
        JSONObject params = new JSONObject();
        try {
            params.put("keyword", keyword == null ? "" : keyword);
            params.put("start", start);
            params.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is parsed as CateGoryBookBean, but the caller receives a List of String, so
        // its callback must be typed for that.
        post(ApiConstants.LIGHT_BOOK_LIST_PATH, params, CateGoryBookBean.class, new StoryRemoteCallBack<CateGoryBookBean>() {
            @Override
            public void onSuccess(CateGoryBookBean result) {
                List<String> names = new ArrayList<String>();
                if (result != null && result.data != null) {
                    // Order is kept and duplicate names stay. Null entries and entries with an
                    // empty name are dropped, and a null result gives an empty list.
                    for (StoryCategoryBookBean book : result.data) {
                        if (book != null && !TextUtils.isEmpty(book.bn)) {
                            names.add(book.bn);
                        }
                    }
                }
                deliver(callBack, names);
            }

            @Override
            public void onError(StoryRemoteResult.Error error) {
                fail(callBack, error);
            }
        });
    }

    /** The details of a novel: StoryBean. */
    public void asyncStoryInfo(String bookId, StoryRemoteCallBack callBack) {
        JSONObject params = new JSONObject();
        try {
            // A null id is sent as an empty string, as in every method here, so the key is never
            // missing.
            params.put("bid", bookId == null ? "" : bookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(ApiConstants.LIGHT_BOOK_INFO_PATH, params, StoryBean.class, callBack);
    }

    /** count chapters of a novel from chapter number oid: List&lt;StoryPartBean&gt;. */
    public void getBookVolumes(String bookId, int oid, int count, StoryRemoteCallBack callBack) {
        JSONObject params = new JSONObject();
        try {
            params.put("bid", bookId == null ? "" : bookId);
            params.put("oid", oid);
            params.put("count", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The anonymous TypeToken subclass keeps the List's element type for Gson, which a plain
        // List.class would lose.
        post(ApiConstants.LIGHT_CHAPTER_LIST_PATH, params,
                new TypeToken<List<StoryPartBean>>() { }.getType(), callBack);
    }

    /** One page of the update list of a date: List&lt;VisitBookModel&gt;. */
    public void getUpdateTopicList(int page, int size, String date, StoryRemoteCallBack callBack) {
        JSONObject params = new JSONObject();
        try {
            params.put("pageno", page);
            params.put("pagesize", size);
            params.put("date", date == null ? "" : date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(ApiConstants.COMICS_WEEKLY_UPDATE_LIST_PATH, params,
                new TypeToken<List<VisitBookModel>>() { }.getType(), callBack);
    }

    /**
     * Novels matching a search keyword (name or author), size books from start (1-based):
     * CateGoryBookBean (totalcount, data).
     */
    public void searchBooks(String keyword, int start, int size, StoryRemoteCallBack callBack) {
        JSONObject params = new JSONObject();
        try {
            params.put("keyword", keyword == null ? "" : keyword);
            params.put("start", start);
            params.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(ApiConstants.LIGHT_BOOK_LIST_PATH, params, CateGoryBookBean.class, callBack);
    }

    // ---- sending and parsing ----

    private void post(String path, JSONObject params, final Type type, final StoryRemoteCallBack callBack) {
        // Without a context no request is sent: the callback fails at once, on the calling thread,
        // with CODE_NETWORK.
        if (context == null) {
            fail(callBack, new StoryRemoteResult.Error(StoryRemoteResult.CODE_NETWORK,
                    "GlobalStoryApi.init(context) was not called"));
            return;
        }
        ApiClient.postEncryptedJson(context, ApiConstants.API_BASE_URL + path, params, new ResponseCallback() {
            @Override
            public void onResponseSuc(String response) {
                // The reply text is parsed inside this callback, and the outcome goes to exactly
                // one of deliver or fail.
                StoryRemoteResult<Object> result = parse(response, type);
                if (result.isSuccess()) {
                    deliver(callBack, result.data);
                } else {
                    fail(callBack, result.error);
                }
            }

            @Override
            public void onResponseFail(Throwable error, String response) {
                // The throwable's message is preferred, otherwise the raw reply. String.valueOf
                // turns a null of either into the text null, so msg is never null.
                fail(callBack, new StoryRemoteResult.Error(StoryRemoteResult.CODE_NETWORK,
                        error == null ? String.valueOf(response) : String.valueOf(error.getMessage()), error));
            }
        });
    }

    /**
     * Traces: {"code":"500","code_msg":"busy"} gives an Error with code 500 and msg busy. A reply
     * without a code gives an Error with an empty code. {"code":"200","info":[...]} gives info
     * parsed into type.
     */
    StoryRemoteResult<Object> parse(String response, Type type) {
        try {
            JSONObject json = new JSONObject(response);
            String code = json.optString("code");
            if (!StoryRemoteResult.CODE_OK.equals(code)) {
                return new StoryRemoteResult<Object>(new StoryRemoteResult.Error(code, json.optString("code_msg")));
            }
            // A nested object or array comes back as its JSON text, which Gson then parses; an
            // absent key yields null.
            String info = json.optString("info", null);
            // A missing info, an empty one or a JSON null all count as success with null data, so
            // every onSuccess must accept null.
            if (TextUtils.isEmpty(info) || "null".equals(info)) {
                return new StoryRemoteResult<Object>((Object) null);
            }
            return new StoryRemoteResult<Object>((Object) gson.fromJson(info, type));
        } catch (Exception e) {
            return new StoryRemoteResult<Object>(new StoryRemoteResult.Error(StoryRemoteResult.CODE_NETWORK,
                    "unreadable reply", e));
        }
    }

    /**
     * The callback is raw, so data reaches onSuccess unchecked. A mismatch between the parsed Type
     * and the callback's T shows up only in the caller.
     */
    @SuppressWarnings("unchecked")
    private static void deliver(StoryRemoteCallBack callBack, Object data) {
        // A null callback is allowed; the result is then dropped.
        if (callBack != null) {
            callBack.onSuccess(data);
        }
    }

    private static void fail(StoryRemoteCallBack callBack, StoryRemoteResult.Error error) {
        if (callBack != null) {
            callBack.onError(error);
        }
    }
}
