/*
 * An action-sheet dialog: a window as wide as the screen at the given gravity, an optional header
 * with title and message, a list of ActionItems and a cancel row. The views are built in the
 * constructor, so the setters work before show. The header shows only while the title or the
 * message is visible. The item list is shared with the adapter. Picking an item reports it to the
 * listener and then dismisses; cancel dismisses first and then reports.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

import java.util.ArrayList;

public class IOSDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener
{

	public static interface OnEventListener
	{

		public void onCancelItemClick(IOSDialog dialog);

		public void onActionItemClick(IOSDialog dialog, ActionItem actionItem, int position);

	}

	/**
	 * Passes layout resource 0 to ArrayAdapter because getView inflates sky_list_item_action
	 * itself and reuses convertView when given.
	 */
	private class ListItemAdapter extends ArrayAdapter<ActionItem>
	{

		private LayoutInflater mLayoutInflater = null;

		public ListItemAdapter(Context context, ArrayList<ActionItem> listItems)
		{
			super(context, 0, listItems);
			mLayoutInflater = LayoutInflater.from(getContext());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			if (convertView == null)
			{
				convertView = mLayoutInflater.inflate(R.layout.sky_list_item_action, parent, false);
			}

			ActionItem actionItem = this.getItem(position);

			TextView textTitle = (TextView) convertView.findViewById(R.id.sky_action_item_text_title);
			textTitle.setText(actionItem.title);
			// Destructive items are drawn in red, all others in blue.
			if (actionItem.destructive)
			{
				textTitle.setTextColor(this.getColor(R.color.sky_action_dialog_red));
			}
			else
			{
				textTitle.setTextColor(this.getColor(R.color.sky_action_dialog_blue));
			}

			return convertView;
		}

		private int getColor(int colorResId)
		{
			return this.getContext().getResources().getColor(colorResId);
		}

	}

	public static class ActionItem
	{

		public String title = null;
		/**
		 * Defaults to boxed 0; addAction(String) stores null here instead.
		 */
		public Object key = 0;
		public boolean destructive = false;

	}

	private TextView mTextTitle = null;
	private TextView mTextMessage = null;
	private TextView mTextCancel = null;
	private LinearLayout mLayoutHeader = null;
	private RelativeLayout mLayoutCancel = null;
	private ListView mListViewContent = null;
	private ListItemAdapter mListItemAdapter = null;

	private OnEventListener mEventListener = null;

	private ArrayList<ActionItem> mListActionItems = new ArrayList<ActionItem>();

	public IOSDialog(Context context, int gravity)
	{
		super(context, R.style.SkyActionDialog);
		this.setupViews();
		this.setupWindow(gravity);
	}

	@Override
	public void onClick(View view)
	{

		if (view == mLayoutCancel)
		{
			this.dismiss();
			if (mEventListener != null)
			{
				mEventListener.onCancelItemClick(this);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{

		if (mEventListener != null)
		{
			// The position indexes mListActionItems directly, and the listener runs before the
			// dialog closes.
			mEventListener.onActionItemClick(this, mListActionItems.get(position), position);
		}
		this.dismiss();

	}

	@Override
	public void setTitle(CharSequence title)
	{
		super.setTitle(title);
		// toString() makes this resolve to the String overload rather than recursing; a null title
		// throws here.
		this.setTitle(title.toString());
	}

	@Override
	public void setTitle(int resId)
	{
		super.setTitle(resId);
		this.setTitle(getContext().getString(resId));
	}

	public void setTitle(String title)
	{

		if (!TextUtils.isEmpty(title))
		{
			mTextTitle.setText(title);
			mTextTitle.setVisibility(View.VISIBLE);
		}
		else
		{
			mTextTitle.setVisibility(View.GONE);
		}

		// Re-evaluates whether the header should show.
		this.updateViews();
	}

	public void setTitleColor(int color)
	{
		mTextTitle.setTextColor(color);
	}

	public void setMessage(int resId)
	{
		this.setMessage(getContext().getString(resId));
	}

	public void setMessage(CharSequence message)
	{
		this.setMessage(message.toString());
	}

	public void setMessage(String message)
	{

		if (!TextUtils.isEmpty(message))
		{
			mTextMessage.setText(message);
			mTextMessage.setVisibility(View.VISIBLE);
		}
		else
		{
			mTextMessage.setVisibility(View.GONE);
		}

		this.updateViews();
	}

	public void setCancelText(int resId)
	{
		this.setCancelText(getContext().getString(resId));
	}

	public void setCancelText(CharSequence text)
	{
		this.setCancelText(text.toString());
	}

	public void setCancelText(String text)
	{
		mTextCancel.setText(text);
	}

	/**
	 * Hides the cancel row's parent, not only the row.
	 */
	public void setCancelVisible(boolean visible)
	{
		((View) mLayoutCancel.getParent()).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setEventListener(OnEventListener l)
	{
		mEventListener = l;
	}

	public void addAction(ActionItem actionItem)
	{
		// Appends without calling notifyDataSetChanged.
		mListActionItems.add(actionItem);
	}

	public void addAction(int resId)
	{
		this.addAction(getContext().getString(resId));
	}

	public void addAction(String title)
	{
		// Stores null as the key.
		this.addAction(title, null);
	}

	public void addAction(String title, Object key)
	{
		ActionItem actionItem = new ActionItem();
		actionItem.title = title;
		actionItem.key = key;
		mListActionItems.add(actionItem);
		mListItemAdapter.notifyDataSetChanged();
	}

	public void addAction(String title, boolean destructive)
	{
		ActionItem actionItem = new ActionItem();
		actionItem.title = title;
		actionItem.destructive = destructive;
		mListActionItems.add(actionItem);
		mListItemAdapter.notifyDataSetChanged();
	}

	public void setActions(int resId)
	{
		this.setActions(this.getContext().getResources().getStringArray(resId));
	}

	public void setActions(String[] titles)
	{
		// Clears, then re-adds through addAction(String), which notifies the adapter after each
		// title.
		mListActionItems.clear();
		for (String title : titles)
		{
			this.addAction(title);
		}
	}

	public void clearActions()
	{
		mListActionItems.clear();
		mListItemAdapter.notifyDataSetChanged();
	}

	private void setupViews()
	{
		View view = LayoutInflater.from(this.getContext()).inflate(R.layout.sky_dialog_action, null);
		this.setContentView(view);

		mLayoutHeader = (LinearLayout) view.findViewById(R.id.sky_action_dialog_layout_header);
		mLayoutHeader.setVisibility(View.GONE);

		mTextTitle = (TextView) view.findViewById(R.id.sky_action_dialog_text_title);
		mTextTitle.setVisibility(View.GONE);

		mTextMessage = (TextView) view.findViewById(R.id.sky_action_dialog_text_message);
		mTextMessage.setVisibility(View.GONE);

		// The adapter shares mListActionItems, so changes to the list show after
		// notifyDataSetChanged.
		mListItemAdapter = new ListItemAdapter(this.getContext(), mListActionItems);

		mListViewContent = (ListView) view.findViewById(R.id.sky_action_dialog_list_content);
		mListViewContent.setAdapter(mListItemAdapter);
		mListViewContent.setOnItemClickListener(this);

		mLayoutCancel = (RelativeLayout) view.findViewById(R.id.sky_action_dialog_layout_cancel);
		mLayoutCancel.setOnClickListener(this);

		mTextCancel = (TextView) view.findViewById(R.id.sky_action_dialog_text_cancel);
	}

	private void updateViews()
	{

		if (mTextTitle.getVisibility() == View.VISIBLE || mTextMessage.getVisibility() == View.VISIBLE)
		{
			mLayoutHeader.setVisibility(View.VISIBLE);
		}
		else
		{
			mLayoutHeader.setVisibility(View.GONE);
		}
	}

	private void setupWindow(int gravity)
	{
		Window window = this.getWindow();

		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// Width set to the screen width in pixels.
		layoutParams.width = this.getContext().getResources().getDisplayMetrics().widthPixels;
		window.setAttributes(layoutParams);

		window.setGravity(gravity);
	}

}
