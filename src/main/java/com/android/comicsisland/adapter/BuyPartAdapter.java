/*
 * Builds the purchase options shown for a chapter: the current chapter, the next 10, the next 20
 * and all remaining chapters. buildItems uses the order of the chapter list and the current
 * chapter's index to count how many chapters lie from the current one to the end. It adds only the
 * options that fit and fills each with its PartInfoBean entries via subList. initView draws each
 * option, highlights the checked one and records its position for getSelectedPosition.
 */
package com.android.comicsisland.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.bean.BuyPartBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.VipPartReadBean;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.PartListUtils;
import com.comics.hotoon.oversea.R;

import java.util.ArrayList;
import java.util.List;

public class BuyPartAdapter extends BaseListAdapter<BuyPartBean> {

	/**
	 * Position of the checked option seen in the latest initView; starts at 0, where buildItems
	 * puts the checked current-chapter option.
	 */
	private int selectedPosition = 0;
	
	public BuyPartAdapter(VipPartReadBean temp) {
		buildItems(temp);
	}

	@Override
	public void setLayoutParams(View view) {
		view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(view.getContext(), 55)));
	}

	/**
	 * Returns with no options when the bean or its part list is null or empty.
	 */
	private void buildItems(VipPartReadBean temp) {
		if (temp == null || temp.partlist == null || temp.partlist.isEmpty()) {
			return;
		}
		int partCount = temp.partlist.size();
		boolean isDes = PartListUtils.isDescending(temp.partlist);
		
		int partIndex = PartListUtils.findPartIndex(temp.partlist, temp.partid);
		// Counts chapters from the current one to the end of reading order, current included. An
		// ascending list of 30 with partIndex 5 gives 30 - 5 = 25; a descending list with
		// partIndex 5 gives 6.
		int freeCount = isDes ? partIndex + 1 : partCount - partIndex;
		
		PartInfoBean partInfo = new PartInfoBean();
		partInfo.setPart_id(temp.partid);
		partInfo.setCurrentprice(temp.partPrice);
		partInfo.setSourceprice(temp.sourceprice);
		BuyPartBean thisChapter = new BuyPartBean();
		// With one chapter left the option shows the book title; otherwise it reads "this
		// chapter".
		if(freeCount==1){
			thisChapter.titlename = temp.title;
		}else{
			thisChapter.titlename = "this";
			thisChapter.titlename1 = "chapter";
		}
		thisChapter.checked = true;
		thisChapter.isShow = true;
		thisChapter.partname = "";
		thisChapter.enable = true;
		thisChapter.list = new ArrayList<PartInfoBean>(1);
		thisChapter.list.add(partInfo);
		list.add(thisChapter); // 本章
		
		BuyPartBean bb = new BuyPartBean();
		bb.partname = "";
		bb.titlename = "next 10";
		bb.titlename1 = "chapters";
		bb.list = new ArrayList<PartInfoBean>(0);
		
		// Example with freeCount 25, ascending, partIndex 5: next 10 takes indices 5 to 14 and
		// next 20 takes 5 to 24. With freeCount 15 only the next 10 option appears. Hidden options
		// are not added, so list positions match the visible rows.
		if(freeCount>10){
			bb.enable = true;
			bb.list = subList(partIndex,10,isDes,temp.partlist);
			bb.isShow = true;
		}else{
			bb.enable = false;
			bb.isShow = false;
		}
		if(bb.isShow){
			list.add(bb); // 后面10张
		}
		
		BuyPartBean bb20 = new BuyPartBean();
		bb20.partname = "";
		bb20.titlename = "next 20";
		bb20.titlename1 = "chapters";
		bb20.list = new ArrayList<PartInfoBean>(0);
		
		if(freeCount>20){
			bb20.enable = true;
			bb20.list = subList(partIndex,20,isDes,temp.partlist);
			bb20.isShow = true;
		}else{
			bb20.enable = false;
			bb20.isShow = false;
		}
		if(bb20.isShow){
			list.add(bb20); // 后面20张
		}
		
		BuyPartBean pb = new BuyPartBean();
		pb.titlename = "the rest";
		pb.titlename1 = "chapters";
		// The rest option appears only when more than the current chapter remains, though its list
		// is filled either way. With freeCount 25 it takes indices 5 to 29.
		if(freeCount>1){
			pb.enable = true;
			pb.isShow =true;;
		}else{
			pb.enable = false;
			pb.isShow = false;
		}
		pb.list = subList(partIndex,freeCount,isDes,temp.partlist);
		if(pb.isShow){
			list.add(pb); // 后面全部
		}
	}
	
	/**
	 * Takes count entries, starting at partIndex in an ascending list or ending at it in a
	 * descending one, and always returns them in list order. Descending with partIndex 15 and
	 * count 10 gives indices 6 to 15. count must not exceed freeCount, or the indices fall outside
	 * the list.
	 */
	public List<PartInfoBean> subList(int partIndex,int count,boolean isDes,List<PartInfoBean> fullList){
		List<PartInfoBean> subList = new ArrayList<PartInfoBean>(count);
		int start,end;
		if(isDes){ // 降序
			start = partIndex - (count - 1);
		}else{
			start = partIndex;
		}
		if(isDes){
			end = partIndex;
		}else{
			end = partIndex + (count - 1) ;
		}
		
		for(int i=start;i<=end;i++){
			subList.add(fullList.get(i));
		}
		return subList;
	}

	@Override
	public int getContentView() {
		return R.layout.item_buy_part;
	}

	@Override
	public void initView(View view, int position, ViewGroup parent) {
		RelativeLayout textView = getView(view, R.id.layout);
		TextView textView1 = getView(view, R.id.textView1);
		TextView textView2 = getView(view, R.id.textView2);
		TextView textView3 = getView(view, R.id.textView3);
		
		// A null item leaves the row as the recycled view had it.
		BuyPartBean group = getItem(position);
		if (group != null) {
			// Binding a checked row moves selectedPosition to it, so the value reflects the last
			// checked row drawn.
			if(group.checked){
				this.selectedPosition = position;
			}
			
			textView1.setText(group.titlename);
			textView3.setText(group.titlename1);
			// textView3 is hidden when the second title is empty, as for the current chapter when
			// only one chapter remains.
			textView3.setVisibility(TextUtils.isEmpty(group.titlename1) ? View.GONE : View.VISIBLE);
			if(!TextUtils.isEmpty(group.partname)){
				textView2.setVisibility(View.VISIBLE);
				textView2.setText(group.partname);
			}else{
				textView2.setVisibility(View.GONE);
			}
				
				
			if(group.enable){
				textView1.setTextColor(0xff666666);
				textView2.setTextColor(0xff666666);
				textView3.setTextColor(0xff666666);
			}else{
				textView1.setTextColor(0xff666666);
				textView2.setTextColor(0xff666666);
				textView3.setTextColor(0xff666666);
			}
			
			// The checked style overrides the colours set just above for the first and third
			// texts.
			if(group.checked){
				textView1.setTextColor(0xffe7370c);
				textView3.setTextColor(0xffe7370c);
				textView.setBackgroundResource(R.drawable.vip_selected);
			}else{
				textView1.setTextColor(0xff666666);
				textView3.setTextColor(0xff666666);
				textView.setBackgroundResource(R.drawable.vip_unselected);
			}
			if(group.isShow){
				textView.setVisibility(View.VISIBLE);
			}else{
				textView.setVisibility(View.GONE);
			}
		}

	}

	public int getSelectedPosition() {
		return selectedPosition;
	}
}
