/*
 * WebView that slides a top bar out of view or back in after a vertical swipe, and reports to a
 * listener whether the page is scrolled to the bottom. On touch-up, onTouchEvent decides the
 * direction from the swipe and the bar's position. showTop or hideTop then schedule a TimerTask
 * every 2 ms. The task only posts TO_TOP or TO_BOTTOM to the main-thread handler, which moves the
 * bar and this view one pixel per message until movetop reaches -scrollHeight or 0. setTopView and
 * setHeight must be called before setParentView, and both views must be set before any animation
 * runs.
 */
package com.NormeLio.browser.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.NormeLio.browser.utils.CommonUtil;

import java.util.Timer;
import java.util.TimerTask;

public class MWebView extends WebView {
	/** scroll speed */
	private int moveSpeed;
	/** Y坐标 */
	private float downY, upY;
	private Timer timer;
	private RelativeLayout topView;
	private int scrollHeight;
	private boolean canStart;
	private Context context;
	private boolean isTop;
	private int mHeight;
	private ParentView parent;
	private MWebviewScrollListener mWebviewScrollListener;
	private MWebviewTouchListener touchListener;
	private boolean isDestory;

	public interface MWebviewTouchListener {
		public void onTouch();
	}

	public void setMWebViewOnTouchListener(
			MWebviewTouchListener touchLitener) {
		this.touchListener = touchLitener;
	}

	public void setMWebViewScrollListener(MWebviewScrollListener mWebviewScrollListener) {
		this.mWebviewScrollListener = mWebviewScrollListener;
	}

	public interface MWebviewScrollListener {
		public void onScroll(boolean isScrollBottom);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Content height is in CSS pixels, so it is scaled to screen pixels before being compared
		// with the visible bottom edge.
		float webViewContentHeight = getContentHeight() * getScale();
		float webViewCurrentHeight = (getHeight() + getScrollY());
		// 已经处于底端
		if (webViewContentHeight - webViewCurrentHeight < 10) {
			if (mWebviewScrollListener != null) {
				mWebviewScrollListener.onScroll(true);
			}
		} else {
			if (mWebviewScrollListener != null) {
				mWebviewScrollListener.onScroll(false);
			}
		}
	}



	public MWebView(Context context) {
		super(context);
		init(context);
	}

	public MWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**init the object value*/
	public void init(Context context) {
		this.context = context;
		timer = new Timer();
		moveSpeed = 1;
		// Distance in pixels the bar travels; it sets how many one-pixel steps an animation takes.
		scrollHeight = CommonUtil.dp2px(47);
	}

	public void setTopView(RelativeLayout top) {
		this.topView = top;
		scrollTo(-scrollHeight, 0);
	}

	public void setParentView(ParentView parent) {
		this.parent = parent;
		// Places this view below the bar, so topView and mHeight must already be set.
		layout(0, scrollHeight, topView.getMeasuredWidth(), mHeight);
		parent.invalidate();
	}

	public void setHeight(int height) {
		this.mHeight = height;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setCanStartTopAnimation(boolean can) {
		this.canStart = can;
	}

	public void showTop() {
		initMove(false);
		try {
			// If a task is already scheduled, scheduling it again throws IllegalStateException,
			// which is swallowed, so the running animation continues unchanged.
			timer.schedule(mTask, 0, 2);
		} catch (Exception e) {
		}
	}

	public void hideTop() {
		initMove(true);
		try {
			timer.schedule(mTask, 0, 2);
		} catch (Exception e) {
		}
	}

	boolean topIsShow = true;

	public boolean topIsShow() {
		return topIsShow;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			if (CommonUtil.getAndroidSDKVersion() < 11)
				requestFocus();
			if (touchListener != null)
				touchListener.onTouch();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			if (canStart) {
				upY = event.getY();
				// Vertical moves under 10 px count as taps and trigger nothing.
				int move = 10;
				if (Math.abs(upY - downY) < move) {
					break;
				}
				if (upY - downY > 0) {
					isTop = false;
				} else {
					// A swipe up marks hiding only once the page has scrolled past the bar's
					// height; a swipe down always marks showing.
					if (getScrollY() >= scrollHeight)
						isTop = true;
				}

				// The bar's real position overrides topIsShow and resets movetop, so the animation
				// starts from where the bar actually is.
				if (topView != null && topView.getTop() >= 0) {
					topIsShow = true;
					movetop = 0;
				} else {
					topIsShow = false;
					movetop = -scrollHeight;
				}

				if (isTop && topIsShow)
					hideTop();
				else if (!isTop && !topIsShow)
					showTop();
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**stop the move task*/
	private void exitMove() {
		// Cancels and nulls both the task and the timer, because a cancelled Timer cannot be
		// reused; initMove builds new ones.
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void destroy() {
		// Set before destroy so that any later loadUrl is ignored.
		isDestory = true;
		exitMove();
		super.destroy();
	}

	@Override
	public void loadUrl(String url) {
		if (!isDestory)
			super.loadUrl(url);
	}

	private MyTimerTask mTask;
	int movetop = 0;

	/**initialize a task with moving*/
	private void initMove(boolean needDown) {
		// An existing task keeps its old direction; only after exitMove does a new direction take
		// effect.
		if (mTask == null) {
			mTask = new MyTimerTask(handler, needDown);
		}
		if (timer == null) {
			timer = new Timer();
		}
	}

	/**
	 * Created on the constructing thread, so layout changes made from the timer's messages run
	 * there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TO_TOP:
				// Example: with scrollHeight 94 px and moveSpeed 1, hiding takes 94 messages, at
				// least about 188 ms at 2 ms apart.
				if (movetop > -scrollHeight) {
					movetop -= moveSpeed;
					layout(0, topView.getMeasuredHeight() + movetop, topView.getMeasuredWidth(), parent.getMeasuredHeight());
					topView.layout(0, movetop, topView.getMeasuredWidth(), topView.getMeasuredHeight() + movetop);
					parent.invalidate();
					scrollTo(0, getScrollY() - moveSpeed);
				} else {
					// Reaching the limit stops the timer and records the final bar state in both
					// this view and the parent.
					exitMove();
					parent.setAutoLayout(true);
					parent.setTopIsShow(false);
					topIsShow = false;
				}
				break;
			case TO_BOTTOM:
				if (movetop < 0) {
					movetop += moveSpeed;
					layout(0, topView.getMeasuredHeight() + movetop, topView.getMeasuredWidth(), parent.getMeasuredHeight());
					topView.layout(0, movetop, topView.getMeasuredWidth(), topView.getMeasuredHeight() + movetop);
					parent.invalidate();
					scrollTo(0, getScrollY() + moveSpeed);
				} else {
					exitMove();
					parent.setAutoLayout(true);
					parent.setTopIsShow(true);
					topIsShow = true;
				}
				break;
			}
		};
	};

	class MyTimerTask extends TimerTask {

		boolean toTop;
		Handler handler;

		public MyTimerTask(Handler handler, boolean toTop) {
			this.handler = handler;
			this.toTop = toTop;
		}

		@Override
		public void run() {
			// Runs on the timer thread, so it only posts a message and touches no views.
			if (toTop)
				handler.sendEmptyMessage(TO_TOP);
			else
				handler.sendEmptyMessage(TO_BOTTOM);
		}
	}

	final int TO_TOP = 1;
	final int TO_BOTTOM = 2;
}
