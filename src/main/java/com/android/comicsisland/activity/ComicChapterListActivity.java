/*
 * Lists a comic's chapters so the reader can jump to one. onCreate gets the chapter list from the
 * reader's data repository, falling back to the shared ApiConstants.PART_INFO_LIST. It then finds
 * the chapter being read in that list and scrolls to it. A tap goes through choose, which sets the
 * result and posts the event before finishing. The order button reverses the same parts list that
 * the adapter shows.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.comicsisland.adapter.ChapterListAdapter;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.listener.reader.ComicDataRepository;
import com.android.comicsisland.listener.reader.ComicsDataManagerFactory;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.widget.MultiStateView;
import com.comics.hotoon.oversea.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The chapters of the comic being read (extra "DATA": its BigBookBean; "" or "bigBookId": ids;
 * "TAG": the reader's screen orientation), the chapter being read marked. Choosing one closes
 * the list and hands the chapter back: as the result (extra "DATA" the PartInfoBean, "TAG" the
 * user's account) and as an EventMessage from this screen (code 1, the chapter as JSON) for the
 * readers that listen on EventBus.
 */
public class ComicChapterListActivity extends BaseActivity implements View.OnClickListener {

    private BigBookBean bigBook;
    private String readingPartId;
    /**
     * This list is what the adapter displays; onCreate fills it once, and the order button
     * reverses it in place.
     */
    private List<PartInfoBean> parts = new ArrayList<PartInfoBean>();
    private ChapterListAdapter adapter;
    private boolean reversed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -100 means no orientation was passed; otherwise the list keeps the reader's orientation.
        int orientation = getIntent().getIntExtra("TAG", -100);
        if (orientation != -100) {
            setRequestedOrientation(orientation);
        }
        setContentView(R.layout.activity_extra_list_screen);
        bigBook = getIntent().getParcelableExtra("DATA");
        String extra = getIntent().getStringExtra("");
        ((TextView) findViewById(R.id.extraList_title)).setText(
                bigBook != null && !TextUtils.isEmpty(bigBook.bigbook_name) ? bigBook.bigbook_name
                        : getString(R.string.extra_ui_chapters_title));
        findViewById(R.id.extraList_back).setOnClickListener(this);
        findViewById(R.id.extraList_grid).setVisibility(View.GONE);
        TextView order = (TextView) findViewById(R.id.extraList_button);
        order.setVisibility(View.VISIBLE);
        order.setText(R.string.extra_ui_chapters_order);
        order.setOnClickListener(this);

        ComicDataRepository dataManager = ComicsDataManagerFactory.getDataManager(getApplicationContext());
        // Without a BigBookBean, the id comes from the "bigBookId" extra and the book id stays
        // null.
        String bigBookId = bigBook != null ? bigBook.bigbook_id : getIntent().getStringExtra("bigBookId");
        String bookId = bigBook != null && bigBook.source != null ? bigBook.source.book_id : null;
        List<PartInfoBean> list = dataManager == null ? null : dataManager.getPartList(bigBookId, bookId);
        // An empty repository answer is treated like none and replaced by the app-wide
        // PART_INFO_LIST. If that is null too, parts stays empty and the EMPTY state shows.
        if (list == null || list.isEmpty()) {
            list = ApiConstants.PART_INFO_LIST;
        }
        if (list != null) {
            parts.addAll(list);
        }
        // The readers put the chapter being read under the key "" (after the book id).
        for (PartInfoBean part : parts) {
            // readingPartId stays null when the id is missing or not in the list, and in that case
            // null is what goes to the adapter as the current chapter.
            if (TextUtils.equals(part.getPart_id(), extra)) {
                readingPartId = extra;
                break;
            }
        }

        MultiStateView stateView = (MultiStateView) findViewById(R.id.extraList_state);
        RecyclerView recyclerView = new RecyclerView(this);
        // The list view is built in code and added as the state view's first child, filling it.
        stateView.addView(recyclerView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChapterListAdapter(R.layout.item_extra_chapter, bigBook, readingPartId);
        adapter.setOnItemClickListener(new com.quadelia.hfrecyleviewlib.c_2.e() {
            @Override
            public void OnItemClick(View view, int position) {
                // The clicked position is mapped through getDataPosition before getItem, which
                // turns the adapter's position into an index into the items.
                choose(adapter.getItem(adapter.getDataPosition(position)));
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setItems(parts);
        stateView.setViewState(parts.isEmpty() ? MultiStateView.ViewState.EMPTY : MultiStateView.ViewState.CONTENT);
        // indexOf gives -1 when nothing matches, so no scroll happens; index 0 is already at the
        // top. Example: reading the fifth chapter gives 4, and the list scrolls there.
        int reading = parts.indexOf(findPart(readingPartId));
        if (reading > 0) {
            recyclerView.scrollToPosition(reading);
        }
    }

    private PartInfoBean findPart(String partId) {
        for (PartInfoBean part : parts) {
            if (TextUtils.equals(part.getPart_id(), partId)) {
                return part;
            }
        }
        return null;
    }

    private void choose(PartInfoBean part) {
        // A null item from the adapter does nothing, and the list stays open.
        if (part == null) return;
        Intent data = new Intent();
        data.putExtra("DATA", (android.os.Parcelable) part);
        ComicDataRepository dataManager = ComicsDataManagerFactory.getDataManager(getApplicationContext());
        // The account goes into TAG only for a signed-in user when a repository exists; otherwise
        // the result carries only the chapter.
        if (dataManager != null && !TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            data.putExtra("TAG", (java.io.Serializable) dataManager.getUserAccount(ApiConstants.CURRENT_USER.uid));
        }
        setResult(RESULT_OK, data);
        // The same chapter goes out twice: as the result for the caller, and as an event for
        // EventBus subscribers, tagged with this class's simple name and code 1 and carrying the
        // part as JSON.
        EventBus.getDefault().post(new EventMessage(ComicChapterListActivity.class.getSimpleName(), 1,
                JsonUtils2.toJson(part)));
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.extraList_back) {
            finish();
        } else if (v.getId() == R.id.extraList_button) {
            reversed = !reversed;
            // Reversing changes parts itself and hands the same list back to the adapter, so
            // tapping twice restores the first order. The scroll to the chapter being read is not
            // redone.
            Collections.reverse(parts);
            adapter.setItems(parts);
        }
    }
}
