/*
 * Lists books from the local MY_COLLECTION table in a picker window anchored to the bottom of the
 * screen. Tapping a book remembers its id, name and cover, then opens PublishtopicActivity for
 * that book. When that screen returns result code 111 with a listBean, the remembered book fields
 * are copied into it. The bean then goes back to this activity's caller with result code 222.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.bean.SelectBookBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class DiscussSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Opened in onCreate before loadBooks queries it.
     */
    public DatabaseOperator database;
    private ImageView backView;
    private BookAdapter adapter;
    private ListView listView;
    private DisplayImageOptions imageOptions;
    /**
     * Rows loaded from the database. The click listener reads this list by position, which matches
     * the adapter's copy because both are filled in the same order.
     */
    private List<SelectBookBean> books = new ArrayList<SelectBookBean>();
    /**
     * Book picked last, kept until PublishtopicActivity returns so its fields can be copied into
     * the returned bean.
     */
    private DiscussBookListBean selectedBook = new DiscussBookListBean();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss_select);
        // Height is 557/800 of screenHeight in integer arithmetic with the product first; e.g.
        // 1280 gives 891 (712960 / 800, remainder dropped).
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight*557/800);
        getWindow().setGravity(Gravity.BOTTOM);
        database = DatabaseOperator.getInstance(this);
        database.open();
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_bookrack).showImageOnFail(R.drawable.loading_bookrack).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        initViews();
        // initViews must run first because loadBooks hands the rows to the adapter it creates.
        loadBooks();
    }

    private void loadBooks(){
        books.clear();
        // distinct applies to the whole BIGMID, LOGOURL, MNAME triple, so one book id with two
        // different logo or name values gives two rows; the most recently read books come first.
        Cursor cursor = database.rawQuery("select distinct BIGMID, LOGOURL, MNAME from MY_COLLECTION order by readtime desc", null);
        while (cursor.moveToNext()) {
            SelectBookBean bean = new SelectBookBean();
            bean.bigbookid = cursor.getString(cursor.getColumnIndex("BIGMID"));
            bean.coverurl = cursor.getString(cursor.getColumnIndex("LOGOURL"));
            bean.bookname = cursor.getString(cursor.getColumnIndex("MNAME"));
            books.add(bean);
        }
        cursor.close();
        // The adapter keeps its own list and addBooks appends to it; books.clear above empties
        // only the activity's list.
        adapter.addBooks(books);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void initViews() {
        backView = (ImageView) findViewById(R.id.back);
        backView.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new BookAdapter();
        listView.setAdapter(adapter);
        listView.setDivider(getResources().getDrawable(R.drawable.community_list_line));
        listView.setOnItemClickListener(new BookClickListener());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back get the default handling; back just closes the picker without
        // setting a result.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Keeps its own copy of the rows; callers call notifyDataSetChanged after changing it.
     */
    class BookAdapter extends BaseAdapter {

        private List<SelectBookBean> books = new ArrayList<SelectBookBean>();

        public void clear(){
            books.clear();
        }

        public void removeItem(int postions){
            books.remove(postions);
        }

        public void addBooks(List<SelectBookBean> temp){
            books.addAll(temp);
        }

        @Override
        public int getCount() {
            return books.size();
        }

        @Override
        public Object getItem(int position) {
            return books.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SelectBookBean book = books.get(position);
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(DiscussSelectActivity.this, R.layout.select_listview_item, null);
                holder.coverView = (ImageView) convertView.findViewById(R.id.item_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            imageLoader.displayImage(book.coverurl, holder.coverView, imageOptions, null);
            holder.nameView.setText(book.bookname);
            return convertView;
        }

        class ViewHolder {
            public ImageView coverView;
            public TextView nameView;
        }
    }

    class BookClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The fields are copied now because onActivityResult completes the returned bean from
            // selectedBook.
            selectedBook.bigbookid = books.get(position).bigbookid;
            selectedBook.bookname = books.get(position).bookname;
            selectedBook.coverurl = books.get(position).coverurl;
            Intent intent= new Intent(DiscussSelectActivity.this, PublishtopicActivity.class);
            intent.putExtra("bigbookid", books.get(position).bigbookid);
            intent.putExtra("from", 1);
            // The reply is matched below on result code 111, not on this request code.
            startActivityForResult(intent, 111);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without a listBean leaves the picker open.
        if(resultCode == 111){
            DiscussBookListBean listBean = (DiscussBookListBean) data.getSerializableExtra("listBean");
            if (listBean != null) {
                listBean.bigbookid = selectedBook.bigbookid;
                listBean.bookname = selectedBook.bookname;
                listBean.coverurl = selectedBook.coverurl;
                Intent intent = new Intent();
                intent.putExtra("listBean", listBean);
                // The completed bean goes back to the caller under result code 222, and the picker
                // closes.
                setResult(222, intent);
                finish();
            }
        }
    }
}
