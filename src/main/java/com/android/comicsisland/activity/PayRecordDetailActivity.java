/*
 * Lists the entries of a purchase record, one line per book and chapter, in a RecyclerView with a
 * footer view. The list arrives serialized in the launching intent and is handed to the adapter
 * when onCreate builds the views. ProductAdapter supplies the view holder and the text of each row
 * to its base class k.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.comicsisland.bean.PayProductLine;
import com.quadelia.hfrecyleviewlib.k;

import java.util.ArrayList;
import java.util.List;

public class PayRecordDetailActivity extends BaseActivity {
    /**
     * Starts empty, so the screen shows no rows when the intent carries no bundle.
     */
    private List<PayProductLine> products = new ArrayList<PayProductLine>();
    private RecyclerView recyclerView;
    private ProductAdapter adapter;
    private TextView titleView;
    private Button backButton;
    private View footerView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autobuy_setting);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null){
            // Read from the key list inside the bundle extra named bundle; the cast assumes the
            // caller stored a list of PayProductLine.
            products = (List<PayProductLine>) bundle.getSerializable("list");
        }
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
        backButton = (Button) this.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) this.findViewById(R.id.more_title_iv);
        titleView.setText("批量购买More");
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_shelf, null);
        recyclerView = (RecyclerView) this.findViewById(R.id.mRecyclerView);
        adapter = new ProductAdapter(R.layout.pay_record_detail_item);
        recyclerView.setAdapter(adapter);
        adapter.e(products);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        adapter.h(footerView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // The first back event finishes the activity and returns false; repeats and other keys go
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {//点击返回键
            finish();
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public class ProductAdapter extends k {
        @Override
        public void a(com.quadelia.hfrecyleviewlib.c_2 holder, Object item, int position) {
            // Casts holder and item before binding, so every holder must come from b and every
            // item must be a PayProductLine, or a ClassCastException is thrown.
            bindItem((ProductViewHolder) holder, (PayProductLine) item, position);
        }

        @Override
        public com.quadelia.hfrecyleviewlib.c_2 b(View view) {
            return createHolder(view);
        }

        /**
         * The row layout id is passed to k unchanged; ProductViewHolder looks up its text view
         * inside that layout.
         */
        public ProductAdapter(int layoutResId) {
            super(layoutResId);
        }

        public ProductViewHolder createHolder(View view) {
            return new ProductViewHolder(view);
        }

        public void bindItem(ProductViewHolder holder, PayProductLine product, int position) {
            // The product_name_detail format receives bookname first and chaptername second.
            holder.nameText.setText(String.format(getString(R.string.product_name_detail), product.bookname, product.chaptername));
        }

        public class ProductViewHolder extends com.quadelia.hfrecyleviewlib.c_2 {
            TextView nameText;

            public ProductViewHolder(View itemView) {
                super(itemView);
                // The text view is looked up once per holder and reused on each bind.
                nameText = (TextView)itemView.findViewById(R.id.text);
            }
        }
    }
}
