/*
 * Animates a bottom panel that already sits in the parent layout open and closed, together with a
 * backdrop view that fades between transparent and opaque. One opened flag drives every toggle.
 * startAnimation reads it to choose the direction, grows or shrinks the panel height through a
 * ViewWrapper while fading the backdrop, and flips the flag as the animation starts. start toggles
 * without a check, while dismiss and quickDismiss act only when opened. Touch checks compare the
 * touch y with the backdrop height minus the panel height, and the backdrop height is re-read
 * before each draw.
 */
package com.NormeLio.browser.view.popupwindow;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.NormeLio.browser.R;
import com.NormeLio.browser.utils.TLog;
import com.NormeLio.browser.view.ViewWrapper;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * popupwindow 的 基类,
 * 
 */
public class BasePopupWindow {
    private final String TAG = BasePopupWindow.class.getSimpleName();

    private ViewGroup parentView;

    /**
     * Animation length in milliseconds, used by every toggle except quickDismiss.
     */
    private final int mDuration = 300;

    private TextView alphaView;

    private View contentView;

    /**
     * Backdrop height from the pre-draw listener. It stays 0 until the first pre-draw, so the
     * close-zone bound alphaHeight - contentViewHeight is negative until then and no touch falls
     * below it.
     */
    private int alphaHeight;

    private boolean opened = false;

    /**
     * Fully open panel height in pixels, taken from the constructor; the panel animates between 0
     * and this value.
     */
    private int contentViewHeight;

    public BasePopupWindow(Activity context, ViewGroup parentView, int height) {
        this.parentView = parentView;
        this.contentViewHeight = height;
        init();
    }

    /**
     * 初始化popup
     */
    private void init() {

        alphaView = (TextView) parentView.findViewById(R.id.alpha_view);

        contentView = parentView.findViewById(R.id.bottom_dialog);
        // Starts the panel collapsed at zero height, so it is present but takes no space until the
        // first open animation.
        contentView.getLayoutParams().height = 0;
        contentView.setVisibility(View.VISIBLE);

        alphaView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean closed = false;
                // Only a press while open can close the panel. y is relative to the backdrop, so
                // with a 1920-pixel backdrop and a 600-pixel panel, a press at y < 1320 (above the
                // panel) closes it and consumes the event.
                if (event.getAction() == MotionEvent.ACTION_DOWN && opened) {
                    // 点击在content view上方时关闭
                    if (event.getY() < alphaHeight - contentViewHeight) {
                        startAnimation(mDuration, null);
                        closed = true;
                    }
                }
                return closed;
            }
        });

        ViewTreeObserver ato = alphaView.getViewTreeObserver();
        // The listener is never removed, so alphaHeight is measured again before every draw.
        ato.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                alphaHeight = alphaView.getMeasuredHeight();
                return true;
            }
        });
    }

    /**
     * 获取View
     */
    protected View getContentView() {
        return contentView;
    }

    /**
     * 监听触摸
     */
    public void onTouchEvent(MotionEvent event) {
        // Closes on a touch above the content panel or below the backdrop's bottom edge.
        if (event.getY() < (alphaHeight - contentViewHeight) || event.getY() > (alphaHeight)) {
            startAnimation(mDuration, null);
        }
    }

    /**
     * 开始动画
     */
    public void start() {
        // Opens when closed and closes when open, because startAnimation picks the direction from
        // opened.
        startAnimation(mDuration, null);
    }

    public boolean isShow() {
        return opened;
    }

    /**
     * 关闭弹窗
     */
    public void dismiss() {
        if (opened) {
            startAnimation(mDuration, null);
        }
    }

    /**
     * 立即关闭
     */
    public void quickDismiss(AnimatorListenerAdapter listener) {
        if (opened) {
            // A 1 ms duration makes the close practically instant. The listener is attached to the
            // height animation, so it hears when the panel has collapsed.
            startAnimation(1, listener);
            opened = false;
        }
    }

    /**
     * 开始动画
     */
    protected void startAnimation(int duration, AnimatorListenerAdapter listener) {
        try {
            if (parentView != null) {
                // The backdrop is made visible in both directions; after a close it stays visible
                // at alpha 0.
                alphaView.setVisibility(View.VISIBLE);
                ObjectAnimator heightAnim;
                ObjectAnimator alphaAnim;
                // ObjectAnimator sets "height" by name through this wrapper, so the wrapper must
                // expose a height setter for contentView.
                ViewWrapper viewWrapper = new ViewWrapper(contentView);
                if (opened) {
                    heightAnim = ObjectAnimator.ofInt(viewWrapper, "height", contentViewHeight,
                            0);
                    alphaAnim = ObjectAnimator.ofFloat(alphaView, "alpha", 1.0f, 0.0f);
                    // The flag flips when the animation starts, not when it ends. A second call
                    // mid-animation therefore runs the other direction from its full start value,
                    // not from the current height.
                    opened = false;
                } else {
                    heightAnim = ObjectAnimator.ofInt(viewWrapper, "height", 0,
                            contentViewHeight);
                    alphaAnim = ObjectAnimator.ofFloat(alphaView, "alpha", 0.0f, 1.0f);
                    heightAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                    opened = true;
                }
                heightAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                heightAnim.setDuration(duration);
                if (listener != null) {
                    heightAnim.addListener(listener);
                }
                heightAnim.start();

                alphaAnim.setDuration(duration);
                alphaAnim.start();

            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so callers get no signal that nothing animated.
            TLog.e(TAG, e.toString());
        }
    }
}
