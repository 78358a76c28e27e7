/*
 * Lets the user browse storage volumes and their folders, then either add the current folder to
 * the LOCALREAD table or open a clicked archive or image. pathStack records each folder entered
 * with the list row it was opened from: onCreate pushes the root entry, openFile pushes folders,
 * and goUpOneLevel pops them and restores the scroll position. Archives are opened from a stored
 * extraction path when findCompressBean returns one; otherwise they are extracted in the
 * background. The extraction result comes back through messageHandler, which stores the
 * archive-to-folder mapping and opens the folder. The confirm button checks LOCALREAD for the top
 * folder, asks for confirmation, inserts a row and posts "insertSuccess" on EventBus.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.CompressFileBean;
import com.android.comicsisland.bean.FilePathBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ZipUtils;
import com.android.comicsisland.utils.ArchiveUtils;
import com.android.comicsisland.utils.DownloadFileUtils;
import com.android.comicsisland.utils.FileListUtils;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.StorageUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.view.CommonDialog;
import com.android.comicsisland.view.InputPasswordDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DirectoryActivity extends BaseActivity implements OnClickListener{

    private ListView listView;
    private FileListAdapter adapter;
    private DatabaseOperator database;
    private String rootPath;
    private List<FilePathBean> pathStack = new ArrayList<FilePathBean>();
    private TextView titleView;
    private TextView rightTextView;
    private DisplayImageOptions imageOptions;
    private InputPasswordDialog passwordDialog;
    private CommonDialog dialog;

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            dismissLoadingDialog();
            switch (msg.what) {
                case 4://压缩文件失败
                    ToastUtil.showLong(DirectoryActivity.this, getString(R.string.compress_fail));
                    break;
                case 5: {
                    CompressFileBean dir = (CompressFileBean) msg.obj;
                    if (null != dir) {
                        // The record line is the archive's absolute path, "###", then destPath,
                        // e.g. "/sdcard/a.zip###/sdcard/out/a"; the same destPath is then opened.
                        String destPath = dir.path;
                        //记录压缩包和解压后文件路径的对应关系，下次不再重复解压
                        ArchiveUtils.appendRecord(LocalReadActivity.COMPRESS_PATH_DIR, "filepath.txt", dir.file.getAbsolutePath() + "###" + destPath);
                        openLocalPath(destPath);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory);
        // These options are used only by FileListAdapter to draw thumbnails for .jpg, .jpeg and
        // .png rows.
        imageOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(R.drawable.unnormal_bg, false, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
        database = DatabaseOperator.getInstance(this);
        // The open database serves both the duplicate check and the insert done by the confirm
        // button.
        database.open();
        // initViews must run before loadRootDirectory, because loadRootDirectory fills the list
        // only when adapter is non-null.
        initViews();
        // rootPath is only set inside loadRootDirectory, so the root entry must be pushed after
        // that call; if no volume is found, rootPath stays null and no root entry is pushed.
        loadRootDirectory();
        if (rootPath != null) {
            pathStack.add(new FilePathBean(new File(rootPath), 0));
        }
    }

    /**
     * 初始化View
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        rightTextView = (TextView) findViewById(R.id.btnRight_tv);
        titleView.setText(getString(R.string.local_comic));
        rightTextView.setText(getString(R.string.confirm));
        rightTextView.setOnClickListener(this);
        rightTextView.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new FileListAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * 加载根目录所有分区
     */
    private void loadRootDirectory() {
        // rootPath is the parent of the first volume, e.g. "/storage/emulated/0" gives
        // "/storage/emulated", but the list shows the volumes themselves. If the array is null or
        // empty, nothing changes.
        String[] directorys = StorageUtils.getVolumePaths(this);
        if (directorys != null && directorys.length > 0) {
            String directorPath = directorys[0];
            if (!TextUtils.isEmpty(directorPath)) {
                File file = new File(directorPath);
                rootPath = file.getParent();
            }
            LogUtils2.log("devuser", "rootDirector===================" + rootPath);
            List<File> fileList = new ArrayList<File>();
            for (int i = 0; i < directorys.length; i++) {
                File file = new File(directorys[i]);
                fileList.add(file);
            }
            // The list is non-empty here whenever the array was, so the adapter is filled with
            // every volume.
            if (fileList != null && !fileList.isEmpty() && adapter != null) {
                adapter.setList(fileList);
                adapter.notifyDataSetChanged();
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
     * 返回上一级目录，已在根目录时关闭页面
     */
    public void goUpOneLevel() {
        // The top entry is the folder on screen; its saved position is the row it was opened from
        // in the parent listing. For example, with stack [root, /storage/emulated/0 at 0, Comics
        // at 5], back lists /storage/emulated/0 and scrolls to row 5. With an empty stack, for
        // example when no volume was found, back closes the page.
        if (pathStack != null && pathStack.size() > 0) {
            int index = pathStack.size() - 1;
            FilePathBean pathBean = pathStack.get(index);
            // Back while the root entry is on top closes the page; the pop below still runs.
            if (TextUtils.equals(pathBean.file.getAbsolutePath(), rootPath)) {
                finish();
            } else {
                if (adapter != null) {
                    // A size of 2 means a volume is on screen. Its parent is not listed; the
                    // volume list is rebuilt instead.
                    if (pathStack.size() == 2) {
                        loadRootDirectory();
                        listView.setSelection(pathBean.position);
                    } else {
                        List<File> fileList = FileListUtils.listSortedFiles(pathBean.file.getParentFile());
                        adapter.setList(fileList);
                        adapter.notifyDataSetChanged();
                        listView.setSelection(pathBean.position);
                    }
                } else {
                    finish();
                }
            }
            // The top entry is popped in every branch that has one, including those that call
            // finish.
            pathStack.remove(index);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the first back event navigates. Repeats from a held key fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goUpOneLevel();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                goUpOneLevel();
                break;
            }
            case R.id.btnRight_tv: {
                // Confirm acts on the folder on top of the stack; while at root this is the
                // rootPath folder itself.
                int size = pathStack.size();
                if (size > 0) {
                    FilePathBean pathBean = pathStack.get(size - 1);
                    final File file = pathBean.file;
                    final String filePath = file.getAbsolutePath();
                    Cursor c = null;
                    try {
                        c = database.rawQuery("select * from LOCALREAD where FILEPATH = ?", new String[]{filePath});
                        // A match shows a toast and returns, and finally still closes the cursor.
                        // A query exception is only printed, and the dialog is still shown.
                        if (c.getCount() > 0) {
                            ToastUtil.showLong(this, getString(R.string.file_exit));
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                    // The dialog field is replaced on each click; the listener dismisses whichever
                    // dialog the field holds when it runs.
                    dialog = new CommonDialog(this, getString(R.string.add_select_file), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            ContentValues category = new ContentValues();
                            category.put("FILEPATH", filePath);
                            category.put("FILENAME", file.getName());
                            category.put("FILETYPE", DownloadFileUtils.getFileExtension(file));
                            long index = database.insertRow("LOCALREAD", category);
                            // Only a row id other than -1 closes the page and posts the
                            // "insertSuccess" string event for subscribers.
                            if (index != -1) {
                                finish();
                                EventBus.getDefault().post("insertSuccess");
                            }
                            LogUtils2.log("index==============", "" + index);
                        }
                    });
                    dialog.show();
                }
                break;
            }
        }
    }

    /**
     * Rows show a folder icon, an image thumbnail, an archive icon or a generic icon. Extensions
     * are matched exactly against lowercase strings that include the dot.
     */
    class FileListAdapter extends BaseListAdapter<File> {

        @Override
        public int getContentView() {
            return R.layout.item_local_directory;
        }

        @Override
        public void initView(View convertView, final int position, ViewGroup parent) {
            TextView fileName = (TextView) getView(convertView, R.id.fileName);
            ImageView fileIcon = (ImageView) getView(convertView, R.id.fileIcon);
            final File file = getItem(position);
            if (file.isDirectory()) {
                fileIcon.setImageResource(R.drawable.folder_bg);
            } else {
                String extension = DownloadFileUtils.getFileExtension(file);
                if (!TextUtils.isEmpty(extension)) {
                    if (TextUtils.equals(extension, ".jpg") || TextUtils.equals(extension, ".jpeg") || TextUtils.equals(extension, ".png")) {
                        imageLoader.displayImage("file://" + file.getAbsolutePath(), fileIcon, imageOptions, null);
                    } else if (TextUtils.equals(extension, ".rar") || TextUtils.equals(extension, ".zip")) {
                        fileIcon.setImageResource(R.drawable.rar_bg);
                    } else {
                        fileIcon.setImageResource(R.drawable.unnormal_bg);
                    }
                } else {
                    fileIcon.setImageResource(R.drawable.unnormal_bg);
                }
            }
            fileName.setText(file.getName());
            // The listener is attached again on every bind, so a recycled row opens the file and
            // position it now shows.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFile(file, position);
                }
            });
        }

    }

    /**
     * 打开具体点击的文件列表项
     *
     * @param file
     */
    public void openFile(File file, int position) {
        // Null or missing files are ignored, as are files that are not folders, .zip/.rar files or
        // images. The archive test lowercases the name, so "A.ZIP" matches.
        if (null != file && file.exists()) {
            String fileName = file.getName();
            //如果是文件夹，则表示要列出子目录和文件
            if (file.isDirectory()) {
                List<File> fileList = FileListUtils.listSortedFiles(file);
                adapter.setList(fileList);
                adapter.notifyDataSetChanged();
                // The push comes after the new listing is set; position is the clicked row in the
                // parent listing, which goUpOneLevel scrolls back to.
                pathStack.add(new FilePathBean(file, position));
            } else if (fileName.toLowerCase().endsWith(".zip") || fileName.toLowerCase().endsWith(".rar")) {
                //压缩文件
                CompressFileBean dir = ArchiveUtils.findCompressBean(file, this);
                // A stored path from findCompressBean skips extraction and opens that folder
                // directly.
                if (null != dir && !TextUtils.isEmpty(dir.path)) {
                    String path = dir.path;
                    openLocalPath(path);
                } else {
                    // When isValidArchive returns true, the password dialog is shown. Otherwise
                    // extraction starts at once into COMPRESS_DIR with a null password, and the
                    // result arrives at messageHandler.
                    if (ZipUtils.isValidArchive(file)) {
                        showPasswordDialog(messageHandler, file, LocalReadActivity.COMPRESS_DIR, fileName);
                    } else {
                        showLoadingDialog(getString(R.string.compressing_file));
                        ArchiveUtils.extractAsync(messageHandler, file, LocalReadActivity.COMPRESS_DIR, fileName, null);
                    }
                }
            } else if (DownloadFileUtils.isImageFile(file)) {//点击图片文件，打开本地阅读
                // The reader gets the whole current listing along with the clicked image.
                openLocalFileReader(adapter.getList(), file);
            }
        }
    }

    /**
     * The dialog is made only once; its listener is set again on each call, so it uses the file,
     * handler and name passed to that call. The password extraction writes next to the
     * archive (file.getParent()) and ignores the path argument.
     */
    public void showPasswordDialog(final Handler handler, final File file, final String path, final String fileName) {
        // The dialog is created once and reused on later calls.
        if (passwordDialog == null) {
            passwordDialog = new InputPasswordDialog(this);
        }
        passwordDialog.setCompressClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordDialog.dismiss();
                String passWrold = passwordDialog.getPassWorld();
                if (!TextUtils.isEmpty(passWrold)) {
                    showLoadingDialog(getString(R.string.compressing_file));
                    ArchiveUtils.extractAsync(handler, file, file.getParent(), fileName, passWrold);
                } else {
                    ToastUtil.showShort(DirectoryActivity.this, getString(R.string.password_not_null));
                }
            }
        });
        passwordDialog.show();
    }

}
