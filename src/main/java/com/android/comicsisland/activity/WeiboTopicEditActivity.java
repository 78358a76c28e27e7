/*
 * Lets the user edit a topic: a name field whose hint comes from the launching intent's
 * "topicName" extra, a signature field, an eight-entry checkbox grid, and a topic image chosen
 * from the gallery. A click on the upload view opens a dialog, the picture option starts a gallery
 * pick, and onActivityResult turns the returned content URI into a file path. uploadTopicImage
 * then builds a multipart request, shrinking large files first, and submitRequest posts it while a
 * loading indicator is shown. The listeners depend on the views found in initViews, so onCreate
 * has to call it before bindListeners.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.w.HttpClient2;
import com.android.comicsisland.w.RequestParams;
import com.android.comicsisland.w.ResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

/**
 * 编辑微话题
 * */

public class WeiboTopicEditActivity extends BaseActivity implements View.OnClickListener{
	private Button backButton;
	private TextView titleView,saveView,uploadImageView;
	private EditText topicNameEdit,signatureEdit;
	private String avatarKey,avatarPath,topicName;
	private ImageView topicImage;
	private GridView classifyGrid;
	private ClassifyAdapter classifyAdapter;
	private DisplayImageOptions imageOptions;//话题图片
	/**
	 * Request code for the gallery pick, matched in onActivityResult to tell that result from
	 * others.
	 */
	private static final int pickRequestCode = 1;
    public static final String packageName="com.android.comicsisland";

	
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_topic_edit);
        // Placeholder drawable, exact scaling and RGB_565 (two bytes per pixel) are fixed once
        // here for image display.
        imageOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(R.drawable.log_icon_normal, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
        // Must come before bindListeners, which calls setOnClickListener on the views assigned
        // here.
        initViews();
        bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

    /**
     * 初始化控件信息
     * */
    private void initViews() {
    	backButton=(Button) findViewById(R.id.btn_back);
    	titleView=(TextView) findViewById(R.id.tv_title);
    	saveView=(TextView) findViewById(R.id.tv_save);
    	topicNameEdit=(EditText) findViewById(R.id.edit_topic_name);
    	// The current topic name is shown only as a hint, so the field starts empty and a save
    	// would need new text.
    	topicNameEdit.setHint(getIntent().getStringExtra("topicName"));
		topicImage=(ImageView) findViewById(R.id.topic_image);
		uploadImageView=(TextView) findViewById(R.id.upload_image);
    	signatureEdit=(EditText) findViewById(R.id.topic_signature_editview);
    	classifyGrid=(GridView) findViewById(R.id.topic_classify);

		classifyAdapter=new ClassifyAdapter();
		classifyGrid.setAdapter(classifyAdapter);
    	
    }

    /**
     * 设置监听器
     * */
    private void bindListeners() {
    	backButton.setOnClickListener(this);
    	saveView.setOnClickListener(this);
		uploadImageView.setOnClickListener(this);
    }
    

    /**
     * 准备头像上传参数，大于1M的图片先压缩
     * */
    private void uploadTopicImage(final String path){
    	final String userid=ApiConstants.CURRENT_USER.uid;
    	// The request key is the encoded bytes of the salt constant joined with the user id, so it
    	// changes per user.
    	String key = CommonUtils.encode((ApiConstants.SALT_VALUE + userid).getBytes());
        RequestParams requestParams = new RequestParams();
        try {
            File file = new File(path);
            // Files over 1,048,576 bytes are re-encoded first: a 1,500,000-byte photo is decoded
            // and saved to a new path with "_" inserted at the last dot, while an 800,000-byte one
            // is sent unchanged.
            if(file.length()  > 1024*1024){
            	Bitmap bm=CommonUtils.decodeBitmap(path);
            	String outfiles = CommonUtils.insertString(path, "_", path.lastIndexOf("."));
            	CommonUtils.saveBitmap(bm,outfiles);
            	file= new File(outfiles);
            }
            requestParams.put("key", key);
            requestParams.put("userid", userid);
            requestParams.putFile("avatar",file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The original path, not the compressed one, is passed as the log tag.
        submitRequest(this, ApiConstants.ADD_PIC_URL, requestParams, path);
    }


    /**http svc*/
    public void submitRequest(Context context,String actionUrl,
                                         RequestParams params,String logTag) {
        // Every path out of the handler below calls hideLoading, so the indicator is cleared on
        // success, early return or failure.
        showLoading();
        HttpClient2 httpClient2 = new HttpClient2();
        // Waits up to 30 seconds (30000 ms) for the upload.
        httpClient2.setTimeout(30000);
        httpClient2.post(this, actionUrl, params,
                new ResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        hideLoading();
                        try {
                            // Both the HTTP status and the "code" field in the JSON body must
                            // equal 200 before "info" is read.
                            if(statusCode != 200){
                                return;
                            }
                            String code=JsonUtils2.getJsonValue(content, "code");
                            if(!("200".equals(code))) {
                                return;
                            }
                            String info=JsonUtils2.getJsonValue(content,"info");
    
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String result) {
                        hideLoading();
                    }
                });
    }
    
    @Override
	protected void onRequestResult(String result, int responseCode) {
		super.onRequestResult(result, responseCode);
		
	}

	
    /**
     * Builds a fixed grid of topic categories; getItem and getItemId return placeholders, so only
     * the view content is meaningful.
     */
    class ClassifyAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            // Always eight cells, independent of any data.
            return 8;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
        	ClassifyViewHolder holder;
            // Rows are inflated once and then recycled, with the holder stored in the view's tag
            // to skip repeated findViewById calls.
            if (convertView == null) {
                convertView = View.inflate(WeiboTopicEditActivity.this, R.layout.item_topic_classify, null);
                holder = new ClassifyViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.item_topic_classify_tv);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_topic_classify_cb);
                convertView.setTag(holder);
            } else {
            	holder = (ClassifyViewHolder) convertView.getTag();
            }
           
            // The label is written on the checkbox itself, numbered from one: position 0 shows 话题1
            // and position 7 shows 话题8.
            holder.checkBox.setText("话题"+(position+1));
            return convertView;
        }
    }
    
    
    class ClassifyViewHolder
    {
        public TextView titleView;
        public CheckBox checkBox;
    }


    @Override
    public void onClick(View v) {
        // Only the back and upload views are handled; any other id, including the save view,
        // reaches default and does nothing.
        switch (v.getId()) {
            case R.id.btn_back:
            	finish();
                break;
                
            case R.id.upload_image:
            	showAvatarDialog();
            	break;
            	
            default:
                break;
        }
    }
  
    private void showAvatarDialog() {
		// show avatar change dialog
		final Dialog dialog = new Dialog(this, R.style.WhiteDialog);
		dialog.setContentView(R.layout.dialog_change_avatar);
		dialog.setCanceledOnTouchOutside(true);
		// The camera option only closes the dialog.
		dialog.findViewById(R.id.dialog_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		// Dismisses before starting the pick, so the dialog is not left open behind the gallery.
		dialog.findViewById(R.id.dialog_picture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				pickImageFromGallery();
			}
		});
		dialog.show();
	}
    
    private void pickImageFromGallery(){
        // ACTION_PICK with the external images URI asks a gallery app for one image; its content
        // URI comes back in onActivityResult.
        Intent picIntent = new Intent(Intent.ACTION_PICK);
        picIntent.setType("image/*");
        picIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(picIntent, pickRequestCode);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks return a different result code and are ignored.
        if(resultCode  == Activity.RESULT_OK){
            switch (requestCode) {
                case pickRequestCode:
                	
                    // Queries the returned URI and reads the DATA column of the first row as a
                    // filesystem path, closing the cursor once that single value is read.
                    Cursor cursor = this.getContentResolver().query(data.getData(), null, null, null, null);
                    cursor.moveToNext();
                    String imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    cursor.close();

                    File file = new File(imgPath);
                    // Only an existing file is uploaded; if it is missing, control falls through
                    // to default and nothing is sent.
                    if(file.exists()) {
                    	uploadTopicImage(imgPath);
                        break;
                    }
                default:
                    break;
            }
        }

    }

}
