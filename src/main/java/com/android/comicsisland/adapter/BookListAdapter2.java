/*
 * Recycler adapter for category and subject comic lists. b wraps a row view in a BookHolder, which
 * finds the row's seven views once, and a fills those views from one VisitBookModel. The hot badge
 * depends on the showTopIcon flag fixed at construction and on the ids given through setBookIds,
 * which redraws the list whenever they change.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.widget.TipTextView;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.c_2;
import com.quadelia.hfrecyleviewlib.k;

import java.util.ArrayList;
import java.util.List;

/**
 * Comics of a category / subject list (RecyclerView with a "more" footer): cover, name, author,
 * reads, end badge and corner text; with showTopIcon the books of the top list (setBookIds) get
 * the hot badge.
 */
public class BookListAdapter2 extends k<VisitBookModel, BookListAdapter2.BookHolder> {

    private final DisplayImageOptions imageOptions;
    private final boolean showTopIcon;
    private List<String> bookIds = new ArrayList<String>();

    public BookListAdapter2(int layoutId, DisplayImageOptions imageOptions, boolean showTopIcon) {
        super(layoutId);
        this.imageOptions = imageOptions;
        this.showTopIcon = showTopIcon;
    }

    public void setBookIds(List<String> ids) {
        // The list is kept, not copied; null becomes empty so the contains check in a never meets
        // a null list.
        bookIds = ids == null ? new ArrayList<String>() : ids;
        notifyDataSetChanged();
    }

    @Override
    public BookHolder b(View rootView) {
        return new BookHolder(rootView);
    }

    @Override
    public void a(BookHolder holder, VisitBookModel book, int position) {
        Context context = holder.itemView.getContext();
        holder.title.setText(book.bigbook_name);
        // Each "@@" becomes two spaces, so "A@@B" shows as "A  B"; a null author leaves only the
        // label.
        String author = book.bigbook_author == null ? "" : book.bigbook_author.replaceAll("@@", "  ");
        holder.author.setText(context.getString(R.string.detail_author) + author);
        // The read count goes through NumberUtils.formatCount before it fills the totile_read
        // pattern.
        holder.part.setText(String.format(context.getString(R.string.totile_read),
                NumberUtils.formatCount(book.bigbookview)));
        // The end badge shows only when progresstype is exactly "0".
        holder.endBadge.setVisibility("0".equals(book.progresstype) ? View.VISIBLE : View.GONE);
        // Compares the book's bigbook_id with the stored ids; without showTopIcon the badge stays
        // hidden whatever ids were set.
        holder.hotBadge.setVisibility(showTopIcon && bookIds.contains(book.bigbook_id) ? View.VISIBLE : View.GONE);
        ImageLoader.getInstance().displayImage(book.coverurl, holder.cover, imageOptions);
        if (TextUtils.isEmpty(book.superscript)) {
            // INVISIBLE keeps the tip's space in the layout, unlike the badges, which use GONE.
            holder.updateTip.setVisibility(View.INVISIBLE);
        } else {
            holder.updateTip.setVisibility(View.VISIBLE);
            holder.updateTip.setText(book.superscript);
        }
    }

    public static class BookHolder extends c_2 {
        ImageView cover;
        TextView title;
        TextView author;
        TextView part;
        ImageView endBadge;
        ImageView hotBadge;
        TipTextView updateTip;

        public BookHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.sItemIcon);
            title = (TextView) view.findViewById(R.id.sItemTitle);
            author = (TextView) view.findViewById(R.id.sItemAuthor);
            part = (TextView) view.findViewById(R.id.sItemPart);
            endBadge = (ImageView) view.findViewById(R.id.search_end);
            hotBadge = (ImageView) view.findViewById(R.id.search_hot);
            updateTip = (TipTextView) view.findViewById(R.id.text_update);
        }
    }
}
