/*
 * Shows the device's images as a swipeable full-screen pager with a page counter, reset, rotate
 * and timed slideshow controls. onCreate records the screen size and decode settings, reads the
 * starting index from the intent, loads the image list and binds the views. It then posts
 * GET_IMAGE_OK, so the adapter is attached after onCreate returns. The slideshow timer, the
 * page-change listener and the photo views' touch callback each post messages to one main-thread
 * Handler. That Handler is the only code that moves pages or shows and hides the top and bottom
 * bars. The shared index is currentItem, which the Handler, the click handler and onPageSelected
 * all read or write.
 */
package com.NormeLio.browser;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.NormeLio.browser.entity.ImageSys;
import com.NormeLio.browser.service.ImageService;
import com.NormeLio.browser.utils.ConstantUtil;
import com.NormeLio.browser.utils.load.BitmapDecoder;
import com.NormeLio.browser.view.photowall.HackyViewPager;
import com.NormeLio.browser.view.photowall.TPhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PhotoWallAcitvity extends RootActivity {
	
	private final static String TAG = PhotoWallAcitvity.class.getSimpleName();
	private TextView topNumTextView;
	private LinearLayout bottomView;
	private RelativeLayout topView;
	private HackyViewPager viewPager;
	private ImageView zoomButton;
	private ImageView playButton;
	private ImageView rotateButton;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private PhotoWallAdapter photoWallAdapter;
	/**
	 * Created on a play press when null, and shut down and set back to null whenever the slideshow
	 * stops or the activity is destroyed.
	 */
	private ScheduledExecutorService scheduledExecutorService; 
	/**
	 * Replaced wholesale by getImages; the adapter's page count and the "n/total" counter both
	 * read this list, so it must not change while the pager shows it.
	 */
	private List<ImageSys> imageList = new ArrayList<ImageSys>();

	@Override
	public int getContentViewId() {
		return R.layout.activity_photo_wall;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initScreens();
		initOptions();
		Intent intent = getIntent();
		// getExtras() is null when the intent carries no extras, so the launcher must always
		// supply the int "index", the zero-based page to open first.
		currentItem = intent.getExtras().getInt("index");
		mImageLoader = ImageLoader.getInstance();
		// getImages posts GET_IMAGE_OK rather than touching views, so it may run before initView:
		// the message is handled on this thread's looper only after onCreate returns, when the
		// views are already found.
		getImages();
		initView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(scheduledExecutorService != null){
			scheduledExecutorService.shutdown();
		}
	}
	
	/**
	 * Publishes the display size through static ConstantUtil fields so that other code can read it
	 * without a Context.
	 */
	public void initScreens() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ConstantUtil.SCREEN_W = dm.widthPixels;
		ConstantUtil.SCREEN_H = dm.heightPixels;
	}
	
	public void initView() {
		topView = (RelativeLayout) findViewById(R.id.photo_wall_top);
		topNumTextView = (TextView) findViewById(R.id.photo_wall_top_tv);
		bottomView = (LinearLayout) findViewById(R.id.photo_wall_bottom);
		viewPager = (HackyViewPager) findViewById(R.id.photo_wall_center_vp);
		zoomButton = (ImageView) findViewById(R.id.photo_wall_bottom_reset);
		playButton = (ImageView) findViewById(R.id.photo_wall_bottom_play);
		rotateButton = (ImageView) findViewById(R.id.photo_wall_bottom_rotate);
		MClick click = new MClick();
		zoomButton.setOnClickListener(click);
		playButton.setOnClickListener(click);
		rotateButton.setOnClickListener(click);
		
		// Keeps currentItem in step with swipes and programmatic page changes; for example,
		// selecting index 0 of 12 images shows "1/12".
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				currentItem = index;
				topNumTextView.setText((currentItem+1) + "/" + imageList.size());
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	public void initOptions() {
		// RGB_565 stores 2 bytes per pixel instead of 4, halving bitmap memory at the cost of
		// alpha; bitmaps are cached in memory and EXIF orientation is applied on decode.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		// BitmapDecoder.type is a static setting shared across the app, which is why onResume sets
		// it again.
		BitmapDecoder.type=1;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			break;
		case Configuration.ORIENTATION_SQUARE:
			break;
		}
	}
	
	private void getImages() {
		imageList = ImageService.getImagesFromSDCard(this);
		handler.sendEmptyMessage(GET_IMAGE_OK);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_IMAGE_OK:
				topNumTextView.setText((currentItem+1)+"/"+imageList.size());
				photoWallAdapter = new PhotoWallAdapter();
				viewPager.setAdapter(photoWallAdapter);
				viewPager.setCurrentItem(currentItem);
				break;
			case SCROLL_PAGE:
				// The pager moves to the next page on the main thread and sets currentItem through
				// onPageSelected; on the last page it stays there.
				viewPager.setCurrentItem(currentItem + 1);
				// slideshow reached the last image: stop it
				if(currentItem+1 == imageList.size()){
					scheduledExecutorService.shutdown();
					scheduledExecutorService = null;
					playButton.setImageResource(R.drawable.photo_wall_play);
					runExecutor = true;
				}
				break;
			case SHOW_LAYER:
				showLayer(showLayer);
				break;
			}
		};
	};
	
	/**
	 * Applies the bar visibility chosen by the touch callback; GONE, not INVISIBLE, so the pager
	 * gets the freed space.
	 */
	public void showLayer(boolean show){
		if(show){
			topView.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.VISIBLE);
		}else{
			topView.setVisibility(View.GONE);
			bottomView.setVisibility(View.GONE);
		}
	}
	/**
	 * Written by the touch callback and read by the SHOW_LAYER case; the message carries no data,
	 * so this field passes the flag.
	 */
	private boolean showLayer = false;
	/**
	 * True means no slideshow is running and the next play press starts one; false means one is
	 * running and the next press stops it.
	 */
	private boolean runExecutor = true;
	private static final int GET_IMAGE_OK 	= 0;
	private static final int SCROLL_PAGE 	= 1;
	private static final int SHOW_LAYER 	= 2;
	/**
	 * Zero-based index of the shown page; the "+1" in the counter and the last-page checks compare
	 * against imageList.size().
	 */
	private int currentItem = 0;
	
	private class MClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.photo_wall_bottom_reset:
				// Pages are tagged with their image path in instantiateItem, so the current page's
				// view is found by path; reloading from the file puts back the unrotated bitmap.
				ImageSys imageSys = imageList.get(currentItem);
				TPhotoView tPhotoView = (TPhotoView) viewPager.findViewWithTag(imageSys.path);
				mImageLoader.displayImage("file://" + imageSys.path, tPhotoView, options);
				break;
			case R.id.photo_wall_bottom_play:
				// A new executor is needed after each stop because a shut-down executor cannot
				// accept new tasks.
				if(scheduledExecutorService == null){
					scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();  
				}
				// On the last page there is nothing to advance to, so the press only shows a
				// toast.
				if( (currentItem+1) == imageList.size()){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.photo_wall_scroll_last)
							, Toast.LENGTH_SHORT).show();
					return;
				}
				if(runExecutor){
					// The first advance comes after 1 s, then every 3 s; for 5 images starting at
					// index 2, pages 3 and 4 follow at 1 s and 4 s, and reaching 4 (4+1 == 5)
					// stops the show.
					scheduledExecutorService.scheduleAtFixedRate(new ViewPagerTask() , 1 , 3 , TimeUnit.SECONDS);
					playButton.setImageResource(R.drawable.photo_wall_pause);
					runExecutor = false;
				}else{
					// Stopping discards the executor and any pending ticks, and restores the play
					// icon.
					scheduledExecutorService.shutdown();
					scheduledExecutorService = null;
					playButton.setImageResource(R.drawable.photo_wall_play);
					runExecutor = true;
				}
				break;
			case R.id.photo_wall_bottom_rotate:
				ImageSys rotateImageSys = imageList.get(currentItem);
				TPhotoView rotateTPhotoView = (TPhotoView) viewPager.findViewWithTag(rotateImageSys.path);
				// The view's bitmap already shows the earlier turns, so each press adds one
				// quarter turn to it.
				Bitmap rotatedBitmap = rotateBitmap(rotateTPhotoView, 1);
				if(rotatedBitmap != null){
					rotateTPhotoView.setImageBitmap(rotatedBitmap);
				}
			}
		}
		
		/**
		 * Runs on the executor's thread, which must not touch views, so it only posts SCROLL_PAGE
		 * to the main-thread handler.
		 */
		private class ViewPagerTask implements Runnable{

			@Override
			public void run() {
				handler.sendEmptyMessage(SCROLL_PAGE);
			}
		}
		
		// rotates the view's current bitmap by rotateNum quarter turns
		private Bitmap rotateBitmap(TPhotoView rotateTPhotoView, int rotateNum){
			Drawable drawable = rotateTPhotoView.getDrawable();
			// The cast assumes the photo view holds a BitmapDrawable; a null drawable passes
			// through and yields a null result.
			BitmapDrawable bd = (BitmapDrawable) drawable;
			// no drawable yet while the page's image is still loading
			Bitmap bmp = bd == null ? null : bd.getBitmap();
			if(bmp != null){
				if(rotateNum > 0 ){
					Matrix matrix = new Matrix();
					// Each unit is 90 degrees clockwise; with filtering on, a 400x300 bitmap
					// turned once becomes 300x400. A rotateNum of 0 or less returns the original
					// bitmap unchanged.
					matrix.postRotate(90 * rotateNum);
					int bmpW = bmp.getWidth();
					int bmpH = bmp.getHeight();
					bmp=Bitmap.createBitmap(bmp, 0, 0, bmpW, bmpH, matrix, true);
				}
			}
			return bmp;
		}
	}
	
	public class PhotoWallAdapter extends PagerAdapter{
				
		@Override
		public int getCount() {
			// The page count follows imageList, so an empty list gives an empty pager.
			return imageList.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object returned by instantiateItem is the view itself, so identity
			// comparison is enough.
			return view == object;
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			TPhotoView tpv = new TPhotoView(container.getContext());
			container.addView(tpv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mImageLoader.displayImage("file://" + imageList.get(position).path, tpv, options);
			tpv.setTouchCallBack(callback);
			tpv.setTag(imageList.get(position).path);
			return tpv;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the TPhotoView created for this position, and removing it lets the
			// pager drop pages far from the current one.
			ImageView imgV = (ImageView) object;
			if(imgV != null){
				container.removeView(imgV);
			} 
		}
	}
	/**
	 * Photo views call this on touch to toggle the top and bottom bars; the flag is stored first,
	 * then applied through the handler.
	 */
	private TPhotoView.IPhotoTouchCallBack callback = new TPhotoView.IPhotoTouchCallBack() {
		
		@Override
		public void showLayer(boolean show) {
			PhotoWallAcitvity.this.showLayer = show;
			handler.sendEmptyMessage(SHOW_LAYER);
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restores the shared decoder mode each time this screen returns to the foreground, not
		// only at creation.
		BitmapDecoder.type=1;
	}
	
}
