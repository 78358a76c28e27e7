/*
 * Browses a folder on the device, showing only its sub-folders and pictures in the sorted order
 * FileListUtils gives. onCreate builds that list once from the File extra. A tap on a folder
 * starts another instance one level deeper, so back returns up the path. A tap on a picture hands
 * the shown list and that picture to openLocalFileReader.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.utils.DownloadFileUtils;
import com.android.comicsisland.utils.FileListUtils;
import com.android.comicsisland.widget.MultiStateView;
import com.comics.hotoon.oversea.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A local folder of the local-read list (extra "File"): its sub-folders and pictures in order;
 * a sub-folder opens in the same way, a picture opens the local reader on this folder's pictures
 * at that one.
 */
public class FileDetailActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private FileAdapter adapter;
    /**
     * May be null when the extra is missing; the screen then shows an empty title and the EMPTY
     * state.
     */
    private File folder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_list_screen);
        folder = (File) getIntent().getSerializableExtra("File");
        ((TextView) findViewById(R.id.extraList_title)).setText(folder == null ? "" : folder.getName());
        findViewById(R.id.extraList_back).setOnClickListener(this);
        GridView grid = (GridView) findViewById(R.id.extraList_grid);
        adapter = new FileAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        List<File> entries = new ArrayList<File>();
        // A file that is not a directory, or a null listing, leaves the list empty.
        if (folder != null && folder.isDirectory()) {
            List<File> sorted = FileListUtils.listSortedFiles(folder);
            if (sorted != null) {
                for (File f : sorted) {
                    // Only directories and files that DownloadFileUtils takes as images are kept;
                    // other files are skipped.
                    if (f.isDirectory() || DownloadFileUtils.isImageFile(f)) {
                        entries.add(f);
                    }
                }
            }
        }
        adapter.setList(entries);
        ((MultiStateView) findViewById(R.id.extraList_state)).setViewState(entries.isEmpty()
                ? MultiStateView.ViewState.EMPTY : MultiStateView.ViewState.CONTENT);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = adapter.getItem(position);
        if (file == null) return;
        if (file.isDirectory()) {
            startActivity(new Intent(this, FileDetailActivity.class).putExtra("File", file));
        } else {
            // The whole shown list goes to the reader along with the tapped file.
            openLocalFileReader(adapter.getList(), file);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.extraList_back) {
            finish();
        }
    }

    private class FileAdapter extends BaseListAdapter<File> {

        @Override
        public int getContentView() {
            return R.layout.item_extra_booklist;
        }

        @Override
        public void initView(View convertView, int position, ViewGroup parent) {
            File file = getItem(position);
            ImageView cover = getView(convertView, R.id.extraBooklist_cover);
            TextView name = getView(convertView, R.id.extraBooklist_name);
            TextView info = getView(convertView, R.id.extraBooklist_count);
            name.setText(file.getName());
            // Rows are reused, so the info text is cleared for each one.
            info.setText("");
            // Folders get a stock system icon, and each picture is loaded from its own file URI as
            // its cover.
            if (file.isDirectory()) {
                cover.setImageResource(android.R.drawable.ic_menu_agenda);
            } else {
                imageLoader.displayImage(Uri.fromFile(file).toString(), cover);
            }
        }
    }
}
