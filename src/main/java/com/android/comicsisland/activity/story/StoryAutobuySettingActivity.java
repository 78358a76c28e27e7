/*
 * Shows the current user's books in a list, each with a checkbox that turns automatic buying on or
 * off for that book. onCreate opens the shared DatabaseOperator before initViews, because
 * initViews reads the book list from it through StoryBookDbOperator. That list feeds the inner
 * adapter, and every checkbox change is written back through the same operator under the current
 * user's uid. The bean behind each row is updated as well, so the list and the database stay in
 * step.
 */
package com.android.comicsisland.activity.story;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.AutoBuyBookBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.story.db.StoryBookDbOperator;
import com.android.comicsisland.utils.ApiConstants;

import java.util.ArrayList;
import java.util.List;

public class StoryAutobuySettingActivity extends BaseActivity{
    private Button backButton;
    private RecyclerView recyclerView;
    /**
     * Replaced in initViews by the list read from the database; the adapter reads this field for
     * every row count and bind.
     */
    private List<AutoBuyBookBean> books = new ArrayList<AutoBuyBookBean>();
    private AutobuyBookAdapter adapter;

    /**
     * Opened in onCreate and used both for the first read and for every later checkbox write.
     */
    private DatabaseOperator dbOperator;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autobuy_setting);

        // Without a uid there is no user to read or write settings for, so the screen is closed.
        if (ApiConstants.CURRENT_USER.uid == null) {
            finish();
        }

        // Must be opened before initViews, which queries it straight away.
        dbOperator = DatabaseOperator.getInstance(this);
        dbOperator.open();

        initViews();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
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
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        // Loaded once, when the views are built; the list does not reload on resume.
        books = StoryBookDbOperator.getAutoBuyBookList(dbOperator, ApiConstants.CURRENT_USER.uid);
        adapter = new AutobuyBookAdapter();
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Adapter over the activity's books list; it creates one row per book and binds the checkbox
     * to that book's OPENAUTO value.
     */
    class AutobuyBookAdapter extends RecyclerView.Adapter<StoryAutobuySettingActivity.AutobuyBookAdapter.BookViewHolder> {
        @Override
        public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createBookViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(BookViewHolder holder, int position) {
            bindBook(holder, position);
        }

        public BookViewHolder createBookViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(StoryAutobuySettingActivity.this).inflate(R.layout.item_autobuy_books,
                    parent, false);
            return new BookViewHolder(v);
        }

        public void bindBook(BookViewHolder holder, int position) {
            // Final so the checkbox listener created below keeps this exact book, even after the
            // holder is recycled for another position.
            final AutoBuyBookBean bean = books.get(position);
            holder.bookName.setText(bean.bookname);
            holder.autoBuyCheckBox.setOnCheckedChangeListener(null);
            // Only the value "1" shows as checked; any other value shows as unchecked.
            holder.autoBuyCheckBox.setChecked(bean.OPENAUTO.equals("1") ? true : false);
            // The previous listener is cleared before setChecked, so restoring a recycled row's
            // state does not fire the previous row's listener and write the wrong book.
            holder.autoBuyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Writes to the database and keeps the bean's OPENAUTO in step, so a row
                    // rebound later shows the current value.
                    bean.OPENAUTO = isChecked ? "1" : "0";
                    // Passes the book id, name and uid so the stored state for this user and book
                    // follows the checkbox.
                    StoryBookDbOperator.updateAutoBuyState(dbOperator, isChecked, bean.bigbookid,
                            bean.bookname, ApiConstants.CURRENT_USER.uid);
                }
            });
        }

        @Override
        public int getItemCount() {
            return books.size();
        }

        class BookViewHolder extends RecyclerView.ViewHolder {
            TextView bookName;
            CheckBox autoBuyCheckBox;

            public BookViewHolder(View itemView) {
                super(itemView);
                bookName = (TextView) itemView.findViewById(R.id.bookname);
                autoBuyCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            }
        }
    }

    /**
     * A first, non-repeated back press closes the screen here; other keys and repeats go to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
