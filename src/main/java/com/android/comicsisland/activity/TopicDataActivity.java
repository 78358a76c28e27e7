/*
 * Shows a topic passed in as a TopicInfoBean extra and lets the user who matches its role "1"
 * admin change the topic's description and cover. bindData splits the admin list into that one
 * admin and a talents list and records currentUserRole, which onClick checks before allowing any
 * edit. A cover change runs through the dialog, a permission request, the picker,
 * onActivityResult, uploadPicture, sendUploadRequest and finally updateTopicInfo. A description
 * change comes back from TopicDescriptionEditActivity straight into updateTopicInfo. Leaving by
 * the back button or back key hands the current description and cover URL to the caller with
 * RESULT_OK.
 */
package com.android.comicsisland.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.TopicAdmin;
import com.android.comicsisland.bean.TopicInfoBean;
import com.android.comicsisland.w.HttpClient2;
import com.android.comicsisland.w.RequestParams;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.w.ResponseHandler;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.PermissionUtils;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.utils.UserBadgeUtils;
import com.android.comicsisland.view.IOSDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;

import net.arvin.pictureselector.entities.ImageEntity;

public class TopicDataActivity extends BaseActivity implements View.OnClickListener, IOSDialog.OnEventListener {

    /**
     * Picker request codes; onActivityResult treats both the same way, reading the chosen image
     * and uploading it.
     */
    public static final int REQUEST_CAMERA_IMAGE = 1000;
    public static final int REQUEST_GALLERY_IMAGE = 1001;
    /**
     * Codes sent with runtime permission requests and matched in onRequestPermissionsResult to
     * decide which picker to open once the permission is granted.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 100;
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 101;
    /**
     * Request code for TopicDescriptionEditActivity, whose result carries the new text under
     * "content".
     */
    private static final int REQUEST_EDIT_DESCRIPTION = 1002;

    private TopicInfoBean topicInfo;
    /**
     * The admin whose roletype is "1"; if several have it, the last in the list wins. Null means
     * the owner slot is empty and its icon leads to login or to applying.
     */
    private TopicAdmin                mainAdmin;
    /**
     * Every admin whose roletype is not "1", in list order; only the first three are shown and
     * clickable.
     */
    private ArrayList<TopicAdmin> talents = new ArrayList<>();

    private ImageView backButton;
    private RelativeLayout topicItem;
    private ImageView coverImage;
    private TextView topicNameText;
    private TextView topicCountText;
    private TextView briefText;
    private RelativeLayout briefLayout;
    private RelativeLayout ownerNameLayout;
    private ImageView ownerIcon, ownerVerifiedIcon;
    private TextView ownerName;
    private ImageView bigVIcon;
    private TextView levelText;
    private ImageView talentIcon1, talentIcon2, talentIcon3;
    private ImageView talentVerifiedIcon1, talentVerifiedIcon2, talentVerifiedIcon3;
    private TextView defaultCoverText;

    /**
     * 0 when the logged-in user is not an admin, 1 when they match mainAdmin, 2 when they match a
     * talent; if both match, the later list entry decides. Only 1 unlocks the description and
     * cover edits.
     */
    private int currentUserRole = 0;

    private DisplayImageOptions displayOptions;
    private HttpClient2 httpClient;

    /**
     * Counts upload failures; reaching three shows a toast and sets it back to zero.
     */
    private int uploadFailCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_data);

        net.arvin.pictureselector.b.b_2.a().b(true)
                .a(false)
                .a(1)
                .e(R.color.ps_colorPrimaryDark);

        // Used for the cover and talent images; the owner icon is loaded with the image loader's
        // defaults.
        displayOptions = new ImageOptionsBuilder().buildDiskCacheOptions(R.color.whites);

        topicInfo = (TopicInfoBean) this.getIntent().getSerializableExtra("TopicInfoBean");
        // Without the extra, no view is bound and no click listener is registered.
        if (topicInfo != null) {
            initViews();
            bindData();
        }
    }

    /**
     * Must run before bindData, which writes into these views. The listeners set here cover every
     * id that onClick switches on.
     */
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        ownerIcon = (ImageView) findViewById(R.id.jiaozhu_icon);
        ownerIcon.setOnClickListener(this);
        topicItem = (RelativeLayout) findViewById(R.id.topic_item);
        topicItem.setOnClickListener(this);
        coverImage = (ImageView) findViewById(R.id.cover);
        defaultCoverText = (TextView) findViewById(R.id.cover_default);
        topicNameText = (TextView) findViewById(R.id.topicName);
        topicCountText = (TextView) findViewById(R.id.topicCount);
        briefText = (TextView) findViewById(R.id.brief_text);
        briefLayout = (RelativeLayout) findViewById(R.id.brief_layout);
        briefLayout.setOnClickListener(this);

        ownerVerifiedIcon = (ImageView) findViewById(R.id.jiaozhu_item_v);

        ownerNameLayout = (RelativeLayout) findViewById(R.id.jiaozhu_layout_name);
        ownerName = (TextView) findViewById(R.id.item_name);
        bigVIcon = (ImageView) findViewById(R.id.image_bigV);
        levelText = (TextView) findViewById(R.id.text_level);

        talentIcon1 = (ImageView) findViewById(R.id.hufa_icon1);
        talentVerifiedIcon1 = (ImageView) findViewById(R.id.hufa_item_v1);
        talentIcon2 = (ImageView) findViewById(R.id.hufa_icon2);
        talentVerifiedIcon2 = (ImageView) findViewById(R.id.hufa_item_v2);
        talentIcon3 = (ImageView) findViewById(R.id.hufa_icon3);
        talentVerifiedIcon3 = (ImageView) findViewById(R.id.hufa_item_v3);

        talentIcon1.setOnClickListener(this);
        talentIcon2.setOnClickListener(this);
        talentIcon3.setOnClickListener(this);
    }

    private void bindData() {
        // With no cover URL, a text placeholder shows the character at index 1 of the topic
        // content, e.g. content "abc" shows "b".
        if (!TextUtils.isEmpty(topicInfo.coverurl)) {
            imageLoader.displayImage(topicInfo.coverurl, coverImage, displayOptions, null);
        } else {
            defaultCoverText.setVisibility(View.VISIBLE);
            defaultCoverText.setText(String.valueOf(topicInfo.content.charAt(1)));
        }

        topicNameText.setText(topicInfo.content);

        // Both counts go through NumberUtils.formatCount before filling the two placeholders of
        // the string resource.
        topicCountText.setText(String.format(getString(R.string.blogcount_and_readcount),
                NumberUtils.formatCount(topicInfo.blogcount), NumberUtils.formatCount(topicInfo.totalreadcount)));

        briefText.setText(topicInfo.discription);

        // Role "1" fills the owner slot and any other roletype goes to talents. The uid null check
        // skips matching when nobody is logged in.
        if (topicInfo.admin != null) {
            for (int i = 0; i < topicInfo.admin.size(); i++) {
                if (topicInfo.admin.get(i).roletype.equals("1")) {
                    mainAdmin = topicInfo.admin.get(i);
                    if (ApiUrls.CURRENT_USER.uid != null && topicInfo.admin.get(i).userid.equals(ApiUrls.CURRENT_USER.uid)) {
                        currentUserRole = 1;
                    }
                } else {
                    talents.add(topicInfo.admin.get(i));
                    if (ApiUrls.CURRENT_USER.uid != null && topicInfo.admin.get(i).userid.equals(ApiUrls.CURRENT_USER.uid)) {
                        currentUserRole = 2;
                    }
                }
            }
        }

        if (mainAdmin != null) {
            imageLoader.displayImage(mainAdmin.profileimageurl, ownerIcon);
            ownerVerifiedIcon.setVisibility(mainAdmin.ismonthly ? View.VISIBLE : View.GONE);
            ownerName.setText(mainAdmin.screenname);
            UserBadgeUtils.setBadge(mainAdmin.usertype, bigVIcon);
            levelText.setText("Lv" + mainAdmin.userlevel);
            UserBadgeUtils.setLevelStyle(mainAdmin.userlevel, levelText);
        } else {
            // No owner: the name row is hidden, the icon shows the apply image, and a tap on it
            // leads to login or to the apply screen.
            ownerNameLayout.setVisibility(View.GONE);
            ownerIcon.setBackgroundResource(R.drawable.manager_apply_icon);
        }

        // Filling slot n also makes icon n+1 visible, so an empty slot appears after the last
        // talent; e.g. with two talents icons 1 to 3 show, icon 3 has no image, and tapping it
        // leads to the apply flow.
        if (!talents.isEmpty() && talents.size() > 0) {
            if (talents.size() >= 1) {
                imageLoader.displayImage(talents.get(0).profileimageurl, talentIcon1, displayOptions, null);
                talentVerifiedIcon1.setVisibility(talents.get(0).ismonthly ? View.VISIBLE : View.GONE);
                talentIcon2.setVisibility(View.VISIBLE);
            }
            if (talents.size() >= 2) {
                imageLoader.displayImage(talents.get(1).profileimageurl, talentIcon2, displayOptions, null);
                talentVerifiedIcon2.setVisibility(talents.get(1).ismonthly ? View.VISIBLE : View.GONE);
                talentIcon3.setVisibility(View.VISIBLE);
            }
            if (talents.size() >= 3) {
                imageLoader.displayImage(talents.get(2).profileimageurl, talentIcon3, displayOptions, null);
                talentVerifiedIcon3.setVisibility(talents.get(2).ismonthly ? View.VISIBLE : View.GONE);
            }
        }


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Back hands the current description and cover URL to the caller, as the back button does.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("description", topicInfo.discription);
            intent.putExtra("coverurl", topicInfo.coverurl);
            this.setResult(RESULT_OK, intent);
            finish();
        }
        // Returning true consumes the key, so super.onKeyDown does not handle back as well.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Intent intent = new Intent();
                intent.putExtra("description", topicInfo.discription);
                intent.putExtra("coverurl", topicInfo.coverurl);
                this.setResult(RESULT_OK, intent);
                finish();
                break;

            // Only the owner (role 1) opens the editor; for everyone else the tap does nothing.
            case R.id.brief_layout:
                if (currentUserRole == 1) {
                    startActivityForResult(new Intent(this, TopicDescriptionEditActivity.class), REQUEST_EDIT_DESCRIPTION);
                }
                break;

            // Owner only. The dialog's two actions come back through onActionItemClick, the first
            // leading to the camera and the second to the gallery.
            case R.id.topic_item:
                if (currentUserRole == 1) {
                    IOSDialog mIosDialog = new IOSDialog(this, Gravity.BOTTOM);
                    mIosDialog.setTitle("设置话题背景");
                    mIosDialog.setTitleColor(getResources().getColor(R.color.C9));
                    mIosDialog.addAction("拍照");
                    mIosDialog.addAction("从相册中选取");
                    mIosDialog.setEventListener(this);
                    mIosDialog.show();
                }
                break;

            // With no owner the icon acts as an apply button for roletype "1", sending logged-out
            // users to login first; otherwise it opens the owner's detail page.
            case R.id.jiaozhu_icon:
                if (mainAdmin == null) {
                    if (CommonUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                        startActivity(new Intent(this, LoginActivity.class));
                    } else {
                        startActivity(new Intent(this, TopicApplyManagerActivity.class).putExtra("roletype", "1")
                                .putExtra("topicName", topicInfo.content));
                    }
                } else {
                    startActivity(new Intent(this, TalentDetailActivity.class).putExtra("userid", mainAdmin.userid));
                }
                break;

            // An empty slot 1 means there are no talents at all, so currentUserRole cannot be 2
            // here and, unlike slots 2 and 3, no toast check is made before the login-or-apply
            // path.
            case R.id.hufa_icon1:
                if (talents.size() > 0) {
                    startActivity(new Intent(this, TalentDetailActivity.class).putExtra("userid", talents.get(0).userid));
                } else {
                    if (CommonUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                        startActivity(new Intent(this, LoginActivity.class));
                    } else {
                        startActivity(new Intent(this, TopicApplyManagerActivity.class).putExtra("roletype", "2")
                                .putExtra("topicName", topicInfo.content));
                    }
                }
                break;

            // An empty slot 2 or 3 shows a toast to a user who is already a talent; anyone else
            // follows the same login-or-apply path as slot 1 with roletype "2".
            case R.id.hufa_icon2:
                if (talents.size() > 1) {
                    startActivity(new Intent(this, TalentDetailActivity.class).putExtra("userid", talents.get(1).userid));
                } else {
                    if (currentUserRole == 2) {
                        ToastUtil.showShort(this, "你已是本话题护法了");
                    } else {
                        if (CommonUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                            startActivity(new Intent(this, LoginActivity.class));
                        } else {
                            startActivity(new Intent(this, TopicApplyManagerActivity.class).putExtra("roletype", "2")
                                    .putExtra("topicName", topicInfo.content));
                        }
                    }
                }
                break;

            case R.id.hufa_icon3:
                if (talents.size() > 2) {
                    startActivity(new Intent(this, TalentDetailActivity.class).putExtra("userid", talents.get(2).userid));
                } else {
                    if (currentUserRole == 2) {
                        ToastUtil.showShort(this, "你已是本话题护法了");
                    } else {
                        if (CommonUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                            startActivity(new Intent(this, LoginActivity.class));
                        } else {
                            startActivity(new Intent(this, TopicApplyManagerActivity.class).putExtra("roletype", "2")
                                    .putExtra("topicName", topicInfo.content));
                        }
                    }
                }
                break;

        }
    }

    /**
     * grantResults is read in step with permissions through i. The first granted permission of the
     * expected kind opens its picker and returns; if none is granted, a toast explains the need.
     * An empty permissions array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && permissions.length > 0) {
            int i = 0;
            for (String per : permissions) {
                if (grantResults[i++] == PackageManager.PERMISSION_GRANTED && Manifest.permission.CAMERA.equals(per)) {
                    openCamera();
                    return;
                }
            }
            Toast.makeText(this, getString(R.string.PERMISSION_CAMERA), Toast.LENGTH_SHORT).show();
        } else if (requestCode == STORAGE_PERMISSION_REQUEST_CODE && permissions.length > 0) {
            int i = 0;
            for (String per : permissions) {
                if (grantResults[i++] == PackageManager.PERMISSION_GRANTED && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(per)) {
                    openGallery();
                    return;
                }
            }
            Toast.makeText(this, getString(R.string.PERMISSION_WRITE_EXTERNAL_STORAGE), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled picker or editor, is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA_IMAGE:
                case REQUEST_GALLERY_IMAGE: {
                    // The picker returns its choices under "key2" and only the first is used. The
                    // upload starts only when external storage is mounted and the file still
                    // exists.
                    ArrayList<ImageEntity> list = data.getParcelableArrayListExtra("key2");
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File decodeFile = new File(list.get(0).getPath());
                        if (decodeFile.exists()) {
                            uploadPicture(list.get(0).getPath());
                        }
                    }
                    break;
                }
                case REQUEST_EDIT_DESCRIPTION: {
                    String content = data.getStringExtra("content");
                    // topicInfo.discription is set right after the request is sent and before its
                    // response arrives, so the success callback's briefText refresh shows the new
                    // text. A null cover is sent as an empty string.
                    if (content != null) {
                        updateTopicInfo(content, topicInfo.coverurl == null ? "" : topicInfo.coverurl);
                        topicInfo.discription = content;
                    }
                    break;
                }
            }
        }
    }

    private void uploadPicture(String picture) {
        // The key param is CommonUtils.hashBytes of SALT_VALUE followed by the user id; it is sent
        // along with the user id and the image file.
        byte[] encode = (ApiUrls.SALT_VALUE + ApiUrls.CURRENT_USER.uid).getBytes();
        String key = CommonUtils.hashBytes(encode);
        RequestParams params = new RequestParams();
        try {
            File pictureFile = new File(picture);
            // Pictures over 1 MB are re-encoded into a sibling file before upload
            if (pictureFile.length() > 1048576) {
                Bitmap bitmap = CommonUtils.loadCompressedBitmap(picture);
                // The re-encoded copy is saved to a path derived from the original by
                // CommonUtils.insertString with "_" at the index of its last dot, and that file is
                // uploaded instead.
                String tmpPicturePath = CommonUtils.insertString(picture, "_", picture.lastIndexOf("."));
                CommonUtils.saveBitmap(bitmap, tmpPicturePath);
                pictureFile = new File(tmpPicturePath);
            }
            params.put("key", key);
            params.put("userid", ApiUrls.CURRENT_USER.uid);
            params.put("image", pictureFile);
        } catch (Exception e1) {
            // If any step throws, the trace is printed and the request still goes out with
            // whatever params were put so far.
            e1.printStackTrace();
        }
        // The original path is passed on, so a retry starts again from the source file.
        sendUploadRequest(ApiUrls.ADD_PIC_URL, params, picture);
    }

    /**
     * Posts with a 30 s timeout. The progress dialog is dismissed when any response arrives, or on
     * failure.
     */
    private void sendUploadRequest(String url, RequestParams params, final String picture) {
        // Each call creates a fresh HttpClient2 and keeps it in httpClient, replacing any earlier
        // one.
        showProgressDialog();
        httpClient = new HttpClient2();
        httpClient.setTimeout(30 * 1000);
        httpClient.post(this, url, params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                dismissProgressDialog();
                try {
                    // Success needs HTTP 200 and a JSON code of "200". The new URL comes from the
                    // bigpicture field inside info and is stored in topicInfo before
                    // updateTopicInfo saves it with the current description, so back also returns
                    // it. Any other HTTP status gives no feedback.
                    if (statusCode == 200) {
                        String code = JsonUtils2.getJsonValue(response, "code");
                        if ("200".equals(code)) {
                            String co = JsonUtils2.getJsonValue(response, "info");
                            topicInfo.coverurl = JsonUtils2.getJsonValue(co, "bigpicture");
                            updateTopicInfo(topicInfo.discription, topicInfo.coverurl);
                        } else {
                            ToastUtil.showShort(TopicDataActivity.this, getString(R.string.post_fail));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // E.g. the first and second failures call uploadPicture again; the third shows the
                // toast and sets the count back to 0.
                uploadFailCount++;
                dismissProgressDialog();
                // Retry the upload until it has failed three times in a row
                if (uploadFailCount >= 3) {
                    ToastUtil.showShort(TopicDataActivity.this, getString(R.string.post_fail));
                    uploadFailCount = 0;
                } else {
                    uploadPicture(picture);
                }
            }
        });
    }

    /**
     * Saves both fields for topicInfo.id. On code "200" it toasts and refreshes the views from
     * topicInfo rather than from the arguments, so callers must have written topicInfo by the time
     * the response arrives. Failures and parse errors are ignored.
     */
    private void updateTopicInfo(String topicDesc, String topicCover) {
        RequestApi.updateTopicIcon(TopicDataActivity.this, topicInfo.id, topicDesc, topicCover, new ResponseCallback() {
            @Override
            public void onResponseSuc(String s) {
                try {
                    if (s != null) {
                        String code = JsonUtils2.getJsonValue(s, "code");
                        if (TextUtils.equals(code, "200")) {
                            ToastUtil.showShort(TopicDataActivity.this, "编辑成功");
                            // The cover view is refreshed only when a URL exists; the description
                            // is always redrawn.
                            if (!TextUtils.isEmpty(topicInfo.coverurl)) {
                                coverImage.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(topicInfo.coverurl, coverImage, displayOptions, null);
                            }
                            briefText.setText(topicInfo.discription);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onResponseFail(Throwable th, String s) {

            }
        });
    }

    @Override
    public void onActionItemClick(IOSDialog dialog, IOSDialog.ActionItem actionItem, int position) {
        // Position 0 is the first action added; every other position takes the gallery path.
        if (position == 0) {
            requestCameraPermission();
        } else {
            requestStoragePermission();
        }
    }

    /**
     * Cancelling the dialog changes nothing.
     */
    @Override
    public void onCancelItemClick(IOSDialog dialog) {

    }

    private void requestStoragePermission() {
        // If already granted, the gallery opens at once; otherwise it opens from
        // onRequestPermissionsResult once the user grants the permission.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!PermissionUtils.hasPermission(this, perms[0])) {
            PermissionUtils.requestPermissions(this, perms, STORAGE_PERMISSION_REQUEST_CODE);
        } else {
            openGallery();
        }
    }

    private void openGallery() {
        net.arvin.pictureselector.b.b_2.a().a(this, REQUEST_GALLERY_IMAGE);
    }

    private void requestCameraPermission() {
        // Same flow as requestStoragePermission, using the camera permission and its own request
        // code.
        String[] perms = {Manifest.permission.CAMERA};
        if (!PermissionUtils.hasPermission(this, perms[0])) {
            PermissionUtils.requestPermissions(this, perms, CAMERA_PERMISSION_REQUEST_CODE);
        } else {
            openCamera();
        }
    }

    private void openCamera() {
        net.arvin.pictureselector.b.b_2.a().b(this, REQUEST_CAMERA_IMAGE);
    }

}
