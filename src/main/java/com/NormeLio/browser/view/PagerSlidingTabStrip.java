/*
 * Horizontally scrolling strip that holds one TextView per adapter page in a single LinearLayout
 * child, and paints the underline and the indicator in onDraw. setViewPager installs a page-change
 * listener that keeps currentPosition and currentPositionOffset in step with swipes, and onDraw
 * moves the indicator between the current tab and the next by that offset. Style setters store the
 * new value, then restyle the tabs or just repaint. notifyDataSetChanged rebuilds every tab from
 * the adapter, so it must follow any change in page count or titles.
 */
package com.NormeLio.browser.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：one tab per page title, an indicator under the current tab (inset by the
 * interval on both sides, following the swipe) and an underline along the bottom. The selected
 * tab is marked selected, so a colour selector shows it.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private LinearLayout tabsContainer;
	private ViewPager pager;
	private int tabCount;
	private int currentPosition = 0;
	/**
	 * Fraction from 0 to 1 of the swipe from currentPosition toward the next page, as reported by
	 * onPageScrolled.
	 */
	private float currentPositionOffset = 0f;

	private Paint rectPaint;
	private boolean shouldExpand = false;
	private ColorStateList tabTextColor = ColorStateList.valueOf(Color.DKGRAY);
	private int tabTextSize;
	private int indicatorColor = Color.GREEN;
	private int indicatorHeight;
	private int indicatorInterval = 0;
	private int underlineColor = Color.LTGRAY;
	private int underlineHeight;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Lets weighted tabs stretch across the full width when they fit.
		setFillViewport(true);
		// Makes sure onDraw runs for this view group, so the underline and indicator are painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);
		float density = getResources().getDisplayMetrics().density;
		// The 14sp default is converted to pixels because tabs are styled in COMPLEX_UNIT_PX.
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
		// A 3dp indicator and a 1dp underline, cut to whole pixels; at density 1.5 they are 4 px
		// and 1 px.
		indicatorHeight = (int) (3 * density);
		underlineHeight = (int) (1 * density);
		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// setOnPageChangeListener holds a single listener, so this replaces any listener set on
		// the pager before.
		pager.setOnPageChangeListener(new PageListener());
		// The pager must already have its adapter, or getAdapter() returns null during the
		// rebuild.
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		tabCount = pager.getAdapter().getCount();
		for (int i = 0; i < tabCount; i++) {
			addTab(i, pager.getAdapter().getPageTitle(i));
		}
		// The selection follows the pager's current item, so a rebuild keeps the same tab
		// selected.
		currentPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tab index equals the page index because tabs are added in adapter order at
				// that position.
				pager.setCurrentItem(position);
			}
		});
		tabsContainer.addView(tab, position, tabLayoutParams());
	}

	private LinearLayout.LayoutParams tabLayoutParams() {
		// Expanded tabs split the width equally by weight; otherwise each tab wraps its text and
		// the strip scrolls.
		return shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	private void updateTabStyles() {
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// Layout params are set again here so setShouldExpand changes existing tabs as well as
			// new ones.
			tab.setLayoutParams(tabLayoutParams());
			tab.setPadding(padding, 0, padding, 0);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			tab.setTextColor(tabTextColor);
			// Only the tab at currentPosition is marked selected.
			tab.setSelected(i == currentPosition);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// There is nothing to draw before tabs exist, and the layout editor has no pager.
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		int height = getHeight();
		// 底线
		rectPaint.setColor(underlineColor);
		// The underline spans the whole tab container, which can be wider than this view; it is
		// drawn in content coordinates, so it scrolls with the tabs.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		// 指示器：当前标签，滑动时向下一个标签过渡
		View currentTab = tabsContainer.getChildAt(currentPosition);
		if (currentTab == null) {
			return;
		}
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// For an offset of 0.25 between tab lefts 0 and 100, lineLeft is 25. The last tab has no
		// next tab, so no blending happens there.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		rectPaint.setColor(indicatorColor);
		// Drawn after the underline, so the indicator covers it where the two overlap at the
		// bottom.
		canvas.drawRect(lineLeft + indicatorInterval, height - indicatorHeight, lineRight - indicatorInterval, height, rectPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// During a swipe, position is the page to the left, so dragging back from page 2
			// reports 1 with an offset near 1.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// Scrolls the strip to bring the current tab's left edge to the start, as far as
				// the strip can scroll.
				smoothScrollTo(tab.getLeft(), 0);
			}
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			currentPositionOffset = 0f;
			// Only a selection change restyles the tabs; scrolling only repaints.
			updateTabStyles();
			invalidate();
		}
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabStyles();
	}

	/**
	 * @param resId 颜色或颜色选择器（state_selected 为当前标签）
	 */
	public void setTextColorResource(int resId) {
		// A plain colour resource also works and gives a list with one state.
		this.tabTextColor = getResources().getColorStateList(resId);
		updateTabStyles();
	}

	/**
	 * @param textSizePx 像素
	 */
	public void setTextSize(int textSizePx) {
		this.tabTextSize = textSizePx;
		updateTabStyles();
	}

	public void setIndicatorColorResource(int resId) {
		// Takes a colour resource id, not a colour value, and resolves it here.
		this.indicatorColor = getResources().getColor(resId);
		invalidate();
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	/**
	 * 指示器左右各缩进的距离
	 */
	public void setIndicatorInteval(int intervalPx) {
		this.indicatorInterval = intervalPx;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setUnderlineColorResource(int resId) {
		this.underlineColor = getResources().getColor(resId);
		invalidate();
	}
}
