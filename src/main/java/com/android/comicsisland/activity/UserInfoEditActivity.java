/*
 * Lets the signed-in user view and edit profile fields and submit them to the server. onCreate
 * copies each field from the shared ApiUrls.CURRENT_USER into local strings, mapping empty values
 * and the text "null" to "", and shows them. Row clicks open editor screens, dialogs, the camera
 * or the gallery, and their results come back through onActivityResult or dialog callbacks that
 * change only the local strings and views. A chosen avatar is uploaded at once and its returned
 * URL is kept in avatarUrl, while the other fields reach the server only when save calls
 * submitUserInfo. The reply arrives in onRequestResult with type -1, where saveUserInfo copies the
 * local strings back into CURRENT_USER, rewrites the USER table and closes the screen.
 */
package com.android.comicsisland.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.dialog.DatePicker;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ImageUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.PermissionUtils;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.w.HttpClient2;
import com.android.comicsisland.w.RequestParams;
import com.android.comicsisland.w.ResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the camera permission request, checked in onRequestPermissionsResult; it is
     * kept apart from the activity request codes below.
     */
    private final static int REQUEST_CAMERA_PERMISSION = 100;
    /**
     * Name of the preference store that receives the isEditedUserInfo flag after a successful
     * save.
     */
    public static final String PREFS_NAME = "com.android.comicsisland";
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so each must
     * stay distinct.
     */
    private static final int REQUEST_PICK_IMAGE = 0x01;
    private static final int REQUEST_CAPTURE_IMAGE = 0x02;
    private static final int REQUEST_NICKNAME = 0x04;
    private static final int REQUEST_SIGNATURE = 0x05;
    private static final int REQUEST_FROM_AREA = 0x06;

    /**
     * Working copies of the profile; edits change only these until a successful save copies them
     * into ApiUrls.CURRENT_USER.
     */
    private String nickname, userId, signature, avatarUrl, gender, birthday, fromArea;
    private String userLevel;
    private DisplayImageOptions imageOptions;
    private TextView gradeView;

    /**
     * Counts failed avatar uploads for the whole life of the activity; nothing here resets it, so
     * once three failures have occurred in total, later failures show the toast without retrying,
     * even for a new picture.
     */
    private int uploadFailCount = 0;
    /**
     * Opened in onCreate and used by saveUserInfo to rewrite the USER table.
     */
    private DatabaseOperator database;
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView uidView;
    private TextView genderView;
    private TextView birthdayView;
    private TextView countryView;
    private TextView signatureView;


    @Override
    @SuppressLint("HandlerLeak")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_edit);
        database = DatabaseOperator.getInstance(this);
        database.open();
        imageOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(R.drawable.log_icon_normal, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
        initViews();
        setListeners();
        // Each field treats an empty value and the literal string "null" alike and stores "", so
        // later isEmpty checks cover both; e.g. a screenname of "null" shows no nickname and fails
        // the save check.
        nickname = (TextUtils.isEmpty(ApiUrls.CURRENT_USER.screenname) || "null".equals(ApiUrls.CURRENT_USER.screenname)) ? "" : ApiUrls.CURRENT_USER.screenname;
        userId = (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid) || "null".equals(ApiUrls.CURRENT_USER.uid)) ? "" : ApiUrls.CURRENT_USER.uid;
        signature = (TextUtils.isEmpty(ApiUrls.CURRENT_USER.signatures) || "null".equals(ApiUrls.CURRENT_USER.signatures)) ? "" : ApiUrls.CURRENT_USER.signatures;
        avatarUrl = (TextUtils.isEmpty(ApiUrls.CURRENT_USER.profileimageurl) || "null".equals(ApiUrls.CURRENT_USER.profileimageurl)) ? "" : ApiUrls.CURRENT_USER.profileimageurl;
        gender = (TextUtils.isEmpty(ApiUrls.CURRENT_USER.gender) || "null".equals(ApiUrls.CURRENT_USER.gender)) ? "" : ApiUrls.CURRENT_USER.gender;
        birthday = (TextUtils.isEmpty(ApiUrls.CURRENT_USER.birthday) || "null".equals(ApiUrls.CURRENT_USER.birthday)) ? "" : ApiUrls.CURRENT_USER.birthday;
        gender = (TextUtils.isEmpty(ApiUrls.CURRENT_USER.gender) || "null".equals(ApiUrls.CURRENT_USER.gender)) ? "" : ApiUrls.CURRENT_USER.gender;
        fromArea = (TextUtils.isEmpty(ApiUrls.CURRENT_USER.fromarea) || "null".equals(ApiUrls.CURRENT_USER.fromarea)) ? "" : ApiUrls.CURRENT_USER.fromarea;
        userLevel = (TextUtils.isEmpty(ApiUrls.CURRENT_USER.userlevel) || "null".equals(ApiUrls.CURRENT_USER.userlevel)) ? "" : ApiUrls.CURRENT_USER.userlevel;
        // Views are filled only when a uid is present; without one the text views keep their
        // layout defaults and gender is not defaulted.
        if (!TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
            // Loads from CURRENT_USER.profileimageurl directly rather than from the cleaned
            // avatarUrl.
            imageLoader.displayImage(ApiUrls.CURRENT_USER.profileimageurl, avatarView, imageOptions, null);
            uidView.setText(userId);
            countryView.setText(fromArea);
            if (!TextUtils.isEmpty(nickname)) {
                nicknameView.setText(nickname);
            }
            if (!TextUtils.isEmpty(gender)) {
                // Gender codes: "1" shows the boy label, "2" the girl label, and any other
                // non-empty value the third label.
                genderView.setText("1".equals(gender) ? getString(R.string.gender_boy) : ("2".equals(gender) ? getString(R.string.gender_girl) : getString(R.string.gender_gay)));
            } else {
                // An empty gender defaults to "1", written both locally and into CURRENT_USER, so
                // submitUserInfo's required-field check does not reject an unset gender.
                genderView.setText(getString(R.string.gender_boy));
                gender = "1";
                ApiUrls.CURRENT_USER.gender = "1";
            }
            if (!TextUtils.isEmpty(birthday)) {
                birthdayView.setText(birthday);
            }
            if (!TextUtils.isEmpty(signature)) {
                signatureView.setText(signature);
            }
        }
    }


    /**
     * 设置点击事件
     */
    private void setListeners() {
        findViewById(R.id.rl_avatar).setOnClickListener(this);
        findViewById(R.id.rl_nickname).setOnClickListener(this);
        findViewById(R.id.rl_sex).setOnClickListener(this);
        findViewById(R.id.rl_brithday).setOnClickListener(this);
        findViewById(R.id.rl_address).setOnClickListener(this);
        findViewById(R.id.rl_signatures).setOnClickListener(this);
        findViewById(R.id.bt_logout).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        findViewById(R.id.bt_back).setOnClickListener(this);
    }


    /**
     * 初始化view
     */
    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        uidView = (TextView) findViewById(R.id.tv_uid);
        genderView = (TextView) findViewById(R.id.tv_sex);
        birthdayView = (TextView) findViewById(R.id.tv_birth);
        countryView = (TextView) findViewById(R.id.tv_country);
        signatureView = (TextView) findViewById(R.id.tv_signatures);
        gradeView = (TextView) findViewById(R.id.tv_mycurrent_grade);
    }


    /**
     * 提交用户信息的修改
     */
    private void submitUserInfo() {
        // Nickname, signature, avatar, gender and birthday are all required; fromArea is not
        // checked and may be sent empty.
        if (TextUtils.isEmpty(nickname) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(avatarUrl) || TextUtils.isEmpty(gender) || TextUtils.isEmpty(birthday)) {
            ToastUtil.showLong(UserInfoEditActivity.this, getString(R.string.tip_no_finish));
            return;
        } else {
            if (CommonUtils.isNetworkAvailable(UserInfoEditActivity.this)) {
                // Clears the parameter map inherited from BaseActivity before this request is
                // built.
                extraParams.clear();
                JSONObject object = new JSONObject();
                try {
                    object.put("userid", ApiUrls.CURRENT_USER.uid);
                    object.put("logintoken", getStringPref("logintoken", ""));
                    object.put("signature", signature);
                    object.put("screenname", nickname);
                    object.put("profileimageurl", avatarUrl);
                    object.put("gender", gender);
                    object.put("birthday", birthday);
                    object.put("fromarea", fromArea);
                    // A copy without logintoken is logged, so the token stays out of debug output
                    // while the original object, token included, is sent.
                    JSONObject loggedObject = new JSONObject(object.toString());
                    loggedObject.remove("logintoken");
                    LogUtils2.debug("提交到服务器的用户信息", loggedObject.toString());
                    // The type -1 tags this request; onRequestResult matches on it to run
                    // saveUserInfo.
                    requestWithUserToken(ApiUrls.API_BASE_URL + ApiUrls.USER_INFO_EDIT_PATH, object.toString(), true, -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showShort(UserInfoEditActivity.this, getString(R.string.detail_net_error));
            }
        }
    }


    /**
     * Builds a multipart request from a key (the MD5 of ApiUrls.SALT_VALUE followed by the uid),
     * the uid itself and the image file, then posts it.
     */
    private void uploadAvatar(String imagePath) {
        String tk = ApiUrls.SALT_VALUE + ApiUrls.CURRENT_USER.uid;
        String token = CommonUtils.md5(tk.getBytes());
        RequestParams params = new RequestParams();
        try {
            File f = new File(imagePath);
            // Files over 1 MiB (1048576 bytes) are recompressed and saved to a second path that
            // CommonUtils.insertAt derives from "_" and the index of the last dot, and that copy
            // is uploaded instead.
            if (f.length() > 1024 * 1024) {
                Bitmap bitmap = CommonUtils.compressBitmap(imagePath);
                String compressedPath = CommonUtils.insertAt(imagePath, "_", imagePath.lastIndexOf("."));
                CommonUtils.saveBitmap(bitmap, compressedPath);
                f = new File(compressedPath);
            }
            params.put("key", token);
            params.put("userid", ApiUrls.CURRENT_USER.uid);
            params.putFile("avatar", f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The original path, not the compressed one, is passed on, so a retry recompresses from
        // the source.
        postAvatar(UserInfoEditActivity.this, ApiUrls.ADD_PIC_URL, params, imagePath);
    }

    /**
     * Posts with a 30 second timeout while a progress indicator is shown. On HTTP 200 with a body
     * code of "200", the smallpicture value inside info becomes avatarUrl and is displayed; any
     * other reply leaves avatarUrl unchanged without a message.
     */
    public void postAvatar(Context context, String url, RequestParams params, final String imagePath) {
        showProgress();
        HttpClient2 client = new HttpClient2();
        client.setTimeout(30000);
        client.post(UserInfoEditActivity.this, url, params, new ResponseHandler() {
            @Override
            public void onSuccess(int code, String response) {
                hideProgress();
                try {
                    if (code == 200) {
                        String flag = JsonUtils2.getString(response, "code");
                        if ("200".equals(flag)) {
                            String info = JsonUtils2.getString(response, "info");
                            avatarUrl = JsonUtils2.getString(info, "smallpicture");
                            imageLoader.displayImage(avatarUrl, avatarView, imageOptions, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String response) {
                // Each failure restarts uploadAvatar from scratch. With the counter starting at 0,
                // the first two failures retry and the third shows the failure toast, so a picture
                // gets at most three attempts.
                uploadFailCount++;
                hideProgress();
                if (uploadFailCount >= 3) {
                    ToastUtil.showShort(UserInfoEditActivity.this, getString(R.string.upload_fail));
                } else {
                    uploadAvatar(imagePath);
                }
            }
        });
    }

    @Override
    protected void onRequestResult(String result, int type) {
        super.onRequestResult(result, type);
        LogUtils2.debug("result", result);
        // Only type -1, the profile submit, is handled here.
        if (type == -1) {
            saveUserInfo(result);
            // A per-uid preference flag limits the experience record (argument 6) to the first
            // save reply for that user; it runs whatever code the reply carries.
            if (!PrefsUtils.getBoolean(UserInfoEditActivity.this, "improve_personal_info", ApiUrls.CURRENT_USER.uid, false)) {
                RequestApi.recordExperience(this, ApiUrls.CURRENT_USER.uid, 6);
                PrefsUtils.putBoolean(UserInfoEditActivity.this, "improve_personal_info", ApiUrls.CURRENT_USER.uid, true);
            }
        }
    }


    /**
     * 保存用户信息
     */
    private void saveUserInfo(String result) {
        // An empty result does nothing and shows no toast. On body code "200" the local values
        // become current, and the whole USER table is replaced by a single row built from
        // CURRENT_USER, with fromarea stored under the column address.
        if (!TextUtils.isEmpty(result)) {
            String flag = JsonUtils2.getString(result, "code");
            if ("200".equals(flag)) {
                ApiUrls.CURRENT_USER.screenname = nickname;
                ApiUrls.CURRENT_USER.fromarea = fromArea;
                ApiUrls.CURRENT_USER.signatures = signature;
                ApiUrls.CURRENT_USER.profileimageurl = avatarUrl;
                ApiUrls.CURRENT_USER.gender = gender;
                ApiUrls.CURRENT_USER.birthday = birthday;
                //修改本地用户信息数据库
                database.clearTable("USER");
                ContentValues initialValues = new ContentValues();
                initialValues.put("uid", ApiUrls.CURRENT_USER.uid);
                initialValues.put("zhuishuid", ApiUrls.CURRENT_USER.zhuishuId);
                initialValues.put("islogintype", ApiUrls.CURRENT_USER.islogintype);
                initialValues.put("postbox", ApiUrls.CURRENT_USER.postbox);
                initialValues.put("otheruid", ApiUrls.CURRENT_USER.otherUid);
                initialValues.put("discusscount", ApiUrls.CURRENT_USER.discusscount);
                initialValues.put("islogout", ApiUrls.CURRENT_USER.islogout);
                initialValues.put("screenname", ApiUrls.CURRENT_USER.screenname);
                initialValues.put("profileimageurl", ApiUrls.CURRENT_USER.profileimageurl);
                initialValues.put("gender", ApiUrls.CURRENT_USER.gender);
                initialValues.put("accesstoken", ApiUrls.CURRENT_USER.accesstoken);
                initialValues.put("platform", ApiUrls.CURRENT_USER.platform);
                initialValues.put("lastlogindevicename", ApiUrls.CURRENT_USER.lastlogindevicename);
                initialValues.put("lastloginsystemversion", ApiUrls.CURRENT_USER.lastloginsystemversion);
                initialValues.put("logininfo", ApiUrls.CURRENT_USER.logininfo);
                initialValues.put("birthday", ApiUrls.CURRENT_USER.birthday);
                initialValues.put("address", ApiUrls.CURRENT_USER.fromarea);
                initialValues.put("signatures", ApiUrls.CURRENT_USER.signatures);
                initialValues.put("userlevel", ApiUrls.CURRENT_USER.userlevel);
                database.insertRow("USER", initialValues);
                // Recorded only on the success path, after the row is written.
                PrefsUtils.putBoolean(this, PREFS_NAME, "isEditedUserInfo", true);
                ToastUtil.showLong(UserInfoEditActivity.this, getString(R.string.edit_success));
                finish();
            } else
                ToastUtil.showLong(UserInfoEditActivity.this, getString(R.string.edit_failed));
        }
    }


    @Override
    public void onClick(View v) {
        // Row clicks only open editors; nothing is sent to the server until tv_save is tapped.
        switch (v.getId()) {
            case R.id.rl_avatar:
                showAvatarDialog();
                break;
            case R.id.rl_nickname:
                openNicknameEditor();
                break;
            case R.id.rl_sex:
                showGenderDialog();
                break;
            case R.id.rl_brithday:
                showBirthdayPicker();
                break;
            case R.id.rl_address://所在地
                openAddressPicker();
                break;
            case R.id.rl_signatures://个性签名
                openSignatureEditor();
                break;
            case R.id.tv_save:
                submitUserInfo();
                break;
            case R.id.bt_logout:
                // Starts LogoutActivity with logout=true and FLAG_ACTIVITY_CLEAR_TOP, then closes
                // this screen.
                startActivity(new Intent(this, LogoutActivity.class).putExtra("logout", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;
            case R.id.bt_back:
                finish();
                break;
        }
    }

    /**
     * 打开我的等级
     */
    private void openMyGrade() {
        // Passes the cleaned userId under user_id; it is "" when the stored uid was empty or
        // "null".
        Intent intent = new Intent(UserInfoEditActivity.this, MyGradeActivity.class);
        intent.putExtra("user_id", userId);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the fields keep their earlier values.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    try {
                        // Resolves the picked content URI to a file path through the MediaStore
                        // DATA column; any failure, such as a null cursor or a missing column, is
                        // swallowed and nothing is uploaded.
                        Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
                        cursor.moveToNext();
                        String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        cursor.close();
                        File file = new File(imagePath);
                        if (file.exists()) {
                            uploadAvatar(imagePath);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case REQUEST_CAPTURE_IMAGE:
                    // Runs only when external storage is mounted and no URI came back. The
                    // thumbnail bitmap in the "data" extra is saved compressed under
                    // manhuadao/saveimage on external storage, and that file's path is uploaded.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && data.getData() == null) {
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        Uri imageUri = ImageUtils.saveCompressedImage(UserInfoEditActivity.this, bitmap, Environment.getExternalStorageDirectory() + "/manhuadao/saveimage", true);
                        File file = new File(imageUri.getPath());
                        if (file.exists()) {
                            uploadAvatar(imageUri.getPath());
                        }
                    }
                    break;
                case REQUEST_NICKNAME:
                    // A null or empty result still replaces nickname, so the old text stays on
                    // screen while submitUserInfo rejects the save.
                    nickname = data.getStringExtra("nickname");
                    if (!TextUtils.isEmpty(nickname))
                        nicknameView.setText(nickname);
                    break;
                case REQUEST_FROM_AREA:
                    // Unlike nickname and signature, the area text is shown even when empty.
                    fromArea = data.getStringExtra("address");
                    countryView.setText(fromArea);
                    break;
                case REQUEST_SIGNATURE:
                    signature = data.getStringExtra("signature");
                    if (!TextUtils.isEmpty(signature))
                        signatureView.setText(signature);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 切换头像的dialog
     */
    private void showAvatarDialog() {
        // Each option dismisses the dialog before starting the camera or gallery flow; tapping
        // outside cancels it.
        final Dialog dialog = new Dialog(this, R.style.WhiteDialog);
        dialog.setContentView(R.layout.dialog_change_avatar);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.dialog_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openCamera();
            }
        });
        dialog.findViewById(R.id.dialog_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                pickFromGallery();
            }
        });
        dialog.show();

    }

    /**
     * 打开修改昵称界面
     */
    private void openNicknameEditor() {
        Intent intent = new Intent(this, ChangeNicknameActivity.class);
        // Pre-fills the editor from CURRENT_USER, the last saved value, not from an unsaved local
        // edit.
        if (!TextUtils.isEmpty(ApiUrls.CURRENT_USER.screenname)) {
            intent.putExtra("nickname", ApiUrls.CURRENT_USER.screenname);
        }
        startActivityForResult(intent, REQUEST_NICKNAME);
    }


    /**
     * 修改性别的dialog
     */
    private void showGenderDialog() {
        // Only "1" or "2" can be chosen here; the change stays local until save.
        final Dialog dialog = new Dialog(this, R.style.WhiteDialog);
        dialog.setContentView(R.layout.dialog_change_gender);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.tv_boy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderView.setText(getString(R.string.gender_boy));
                gender = "1";
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_girl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderView.setText(getString(R.string.gender_girl));
                gender = "2";
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * 打开修改生日的dialog
     */
    private void showBirthdayPicker() {
        // The picker always opens at 2000-1-1 instead of the current birthday. A pick is stored by
        // joining the picker's year, month and day strings with '-'.
        DatePicker datePicker = new DatePicker(this);
        datePicker.setDate(2000, 1, 1);
        datePicker.show();
        datePicker.setOnDateSetListener(new DatePicker.OnDateSetListener() {
            @Override
            public void onClick(String year, String month, String day) {
                birthday = new StringBuilder(year).append("-").append(month).append("-").append(day).toString();
                birthdayView.setText(birthday);

            }
        });
    }


    /**
     * 打开设置地址界面
     */
    private void openAddressPicker() {
        Intent intent = new Intent(this, ComeFromActivity.class);
        // Pre-fills the editor from the saved CURRENT_USER value when it is non-empty.
        if (ApiUrls.CURRENT_USER.fromarea != null && !"".equals(ApiUrls.CURRENT_USER.fromarea))
            intent.putExtra("address", ApiUrls.CURRENT_USER.fromarea);
        startActivityForResult(intent, REQUEST_FROM_AREA);
    }


    /**
     * 打开设置签名界面
     */
    private void openSignatureEditor() {
        Intent intent = new Intent(this, SignatureInputActivity.class);
        if (ApiUrls.CURRENT_USER.signatures != null && !"".equals(ApiUrls.CURRENT_USER.signatures))
            intent.putExtra("signature", ApiUrls.CURRENT_USER.signatures);
        startActivityForResult(intent, REQUEST_SIGNATURE);
    }


    /**
     * 从相册选择头像
     */
    private void pickFromGallery() {
        try {
            // Picks from the external images URI; the result arrives under REQUEST_PICK_IMAGE, and
            // errors starting the picker are only printed.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 拍照
     */
    private void openCamera() {
        // Capture starts directly when CAMERA is already granted, otherwise only after
        // onRequestPermissionsResult reports the grant.
        checkCameraPermission();
    }

    public void startCapture() {
        try {
            // No output URI is given, so the camera returns only a small bitmap in the "data"
            // extra, which is what onActivityResult reads.
            Intent capturePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(capturePhoto, REQUEST_CAPTURE_IMAGE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开相机
     */
    public void checkCameraPermission() {
        String[] permissions = { Manifest.permission.CAMERA };
        boolean permission = PermissionUtils.hasPermission(UserInfoEditActivity.this, permissions[0]);
        if (!permission)
            PermissionUtils.requestPermissions(UserInfoEditActivity.this, permissions, REQUEST_CAMERA_PERMISSION);
        else
            startCapture();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any granted CAMERA entry starts capture and returns early; every other path, including
        // another request code, empty arrays or a denial, ends with the permission toast.
        if (requestCode == REQUEST_CAMERA_PERMISSION && permissions != null && permissions.length > 0) {
            for (int i = 0, len = permissions.length; i < len; i++) {
                boolean grant = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                if (!grant)
                    continue;
                String permission = permissions[i];
                if (Manifest.permission.CAMERA.equals(permission)) {
                    //打开相机
                    startCapture();
                    return;
                }
            }
        }
        Toast.makeText(this, getString(R.string.PERMISSION_CAMERA), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // userLevel is read only in onCreate, so every resume shows the same level while this
        // activity lives.
        if (!TextUtils.isEmpty(userLevel))
            gradeView.setText(getString(R.string.lv) + userLevel);
    }
}
