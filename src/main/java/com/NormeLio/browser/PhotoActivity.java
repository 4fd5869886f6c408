/*
 * Shows images found on storage in a grid and lets the user select and delete them in an edit
 * mode. Scanning and bulk deletion run on worker threads, which report back through message codes
 * to mHandler on the main thread. mHandler then updates the adapter, the empty-state text and the
 * toolbar. The adapter receives the same handler, so selection changes reach the activity as
 * PHOTO_SELECTED, which keeps isSelectAll and the delete button label in step with the adapter.
 * After any deletion the grid is rebuilt by scanning again with getImages.
 */
package com.NormeLio.browser;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.NormeLio.browser.adapter.PhotoAdapter;
import com.NormeLio.browser.entity.ImageSys;
import com.NormeLio.browser.service.ImageService;
import com.NormeLio.browser.utils.CommonUtil;
import com.NormeLio.browser.utils.TLog;
import com.NormeLio.browser.view.dialog.DeleteConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses the lint warning for the anonymous Handler subclass below.
 */
@SuppressLint("HandlerLeak")
public class PhotoActivity extends RootActivity {

	/**
	 * SCAN_OK and SCAN_NO_PHOTO come from getImages, PHOTO_DELETE_FINISHED from the bulk-delete
	 * thread, and THREAD_STOP from the delayed message in onKeyListener.
	 */
	private static final int SCAN_OK = 1;

	private static final int SCAN_NO_PHOTO = 2;

	private static final int PHOTO_PROCESS_FINISH = 3;

	private static final int PHOTO_SELECTED = 4;

	private static final int PHOTO_DELETE_FINISHED = 7;

	private static final int PHOTO_DELETE = 8;

	private static final int PROG_UPDATE = 11;// 更新界面

	private static final int THREAD_STOP = 100;
	private static final String TAG = PhotoActivity.class.getSimpleName();

	private PhotoAdapter mPhotoAdapter;

	private GridView gridView;

	private LinearLayout selectLL;

	private TextView nodataTv;

	private LinearLayout photoOpLL;

	private LinearLayout photoTitleLL;

	private ImageView photoEditTv;

	private TextView deleteTv;

	private TextView cancleTv;

	private ImageView selectIv;

    private ProgressDialog mProgressDialog;


	/**
	 * Replaced by the scan thread; the main thread reads it only after SCAN_OK or SCAN_NO_PHOTO
	 * arrives.
	 */
	private List<ImageSys> imageList = new ArrayList<ImageSys>();

	/**
	 * Replaced with the adapter's current selection each time PHOTO_SELECTED is handled.
	 */
	private List<Integer> selectedFlagList = new ArrayList<Integer>();

	/**
	 * Captured from the adapter before the delete thread starts, so that thread works on a fixed
	 * selection.
	 */
	private List<ImageSys> selectedPathList = new ArrayList<ImageSys>();

	boolean isFirst = true;

	/**
	 * Created during field initialization on the main thread, so every message is handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCAN_OK:
				// 刷新图片列表
				mPhotoAdapter.setData(imageList);
				gridView.setVisibility(View.VISIBLE);
				nodataTv.setVisibility(View.GONE);

				deleteTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.op_hide_disable_bg));

				// Leaving edit mode after a rescan clears selections that referred to the previous
				// list.
				ExitEditModel();
				mProgressDialog.dismiss();
				break;
			case SCAN_NO_PHOTO:
				mPhotoAdapter.setData(imageList);
				gridView.setVisibility(View.GONE);
				nodataTv.setVisibility(View.VISIBLE);

				ExitEditModel();
				// Must follow ExitEditModel, which re-enables the edit button; with no photos it
				// is disabled again.
				photoEditTv.setImageResource(R.drawable.photo_op_edit_icon_disabble);
				photoEditTv.setClickable(false);

				mProgressDialog.dismiss();
				break;
			case PHOTO_PROCESS_FINISH:
				mProgressDialog.dismiss();
				break;
			case PHOTO_SELECTED:

				selectedFlagList.clear();
				selectedFlagList = mPhotoAdapter.getSelectItems();
				int size = selectedFlagList.size();
				if (size > 0) {
					deleteTv.setClickable(true);

					deleteTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_btn_selector));

					// Equal counts mean everything is selected, e.g. 5 of 5 images shows the
					// select-all icon and sets isSelectAll.
					if (selectedFlagList.size() == imageList.size()) {
						// 当前已经全选
						selectIv.setImageResource(R.drawable.title_op_select_all);

						isSelectAll = true;

					} else {
						selectIv.setImageResource(R.drawable.title_op_unselect_all);

						isSelectAll = false;
					}


					// Shows the count in the label, e.g. "Delete(3)" when three images are
					// selected.
					deleteTv.setText(getString(R.string.common_delete) + "(" + selectedFlagList.size() + ")");



				} else {

					selectIv.setImageResource(R.drawable.title_op_unselect_all);
					isSelectAll = false;

					deleteTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.op_hide_disable_bg));

					deleteTv.setClickable(false);

					deleteTv.setText(getString(R.string.common_delete));

				}

				break;
			case PHOTO_DELETE:
				Bundle bundle = msg.getData();
				// Expects the image as a Serializable under the key "photoDelete" in the message
				// data; the deletion runs on the main thread and is followed by a rescan.
				ImageSys imageSys = (ImageSys) bundle.getSerializable("photoDelete");

				ImageService.deleteImage(imageSys, PhotoActivity.this);

				Toast.makeText(getApplicationContext(), getString(R.string.common_delete_success), Toast.LENGTH_SHORT).show();

				getImages();
				break;
			case PHOTO_DELETE_FINISHED:

				mProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(), getString(R.string.common_delete_success), Toast.LENGTH_SHORT).show();

				getImages();

				break;
			case THREAD_STOP:
				// Fires 2 seconds after the first back press on the dialog, so a later press shows
				// the toast again.
				isStop = false;
				break;
			}
		}
	};

	/**
	 * Toggled by the select-all button and re-synced from the adapter on every PHOTO_SELECTED.
	 */
	private boolean isSelectAll = false;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_photo_edit:

				CommonUtil.createEvent(PhotoActivity.this, "图片页", "编辑");

				entryEditModel();

				break;
			case R.id.photo_op_delete:


				CommonUtil.createEvent(PhotoActivity.this, "图片编辑页", "删除");


				DeleteConfirmDialog deleteDialog = new DeleteConfirmDialog(PhotoActivity.this, new DeleteConfirmDialog.ConfirmListener() {
					@Override
					public void ok() {


						// The loading dialog is reused, with its message switched for the
						// deletion.
						mProgressDialog.setMessage(getResources().getString(R.string.common_delete_ing));
						mProgressDialog.show();



						selectedPathList = mPhotoAdapter.getSelectImages();

						// deleteImages runs on a worker thread, so the progress dialog shown above
						// stays up until PHOTO_DELETE_FINISHED dismisses it.
						new Thread(new Runnable() {
							public void run() {
								ImageService.deleteImages(selectedPathList, PhotoActivity.this);
								mHandler.sendEmptyMessage(PHOTO_DELETE_FINISHED);
							}
						}).start();

					}


				}, R.style.myDialogTheme);

				deleteDialog.setTitle(getString(R.string.common_delete_ask));

				deleteDialog.show();


				break;
			case R.id.photo_op_cancle:


				CommonUtil.createEvent(PhotoActivity.this, "图片编辑页", "取消");

				ExitEditModel();
				deleteTv.setText(getString(R.string.common_delete));
				break;
			case R.id.title_op_select:

				CommonUtil.createEvent(PhotoActivity.this, "图片编辑页", "全选");


				// The icon, the adapter state and the flag change together, so the next tap does
				// the opposite.
				if (!isSelectAll) {

					selectIv.setImageResource(R.drawable.title_op_select_all);

					mPhotoAdapter.setAllSetlect(imageList);
					mPhotoAdapter.notifyDataSetChanged();

					isSelectAll = true;

				} else {

					selectIv.setImageResource(R.drawable.title_op_unselect_all);
					mPhotoAdapter.setAllUnselect(imageList);
					mPhotoAdapter.notifyDataSetChanged();

					isSelectAll = false;
				}
				break;

			case R.id.back:
				finish();
				break;

			default:
				break;
			}
		}
	};

	boolean isEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 进度框
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(R.string.common_loading));

		// initView must run first because the scan results are handled by views and the adapter it
		// creates.
		initView();
		getImages();

	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_photo;
	}



	@Override
	protected void onResume() {
		super.onResume();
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

	private void initView() {

		setBack();

		selectLL = (LinearLayout) findViewById(R.id.title_op_title);
		selectIv = (ImageView) findViewById(R.id.title_op_select);
		selectIv.setOnClickListener(clickListener);

		photoTitleLL = (LinearLayout) findViewById(R.id.title_photo_title);
		photoTitleLL.setVisibility(View.VISIBLE);


		gridView = (GridView) findViewById(R.id.photo_grid);

		nodataTv = (TextView) findViewById(R.id.photo_no_data);

		photoOpLL = (LinearLayout) findViewById(R.id.photo_op);

		deleteTv = (TextView) findViewById(R.id.photo_op_delete);
		cancleTv = (TextView) findViewById(R.id.photo_op_cancle);

		deleteTv.setOnClickListener(clickListener);
		cancleTv.setOnClickListener(clickListener);

		photoOpLL.setVisibility(View.GONE);

		photoEditTv = (ImageView) findViewById(R.id.title_photo_edit);
		photoEditTv.setOnClickListener(clickListener);

		// Passing mHandler lets the adapter report selection changes to this activity.
		mPhotoAdapter = new PhotoAdapter(PhotoActivity.this, imageList, gridView, mHandler);

		gridView.setAdapter(mPhotoAdapter);
	}

	// 在后台线程扫描图片，结果交给Handler更新UI
	private void getImages() {
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();

				imageList = ImageService.getImagesFromSDCard(PhotoActivity.this);

				TLog.e(TAG, "size: " + imageList.size());

				// An empty scan result switches the screen to the no-data text and disables
				// editing.
				if (imageList.size() > 0) {
					// 通知Handler扫描图片成功
					mHandler.sendEmptyMessage(SCAN_OK);

				} else {
					mHandler.sendEmptyMessage(SCAN_NO_PHOTO);
				}
			}
		}).start();
	}

	public void showSelectOp() {
		findViewById(R.id.title_op_title).setVisibility(View.VISIBLE);
	}

	public void hideSelectOp() {
		findViewById(R.id.title_op_title).setVisibility(View.GONE);
	}

	/**
	 * The delete button stays unclickable until PHOTO_SELECTED reports at least one selected
	 * image.
	 */
	public void entryEditModel() {

		isEdit = true;

		photoEditTv.setImageResource(R.drawable.photo_op_edit_icon_disabble);
		photoEditTv.setClickable(false);
		photoTitleLL.setVisibility(View.GONE);
		photoOpLL.setVisibility(View.VISIBLE);
		showSelectOp();
		selectIv.setImageResource(R.drawable.title_op_unselect_all);
		isSelectAll = false;

		deleteTv.setClickable(false);

		mPhotoAdapter.setEdit(true);
		mPhotoAdapter.clearSelect();
		mPhotoAdapter.notifyDataSetChanged();

	}

	/**
	 * Clears the adapter's selection as well; the delete label is reset by callers such as the
	 * cancel button.
	 */
	public void ExitEditModel() {

		isEdit = false;

		photoEditTv.setImageResource(R.drawable.photo_op_edit_icon);
		photoEditTv.setClickable(true);

		hideSelectOp();
		photoTitleLL.setVisibility(View.VISIBLE);
		photoOpLL.setVisibility(View.GONE);

		mPhotoAdapter.setEdit(false);
		mPhotoAdapter.clearSelect();
		mPhotoAdapter.notifyDataSetChanged();
	}

	boolean isStop = false;
	/**
	 * Handles only back-key presses: the first shows a toast and sets isStop, and further presses
	 * are ignored until THREAD_STOP clears it. Returning false leaves the key to the dialog's
	 * normal handling.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				if (!isStop) {
					isStop = true;
					Toast.makeText(PhotoActivity.this, getString(R.string.cancle), Toast.LENGTH_SHORT).show();
					mHandler.sendEmptyMessageDelayed(THREAD_STOP, 2000);
				}
			}

			return false;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
