/*
 * Dialog for picking one of four text sizes, with a check image beside the chosen entry. onCreate
 * builds the view from item_for_fontsize, reads the stored size from SPUtil to place the check,
 * and sets the content at the width and height passed to the constructor. A tap on an entry calls
 * the matching ItemClickListener method, moves the check and dismisses the dialog. The dialog
 * itself writes nothing to SPUtil.
 */
package com.NormeLio.browser.view.popupwindow;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.NormeLio.browser.R;
import com.NormeLio.browser.utils.ConstantUtil;
import com.NormeLio.browser.utils.SPUtil;

/**
 * 文字大小设置
 * 
 */
public class FontSizeDialog extends Dialog implements View.OnClickListener {

    private Context context;

    /**
     * Used with height as the content's layout params, so either may also be a MATCH_PARENT or
     * WRAP_CONTENT constant.
     */
    private int width;

    private int height;

    private View popWindowView;

    private ItemClickListener itemClick;

    private LayoutInflater inflater;

    private ImageView selectorSmall;

    private ImageView selectorMiddle;

    private ImageView selectorLarge;

    private ImageView selectorLargest;

    public FontSizeDialog(Context context, int width, int height) {
        super(context);
        this.context = context;
        this.width = width;
        this.height = height;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dialog runs onCreate on first show, so the view and check placement are built once per
        // instance, from the size stored at that time.
        initTab();
        setContentView(popWindowView, new ViewGroup.LayoutParams(width, height));
        // A back press can cancel the dialog, and no ItemClickListener method is called then.
        setCancelable(true);
    }

    private void initTab() {

        inflater = LayoutInflater.from(context);
        // Inflated without a root, so its size comes from the params given in onCreate.
        popWindowView = inflater.inflate(R.layout.item_for_fontsize, null);
        popWindowView.findViewById(R.id.fontsize_small_txt).setOnClickListener(this);
        popWindowView.findViewById(R.id.fontsize_middle_txt).setOnClickListener(this);
        popWindowView.findViewById(R.id.fontsize_large_txt).setOnClickListener(this);
        popWindowView.findViewById(R.id.fontsize_largest_txt).setOnClickListener(this);

        selectorSmall = (ImageView) popWindowView.findViewById(R.id.small_selector_img);
        selectorMiddle = (ImageView) popWindowView.findViewById(R.id.middle_selector_img);
        selectorLarge = (ImageView) popWindowView.findViewById(R.id.large_selector_img);
        selectorLargest = (ImageView) popWindowView.findViewById(R.id.largest_selector_img);

        // 刷新选择的模块
        int fontSizeType = SPUtil.getFontSize(context);
        showSelector(fontSizeType);
    }

    private void showSelector(int fontsize) {
        // Shows only the check for the given constant and hides the other three with GONE. An
        // unknown value changes nothing, leaving the checks as the layout defines them.
        switch (fontsize) {
            case ConstantUtil.FONTSIZE_SMALL:
                selectorSmall.setVisibility(View.VISIBLE);
                selectorMiddle.setVisibility(View.GONE);
                selectorLarge.setVisibility(View.GONE);
                selectorLargest.setVisibility(View.GONE);
                break;
            case ConstantUtil.FONTSIZE_MIDDLE:
                selectorSmall.setVisibility(View.GONE);
                selectorMiddle.setVisibility(View.VISIBLE);
                selectorLarge.setVisibility(View.GONE);
                selectorLargest.setVisibility(View.GONE);
                break;
            case ConstantUtil.FONTSIZE_LARGE:
                selectorSmall.setVisibility(View.GONE);
                selectorMiddle.setVisibility(View.GONE);
                selectorLarge.setVisibility(View.VISIBLE);
                selectorLargest.setVisibility(View.GONE);
                break;
            case ConstantUtil.FONTSIZE_LARGEST:
                selectorSmall.setVisibility(View.GONE);
                selectorMiddle.setVisibility(View.GONE);
                selectorLarge.setVisibility(View.GONE);
                selectorLargest.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public View getView(int id) {
        // Valid only after onCreate has inflated popWindowView; before the first show the field is
        // null.
        return popWindowView.findViewById(id);
    }

    public void setItemClickListener(ItemClickListener itemClick) {
        this.itemClick = itemClick;
    }

    public interface ItemClickListener {
        void small();

        void middle();

        void large();

        void largest();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fontsize_small_txt:
                // itemClick is called without a null check, so it must be set before any tap. The
                // listener runs before the check moves and the dialog closes.
                itemClick.small();
                showSelector(ConstantUtil.FONTSIZE_SMALL);
                FontSizeDialog.this.dismiss();
                break;
            case R.id.fontsize_middle_txt:
                itemClick.middle();
                showSelector(ConstantUtil.FONTSIZE_MIDDLE);
                FontSizeDialog.this.dismiss();
                break;
            case R.id.fontsize_large_txt:
                itemClick.large();
                showSelector(ConstantUtil.FONTSIZE_LARGE);
                FontSizeDialog.this.dismiss();
                break;
            case R.id.fontsize_largest_txt:
                itemClick.largest();
                showSelector(ConstantUtil.FONTSIZE_LARGEST);
                FontSizeDialog.this.dismiss();
                break;
            default:
                break;
        }

    }
}
