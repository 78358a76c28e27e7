/*
 * Renders a grid block built from ComicGridEntity.getBookList(), with an optional big book
 * followed by three small book slots. The big slot is used only when the first book's extension
 * JSON gives a non-empty cover under its key; the small slots then start at list index 1,
 * otherwise at 0. Each slot is filled or hidden as a unit by setIsVisibility, and setData fills a
 * small slot. Every shown cover ImageView gets a BookShopBannerBean tag holding a fixed
 * targetmethod and the book's bigbook_id, and a hidden small slot has its tag cleared.
 */
package com.android.comicsisland.bean;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.entitys.ComicGridEntity;
import com.android.comicsisland.utils.JsonUtils2;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RmListType5 extends RmListBasicType<ComicGridEntity, RmListType5.Viewholder> {

    @Override
    public int getType(ComicGridEntity comicGridEntity) {
        return 104;
    }

    @Override
    public RecyclerItemListeners buildHolder(ViewGroup parent) {
        return new Viewholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_typeview5, parent, false));
    }

    @Override
    public void bindDataToHolder(Viewholder holder, ComicGridEntity entity, int position) {
        List<VisitBookModel> bookModelList = entity.getBookList();
        // The big cover URL comes from the first book's extension JSON. An empty book list has
        // no big cover.
        String bigCoverUrl = bookModelList.isEmpty() ? null : JsonUtils2.getValue(bookModelList.get(0).extension, "x1d3xdt");
        boolean hasBigBook = !TextUtils.isEmpty(bigCoverUrl);
        // indexTmp is the list index of the next small slot. With a big book and three entries,
        // the slots read indices 1, 2 and 3, and the third is hidden because 3 is not below the
        // size 3; without a big book, they read 0, 1 and 2.
        int indexTmp = 0;
        if (hasBigBook) {
            indexTmp = 1;
        }
        if (hasBigBook) {
            VisitBookModel item = bookModelList.get(0);
            holder.discount.setVisibility(item.hasDisccount()?View.VISIBLE:View.GONE);
            setIsVisibility(holder.bigCoverImgLay, holder.bigBookName, holder.bigDesc, true);
            BookShopBannerBean book = new BookShopBannerBean();
            // The tag gives the big cover the same kind of target as the small covers: the fixed
            // targetmethod and this book's bigbook_id as the argument.
            book.targetmethod = "4";
            book.targetargument = item.bigbook_id;
            holder.bigCoverImg.setTag(book);
            holder.bigBookName.setText(item.bigbook_name);
            // The big description is read from the same extension JSON, under "recommendwords".
            holder.bigDesc.setText(JsonUtils2.getValue(item.extension, "recommendwords"));
            ImageLoader.getInstance().displayImage(bigCoverUrl, holder.bigCoverImg, imageOptions, null);
        } else {
            // Without a big book, its badge and its cover, name and description views are all set
            // GONE.
            holder.discount.setVisibility(View.GONE);
            setIsVisibility(holder.bigCoverImgLay, holder.bigBookName, holder.bigDesc, false);
        }

        // A slot is shown only when an entry exists at indexTmp and has a non-empty coverurl. An
        // entry without a cover still uses up its index: for [A without cover, B] and no big book,
        // slot 1 is hidden and slot 2 shows B.
        if (bookModelList.size() > indexTmp && !TextUtils.isEmpty(bookModelList.get(indexTmp).coverurl)) {
            VisitBookModel item = bookModelList.get(indexTmp);
            holder.discount1.setVisibility(item.hasDisccount()?View.VISIBLE:View.GONE);
            setIsVisibility(holder.smailCoverImg1Lay, holder.bookName1, holder.bookDesc1, true);
            setData(item, holder.smailCoverImg1, holder.bookName1, holder.bookDesc1);
        } else {
            // The tag is cleared so a hidden slot in a recycled holder does not keep the previous
            // book's target.
            holder.smailCoverImg1.setTag(null);
            holder.discount1.setVisibility(View.GONE);
            setIsVisibility(holder.smailCoverImg1Lay, holder.bookName1, holder.bookDesc1, false);
        }
        // The index advances whether or not the slot was shown, so each slot is tied to one fixed
        // list position.
        indexTmp++;

        if (bookModelList.size() > indexTmp && !TextUtils.isEmpty(bookModelList.get(indexTmp).coverurl)) {
            VisitBookModel item = bookModelList.get(indexTmp);
            holder.discount2.setVisibility(item.hasDisccount()?View.VISIBLE:View.GONE);
            setIsVisibility(holder.smailCoverImg2Lay, holder.bookName2, holder.bookDesc2, true);
            setData(item, holder.smailCoverImg2, holder.bookName2, holder.bookDesc2);
        } else {
            holder.smailCoverImg2.setTag(null);
            holder.discount2.setVisibility(View.GONE);
            setIsVisibility(holder.smailCoverImg2Lay, holder.bookName2, holder.bookDesc2, false);
        }
        indexTmp++;


        // The third slot follows the same rule at the next index.
        if (bookModelList.size() > indexTmp && !TextUtils.isEmpty(bookModelList.get(indexTmp).coverurl)) {
            VisitBookModel item = bookModelList.get(indexTmp);
            holder.discount3.setVisibility(item.hasDisccount()?View.VISIBLE:View.GONE);
            setIsVisibility(holder.smailCoverImg3Lay, holder.bookName3, holder.bookDesc3, true);
            setData(item, holder.smailCoverImg3, holder.bookName3, holder.bookDesc3);
        } else {
            holder.smailCoverImg3.setTag(null);
            holder.discount3.setVisibility(View.GONE);
            setIsVisibility(holder.smailCoverImg3Lay, holder.bookName3, holder.bookDesc3, false);
        }
    }

    /**
     * Shows or hides a slot's cover layout, name and description together, so a slot is never half
     * visible.
     */
    private void setIsVisibility(View coverImgLay, TextView bookName, TextView bookDesc, boolean v) {
        int visibility = v ? View.VISIBLE : View.GONE;
        bookName.setVisibility(visibility);
        bookDesc.setVisibility(visibility);
        coverImgLay.setVisibility(v ? View.VISIBLE : View.GONE);
    }

    /**
     * Tags the cover with its target, sets the name, and shows key_name with every comma turned
     * into a space, so "Action,Romance" becomes "Action Romance".
     */
    private void setData(VisitBookModel item, ImageView smailCoverImg1, TextView bookName1, TextView bookDesc1) {
        BookShopBannerBean book = new BookShopBannerBean();
        book.targetmethod = "4";
        book.targetargument = item.bigbook_id;
        smailCoverImg1.setTag(book);
        bookName1.setText(item.bigbook_name);
        // The replaced text is written back into item.key_name, so the entity keeps the spaced
        // form, and later binds of the same item find no comma.
        if (item.key_name.contains(",")) {
            item.key_name = item.key_name.replace(",", " ");
        }
        bookDesc1.setText(item.key_name);
        ImageLoader.getInstance().displayImage(item.coverurl, smailCoverImg1, imageOptions, null);
    }

    public static class Viewholder extends RecyclerItemListeners {

        View bigCoverImgLay, smailCoverImg1Lay, smailCoverImg2Lay, smailCoverImg3Lay;
        ImageView bigCoverImg, discount,discount1,discount2,discount3,smailCoverImg1, smailCoverImg2, smailCoverImg3;
        TextView bookName1, bookName2, bookName3, bookDesc1, bookDesc2, bigBookName, bookDesc3, bigDesc;

        /**
         * Builds a holder with no click or long-click listener.
         */
        public Viewholder(View itemView) {
            this(itemView, null, null);
        }

        public Viewholder(View itemView, OnItemClickListener listener, OnItemLongClickListener onItemLongClickListener) {
            super(itemView, listener, onItemLongClickListener);
            bigCoverImgLay = itemView.findViewById(R.id.rmTypeView5_bigCoverImgLay);
            bigCoverImg = (ImageView) itemView.findViewById(R.id.rmTypeView5_bigCoverImg);
            smailCoverImg1Lay = itemView.findViewById(R.id.rmTypeView5_smailCoverImg1Lay);
            smailCoverImg1 = (ImageView) itemView.findViewById(R.id.rmTypeView5_smailCoverImg1);
            bookName1 = (TextView) itemView.findViewById(R.id.rmTypeView5_bookName1);
            smailCoverImg2Lay = itemView.findViewById(R.id.rmTypeView5_smailCoverImg2Lay);
            smailCoverImg2 = (ImageView) itemView.findViewById(R.id.rmTypeView5_smailCoverImg2);
            bookName2 = (TextView) itemView.findViewById(R.id.rmTypeView5_bookName2);
            smailCoverImg3Lay = itemView.findViewById(R.id.rmTypeView5_smailCoverImg3Lay);
            smailCoverImg3 = (ImageView) itemView.findViewById(R.id.rmTypeView5_smailCoverImg3);
            bookName3 = (TextView) itemView.findViewById(R.id.rmTypeView5_bookName3);
            bigDesc = (TextView) itemView.findViewById(R.id.rmTypeView5_bigDesc);
            bigBookName = (TextView) itemView.findViewById(R.id.rmTypeView5_bigBookName);
            bookDesc1 = (TextView) itemView.findViewById(R.id.rmTypeView5_bookDesc1);
            bookDesc2 = (TextView) itemView.findViewById(R.id.rmTypeView5_bookDesc2);
            bookDesc3 = (TextView) itemView.findViewById(R.id.rmTypeView5_bookDesc3);
            discount= (ImageView) itemView.findViewById(R.id.rmTypeView5_discount);
            discount1= (ImageView) itemView.findViewById(R.id.rmTypeView5_discount1);
            discount2= (ImageView) itemView.findViewById(R.id.rmTypeView5_discount2);
            discount3= (ImageView) itemView.findViewById(R.id.rmTypeView5_discount3);
        }
    }

}
