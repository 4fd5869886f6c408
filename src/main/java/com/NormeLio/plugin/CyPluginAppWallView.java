/*
 * Custom layout that serves as an entry button for the app wall. It inflates its layout by
 * resource name, shows a red dot at most once per calendar day, and opens CyPluginActivity on tap.
 * The day of the last tap is kept in the appwall preferences and compared with today as a yyyyMMdd
 * number.
 */
package com.NormeLio.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.NormeLio.plugin.common.CyPluginResource;
import com.NormeLio.plugin.common.SharePrefenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CyPluginAppWallView extends RelativeLayout
	{
		private Context mContext;
		private IClickListener listener;
		private ImageView reddot_img;
		private ImageView recommd_img;
		private SharePrefenceUtil sp;
		private SimpleDateFormat sdf;
		public void setClickListener(IClickListener listener)
			{
				this.listener = listener;
			}
		public CyPluginAppWallView(Context context, AttributeSet attrs)
			{
				super(context, attrs);
				init(context);
			}
		
		public CyPluginAppWallView(Context context)
			{
				super(context);
				init(context);
			}
		
		public CyPluginAppWallView(Context context, AttributeSet attrs,
				int defStyle)
			{
				super(context, attrs, defStyle);
				init(context);
			}
		
		/**
		 * All three constructors route here, so the views and the preference helper exist before
		 * any touch or show call.
		 */
		private void init(Context context)
			{
				mContext = context;
				sp = new SharePrefenceUtil(mContext, "appwall");
				sdf = new SimpleDateFormat("yyyyMMdd");  
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(CyPluginResource.getIdByName(mContext, "layout", "cy_plugin_appwall_view"), this);
				reddot_img = (ImageView)findViewById(CyPluginResource.getIdByName(mContext, "id", "cy_plugin_share_reddotimg"));
				recommd_img = (ImageView)findViewById(CyPluginResource.getIdByName(mContext, "id", "cy_plugin_share_recommd"));
				if(canShowRedDot())
					reddot_img.setVisibility(View.VISIBLE);
				else
					reddot_img.setVisibility(View.GONE);
			}
		public void show()
			{
				if(canShowRedDot())
					reddot_img.setVisibility(View.VISIBLE);
				else
					reddot_img.setVisibility(View.GONE);
				Intent intent = new Intent(mContext, CyPluginActivity.class);
				// With CLEAR_TOP, an existing CyPluginActivity in the task is brought forward and
				// the activities above it are removed, instead of a second copy starting.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}
		public boolean canShowRedDot()
			{
				return isShow();
			}
		// true if today (yyyyMMdd) is later than the last saved click date
		private boolean isShow()
			{
				String day_ju = sp.getDateAppWall();
				String currentTime = sdf.format(new Date());
				// Both dates parse as yyyyMMdd integers, so a later calendar day gives a larger
				// number, and equal numbers mean a tap already happened today.
				if(Integer.parseInt(currentTime)>Integer.parseInt(day_ju))
					{
						return true;
					}
				return false;
			}
		public boolean onTouchEvent(MotionEvent event) 
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						recommd_img.setImageResource(CyPluginResource.getIdByName(mContext, "drawable", "cy_plugin_recomment_press"));
					}
				else if(event.getAction() == MotionEvent.ACTION_UP)
					{
						// Today's date is saved before show(), so show() recomputes the dot as
						// hidden for the rest of the day.
						sp.setDateAppWall(sdf.format(new Date()));
						recommd_img.setImageResource(CyPluginResource.getIdByName(mContext, "drawable", "cy_plugin_recommend_default"));
						show();
						if(listener != null)
							listener.onClick();
					}
				// Returning true consumes the down event, which the later up event needs in order
				// to reach this view.
				return true;    
			}
	}
