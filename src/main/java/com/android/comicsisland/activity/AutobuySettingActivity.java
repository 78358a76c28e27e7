/*
 * Lists the books stored in the local auto-buy table, each with a checkbox, and writes every
 * checkbox change straight back to the database. onCreate opens the shared DatabaseOperator before
 * initViews, because initViews reads the list with BookDbQueries.getAutoBuyList and hands it to
 * BookAdapter through the books field. The list is read once; onRestart and onResume do not reload
 * it. A text tip is shown in place of rows when the query returns null or no books.
 */
package com.android.comicsisland.activity;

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

import com.android.comicsisland.bean.AutoBuyBookBean;
import com.android.comicsisland.db.BookDbQueries;
import com.android.comicsisland.db.DatabaseOperator;

import java.util.ArrayList;
import java.util.List;

public class AutobuySettingActivity extends BaseActivity {
    private Button backButton;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private DatabaseOperator autoBuyDb;

    /**
     * BookAdapter reads this field on every call, so reassigning it without notifying the adapter
     * leaves the shown rows stale.
     */
    private List<AutoBuyBookBean> books = new ArrayList<>();
    private BookAdapter bookAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autobuy_setting);
        autoBuyDb = DatabaseOperator.getInstance(AutobuySettingActivity.this);
        autoBuyDb.open();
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
            public void onClick(View arg0) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        emptyView = (TextView) findViewById(R.id.autobuySetting_emptyTip);
        books = BookDbQueries.getAutoBuyList(autoBuyDb);
        bookAdapter = new BookAdapter();
        recyclerView.setAdapter(bookAdapter);

        LinearLayoutManager manager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(manager);
        // For example, a query returning zero books shows the tip and gives an adapter count of
        // zero.
        emptyView.setVisibility((books == null || books.size() == 0) ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event finishes the activity; repeat events from holding the key
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * A raw adapter with a single view type, so onBindViewHolder can always cast to
     * BookViewHolder.
     */
    class BookAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindBookHolder((BookViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createBookHolder(parent, viewType);
        }

        public BookViewHolder createBookHolder(ViewGroup parent, int viewType) {
            return new BookViewHolder(LayoutInflater.from(AutobuySettingActivity.this).inflate(
                    R.layout.item_autobuy_books, parent, false));
        }

        public void bindBookHolder(BookViewHolder holder, int position) {
            final AutoBuyBookBean book = books.get(position);
            holder.nameView.setText(book.bookname);
            holder.checkBox.setOnCheckedChangeListener(null);
            // An OPENAUTO value of "1" checks the box; any other value leaves it unchecked.
            holder.checkBox.setChecked(book.OPENAUTO.equals("1") ? true : false);
            // The old listener is cleared and the new one set after setChecked so that binding a
            // recycled row does not write the old row's state to the database.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Saves the new state under the book's bigbookid and bookname as soon as the
                    // box changes; the bean's own OPENAUTO field is not changed here.
                    BookDbQueries.setAutoBuy(autoBuyDb, isChecked, book.bigbookid, book.bookname);
                }
            });
        }

        @Override
        public int getItemCount() {
            return books.size();
        }

        /**
         * Looks up the name view and the checkbox once per inflated row.
         */
        class BookViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            CheckBox checkBox;

            public BookViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.bookname);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            }
        }
    }

}
