/*
 * Builds the book list synchronously in onCreate from two local tables and fills the grid once,
 * with no network use. EMPTY shows when neither table has a book with an id. A tap either returns
 * the book to the caller or opens its discussion screen; this screen closes in both cases.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.widget.MultiStateView;
import com.comics.hotoon.oversea.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a comic from the user's shelf and reading history. Opened to mention a book in a post
 * ("from" = 1) it returns the book (extras "bookname", "bigbookid"); otherwise (writing a
 * discussion) it opens the chosen book's discussion page.
 */
public class SelectDiscussBookActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private BookAdapter adapter;

    /**
     * One grid row. bigBookId is the key used to drop duplicates, and it is what gets returned or
     * passed on.
     */
    static class Book {
        String bigBookId;
        String name;
        String cover;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_list_screen);
        ((TextView) findViewById(R.id.extraList_title)).setText(R.string.extra_ui_select_book_title);
        findViewById(R.id.extraList_back).setOnClickListener(this);
        GridView grid = (GridView) findViewById(R.id.extraList_grid);
        adapter = new BookAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        List<Book> books = loadBooks();
        adapter.setList(books);
        ((MultiStateView) findViewById(R.id.extraList_state)).setViewState(books.isEmpty()
                ? MultiStateView.ViewState.EMPTY : MultiStateView.ViewState.CONTENT);
    }

    /** Shelf books first, then other books read, each once. */
    private List<Book> loadBooks() {
        List<Book> books = new ArrayList<Book>();
        // Ids already added, shared by both queries so a book appears at most once overall.
        // contains is a linear scan per row.
        List<String> seen = new ArrayList<String>();
        DatabaseOperator db = DatabaseOperator.getInstance(this);
        // The query order matters: a book that is both collected and in history shows at its
        // collection position. Within each table, the most recently read come first.
        String[] queries = {
                "select BIGMID, BIGMNAME, LOGOURL from MY_COLLECTION where BIGMID is not null order by READTIME desc",
                "select BIGMID, BIGMNAME, LOGOURL from MY_HISTORY where BIGMID is not null order by READTIME desc"};
        for (String sql : queries) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);
                while (cursor != null && cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    // For example, a book in both tables is added during the collection pass and
                    // skipped during the history pass.
                    if (id == null || seen.contains(id)) continue;
                    seen.add(id);
                    Book book = new Book();
                    book.bigBookId = id;
                    book.name = cursor.getString(1);
                    book.cover = cursor.getString(2);
                    books.add(book);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed on every path, including after an exception.
                if (cursor != null) cursor.close();
            }
        }
        return books;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Book book = adapter.getItem(position);
        if (book == null) return;
        // Only "from" == 1 returns a result; a missing extra defaults to 0 and opens
        // DiscussActivity.
        if (getIntent().getIntExtra("from", 0) == 1) {
            Intent data = new Intent();
            data.putExtra("bookname", book.name);
            data.putExtra("bigbookid", book.bigBookId);
            setResult(RESULT_OK, data);
        } else {
            Intent intent = new Intent(this, DiscussActivity.class);
            intent.putExtra("bigbookid", book.bigBookId);
            intent.putExtra("bookname", book.name);
            startActivity(intent);
        }
        // Finishing in both branches means back from the discussion screen does not land here
        // again.
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.extraList_back) {
            finish();
        }
    }

    private class BookAdapter extends BaseListAdapter<Book> {

        @Override
        public int getContentView() {
            return R.layout.item_extra_booklist;
        }

        @Override
        public void initView(View convertView, int position, ViewGroup parent) {
            Book book = getItem(position);
            ImageView cover = getView(convertView, R.id.extraBooklist_cover);
            TextView name = getView(convertView, R.id.extraBooklist_name);
            TextView count = getView(convertView, R.id.extraBooklist_count);
            name.setText(book.name);
            // Rows are recycled, so the count is blanked on every bind instead of keeping text
            // from an earlier use of the row.
            count.setText("");
            imageLoader.displayImage(book.cover, cover);
        }
    }
}
