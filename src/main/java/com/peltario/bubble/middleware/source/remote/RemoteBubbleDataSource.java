/*
 * Fetches bubble stories, banners and single-story info over HTTP for the BubbleDataSource
 * interface. Each load method builds a token-checked GET request against a host read from the
 * "bubble.host" system property, falling back to a fixed default. It hands the request to the
 * HttpHelper's service and gets the outcome back through an anonymous RemoteCallBack. On success,
 * the callback casts the payload to Response and parses its string body with GsonUtils. A null
 * parse result becomes a failure carrying the raw body, and any other result goes to the
 * ResultCallback; transport errors are passed through unchanged.
 */
package com.peltario.bubble.middleware.source.remote;

import com.google.gson.reflect.TypeToken;
import com.peltario.bubble.middleware.model.BookShopBannerBean;
import com.peltario.bubble.middleware.model.BubbleHistoryBean;
import com.peltario.bubble.middleware.model.BubbleInfoBean;
import com.peltario.bubble.middleware.model.BubbleStoryBean;
import com.peltario.bubble.middleware.source.BubbleDataSource;
import com.peltario.comic.commonlib.util.GsonUtils;
import com.peltario.comic.commonlib.util.LogUtils2;
import com.peltario.comic.corehttp.HttpHelper;
import com.peltario.comic.corehttp.RemoteCallBack;
import com.peltario.comic.corehttp.RemoteResult;
import com.peltario.comic.corehttp.Request;
import com.peltario.comic.corehttp.Response;

import java.util.List;

public class RemoteBubbleDataSource implements BubbleDataSource {

    private static final String TAG = RemoteBubbleDataSource.class.getSimpleName();

    private HttpHelper httpHelper;
    /**
     * Shared instance created lazily by getInstance and kept for the life of the class.
     */
    private static RemoteBubbleDataSource instance;


    /**
     * Creates the instance on the first call only; every later call returns that same object and
     * ignores the HttpHelper it is given.
     */
    public static RemoteBubbleDataSource getInstance(HttpHelper httpHelper) {
        if (instance == null) {
            instance = new RemoteBubbleDataSource(httpHelper);
        }
        return instance;
    }

    /**
     * Still public, so callers can also build separate instances that bypass the shared one.
     */
    public RemoteBubbleDataSource(HttpHelper httpHelper){
        this.httpHelper = httpHelper;
    }

    @Override
    public void loadStories(final String uid,final String type,final String categoryId,
                            String specialId, final int pageNo,
                            final int pageSize,
                            final ResultCallback<List<BubbleStoryBean>> callback) {
        try {
            // The property is read on every call, so changing "bubble.host" at runtime affects the
            // next request; when it is unset, the default host is used.
            String url = System.getProperty("bubble.host", "http://comic-api.example");
            Request request = Request.Builder.newBuilder()
                    .baseUrl(url)
                    .Path("/comic_v2/reactnovellist")
                    .addQueryParam("type", type)
                    .addQueryParam("pageno", pageNo)
                    .addQueryParam("pagesize", pageSize)
                    .addQueryParam("specialid", specialId)
                    .addQueryParam("categoryid", categoryId)
                    .addQueryParam("userid", uid)
                    .checkToken(true)
                    .get().build();
            // The result is never returned from this method; it reaches the caller only through
            // the callback below.
            httpHelper.service().execute(request, new RemoteCallBack() {
                @Override
                public void onSuccess(Object object) {
                    handleResponse((Response) object);
                }

                @Override
                public void onError(RemoteResult.Error error) {
                    // With no callback, the error is dropped and nothing else happens.
                    if (callback != null){
                        callback.onFailed(error);
                    }
                }

                public void handleResponse(Response response) {
                    // With no callback, the body is not read or parsed at all.
                    if (callback != null){
                        String result = response.stringBody();
                        // Stories sit under the "list" key of the body: for
                        // {"list":[{...},{...}]}, the array text is pulled out and then parsed as
                        // a list of two beans.
                        String json = GsonUtils.getJsonString(result, "list");
                        List<BubbleStoryBean> list = (List<BubbleStoryBean>) GsonUtils.parseObjectType(json, new TypeToken<List<BubbleStoryBean>>() {
                        }.getType());
                        // A null from the parser is turned into a failure whose third argument is
                        // the whole raw body, so the caller can inspect what came back.
                        if(list == null){
                            callback.onFailed(new RemoteResult.Error(null, null, result));
                        }else {
                            callback.onLoaded(list);
                        }
                    }
                }
            });
        }catch (Throwable t){
            // Only the message is logged and the callback is not invoked, so a caller waiting on
            // it gets no reply.
            LogUtils2.error(TAG, t.getMessage());
        }
    }

    @Override
    public void loadBanners(String adgroupId, String platformType, final ResultCallback<List<BookShopBannerBean>> callback) {
        try {
            String url = System.getProperty("bubble.host", "http://comic-api.example");
            Request request = Request.Builder.newBuilder()
                    .baseUrl(url)
                    .Path("/comic_v2/getproad")
                    .addQueryParam("adgroupid",adgroupId)
                    .addQueryParam("platformtype", platformType)
                    .checkToken(true)
                    .get().build();
            httpHelper.service().execute(request, new RemoteCallBack() {
                @Override
                public void onSuccess(Object object) {
                    handleResponse((Response) object);
                }

                @Override
                public void onError(RemoteResult.Error error) {
                    if (callback != null){
                        callback.onFailed(error);
                    }
                }

                public void handleResponse(Response response) {
                    if (callback != null){
                        // Unlike loadStories, the whole banner body is parsed as a top-level JSON
                        // array, with no "list" unwrapping.
                        String json = response.stringBody();
                        List<BookShopBannerBean> list = (List<BookShopBannerBean>) GsonUtils.parseObjectType(json, new TypeToken<List<BookShopBannerBean>>() {
                        }.getType());
                        if(list == null){
                            // The failure carries the raw body text, as in loadStories.
                            callback.onFailed(new RemoteResult.Error(null, null, json));
                        }else {
                            callback.onLoaded(list);
                        }
                    }
                }
            });
        }catch (Throwable t){
            LogUtils2.error(TAG, t.getMessage());
        }
    }

    @Override
    public void loadHistoryList(String uid, ResultCallback<List<BubbleHistoryBean>> callback) {

    }

    @Override
    public void loadHistory(String storyId, String uid, ResultCallback<BubbleHistoryBean> callback) {

    }

    @Override
    public void saveHistory(String uid, BubbleHistoryBean historyBean) {

    }

    @Override
    public BubbleHistoryBean getHistory(String uid,String storyId) {
        return null;
    }

    @Override
    public List<BubbleHistoryBean> getHistoryList(String uid) {
        return null;
    }

    @Override
    public void clearHistory(String uid) {
    }

    @Override
    public void loadBubbleInfo(String uid, final String reactnovelid, final ResultCallback<BubbleInfoBean> callback) {
        try {
            String url = System.getProperty("bubble.host", "http://comic-api.example");
            Request request = Request.Builder.newBuilder()
                    .baseUrl(url)
                    .Path("/comic_v2/reactnovelinfo")
                    .addQueryParam("reactnovelid", reactnovelid)
                    .addQueryParam("userid", uid)
                    .checkToken(true)
                    .get().build();
            httpHelper.service().execute(request, new RemoteCallBack() {
                @Override
                public void onSuccess(Object object) {
                    handleResponse((Response) object);
                }

                @Override
                public void onError(RemoteResult.Error error) {
                    if (callback != null){
                        callback.onFailed(error);
                    }
                }

                public void handleResponse(Response response) {
                    if (callback != null){
                        String result = response.stringBody();
                        // The whole body is parsed as one BubbleInfoBean object rather than a
                        // list.
                        BubbleInfoBean info = GsonUtils.parseObject(result, BubbleInfoBean.class);
                        if(info == null){
                            callback.onFailed(new RemoteResult.Error(null, null, result));
                        }else {
                            callback.onLoaded(info);
                        }
                    }
                }
            });
        }catch (Throwable t){
            LogUtils2.error(TAG, t.getMessage());
        }
    }
}
