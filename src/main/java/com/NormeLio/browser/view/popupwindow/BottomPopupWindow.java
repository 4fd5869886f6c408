/*
 * Fills the base sliding panel with the browser's bottom menu: exit, day/night toggle, saved
 * images, downloads and settings, with red badges on three of these entries. Every open or close
 * passes through the overridden startAnimation. It reloads the stored browser_model preference and
 * relabels the mode entry before the base class animates. Item handlers log an event through
 * CommonUtil, close the panel, and then either call the host's PopupItemOnClickListener or start
 * another activity. refreshNotice reads the badge flags from SPUtil. It runs at construction,
 * before each start, and after the image and download entries clear their flags.
 */
package com.NormeLio.browser.view.popupwindow;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.NormeLio.browser.DownloadManagerActivity;
import com.NormeLio.browser.PhotoActivity;
import com.NormeLio.browser.R;
import com.NormeLio.browser.SettingActivity;
import com.NormeLio.browser.utils.CommonUtil;
import com.NormeLio.browser.utils.FileUtil;
import com.NormeLio.browser.utils.SPUtil;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

public class BottomPopupWindow extends BasePopupWindow {

    private Activity context;

    /**
     * The same view as the base class's panel, fetched through getContentView so the menu items
     * can be looked up in it.
     */
    private View contentView;

    private ImageView settingNoticeView;

    private ImageView downloadNoticeView;

    private ImageView imgNoticeView;

    private PopupItemOnClickListener itemOnClickListener;

    private TextView txtView;

    private ImageView imgView;

    /**
     * Stored mode string. It is null until startAnimation first runs; only "day" and "night" are
     * acted on.
     */
    private String model;

    private SharedPreferences preferences;

    public BottomPopupWindow(Activity context, ViewGroup parentView, int height) {
        super(context, parentView, height);
        this.context = context;
        contentView = getContentView();
        // Calls this class's init. The base constructor already ran its own private init, which
        // this method does not override, so the panel exists at this point.
        init();

    }

    @Override
    protected void startAnimation(int duration, AnimatorListenerAdapter listener) {
        // Reloaded on every toggle, including backdrop touches and dismiss in the base class, so
        // the label matches the stored mode each time the panel animates.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        model = preferences.getString("browser_model", "day");
        updateModel();

        super.startAnimation(duration, listener);
    }

    private void updateModel() {
        // The entry offers the opposite mode: stored "night" shows the day text and icon, and
        // "day" shows night. Any other value leaves the entry unchanged.
        if ("night".equals(model)) {
            txtView.setText(context.getString(R.string.day));
            imgView.setImageResource(R.drawable.menu_btn_day);
        } else if ("day".equals(model)) {
            txtView.setText(context.getString(R.string.night));
            imgView.setImageResource(R.drawable.menu_btn_night);
        }
    }

    public void init() {
        txtView = (TextView) contentView.findViewById(R.id.popup_model_txt);
        imgView = (ImageView) contentView.findViewById(R.id.img_model);
        // Requires setItemClickListener to have been called. The panel starts closing before the
        // host handles the exit.
        contentView.findViewById(R.id.popup_exit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtil.createEvent(context, "点击推出程序");
                dismiss();
                itemOnClickListener.exitOnClick();
            }
        });
        contentView.findViewById(R.id.popup_model).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtil.createEvent(context, "点击选择日间、夜间模式");
                // dismiss reloads model before this check, and the new value is written only
                // afterwards. With "day" stored, the host gets modelNightOnClick and "night" is
                // committed synchronously. model and preferences are set only after startAnimation
                // has run, which opening the panel does.
                dismiss();
                if ("day".equals(model)) {
                    itemOnClickListener.modelNightOnClick();
                    preferences.edit().putString("browser_model", "night").commit();
                } else if ("night".equals(model)) {
                    itemOnClickListener.modelDayOnClick();
                    preferences.edit().putString("browser_model", "day").commit();
                }
            }
        });
        contentView.findViewById(R.id.popup_image).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtil.createEvent(context, "点击进入下载图片界面");
                // Clears the image badge flag and hides the badge before the storage check, so the
                // badge is cleared even when the activity does not open.
                SPUtil.saveIMGNotice(context, false);
                refreshNotice();
                dismiss();
                // Without external storage only a toast is shown, and PhotoActivity is not
                // started.
                if (!FileUtil.existSDcard()) {
                    Toast.makeText(context, context.getString(R.string.nosdcard),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(context, PhotoActivity.class);
                context.startActivity(intent);
            }
        });
        contentView.findViewById(R.id.popup_download).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtil.createEvent(context, "点击进入下载界面");
                // Same order as the image entry: clear the download badge, close, then check
                // storage before opening DownloadManagerActivity.
                SPUtil.saveDownloadNotice(context, false);
                refreshNotice();
                dismiss();
                if (!FileUtil.existSDcard()) {
                    Toast.makeText(context, context.getString(R.string.nosdcard),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(context, DownloadManagerActivity.class);
                context.startActivity(intent);
            }
        });
        contentView.findViewById(R.id.popup_setting).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                CommonUtil.createEvent(context, "设置按钮");
                Intent intent = new Intent();
                intent.setClass(context, SettingActivity.class);
                // Started for a result, so the outcome returns to the host activity's
                // onActivityResult under this request code.
                context.startActivityForResult(intent, 88);
            }
        });
        imgNoticeView = (ImageView) contentView.findViewById(R.id.more_image_notice);
        downloadNoticeView = (ImageView) contentView.findViewById(R.id.more_download_notice);
        settingNoticeView = (ImageView) contentView.findViewById(R.id.more_setting_notice);

        // Shows the stored badge state at construction.
        refreshNotice();

    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // Adds nothing to the base close-zone test.
        super.onTouchEvent(event);
    }

    public void setItemClickListener(PopupItemOnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
    }

    public interface PopupItemOnClickListener {
        void modelDayOnClick();

        void modelNightOnClick();

        void exitOnClick();
    }

    /**
     * 刷新小红点
     */
    public synchronized void refreshNotice() {
        if (context == null) {
            return;
        }
        // Each badge is shown for a true flag and set to GONE, taking no space, for false.
        if (imgNoticeView != null) {
            boolean imgNotice = SPUtil.getIMGNotice(context);
            imgNoticeView.setVisibility(imgNotice ? View.VISIBLE : View.GONE);
        }
        if (downloadNoticeView != null) {
            boolean downLoadNotice = SPUtil.getDownloadNotice(context);
            downloadNoticeView.setVisibility(downLoadNotice ? View.VISIBLE : View.GONE);
        }
        if (settingNoticeView != null) {
            // 有新的提示时显示
            settingNoticeView.setVisibility(SPUtil.getNewReplyId(context).equals(SPUtil.
                    getReadReplyId(context)) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void start() {
        // Badges are refreshed before the toggle, so an opening menu shows current state; the same
        // refresh also runs when start closes the panel.
        refreshNotice();
        super.start();
    }
}
