/*
 * Lets the user move channels between two grids by tapping: userGridView, a DragGrid, and
 * otherGridView. The tapped cell flies in an animation to the end of the opposite grid. A tap
 * snapshots the cell into an ImageView and switches hiding off on the target adapter before
 * appending the channel there. After 50 ms the target's last visible child is measured as the end
 * point, the move animation starts and the channel is removed from the source adapter. When the
 * animation ends the floating view is removed, hiding is switched back on for the target and the
 * source adapter's hidden state is reset. The animating flag makes onItemClick ignore taps while a
 * move is running.
 */
package com.android.comicsisland.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.comicsisland.R;
import com.android.comicsisland.adapter.GridDragAdapter;
import com.android.comicsisland.adapter.OtherGridAdapter;
import com.android.comicsisland.bean.ChannelItem;
import com.android.comicsisland.view.DragGrid;
import com.android.comicsisland.widget.MyGridView;

import java.util.ArrayList;

public class ChannelActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	public static String TAG = "ChannelActivity";

	ArrayList<ChannelItem> userChannels = new ArrayList<>();
	ArrayList<ChannelItem> otherChannels = new ArrayList<>();
	GridDragAdapter userAdapter;
	OtherGridAdapter otherAdapter;
	private DragGrid userGridView;
	private MyGridView otherGridView;
	/**
	 * Set true when the move animation starts and false when it ends; onItemClick does nothing
	 * while it is true.
	 */
	boolean	animating = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel);
		initViews();
		initChannels();
	}

	private void initChannels() {
		// The seven user channels get ids 1–7 with 1 as the last argument, and the twelve others
		// get ids 8–19 with 0 as the last argument; each list's third argument counts up from 1.
		userChannels.add(new ChannelItem(1,"",1,1));
		userChannels.add(new ChannelItem(2,"",2,1));
		userChannels.add(new ChannelItem(3,"",3,1));
		userChannels.add(new ChannelItem(4,"",4,1));
		userChannels.add(new ChannelItem(5,"",5,1));
		userChannels.add(new ChannelItem(6,"",6,1));
		userChannels.add(new ChannelItem(7,"",7,1));
		otherChannels.add(new ChannelItem(8,"",1,0));
		otherChannels.add(new ChannelItem(9,"",2,0));
		otherChannels.add(new ChannelItem(10,"",3,0));
		otherChannels.add(new ChannelItem(11,"",4,0));
		otherChannels.add(new ChannelItem(12,"",5,0));
		otherChannels.add(new ChannelItem(13,"",6,0));
		otherChannels.add(new ChannelItem(14,"",7,0));
		otherChannels.add(new ChannelItem(15,"",8,0));
		otherChannels.add(new ChannelItem(16,"",9,0));
		otherChannels.add(new ChannelItem(17,"",10,0));
		otherChannels.add(new ChannelItem(18,"",11,0));
		otherChannels.add(new ChannelItem(19,"",12,0));

		userAdapter = new GridDragAdapter(this, userChannels);
		userGridView.setAdapter(userAdapter);
		otherAdapter = new OtherGridAdapter(this, otherChannels);
		otherGridView.setAdapter(otherAdapter);
		//设置GRIDVIEW的ITEM的点击监听
		otherGridView.setOnItemClickListener(this);
		userGridView.setOnItemClickListener(this);
	}

	/** 初始化频道管理页面 **/
	private void initViews(){
		userGridView = (DragGrid) findViewById(R.id.userGridView);
		otherGridView = (MyGridView) findViewById(R.id.otherGridView);
	}

	/** GridView的onItemClick事件 **/
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
		if (!animating) {
			// position为 0，1 的不可以进行任何操作
			switch (parent.getId()) {
				case R.id.userGridView:
					// The first two user channels, at positions 0 and 1, are fixed and ignore
					// taps.
					if (position != 0 && position != 1) {
						final ImageView moveImageView = createDragBitmap(view);
						if (moveImageView != null) {
							TextView newTextView = (TextView) view.findViewById(R.id.text_item);
							final int[] startLocation = new int[2];
							// The tapped text's window position is the starting point of the
							// flying image.
							newTextView.getLocationInWindow(startLocation);
							final ChannelItem channel = ((GridDragAdapter) parent.getAdapter()).getItem(position);//获取点击的频道内容
							// Hiding is turned off on the target adapter before the channel is
							// appended, and onAnimationEnd turns it back on.
							otherAdapter.setHideEnabled(false);
							otherAdapter.addItem(channel);

							// The 50 ms delay gives the target grid time to show the appended item
							// before its last visible child is measured as the end point.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										int[] endLocation = new int[2];
										otherGridView.getChildAt(otherGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
										animateMove(moveImageView, startLocation, endLocation, channel, userGridView);
										// Removal from the source uses the position captured at
										// tap time.
										userAdapter.removeItem(position);
									} catch (Exception e) {
									}
								}
							}, 50L);
						}
					}
					break;
				case R.id.otherGridView:
					final ImageView moveImageView = createDragBitmap(view);
					if (moveImageView != null) {
						TextView newTextView = (TextView) view.findViewById(R.id.text_item);
						final int[] startLocation = new int[2];
						newTextView.getLocationInWindow(startLocation);
						final ChannelItem channel = ((OtherGridAdapter) parent.getAdapter()).getItem(position);
						// Mirror of the user-grid branch, with no fixed positions, so any other
						// channel can be moved into the user grid.
						userAdapter.setHideEnabled(false);
						userAdapter.addItem(channel);

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									int[] endLocation = new int[2];
									userGridView.getChildAt(userGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
									animateMove(moveImageView, startLocation, endLocation, channel, otherGridView);
									otherAdapter.removeItem(position);
								} catch (Exception e) {

								}
							}
						},50L);
					}
					break;
				default:
					break;
			}
		}
	}


	private void animateMove(final View moveImageView, int[] startLocation, int[] endLocation,
							 final ChannelItem moveChannel, final GridView clickGridView) {
		int[] initLocation = new int[2];
		// The floating image's own window location becomes its margins inside the overlay in
		// placeView.
		moveImageView.getLocationInWindow(initLocation);
		final ViewGroup moveViewGroup = createOverlay();
		final View mMoveView = placeView(moveViewGroup, moveImageView, initLocation);
		// The arguments run fromX, toX, fromY, toY, so start (100, 400) and end (300, 900) slide
		// the image 200 right and 500 down over 300 ms.
		TranslateAnimation moveAnimation = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1],endLocation[1]);
		moveAnimation.setDuration(300L);
		AnimationSet moveAnimationSet = new AnimationSet(true);
		// With fill-after off, the image does not stay at the end point, and onAnimationEnd
		// removes it anyway.
		moveAnimationSet.setFillAfter(false); //动画效果执行完毕后，View对象不保留在终止的位置
		moveAnimationSet.addAnimation(moveAnimation);
		mMoveView.startAnimation(moveAnimationSet);
		moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				moveViewGroup.removeView(mMoveView);
				// clickGridView is the source grid. A DragGrid source means the channel went from
				// user to other, so the other adapter re-enables hiding and refreshes while the
				// user adapter resets its hidden state; the other branch does the reverse.
				if (clickGridView instanceof DragGrid) {
					otherAdapter.setHideEnabled(true);
					otherAdapter.notifyDataSetChanged();
					userAdapter.resetHidden();
				} else {
					userAdapter.setHideEnabled(true);
					userAdapter.notifyDataSetChanged();
					otherAdapter.resetHidden();
				}
				animating = false;
			}
		});
	}

	/**
	 * Puts the view into the overlay with LinearLayout margins equal to the location, e.g.
	 * location (40, 120) gives leftMargin 40 and topMargin 120.
	 */
	private View placeView(ViewGroup viewGroup, View view, int[] location) {
		int x = location[0];
		int y = location[1];
		viewGroup.addView(view);//添加布局
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mLayoutParams.leftMargin = x;
		mLayoutParams.topMargin = y;
		view.setLayoutParams(mLayoutParams);
		return view;
	}

	/** 创建移动的ITEM对应的ViewGroup布局容器 **/
	private ViewGroup createOverlay(){
		// A full-size LinearLayout is added to the window's decor view so the flying image can be
		// drawn across both grids.
		ViewGroup mViewGroup = (ViewGroup) getWindow().getDecorView();
		LinearLayout mLinearLayout = new LinearLayout(this);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mLinearLayout.setLayoutParams(mLayoutParams);
		mViewGroup.addView(mLinearLayout);
		return mLinearLayout;
	}
	
	/** 根据VIEW的绘图缓存创建移动用的ImageView **/
	@SuppressWarnings("deprecation")
	private ImageView createDragBitmap(View view){
		// Dropping the old cache first makes the new drawing cache show the cell's current
		// content, and the bitmap is taken before the cache is switched off again.
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		Bitmap mCache = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		ImageView mImageView = new ImageView(this);
		mImageView.setImageBitmap(mCache);
		return mImageView;
	}
}
