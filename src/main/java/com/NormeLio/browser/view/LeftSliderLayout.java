/*
 * Container that places the main view at full size and the drawer just to its left at negative x,
 * then switches between them by changing its own horizontal scroll. A scroll of 0 means closed,
 * and minus the drawer width means open. setState updates the flag, tells the listener only on a
 * real change, and starts a Scroller slide driven by a Runnable that posts itself again.
 * onInterceptTouchEvent decides whether to take a gesture from the children; onTouchEvent drags
 * the scroll within [-drawerWidth, 0] and snaps open or closed on release.
 */
package com.NormeLio.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.NormeLio.browser.R;

/**
 * 左侧滑出的收藏/历史抽屉。The drawer (rlMain) lies left of the main screen (main_slider_main);
 * opening scrolls the layout right by the drawer's width. open/close change the state at once and
 * tell the listener; the slide itself runs on posted frames. While open, a touch on the uncovered
 * main screen closes the drawer; with sliding enabled, a horizontal drag (when the listener lets
 * the layout intercept) moves it.
 */
public class LeftSliderLayout extends ViewGroup {
	/**
	 * Slide length in ms, and the delay between reposted frames, which gives about 60 frames per
	 * second.
	 */
	private static final int DURATION = 300;
	private static final int FRAME = 16;

	private View mDrawerView;
	private View mMainView;
	private Scroller mScroller;
	private int mTouchSlop;
	private boolean mIsOpen = false;
	private boolean mEnableSlide = true;
	private boolean mDragging = false;
	/**
	 * Positions in view coordinates: the down point is used for the slop and direction checks, and
	 * the last x gives the step between drag events.
	 */
	private float mDownX, mDownY, mLastX;
	private OnLeftSliderLayoutStateListener mListener;

	public interface OnLeftSliderLayoutStateListener {
		public void OnLeftSliderLayoutStateChanged(boolean bIsOpen);

		/**
		 * @return true 允许侧滑栏拦截此事件
		 */
		public boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev);
	}

	public LeftSliderLayout(Context context) {
		super(context);
		init(context);
	}

	public LeftSliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LeftSliderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mDrawerView = findViewById(R.id.rlMain);
		mMainView = findViewById(R.id.main_slider_main);
	}

	public void setOnLeftSliderLayoutListener(OnLeftSliderLayoutStateListener listener) {
		this.mListener = listener;
	}

	public void enableSlide(boolean enable) {
		this.mEnableSlide = enable;
	}

	public void open() {
		setState(true);
	}

	public void close() {
		setState(false);
	}

	private void setState(boolean open) {
		// For a drawer 240 px wide, the target is scrollX -240 to open and 0 to close. Before the
		// first measure the width is 0, so the target is 0.
		smoothScrollTo(open ? -getDrawerWidth() : 0);
		if (mIsOpen != open) {
			mIsOpen = open;
			if (mListener != null) {
				mListener.OnLeftSliderLayoutStateChanged(open);
			}
		}
	}

	private int getDrawerWidth() {
		return mDrawerView != null ? mDrawerView.getMeasuredWidth() : 0;
	}

	private void smoothScrollTo(int x) {
		// Cancels any running slide so only one runnable drives the scroll; the new slide starts
		// from the current scrollX, which may be mid-drag.
		removeCallbacks(mScrollRunnable);
		mScroller.forceFinished(true);
		mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, DURATION);
		post(mScrollRunnable);
	}

	private Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset returns false once DURATION has passed, which ends the
			// reposting.
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postDelayed(this, FRAME);
			}
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Both children take the full height. The main view takes the full width, and the drawer
		// takes its own layout width resolved against this layout's width spec.
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mMainView != null) {
			mMainView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
		if (mDrawerView != null) {
			int drawerSpec = getChildMeasureSpec(widthMeasureSpec, 0, mDrawerView.getLayoutParams().width);
			mDrawerView.measure(drawerSpec, heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		if (mMainView != null) {
			mMainView.layout(0, 0, r - l, height);
		}
		if (mDrawerView != null) {
			int drawerWidth = mDrawerView.getMeasuredWidth();
			// The drawer's negative left keeps it off-screen until scrollX goes negative.
			mDrawerView.layout(-drawerWidth, 0, 0, height);
			// 宽度变化后保持当前状态
			if (mScroller.isFinished()) {
				// Skipped while a slide is running, so a layout pass does not cut the animation
				// short.
				scrollTo(mIsOpen ? -drawerWidth : 0, 0);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// ACTION_MASK removes the pointer index bits, so down and move actions compare equal
		// during multi-touch.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Recorded on every down, even when the event is not intercepted, because later moves
			// and the tap-to-close check compare against it.
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// 打开时点在主界面上：由本布局处理（关闭或拖动）
			return mIsOpen && ev.getX() >= getDrawerWidth();
		case MotionEvent.ACTION_MOVE:
			if (canStartDrag(ev)) {
				mDragging = true;
				mLastX = ev.getX();
				// Returning true takes the rest of the gesture from the child, which then receives
				// ACTION_CANCEL.
				return true;
			}
			break;
		}
		return false;
	}

	private boolean canStartDrag(MotionEvent ev) {
		if (!mEnableSlide) {
			return false;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// The move must pass the touch slop and be more horizontal than vertical; for example dx
		// 20 with dy 25 stays with the child.
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		// 关闭时只向右拖，打开时只向左拖
		if ((!mIsOpen && dx < 0) || (mIsOpen && dx > 0)) {
			return false;
		}
		// The listener has the final say, and a drag is allowed when no listener is set.
		return mListener == null || mListener.OnLeftSliderLayoutInterceptTouch(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Claims the gesture so the move and up events come here. This happens when a touch on
			// the main view was intercepted while open, or when no child handled the down.
			return true;
		case MotionEvent.ACTION_MOVE:
			// A drag that started here must pass the same checks as an intercepted one.
			if (!mDragging && canStartDrag(ev)) {
				mDragging = true;
				mLastX = ev.getX();
			}
			if (mDragging) {
				// A finger moving right by d lowers scrollX by d. With a 240 px drawer, -250 is
				// clamped to -240 and any positive value to 0.
				int x = (int) (getScrollX() - (ev.getX() - mLastX));
				x = Math.max(-getDrawerWidth(), Math.min(0, x));
				scrollTo(x, 0);
				mLastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// The half rule, for a 240 px drawer: release at scrollX -130 gives 130 > 120 and
				// opens; release at -100 closes.
				mDragging = false;
				// 拖过一半即打开
				setState(-getScrollX() > getDrawerWidth() / 2);
			} else if (mIsOpen && mDownX >= getDrawerWidth()) {
				// Decided by where the finger went down, not by where it was lifted.
				close();
			}
			return true;
		}
		return true;
	}
}
