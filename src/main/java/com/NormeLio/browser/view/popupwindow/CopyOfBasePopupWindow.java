/*
 * Shows a panel inflated from a layout resource over a parent view group. It appends a black
 * backdrop and the panel as the parent's last two children, and removes them again on close. show
 * fades the backdrop to half opacity and slides the panel up from one panel height below its
 * place. endAnimation runs the reverse, and when the slide ends it notifies the dismiss listener
 * and removes the last two children. isRunning keeps a new show or close from starting while a
 * slide runs. opened is set when show adds the views and cleared when a hide begins.
 */
package com.NormeLio.browser.view.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NormeLio.browser.utils.TLog;

/**
 * 浏览器按钮触发的popupwindow父类,需要覆盖显示的地方要使用,
 * 
 */
public class CopyOfBasePopupWindow {
    private final String TAG = CopyOfBasePopupWindow.class.getSimpleName();

    private ViewGroup parentView;

    private Context context;

    /**
     * Length in milliseconds of each fade and slide.
     */
    private final long duration = 200;

    private PopupWindowDismissListener dismissListener;

    private View contentView;

    private TextView alphaView;

    /**
     * Backdrop height from the latest pre-draw; touches above alphaHeight - popupHeight count as
     * outside the panel.
     */
    private int alphaHeight;

    /**
     * Panel height, first read right after addView and then corrected at pre-draw.
     */
    private int popupHeight;

    private boolean opened = false;

    /**
     * True from the start of a show or hide until its slide ends; subclasses can read it.
     */
    protected boolean isRunning;

    public CopyOfBasePopupWindow(Activity context, ViewGroup parentView, int resource) {
        this.context = context;
        this.parentView = parentView;
        init(resource);

    }

    private void init(int resource) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        alphaView = new TextView(context);
        // A plain TextView that fills the parent serves as the dimming layer; its visible strength
        // comes from the AlphaAnimation in startAnimation.
        alphaView.setBackgroundColor(Color.parseColor("#000000"));
        ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        alphaView.setLayoutParams(layoutParams1);
        alphaView.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams tparams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // ALIGN_PARENT_BOTTOM takes effect only when parentView is a RelativeLayout, which then
        // pins the panel to the bottom edge.
        tparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Inflated without a root, so the layout root's own layout params are dropped and the
        // params set next are used.
        contentView = inflater.inflate(resource, null);
        contentView.setLayoutParams(tparams);

        contentView.setVisibility(View.INVISIBLE);
        // 拦截内容区域的点击
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        alphaView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean close = false;
                // Reacts to every touch action, not just presses; endAnimation ignores it when the
                // popup is not open or a slide is running. With a 1920-pixel backdrop and a
                // 600-pixel panel, y < 1320 closes.
                if (event.getY() < alphaHeight - popupHeight) {
                    endAnimation();
                    close = true;
                }
                return close;
            }
        });
    }

    protected View getContentView() {
        return contentView;
    }

    public void setDismissListener(PopupWindowDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void onTouchEvent(MotionEvent event) {
        // With heights 1920 and 600, y = 1000 or y = 2000 closes and y = 1500 does not.
        if (event.getY() < (alphaHeight - popupHeight) || event.getY() > (alphaHeight)) {
            endAnimation();
        }
    }

    public void show() {
        startAnimation();
    }

    public boolean isShow() {
        return opened;
    }

    public void dismiss() {
        // dismissListener must be non-null. It is called once, when the hide animation ends.
        endAnimation();
    }

    /**
     * 收起弹出的界面
     */
    private void endAnimation() {
        try {
            if (parentView != null) {

                // opened is cleared just after the animations start, and isRunning stays set until
                // the slide ends, so repeated taps start only one hide.
                if (opened && !isRunning) {
                    isRunning = true;
                    TLog.i(TAG, "------------------------------1 " + isRunning);
                    // Relies on the backdrop and panel still being the parent's last two children,
                    // in that order, as show appended them.
                    View view1 = parentView.getChildAt(parentView.getChildCount() - 2);
                    AlphaAnimation animation = new AlphaAnimation(0.5f, 0.0f);
                    animation.setDuration(duration);
                    // fillAfter keeps the faded and slid-out end states drawn until the views are
                    // removed.
                    animation.setFillAfter(true);
                    view1.startAnimation(animation);
                    TLog.i(TAG, "------------------------------2");

                    View view2 = parentView.getChildAt(parentView.getChildCount() - 1);
                    // Slides the panel down by its own full height (toYDelta 1.0 relative to
                    // self).
                    TranslateAnimation translateAnimation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, +1.0f);
                    translateAnimation.setDuration(duration);
                    translateAnimation.setFillAfter(true);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            TLog.i(TAG, "------------------------------3");
                            dismissListener.getDismiss();
                            // Removes the panel, then the backdrop. Removing the last child twice
                            // matches these views only if nothing was appended to the parent since
                            // show.
                            parentView.removeViewAt(parentView.getChildCount() - 1);
                            parentView.removeViewAt(parentView.getChildCount() - 1);
                            isRunning = false;
                            TLog.i(TAG, "------------------------------4");
                        }
                    });
                    view2.startAnimation(translateAnimation);
                    opened = false;
                }
            }
        } catch (Exception e) {
            TLog.e(TAG, e.toString());
        }
    }

    /**
     * 弹出界面
     */
    private void startAnimation() {
        try {

            if (parentView != null && !isRunning) {
                TLog.i(TAG, "====================================1 " + isRunning);
                isRunning = true;

                // Appended above the parent's existing children, the position endAnimation later
                // relies on.
                parentView.addView(alphaView);
                // Fades from transparent to half opacity, leaving the content behind dimmed but
                // visible.
                AlphaAnimation animation = new AlphaAnimation(0.0f, 0.5f);
                animation.setDuration(duration);
                animation.setFillAfter(true);
                alphaView.startAnimation(animation);
                ViewTreeObserver ato = alphaView.getViewTreeObserver();
                // Each show adds its pre-draw listeners, which remove themselves after the first
                // pre-draw, when the views are laid out.
                ato.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        alphaHeight = alphaView.getMeasuredHeight();
                        alphaView.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });

                TLog.i(TAG, "====================================2");
                parentView.addView(contentView);
                // Starts one panel height below its final place (fromYDelta 1.0 relative to self)
                // and slides up into it.
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f);
                translateAnimation.setDuration(duration);
                translateAnimation.setFillAfter(true);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Only the slide end clears isRunning; the backdrop fade uses the same
                        // duration and finishes at the same time.
                        isRunning = false;
                    }
                });
                contentView.startAnimation(translateAnimation);
                // Read right after addView, before layout, so this may be 0 on the first show; the
                // pre-draw listener below replaces it with the measured height.
                popupHeight = contentView.getHeight();
                ViewTreeObserver cto = contentView.getViewTreeObserver();
                cto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        popupHeight = contentView.getMeasuredHeight();
                        contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });
                TLog.i(TAG, "====================================3");
                // Set when the animations start. endAnimation still waits for isRunning to clear
                // at the end of the slide-in.
                opened = true;

            }
        } catch (Exception e) {
            TLog.e(TAG, e.toString());
        }

    }

    /**
     * Called at the end of the hide slide, just before the popup's two views are removed.
     */
    public interface PopupWindowDismissListener {
        void getDismiss();
    }

}
