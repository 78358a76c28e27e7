/*
 * A GridView whose items from position 2 onward can be long-pressed and dragged to a new slot. A
 * press recorded in onInterceptTouchEvent installs a long-click listener bound to that press. The
 * long click copies the item into a bitmap, shows it 1.2 times larger in a floating window added
 * through WindowManager, and hides the original item. While that floating view exists,
 * onTouchEvent moves it with the finger. When no shift animation is running, OnMove also slides
 * the items between the start slot and the hovered slot one cell over. When the last of those
 * animations ends, the adapter's swapItems is called. On release the floating view is removed and
 * the adapter is refreshed.
 */
package com.android.comicsisland.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.adapter.GridDragAdapter;
import com.android.comicsisland.utils.DensityUtils;
import com.comics.hotoon.oversea.R;

public class DragGrid extends GridView
{

	/**
	 * Slot the drag is currently measured from; OnMove resets it to startPosition before computing
	 * the span.
	 */
	public int dragPosition;// 开始拖拽的位置
	private int dropPosition;// 拖拽结束的位置
	private int startPosition;// 开始拽动的位置
	private int nColumns = 4; // 列数，默认为4
	private int nRows;
	/**
	 * Item count modulo nColumns; a non-zero value adds one partial row to nRows.
	 */
	private int Remainder;
	/**
	 * True from the start of a shift animation until the last one ends; while set, ACTION_MOVE
	 * skips OnMove.
	 */
	private boolean isMoving = false;

	/**
	 * Given in dp and converted to pixels in init.
	 */
	private int mHorizontalSpacing = 15;
	private int mVerticalSpacing = 15;

	private int itemTotalCount;
	private int holdPosition;
	/**
	 * Size factor of the floating copy relative to the item's bitmap.
	 */
	private double dragScale = 1.2;// 拖动图标放大比例
	private Vibrator mVibrator;// 震动器

	private WindowManager windowManager = null;
	private WindowManager.LayoutParams windowParams = null;
	/**
	 * Same values as downX/downY; both are the press point in grid coordinates.
	 */
	public int windowX;
	public int windowY;
	int dragOffsetX;
	int dragOffsetY;
	public int downX;
	public int downY;

	private int itemHeight;
	private int itemWidth;

	private View dragImageView = null;
	private ViewGroup dragItemView = null;
	/**
	 * Finger offset inside the grabbed item, taken from the grid-local press minus the item's left
	 * and top. It is subtracted from raw screen coordinates so the floating copy keeps the same
	 * grab point. Example: press at x 130 over an item whose left is 100 gives 30, and raw x 150
	 * places the window at 120.
	 */
	private int win_view_x;
	private int win_view_y;

	/**
	 * toString of the animation started on the item at dropPosition; onAnimationEnd compares
	 * against it to detect the last animation.
	 */
	private String LastAnimationID;

	public DragGrid(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public DragGrid(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public DragGrid(Context context)
	{
		super(context);
		init(context);
	}

	public void init(Context context)
	{
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// 动态获取间隔宽度
		mHorizontalSpacing = DensityUtils.dpToPx(context, mHorizontalSpacing);
	}

	/**
	 * Each press is recorded and a fresh long-click listener is bound to that event. The result of
	 * super is returned, so interception itself is unchanged.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int) ev.getX();
			downY = (int) ev.getY();// 手指按下的纵坐标
			windowX = (int) ev.getX();
			windowY = (int) ev.getY();// 手指按下的纵坐标
			setOnItemClickListener(ev);
		}

		return super.onInterceptTouchEvent(ev);
	}

	// 捕获Touch事件判断是否是进行拖拽的动作模式
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{

		// Drag handling only runs while a floating copy exists.
		if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION) {

			super.onTouchEvent(ev);

			int X = (int) ev.getX();
			int Y = (int) ev.getY();

			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) ev.getX();
				windowX = (int) ev.getX();
				downY = (int) ev.getY();// 手指按下的纵坐标
				windowY = (int) ev.getY();// 手指按下的纵坐标
				break;
			case MotionEvent.ACTION_MOVE:
				onDrag(X, Y, (int) ev.getRawX(), (int) ev.getRawY());
				// Only one batch of shift animations runs at a time; isMoving clears when the last
				// one ends.
				if (!isMoving) {
					OnMove(X, Y);
				}
				if (pointToPosition(X, Y) != AdapterView.INVALID_POSITION) {
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				stopDrag();
				onDrop(X, Y);
				// Undoes the requestDisallowInterceptTouchEvent(true) made when the drag began.
				requestDisallowInterceptTouchEvent(false);
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	// 随着手指的滑动ImageView跟着改变
	private void onDrag(int x, int y, int rawx, int rawy)
	{
		if (dragImageView != null) {

			float alpha = 0.6f;// 透明度
			windowParams.alpha = alpha; // 透明度
			// Raw screen position minus the grab offset keeps the copy under the finger.
			windowParams.x = rawx - win_view_x; // 刷新拖动效果的x,y坐标
			windowParams.y = rawy - win_view_y;

			windowManager.updateViewLayout(dragImageView, windowParams); // 更新ImageView的位置
		}
	}

	// 拖拽效果
	private void onDrop(int x, int y)
	{
		dropPosition = pointToPosition(x, y);// 拖拽选中的位置
		// The adapter must be a GridDragAdapter, or this cast throws.
		GridDragAdapter adapter = (GridDragAdapter) getAdapter();
		adapter.setHideDropItem(true);
		adapter.notifyDataSetChanged(); // 刷新adapter界面

	}

	public void setOnItemClickListener(final MotionEvent ev)
	{

		// The listener is replaced on each press, so the coordinates it reads always come from the
		// press that led to the long click.
		setOnItemLongClickListener(new OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				boolean dragStarted = false;

				int X = (int) ev.getX();
				int Y = (int) ev.getY();
				startPosition = position;// 拖住哪个位置，拖住不放，记起来
				dragPosition = position;

				// Slots 0 and 1 cannot be dragged; returning false reports the long press as
				// unhandled.
				if (startPosition <= 1) {
					return false;
				} else {

					// getChildAt takes an index among the visible children, so the first visible
					// position is subtracted.
					ViewGroup itemView = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());

					TextView textView = (TextView) itemView.findViewById(R.id.text_item);
					textView.setSelected(true);
					textView.setEnabled(false);
					itemHeight = itemView.getHeight();
					itemWidth = itemView.getWidth();
					itemTotalCount = DragGrid.this.getCount();
					// Rows are the ceiling of count over columns. Example: 10 items over 4 columns
					// gives 2 with remainder 2, so 3 rows.
					nRows = itemTotalCount / nColumns;
					Remainder = itemTotalCount % nColumns;

					if (Remainder != 0) {
						nRows++;
					}

					if (dragPosition != AdapterView.INVALID_POSITION) {

						win_view_x = windowX - itemView.getLeft();
						win_view_y = windowY - itemView.getTop();
						// Raw minus local coordinates gives the grid's origin on screen.
						dragOffsetX = (int) (ev.getRawX() - X);
						dragOffsetY = (int) (ev.getRawY() - Y);

						dragItemView = itemView;
						// The old cache is dropped so the snapshot shows the item's current look,
						// with its text selected and disabled.
						itemView.destroyDrawingCache();
						itemView.setDrawingCacheEnabled(true);
						Bitmap bm = Bitmap.createBitmap(itemView.getDrawingCache());

						mVibrator.vibrate(50);
						startDrag(bm, (int) ev.getRawX(), (int) ev.getRawY());
						hideDropItem();
						itemView.setVisibility(View.INVISIBLE);
						isMoving = false;

						// Stops a scrolling parent from taking the gesture while the drag runs.
						requestDisallowInterceptTouchEvent(true);
						dragStarted = true;

					}
					return dragStarted;
				}

			}

		});
	}

	// 开始拖拽
	public void startDrag(Bitmap bitmap, int x, int y)
	{
		// Any earlier floating copy is removed first, so at most one is attached.
		stopDrag();

		windowParams = new WindowManager.LayoutParams();
		// With TOP|LEFT, x and y are offsets from the screen's top-left corner.
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;// 左上角是坐标原点
		windowParams.x = x - win_view_x;// 手指点下去的坐标相对于拖动View的位置
		windowParams.y = y - win_view_y;

		// Example: a 200 px wide bitmap gives a 240 px wide window.
		windowParams.width = (int) (dragScale * bitmap.getWidth());// 缩放比为1.2，长宽*1.2
		windowParams.height = (int) (dragScale * bitmap.getHeight());

		// FLAG_NOT_TOUCHABLE lets touches pass through the copy to the grid, which keeps receiving
		// the drag.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN; // 状态设置
		windowParams.format = PixelFormat.TRANSLUCENT; // 支持透明格式
		windowParams.windowAnimations = 0; // 窗口所使用的动画设置

		ImageView imageview = new ImageView(getContext());
		imageview.setImageBitmap(bitmap);
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE); // "window"
		windowManager.addView(imageview, windowParams);
		dragImageView = imageview;

	}

	// 停止拖拽将其消去
	private void stopDrag()
	{
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Integer.MAX_VALUE >> 2 is the largest size that fits beside the two mode bits of a
		// MeasureSpec. With AT_MOST, the grid measures the full height of all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);

	}

	// 影藏拖动的图片
	private void hideDropItem()
	{
		((GridDragAdapter) this.getAdapter()).setHideDropItem(false);
	}

	/**
	 * Values are fractions of the animated view's own size, because RELATIVE_TO_SELF is used.
	 * setFillAfter keeps the view at its end offset after the 300 ms run.
	 */
	public Animation getMoveAnimation(float Xvalue, float Yvalue)
	{

		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F,
				Animation.RELATIVE_TO_SELF, Xvalue, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, Yvalue);
		animation.setFillAfter(true);
		animation.setDuration(300);

		return animation;
	}

	public void OnMove(int x, int y)
	{
		int moveSpan = 0;
		float Xvalue;
		float Yvalue;
		int tmpPosition = pointToPosition(x, y); // 当前拖拽经过位置
		// Acts only over a draggable slot that differs from dragPosition.
		if (tmpPosition > 1 && tmpPosition != AdapterView.INVALID_POSITION && tmpPosition != dragPosition)
		{
			dropPosition = tmpPosition;
			if (dragPosition != startPosition) {
				dragPosition = startPosition;
			}
			if (dragPosition != startPosition && dragPosition == dropPosition) {
				moveSpan = 0;
			} else {
				// Span from the start slot to the hovered slot. Example: start 3 and hover 6 give
				// 3, so items 4, 5 and 6 each shift back one cell.
				moveSpan = dropPosition - dragPosition; // 判断移动的跨度
			}
			if (moveSpan != 0)
			{ // view有移动

				int absMoveSpan = Math.abs(moveSpan);
				// 有移动，把当前physical的window位置对应的View隐藏
				if (tmpPosition != dragPosition)
				{
					ViewGroup dragView = (ViewGroup) getChildAt(dragPosition);
					dragView.setVisibility(View.INVISIBLE);

					// One cell step as a fraction of the item width. Example: 30 px spacing and a
					// 200 px item give 1.15.
					Xvalue = (float) mHorizontalSpacing / (float) itemWidth + 1.0F;
					Yvalue = (float) mVerticalSpacing / (float) itemHeight + 1.0F;
					Log.d("x_vlaue", "x_vlaue = " + Xvalue);

					// getChildAt()根据实际窗口内的ViewGroup位置得到ViewPosition
					for (int i = 0; i < absMoveSpan; i++)
					{
						float moveXvalue = 0.0F;
						float moveYvalue = 0.0F;

						if (moveSpan > 0)// 往后移位
						{
							// Moving forward, each held item shifts one cell left. One that begins
							// a row jumps 3 cells right and one row up instead. Example: start 2
							// and hover 5: item 3 goes left, item 4 (4 % 4 == 0) goes to slot 3,
							// and item 5 goes left to slot 4.
							holdPosition = dragPosition + i + 1;

							if (dragPosition / nColumns == holdPosition / nColumns)// 在同类中后移，
							{
								moveXvalue = -Xvalue;
								moveYvalue = 0.0F;
							}
							else if (holdPosition % 4 == 0)// 到下一排后排
							{
								moveXvalue = 3 * Xvalue;
								moveYvalue = -Yvalue;
							}
							else
							{
								moveXvalue = -Xvalue;
								moveYvalue = 0.0F;
							}
						}
						else
						{ // 往前移
							// Moving backward, each held item shifts one cell right. One that ends
							// a row ((h+1) % 4 == 0) jumps 3 cells left and one row down. Example:
							// start 5 and hover 2: item 4 goes right, item 3 goes to slot 4, and
							// item 2 goes right to slot 3.
							holdPosition = dragPosition - i - 1;

							if (dragPosition / nColumns == holdPosition / nColumns)
							{
								moveXvalue = Xvalue;
								moveYvalue = 0.0F;
							}
							else if ((holdPosition + 1) % 4 == 0)// 到上一排行尾
							{
								moveXvalue = -3 * Xvalue;
								moveYvalue = Yvalue;
							}
							else
							{
								moveXvalue = Xvalue;
								moveYvalue = 0.0F;
							}

						}

						ViewGroup itemView = (ViewGroup) getChildAt(holdPosition);
						Animation moveAnimation = getMoveAnimation(moveXvalue, moveYvalue);
						itemView.startAnimation(moveAnimation);
						// holdPosition reaches dropPosition on the final loop step, so this marks
						// the last animation of the batch.
						if (holdPosition == dropPosition)// 动画是继续运动，但是判断是最后一个
						{
							LastAnimationID = moveAnimation.toString();
						}

						moveAnimation.setAnimationListener(new Animation.AnimationListener()
						{

							@Override
							public void onAnimationStart(Animation animation)
							{
								isMoving = true;
							}

							@Override
							public void onAnimationRepeat(Animation animation)
							{
							}

							@Override
							public void onAnimationEnd(Animation animation)
							{
								// Only the last animation's end swaps the data. Start and drag
								// then move to the drop slot, so the next hover is measured from
								// there.
								if (animation.toString().equalsIgnoreCase(LastAnimationID)) {
									// 当为动画的列表的始末时，执行下面的方法
									((GridDragAdapter) DragGrid.this.getAdapter()).swapItems(startPosition, dropPosition);
									startPosition = dropPosition;
									dragPosition = dropPosition;
									isMoving = false;
								}

							}
						});
					}
				}
			}
		}
	}
}
