/*
 * Builds a title bar in code: a left button, a single-line title and a right button, placed by
 * RelativeLayout rules that refer to fixed sibling ids. The constructor reads the TopBar styleable
 * attributes into fields and recycles the TypedArray. It then builds layout params, adds the three
 * children and applies text, colors and backgrounds. Button clicks are forwarded to a
 * TopBarClickListener, and static helpers convert between dp and pixels using display density.
 */
package com.NormeLio.browser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NormeLio.browser.R;

public class TopBar extends RelativeLayout {
	/**
	 * Child view ids; they must differ from one another because the title's LEFT_OF and RIGHT_OF
	 * rules find the buttons by these values.
	 */
	private static int LEFT_BTN_ID = 0x1;
	private static int TITLE_ID = 0x2;
	private static int RIGHT_BTN_ID = 0x3;

	private Button leftBtn;
	private Button rightBtn;
	private TextView title;

	private Drawable leftBackground;
	private Drawable rightBackground;
	private String leftText;
	private String rightText;
	/**
	 * An absent color attribute yields 0, which is a fully transparent color.
	 */
	private int leftTextColor;
	private int rightTextColor;
	private String titleStr;
	private float titleTextSize;
	private int titleTextColor;

	private RelativeLayout.LayoutParams leftBtnLayoutParams;
	private RelativeLayout.LayoutParams rightBtnLayoutParams;
	private RelativeLayout.LayoutParams titleLayoutParams;

	

	@SuppressWarnings("deprecation")

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 首先拿到所有的属性文件
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.TopBar);

		// 对应的属性解析后对应的是数组的索引
		titleStr = ta.getString(R.styleable.TopBar_title);
		leftBackground = ta
				.getDrawable(R.styleable.TopBar_leftButtonBackground);
		rightBackground = ta
				.getDrawable(R.styleable.TopBar_rightButtonBackground);
		leftText = ta.getString(R.styleable.TopBar_leftButtonText);
		rightText = ta.getString(R.styleable.TopBar_rightButtonText);

		leftTextColor = ta.getColor(R.styleable.TopBar_leftButtonTextColor, 0);
		rightTextColor = ta.getColor(R.styleable.TopBar_rightButtonTextColor,
				0);

		// An absent size attribute gives 20, which is later applied in sp units.
		titleTextSize = ta.getFloat(R.styleable.TopBar_titleTextSize, 20);
		titleTextColor = ta.getColor(R.styleable.TopBar_titleTextColor, 0);

		// 获取完TypedArray之后要对其进行释放回收
		ta.recycle();

		leftBtn = new Button(context);
		rightBtn = new Button(context);
		title = new TextView(context);

		// 设置唯一的ID参照物
		leftBtn.setId(LEFT_BTN_ID);
		rightBtn.setId(RIGHT_BTN_ID);
		title.setId(TITLE_ID);

		// 设置布局参数
		leftBtnLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rightBtnLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		leftBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		leftBtnLayoutParams.setMargins(0, 0, 0, 0);
		// 设置垂直居中
		leftBtnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// Only the left button gets a fixed size, 40 by 40 dp converted to pixels for this
		// display; the right button and title wrap their content.
		leftBtnLayoutParams.width = dip2px(context, 40);
		leftBtnLayoutParams.height = dip2px(context, 40);

		rightBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rightBtnLayoutParams.setMargins(0, 0, 0, 0);
		// 垂直中间对齐
		rightBtnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

		titleLayoutParams.setMargins(0, 0, 0, 0);
		titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// These rules refer to the button ids assigned above, anchoring the title between the two
		// buttons while also centering it.
		titleLayoutParams.addRule(RelativeLayout.LEFT_OF, RIGHT_BTN_ID);
		titleLayoutParams.addRule(RelativeLayout.RIGHT_OF, LEFT_BTN_ID);
		titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		// 设置布局参数给添加到控件上
		addView(leftBtn, leftBtnLayoutParams);
		addView(rightBtn, rightBtnLayoutParams);
		addView(title, titleLayoutParams);

		// 接下来是参数的相关设置
		leftBtn.setBackgroundDrawable(leftBackground);
		leftBtn.setText(leftText);
		leftBtn.setTextColor(leftTextColor);

		rightBtn.setBackgroundDrawable(rightBackground);
		rightBtn.setText(rightText);
		rightBtn.setTextColor(rightTextColor);

		title.setTextColor(Color.BLUE);
		// Long titles stay on one line and are shortened with an ellipsis in the middle.
		title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		title.setGravity(Gravity.LEFT);
		title.setSingleLine(true);
		title.setText(titleStr);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
		title.setTextColor(titleTextColor);

		// The handlers read topBarClickListener at click time, so a listener set after
		// construction takes effect, and clicks are ignored while it is null.
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (topBarClickListener != null) {
					topBarClickListener.leftBtnClick();
				}
			}
		});

		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (topBarClickListener != null) {
					topBarClickListener.rightBtnClick();
				}
			}
		});
	}	

	/**
	 * Null until setTopBarClickListener is called; setting it to null turns click forwarding off
	 * again.
	 */
	private TopBarClickListener topBarClickListener;

	
 /**
  * 点击事件设置监听器
  * @param topBarClickListener
  */
	public void setTopBarClickListener(TopBarClickListener topBarClickListener) {
		this.topBarClickListener = topBarClickListener;
	}
	
	 /** 
	  * 根据手机的分辨率从 dip 的单位 转成为 px(像素) 
	  */
	 public static int dip2px(Context context, float dpValue) {  
	         // Scales by display density and adds 0.5 before truncating, which rounds to the
	         // nearest pixel for non-negative input: 13 dp at density 1.5 gives 19.5 + 0.5,
	         // truncated to 20 px.
	         final float scale = context.getResources().getDisplayMetrics().density;  
	         return (int) (dpValue * scale + 0.5f);  
	 }  
	  
	 /** 
	  * 根据手机的分辨率从 px(像素) 的单位 转成为 dip 
	  */
	 public static int px2dip(Context context, float pxValue) {  
	         // Inverse of dip2px with the same rounding: 100 px at density 1.5 gives 66.67 + 0.5,
	         // truncated to 67 dp.
	         final float scale = context.getResources().getDisplayMetrics().density;  
	         return (int) (pxValue / scale + 0.5f);  
	 }  

}
