/*
 * Turns command intents into calls on the download, batch download and online-status managers, and
 * posts blog and discussion content to the server. onStartCommand switches on each intent's
 * integer "type" extra, and posting commands keep their payload in fields so a retry dialog or
 * HTTP callback can resend it. A blog with pictures runs as a chain: startPicUpload resets
 * counters, each picture's upload callback starts the next one, and postBlog sends the encrypted
 * JSON once all are in. The posting flag blocks a second blog post until the first ends, and
 * giving up writes a draft file and a BLOG_DRAFT row.
 */
package com.android.comicsisland.download;

import android.app.Activity;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.DiscussPicBean;
import com.android.comicsisland.common.CrashHandler;
import com.android.comicsisland.crypto.CryptoUtil;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.w.HttpClient2;
import com.android.comicsisland.w.PersistentCookieStore;
import com.android.comicsisland.w.RequestParams;
import com.android.comicsisland.w.ResponseHandler;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.rongcloud.OnlineStatusManager;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.view.CommonDialog;
import com.comics.hotoon.oversea.R;
import com.client.auth.ClientInfo;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.client.params.ClientPNames;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadService extends Service {
	private static final int PIC_LIMIT = 21; //帖子图片限制
	private DownloadManager2 downloadTasks;
	private BatchDownloadManager batchTasks;
    private OnlineStatusManager chatManager;//融云在线状态管理
    /**
     * Opened once in onCreate and used by saveBlogDraft to number and record drafts.
     */
    public DatabaseOperator storage;
	/**
	 * sign is the upload key shared by every picture request of one blog; jsonContent holds the
	 * last JSON discussion so the retry dialog can resend it.
	 */
	private String sign,jsonContent;
	/**
	 * Kept with imageList after a multipart post so handlePostFailure can resend the same content;
	 * emptied by resetPostState.
	 */
	private Map<String, String> contentMap = null;
	private List<String> imageList = null;
	/**
	 * Retries already offered for the current discussion post; reset to 0 by commands 15 and 16.
	 */
	private int repostCount =0;
	private CommonDialog failDialog = null;
	//next for sending blog
	private List<DiscussPicBean> uploadedPics = null; //已上传图片
	private int totalPics = 0; //总共待上传图片数目
	/**
	 * Also the index of the next picture to send, since uploads run one at a time in list order;
	 * postBlog fires when it reaches totalPics.
	 */
	private int uploadedCount = 0; //已上传图片计数
	/**
	 * Failures per picture index; an index is given up once its count passes 2.
	 */
	private int[] retryCounts; //图片上传累计失败次数
	private BlogListBean pendingBlog = null; //冒泡消息实体
	/**
	 * Set when a blog post starts and cleared by postBlog's callbacks, its exception path and
	 * saveBlogDraft; while set, commands 22 and 23 only show a wait message.
	 */
	private boolean posting = false; //是否提交中

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		downloadTasks = DownloadManager2.getInstance(this);
		batchTasks = BatchDownloadManager.getInstance(this);
        chatManager = OnlineStatusManager.getInstance(this);
        storage = DatabaseOperator.getInstance(this.getApplicationContext());
 	    storage.open();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only intents carrying this service's own action are handled; anything else, including a
		// null intent, falls through to the default return.
		if( intent != null && "com.android.comicsisland.download.DownloadService".equals(intent.getAction()) ) {
			switch(intent.getIntExtra("type", -1)){
			case 6:
				List<ContentValues> addDownTask = intent.getParcelableArrayListExtra("add_downtask");
				if(addDownTask != null && !addDownTask.isEmpty()){
					// The stop flag is cleared first so a stop left over from an earlier delete
					// does not halt the new tasks.
					downloadTasks.setStopFlag(false);
					downloadTasks.downloadWithPrompt(addDownTask, this);
				}
				break;
			case 11:
				downloadTasks.resetExecutor();
				break;
			case 3:
				String pauseMid = intent.getStringExtra("MID");
				String pauseCid = intent.getStringExtra("CID");
				downloadTasks.pauseBook(pauseMid,pauseCid);
				break;
			case 12:
					downloadTasks.pauseAll();
				break;
			case 13:
				List<ContentValues> pauseList = intent.getParcelableArrayListExtra("pause_list");
				if(pauseList != null && !pauseList.isEmpty()){
					downloadTasks.removeBooks(pauseList);
				}
				break;
			case 5:
				downloadTasks.setStopFlag(false);
				downloadTasks.startAllDownloads();
				break;
			case 10:
				String deleteMid = intent.getStringExtra("MID");
				// If the book being deleted is the one downloading now, the running task is told
				// to stop before deleteBook runs.
				if (!TextUtils.isEmpty(downloadTasks.currentMid) && downloadTasks.currentMid.equals(deleteMid)){
					downloadTasks.setStopFlag(true);
				}
				downloadTasks.deleteBook(deleteMid);
				break;
			case 4:
				String mid = intent.getStringExtra("MID");
				String cid = intent.getStringExtra("CID");
				// Stops the running task only when both its MID and CID match the chapter being
				// deleted; another chapter of the same book keeps downloading.
				if (!TextUtils.isEmpty(downloadTasks.currentMid) && !TextUtils.isEmpty(downloadTasks.currentCid)){
					if (downloadTasks.currentMid.equals(mid) && downloadTasks.currentCid.equals(cid)){
						downloadTasks.setStopFlag(true);
					}
				}
				downloadTasks.deleteChapter(mid,cid);
				break;
			case 14:
				List<ContentValues> deleteList = intent.getParcelableArrayListExtra("delete_list");
				if(deleteList != null && !deleteList.isEmpty()){
					downloadTasks.deleteChapterFiles(deleteList);
				}
				break;
            case 24:
                chatManager.start();
                break;
			case 17:   //批量下载
				List<ContentValues> batchAddDownTask = intent.getParcelableArrayListExtra("add_downtask");
				if(batchAddDownTask != null && !batchAddDownTask.isEmpty()){
					batchTasks.setCancelled(false);
					batchTasks.downloadWithNetworkCheck(batchAddDownTask, this);
				}
				break;
			case 19:
				batchTasks.startAllDownloads();
				break;
			case 18:
				String batchDeleteMid = intent.getStringExtra("MID");
				if (!TextUtils.isEmpty(batchTasks.currentMid) && batchTasks.currentMid.equals(batchDeleteMid)){
					batchTasks.setCancelled(true);
				}
				batchTasks.deleteNovel(batchDeleteMid);
				break;
			case 20:
				String batchMid = intent.getStringExtra("MID");
				String batchCid = intent.getStringExtra("CID");
				String pid = intent.getStringExtra("PID");
				// A batch chapter counts as running only when MID, CID and PID all match the
				// current ones.
				if (!TextUtils.isEmpty(batchTasks.currentMid) && !TextUtils.isEmpty(batchTasks.currentCid) && !TextUtils.isEmpty(batchTasks.currentPid)){
					if (batchTasks.currentMid.equals(batchMid) && batchTasks.currentCid.equals(batchCid) && batchTasks.currentPid.equals(pid)){
						batchTasks.setCancelled(true);
					}
				}
				batchTasks.deleteChapter(batchMid,batchCid,pid);
				break;
			case 21:
				List<ContentValues> batchDeleteList = intent.getParcelableArrayListExtra("delete_list");
				if(batchDeleteList != null && !batchDeleteList.isEmpty()){
					batchTasks.removeDownloads(batchDeleteList);
				}
				break;

			case 15:  //有图片上传
				// A new post restarts the one-retry allowance; the map and list are saved in
				// fields so the retry dialog can resend them.
				repostCount = 0;
				Bundle bundle = intent.getBundleExtra("content");
				if(bundle != null){
					contentMap = (Map<String, String>)bundle.getSerializable("contentmap");
					imageList = bundle.getStringArrayList("imagelist");
					postContentWithImages(contentMap, imageList);
				}
				break;
			case 16:
				repostCount = 0;
				jsonContent = intent.getStringExtra("json");
				if(jsonContent != null){
					postBlogJson(jsonContent);
				}
				break;

			case 22: //上传冒泡

				if(posting){
					ToastUtil.showLong(this,getString(R.string.postblog_wait));
				}else{
					posting = true;
					// The blog is kept in pendingBlog because the upload callbacks read its
					// picture list by index.
					pendingBlog = (BlogListBean)intent.getSerializableExtra("BlogListBean");
					startPicUpload();
				}
				break;
            case 23: //重新上传冒泡
                if(posting){
                    ToastUtil.showLong(this,getString(R.string.postblog_wait));
                }else{
                    posting = true;
                    // Reposting skips picture upload and sends whatever uploadedPics still holds;
                    // after clearUploadState that is null, so no picture list is sent.
                    if(intent.getSerializableExtra("BlogListBean") != null){
                        postBlog((BlogListBean)intent.getSerializableExtra("BlogListBean"));
                    }
                }
                break;
			default:
				break;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public void startPicUpload(){
		// The key is an MD5 hex of the salt joined to the current user id, computed once and sent
		// with every picture of this blog.
		sign = CommonUtils.md5Hex((ApiUrls.SALT_VALUE + ApiUrls.CURRENT_USER.uid).getBytes());
		totalPics = pendingBlog.picurls == null ? 0 : pendingBlog.picurls.size();
		uploadedCount = 0;
		uploadedPics = new ArrayList<DiscussPicBean>();
		// Fresh retry counts for each blog; the array has PIC_LIMIT slots whatever the number of
		// pictures.
		retryCounts = new int[PIC_LIMIT];
		for (int i=0;i<PIC_LIMIT;i++){retryCounts[i]=0;}
		uploadPic(uploadedCount); //从0开始上传分享图片
	}

	private void uploadPic(int i) {
		RequestParams params = new RequestParams();
		try{
			String picPath = pendingBlog.picurls.get(i).smallpictureurl;
			File notGif = new File(picPath);
			//分享图超过1M则采样压缩
			if(notGif.length() > 1048576 && pendingBlog.picurls.get(i).pictype.equals("0")){
				Bitmap bitmap = CommonUtils.decodeBitmapFile(picPath);
				int dot = picPath.lastIndexOf(".");
				picPath = CommonUtils.insertSuffix(picPath, "_", dot);
				CommonUtils.saveBitmap(bitmap, picPath);
				notGif = new File(picPath);
			}
			if(pendingBlog.picurls.size()>1){
				params.put("type", "1");//多图分享
			}else{
				params.put("type", "3");//单图分享
			}
			params.put("key", sign);
			params.put("userid", ApiUrls.CURRENT_USER.uid);
			// The part name carries the index, e.g. the third picture goes as image2.
			params.put("image"+i, notGif);
		}catch(Exception e){
			e.printStackTrace();
		}
		postImage(ApiUrls.ADD_PIC_URL, params,i);
	}

	/**
	 * Sends one picture and drives the chain from its callbacks: success stores the returned
	 * DiscussPicBean and either uploads the next index or calls postBlog, while any failure
	 * retries the same index.
	 */
	public void postImage(String url, RequestParams params,final int index) {
		HttpClient2 client = new HttpClient2();
		client.setTimeout(30000);
		client.post(this, url, params, new ResponseHandler() {
			@Override
			public void onSuccess(int code, String content) {
				if (code == 200) {
					try {
						// The HTTP status and the JSON code field must both be 200 before a
						// picture counts as uploaded.
						if ("200".equals(JsonUtils2.getJsonField(content, "code"))) {
							DiscussPicBean discussPic = new DiscussPicBean();
							discussPic = JsonUtils2.parseObject(JsonUtils2.getJsonField(content, "info"), DiscussPicBean.class);
							discussPic.pictype = pendingBlog.picurls.get(index).pictype;
							uploadedPics.add(discussPic);
							uploadedCount++;
							// Example: with 3 pictures, counts 1 and 2 start uploads of index 1
							// and 2, and count 3 hands off to postBlog.
							if(uploadedCount == totalPics){
								postBlog(pendingBlog);
							}else{
								uploadPic(uploadedCount);
							}
						} else {
							// Retry rule shared by every failure branch: counts 0, 1 and 2 each
							// allow another try, so a picture gets four attempts before the toast
							// and draft save.
							if(retryCounts[index] > 2){
								ToastUtil.showLong(DownloadService.this,getString(R.string.upload_fail));
								saveBlogDraft(pendingBlog);
							}else{
								retryCounts[index]++;
								uploadPic(index);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if(retryCounts[index] > 2){
							ToastUtil.showLong(DownloadService.this,getString(R.string.upload_fail));
							saveBlogDraft(pendingBlog);
						}else{
							retryCounts[index]++;
							uploadPic(index);
						}
					}
				} else {
					try {
						if(retryCounts[index] > 2){
							ToastUtil.showLong(DownloadService.this,getString(R.string.upload_fail));
							saveBlogDraft(pendingBlog);
						}else{
							retryCounts[index]++;
							uploadPic(index);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if(retryCounts[index] > 2){
							ToastUtil.showLong(DownloadService.this,getString(R.string.upload_fail));
							saveBlogDraft(pendingBlog);
						}else{
							retryCounts[index]++;
							uploadPic(index);
						}
					}
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				if(retryCounts[index]>2){
					ToastUtil.showLong(DownloadService.this,getString(R.string.upload_fail));
					saveBlogDraft(pendingBlog);
				}else{
					retryCounts[index]++;
					uploadPic(index);
				}
			}

		});

	}

	/**
	 * Builds the blog JSON, encrypts it and posts it; pictures come from uploadedPics in upload
	 * order, and the at and topic lists are added only when non-empty.
	 */
	public void postBlog(final BlogListBean blog){
		try{
			String content = blog.content;
			JSONObject object = new JSONObject();
			//发表分享
			JSONArray blogpics = new JSONArray();
			if(uploadedPics != null && uploadedPics.size() >0){
				for(int i=0;i<uploadedPics.size();i++){
					JSONObject  blogpic = new JSONObject();
					blogpic.put("bigpictureurl", uploadedPics.get(i).bigpicture);
					blogpic.put("smallpictureurl", uploadedPics.get(i).smallpicture);
					blogpic.put("width", uploadedPics.get(i).width);
					blogpic.put("height", uploadedPics.get(i).height);
					blogpic.put("size", uploadedPics.get(i).size);
					blogpic.put("pictype", uploadedPics.get(i).pictype);
					blogpics.put(blogpic);
				}
				object.put("listblogpic", blogpics);
			}

			object.put("userid", blog.userid);
			object.put("type", blog.type);//转发分享传3.
			object.put("content", TextUtils.isEmpty(content) ? "" : content);

			if(blog.havelink != null){
				object.put("havelink", blog.havelink);
			}
			if(!TextUtils.isEmpty(blog.typetagid)){
				object.put("typetagid", blog.typetagid);
			}
			if(!TextUtils.isEmpty(blog.score)){
				object.put("score", blog.score);
			}
			JSONArray atlistBeans = new JSONArray();
			if(blog.ats != null && blog.ats.size() >0){
				for(int i=0;i<blog.ats.size();i++){
					JSONObject  blogAtlists = new JSONObject();
					blogAtlists.put("userid", blog.ats.get(i).userid);
					blogAtlists.put("beginindex", blog.ats.get(i).beginindex);
					blogAtlists.put("length", blog.ats.get(i).length);
					atlistBeans.put(blogAtlists);
				}
				object.put("atlist", atlistBeans);
			}
			JSONArray topiclistBeans = new JSONArray();
			if(blog.topics != null && blog.topics.size() >0){
				for(int i=0;i<blog.topics.size();i++){
					JSONObject  blogTopiclists = new JSONObject();
					blogTopiclists.put("topiccontent", blog.topics.get(i).topiccontent);
					blogTopiclists.put("topicid", blog.topics.get(i).topicid);
					blogTopiclists.put("beginindex", blog.topics.get(i).beginindex);
					blogTopiclists.put("length", blog.topics.get(i).length);
					topiclistBeans.put(blogTopiclists);
				}
				object.put("topiclist", topiclistBeans);
			}
			String jsonPara = object.toString();
			String token = ClientInfo.getEncryptedToken(this);
			// The first 16 characters of the encrypted token become the key and the rest the IV; a
			// token shorter than 16 throws and lands in the catch, which clears posting.
			String key =  token.substring(0, 16);
			String iv = token.substring(16);
			// The plain token goes in the query string; the body is the encryptAndEncodeUrl output
			// sent as a UTF-8 string.
			String sendBlogUrl = ApiUrls.API_BASE_URL + ApiUrls.BLOG_ADD_PATH + "?token=" + ClientInfo.getToken(this);
			HttpClient2 client = new HttpClient2();
			StringEntity entity = new StringEntity(CryptoUtil.encryptAndEncodeUrl(key, iv, jsonPara), "UTF-8");

			//注册cookie
			CookieSpecFactory csf =  new CookieSpecFactory() {
				@Override
				public CookieSpec newInstance(HttpParams params) {
					return new BrowserCompatSpec() {
						@Override
						public void validate(org.apache.http.cookie.Cookie arg0,
								CookieOrigin arg1) throws MalformedCookieException {
							// 按浏览器兼容规则校验cookie
							super.validate(arg0, arg1);
						}
					};
				}
			};
			client.getHttpClient().getCookieSpecs().register("comics", csf);
			client.getHttpClient().getParams().setParameter(ClientPNames.COOKIE_POLICY, "comics");
			client.setCookieStore(new PersistentCookieStore(DownloadService.this));
			client.postWithEntity(this.getApplicationContext(), sendBlogUrl, entity, "application/json", new ResponseHandler() {
				@Override
				public void onSuccess(String content) {
					// posting is cleared at once, so every code below, including 900 and 400, lets
					// the user post again.
					posting = false;
					String code = JsonUtils2.getJsonField(content, "code");
					if("200".equals(code)){
						clearUploadState();
						// Type "3" only toasts; other types also ask listeners to refresh the book
						// blog list. Both post BlogEvent 6 with the tag id.
						if(blog.type.equals("3")){
							Toast.makeText(DownloadService.this, getString(R.string.repost_success), Toast.LENGTH_LONG).show();
						}else {
							EventBus.getDefault().post("refresh_bookbloglist");
							Toast.makeText(DownloadService.this, getString(R.string.post_success), Toast.LENGTH_LONG).show();
						}
						EventBus.getDefault().post(new BlogEvent(6,blog.typetagid));
					}else if("900".equals(code)){
						ToastUtil.showLong(DownloadService.this,getString(R.string.upload_fail_of_sensitive_word));
					}else if("400".equals(code)){
						String message = JsonUtils2.getJsonField(content, "code_msg");
						if(!TextUtils.isEmpty(message)){
							ToastUtil.showLong(DownloadService.this,message);
						}
					}else {
						// Any other code logs the server message and saves the blog as a draft.
						ToastUtil.showLong(DownloadService.this,getString(R.string.upload_fail));
						CrashHandler.logError(DownloadService.this,""+JsonUtils2.getJsonField(content, "code_msg"),"",ApiUrls.API_BASE_URL + ApiUrls.BLOG_ADD_PATH);
						saveBlogDraft(blog);
					}

				}
				@Override
				public void onFailure(Throwable error, String content) {
					posting = false;
					ToastUtil.showLong(DownloadService.this,getString(R.string.upload_fail));
					CrashHandler.logError(DownloadService.this,""+error.toString(),"",ApiUrls.API_BASE_URL+ApiUrls.BLOG_ADD_PATH);
					saveBlogDraft(blog);
				}

				@Override
				public void onStart() {
				}
				@Override
				public void onFinish() {
					posting = false;
				}
			});

		}catch (Exception e){
			// A failure while building or encrypting ends the post without a draft.
			posting = false;
			e.printStackTrace();
		}
	}

	/**
	 * Stores a blog that could not be sent: resets posting, posts "10" on the EventBus, clears
	 * upload state, then writes the blog JSON to a file named by the new id and records its folder
	 * in BLOG_DRAFT.
	 */
	private void saveBlogDraft(BlogListBean blog){
		try {
			posting = false;
			EventBus.getDefault().post("10");
			// Clearing drops pendingBlog, but the blog parameter still holds the object to save.
			clearUploadState();
			int id = 0;
			// The new id is the largest existing ID plus one, e.g. drafts 1 to 4 give id 5.
			Cursor cursor = storage.rawQuery("select max(ID) AS IDMAX from BLOG_DRAFT", null);
			if (cursor.moveToNext()) {
				id = cursor.getInt(cursor.getColumnIndex("IDMAX"));
				id = id + 1;
			}
			String jsonBean = JsonUtils2.toJson(blog);
			// Drafts live in a draft folder under the saved download path; JSONPATH stores that
			// folder, and the file name is the id.
			String path = PrefsUtils.getString(DownloadService.this, "DownloadPath", "path","")+ "/draft/";
			CommonUtils.writeTextFile(path, id + "", jsonBean);
			ContentValues values = new ContentValues();
			values.put("JSONPATH", path);
			values.put("ID", id);
			storage.insertRow("BLOG_DRAFT", values);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Posts a ready JSON discussion, encrypted as in postBlog but to the v2 discussion path; a
	 * non-200 code or transport error goes to handlePostFailure(1), which can resend jsonContent.
	 */
	public void postBlogJson(String content) {
		try {
			if(!TextUtils.isEmpty(content)){
				String token = ClientInfo.getEncryptedToken(this);
				String key =  token.substring(0, 16);
				String iv = token.substring(16);
				String sendBlogUrl = ApiUrls.API_BASE_URL + ApiUrls.ADD_DISCUSS_V2_PATH + "?token=" + ClientInfo.getToken(this);
				HttpClient2 client = new HttpClient2();
				StringEntity entity = new StringEntity(CryptoUtil.encryptAndEncodeUrl(key, iv, content), "UTF-8");

				//注册cookie
				CookieSpecFactory csf =  new CookieSpecFactory() {
					@Override
					public CookieSpec newInstance(HttpParams params) {
						return new BrowserCompatSpec() {
							@Override
							public void validate(org.apache.http.cookie.Cookie arg0,
												 CookieOrigin arg1) throws MalformedCookieException {
								// 按浏览器兼容规则校验cookie
								super.validate(arg0, arg1);
							}
						};
					}
				};
				client.getHttpClient().getCookieSpecs().register("comics", csf);
				client.getHttpClient().getParams().setParameter(ClientPNames.COOKIE_POLICY, "comics");
				client.setCookieStore(new PersistentCookieStore(DownloadService.this));
				client.postWithEntity(this.getApplicationContext(), sendBlogUrl, entity, "application/json", new ResponseHandler() {
					@Override
					public void onSuccess(String content) {
						String code = JsonUtils2.getJsonField(content, "code");
						if("200".equals(code)){
							Toast.makeText(DownloadService.this, getString(R.string.post_success), Toast.LENGTH_LONG).show();
							resetPostState();
						}else {
							ToastUtil.showLong(DownloadService.this,getString(R.string.upload_fail));
							handlePostFailure(1);
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						ToastUtil.showLong(DownloadService.this,getString(R.string.upload_fail));
						handlePostFailure(1);
					}

					@Override
					public void onStart() {
					}
					@Override
					public void onFinish() {
					}
				});
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a discussion as a multipart form: every map entry becomes a field and each existing
	 * non-empty image a file part, with non-GIF files over 1 MB compressed into a copy first.
	 */
	@SuppressWarnings("rawtypes")
	public void postContentWithImages(Map<String, String> contentMap,final  List<String> imageList) {

		RequestParams params = new RequestParams();

		if(contentMap != null && !contentMap.isEmpty()){
			Iterator<Entry<String, String>> iterator = contentMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator
						.next();
				params.put(entry.getKey(), entry.getValue());
			}
		}

		if(imageList != null && !imageList.isEmpty()){
			// Image parts are numbered from size-1 downward and only used files take a number,
			// e.g. three paths with the middle one missing send image2 and image1.
			int i= imageList.size()-1;
			for(String tmp: imageList){
				File file = new File(tmp);
				if(file.exists() && file.length() > 0){
					// A path counts as GIF when ".gif" appears anywhere in it, in any case; GIFs
					// are sent uncompressed.
					if (-1 == tmp.toLowerCase().indexOf(".gif")) {
						if(file.length() > 1048576){//图片大小大于1M时采用采样压缩的方式
							Bitmap bitmap = CommonUtils.decodeBitmapFile(tmp);
							int dot = tmp.lastIndexOf(".");
							tmp = CommonUtils.insertSuffix(tmp, "_", dot);
							CommonUtils.saveBitmap(bitmap, tmp);
							file = new File(tmp);
						}
					}
					try {
						params.put("image" + i, file);
						i--;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}

		ToastUtil.showShort(DownloadService.this,getString(R.string.post_int));

		HttpClient2 client = new HttpClient2();
		client.post(this, ApiUrls.ADD_DISCUSS_URL, params, new ResponseHandler() {
			@Override
			public void onSuccess(int code, String content) {
				// Both the HTTP status and the JSON code must be 200; every other outcome goes to
				// handlePostFailure(0).
				if (code == 200) {
					if ("200".equals(JsonUtils2.getJsonField(content, "code"))) {
						Toast.makeText(DownloadService.this, getString(R.string.post_success), Toast.LENGTH_LONG).show();
						resetPostState();
					} else {
						ToastUtil.showLong(DownloadService.this,getString(R.string.upload_fail));
						handlePostFailure(0);
					}
				} else {
					Toast.makeText(DownloadService.this, getString(R.string.post_fail), Toast.LENGTH_LONG).show();
					handlePostFailure(0);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(DownloadService.this, getString(R.string.post_fail), Toast.LENGTH_LONG).show();
				handlePostFailure(0);
			}

		});

	}

	/**
	 * Offers one retry per post: the first failure shows a dialog whose button resends from the
	 * saved fields (0 picks the multipart post, anything else the JSON post), and a second failure
	 * just clears the saved content.
	 */
	private void handlePostFailure(final int putPost) {
		if(repostCount >= 1){
			resetPostState();
		}else{
			repostCount++;
			failDialog = new CommonDialog(this, getString(R.string.post_fail_repeat), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(putPost == 0){
						postContentWithImages(contentMap, imageList);
					}else{
						postBlogJson(jsonContent);
					}
					failDialog.cancel();
				}
			});
			// A service has no activity window, so the dialog is shown as a system alert window.
			failDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			failDialog.show();
		}
	}
    
    /**
     * Drops the saved discussion payload and dialog so a later retry has nothing stale to resend;
     * the map and list are also emptied in place.
     */
    public void resetPostState(){
    	if(jsonContent != null ){
    		jsonContent = null;
    	}
    	if(contentMap != null ){
    		contentMap.clear();
    		contentMap = null;
    	}
    	if(imageList != null ){
    		imageList.clear();
    		imageList = null;
    	}
    	if( failDialog != null){
    		failDialog = null;
    	}
    }

    /**
     * Forgets the blog upload session: key, uploaded pictures, retry counts and the pending blog.
     * posting is left to the callers.
     */
    public void clearUploadState(){
    	if(sign != null){
    		sign = null;
    	}
		if(uploadedPics != null) {
			uploadedPics.clear();
			uploadedPics = null;
		}
		if(retryCounts != null){
			retryCounts = null;
		}

		if(pendingBlog != null){
			pendingBlog = null;
		}
	}
    
    /**
     * Asks this service to pause every download via command 12; skipped when the activity is null
     * or finishing, and any error is only printed.
     */
    public static void pauseAllDownloads(Activity context){
        try{
			if( context != null && !context.isFinishing() ) {
				Intent downIntent = new Intent("com.android.comicsisland.download.DownloadService");
				downIntent.setPackage(context.getPackageName());
				downIntent.putExtra("type", 12);
				context.startService(downIntent);
        	}
        }catch (Throwable t){
        	t.printStackTrace();
        }
    }

	/**
	 * Counterpart that sends command 5, which clears the stop flag and restarts all downloads.
	 */
	public static void resumeAllDownloads(Activity context){
		try {
			if( context != null && !context.isFinishing() ) {
				Intent downIntent = new Intent("com.android.comicsisland.download.DownloadService");
				downIntent.setPackage(context.getPackageName());
				downIntent.putExtra("type", 5);
				context.startService(downIntent);
			}
		}catch (Throwable t){
			t.printStackTrace();
		}
	}

}
