/*
 * Drives an expandable list with two fixed groups, downloading tasks at index 0 and finished
 * downloads at index 1, each backed by its own DownloadEntity list. Child rows bind progress,
 * size, an action button and click handlers. The button pauses or resumes tasks through the
 * DownloadService binder, and a long press asks before deleting the task, its file and its row.
 * updateView and updateState change entities in downloadingList in place and refresh the list.
 * setDownloadServiceBinder has to be called before any button press or delete confirmation, since
 * those handlers call through the binder directly.
 */
package com.NormeLio.browser.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.NormeLio.browser.R;
import com.NormeLio.browser.utils.CommonUtil;
import com.NormeLio.browser.utils.ConstantUtil;
import com.NormeLio.browser.utils.FileUtil;
import com.NormeLio.browser.utils.ServiceUtil;
import com.NormeLio.browser.utils.TimeUtils;
import com.NormeLio.browser.view.dialog.DeleteBuilder;
import com.tc.lib.core.DownloadService;
import com.tc.lib.entity.DownloadEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManagerAdapter extends BaseExpandableListAdapter {
	private final int DOWNLOADING_INDEX = 0;
	private final int DOWNLOADED_INDEX = 1;
	private Context context;
	/**
	 * The constructor and setData replace both lists; the adapter then edits them in place, so the
	 * caller's lists see removals and state changes.
	 */
	private List<DownloadEntity> downloadedList = new ArrayList<DownloadEntity>();
	private List<DownloadEntity> downloadingList = new ArrayList<DownloadEntity>();
	private DownloadService.DownloadServiceBinder binder;

	public DownloadManagerAdapter(Context context,
			List<DownloadEntity> downloadedList,
			List<DownloadEntity> downloadingList) {
		super();
		this.context = context;
		this.downloadedList = downloadedList;
		this.downloadingList = downloadingList;
	}

	public void setDownloadServiceBinder(
			DownloadService.DownloadServiceBinder binder) {
		this.binder = binder;
	}

	public void setData(List<DownloadEntity> downloadedList,
			List<DownloadEntity> downloadingList) {
		this.downloadedList = downloadedList;
		this.downloadingList = downloadingList;
		notifyDataSetChanged();
	}

	/**
	 * Matches by Url against the downloading tasks only; an entity with no match is ignored and
	 * nothing is refreshed. Only downloadSize is copied, so state and totalSize keep their values.
	 */
	public void updateView(DownloadEntity downloadEntity) {
		Integer index = getIndex(downloadEntity.Url);
		if (index != null) {
			downloadingList.get(index).downloadSize = downloadEntity.downloadSize;
			notifyDataSetChanged();
		}
	}

	/**
	 * A linear scan that returns the first position whose Url equals the given one, or null when
	 * none does, so callers can tell "not found" apart from position 0.
	 */
	private Integer getIndex(String url) {
		Integer index = null;
		for (int i = 0; i < downloadingList.size(); i++)
			if (downloadingList.get(i).Url.equals(url)) {
				index = i;
				break;
			}
		return index;
	}

	private void removeData(int groupPosition, int childPosition) {
		try {
			if (groupPosition == DOWNLOADED_INDEX)
				downloadedList.remove(childPosition);
			else if (groupPosition == DOWNLOADING_INDEX)
				downloadingList.remove(childPosition);
			notifyDataSetChanged();
		} catch (Exception e) {

		}
	}

	@Override
	public int getGroupCount() {
		// Both groups always exist, even when their lists are empty.
		return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Any group index other than the two known ones has no children.
		return (groupPosition == DOWNLOADED_INDEX) ? downloadedList.size()
				: (groupPosition == DOWNLOADING_INDEX) ? downloadingList.size()
						: 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// The title is the localized label followed by the count, so three finished files give the
		// downloaded label plus " (3)".
		return (groupPosition == DOWNLOADED_INDEX) ? context
				.getString(R.string.download_manager_downloaded) + " ("
				+ downloadedList.size() + ")" : (groupPosition == DOWNLOADING_INDEX) ? context
				.getString(R.string.download_manager_downloading) + " ("
				+ downloadingList.size() + ")" : null;
	}

	@Override
	public DownloadEntity getChild(int groupPosition, int childPosition) {
		return (groupPosition == DOWNLOADED_INDEX) ? downloadedList
				.get(childPosition) : (groupPosition == DOWNLOADING_INDEX) ? downloadingList
				.get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are child positions only, so the two groups hand out the same ids.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder = null;
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_for_download_manager_group, null);
			groupHolder.nameView = (TextView) convertView
					.findViewById(R.id.group_name);
			groupHolder.arrowView = (ImageView) convertView
					.findViewById(R.id.group_arrow);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}

		String name = (String) getGroup(groupPosition);
		groupHolder.nameView.setText(name);
		// The arrow image follows the expanded state on every binding, so recycled group views
		// never keep a stale arrow.
		if (isExpanded)
			groupHolder.arrowView.setImageResource(R.drawable.expand1);
		else
			groupHolder.arrowView.setImageResource(R.drawable.expand0);
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition,
			final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildHolder childHolder = null;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_for_download_manager_child, null);
			childHolder.lay = (RelativeLayout) convertView.findViewById(R.id.lay);
			childHolder.imgView = (ImageView) convertView
					.findViewById(R.id.child_img);
			childHolder.nameView = (TextView) convertView
					.findViewById(R.id.child_name);
			childHolder.progressView = (ProgressBar) convertView.findViewById(R.id.child_progress);
			childHolder.sizeView = (TextView) convertView
					.findViewById(R.id.child_size);
			childHolder.stateView = (TextView) convertView
					.findViewById(R.id.child_status);
			childHolder.imgBtn = (ImageView) convertView.findViewById(R.id.child_btn);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		final DownloadEntity entity = getChild(groupPosition, childPosition);
		// Progress maximum and value come straight from totalSize and downloadSize; the size text
		// set here is replaced in both branches below.
		childHolder.progressView.setMax(entity.totalSize);
		childHolder.progressView.setProgress(entity.downloadSize);
		childHolder.sizeView.setText(entity.downloadSize + "/"
				+ entity.totalSize);

		childHolder.nameView.setText(entity.FileName);
		if (groupPosition == DOWNLOADED_INDEX) {
			childHolder.imgBtn.setVisibility(View.GONE);
			childHolder.progressView.setVisibility(View.GONE);
			childHolder.stateView.setVisibility(View.GONE);
			// Finished rows show a time built from lastTimestamp divided by 1000 plus the total
			// size, in place of progress.
			childHolder.sizeView.setText(TimeUtils.getDateTimeHHMM(entity.lastTimestamp / 1000) + "   "
					+ CommonUtil.getShowSuccessSize(entity.totalSize));
			// APK files get the package's own icon, read from the saved file under FILE_DIR; other
			// files get a drawable chosen from the file name.
			if (entity.FileName.endsWith(".apk")) {
				childHolder.imgView.setImageDrawable(FileUtil.getAPKIcon(context,
						ConstantUtil.FILE_DIR + entity.FileName));
			}else {
				childHolder.imgView.setImageResource(FileUtil
						.getDrawableResourceByName(context, entity.FileName));
			}


			// Tapping a finished row opens the saved file if it still exists, otherwise it shows a
			// short toast.
			childHolder.lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String path = ConstantUtil.FILE_DIR + entity.FileName;
					File file = new File(path);
					if (file.exists())
						FileUtil.openFile(context, file);
					else
						Toast.makeText(
								context,
								R.string.file_notexit, Toast.LENGTH_SHORT)
								.show();
				}
			});
		} else {
			childHolder.imgBtn.setVisibility(View.VISIBLE);
			childHolder.progressView.setVisibility(View.VISIBLE);
			childHolder.stateView.setVisibility(View.VISIBLE);
			childHolder.sizeView.setText(CommonUtil.getShowUpdateSize(
					entity.downloadSize, entity.totalSize));
			childHolder.imgView
					.setImageResource(R.drawable.download_manager_normal);
			// Clears any row-click listener a recycled view may still carry from a finished row,
			// so tapping a downloading row does nothing.
			childHolder.lay.setOnClickListener(null);
		}

		// Only these five states set a button image.
		switch (entity.state) {
		case ConstantUtil.STATE_TO_PAUSE:
			childHolder.imgBtn
					.setImageResource(R.drawable.myapp_item_action_pause_image);
			break;
		case ConstantUtil.STATE_TO_REDOWNLOAD:
			childHolder.imgBtn
					.setImageResource(R.drawable.myapp_item_action_redownload_image);
			break;
		case ConstantUtil.STATE_TO_RESUME:
			childHolder.imgBtn
					.setImageResource(R.drawable.myapp_item_action_resume_image);
			break;
		case ConstantUtil.STATE_TO_OPEN:
			childHolder.imgBtn
					.setImageResource(R.drawable.myapp_item_action_open_image);
			break;
		case ConstantUtil.STATE_TO_WAIT:
			childHolder.imgBtn
					.setImageResource(R.drawable.myapp_item_action_download_image);
			break;
		default:
			break;
		}

		// entity, groupPosition and childPosition are captured at bind time, so the handler acts
		// on the row as it was when it was last bound.
		childHolder.imgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (groupPosition == DOWNLOADED_INDEX) {
					String path = ConstantUtil.FILE_DIR + entity.FileName;
					File file = new File(path);
					FileUtil.openFile(context, file);
				} else {
					switch (entity.state) {
					// downloading: pause the task
					case ConstantUtil.STATE_TO_PAUSE:
						// The state moves to STATE_TO_RESUME before the pause is requested, so
						// after the refresh the row shows the resume image.
						updateState(childPosition, entity.state);
						binder.getDownloadManager().pauseDownloadTask(
								downloadingList.get(childPosition), context);
						break;
					// paused: resume the task
					case ConstantUtil.STATE_TO_RESUME:
						// The state moves back to STATE_TO_PAUSE first. The task is then added and
						// the service started if the service is not running, added to a manager
						// that is idle or lacks it, or continued when the manager already holds
						// it.
						updateState(childPosition, entity.state);
						// start the download service if it is not running yet
						if (!ServiceUtil.serviceStarted(context
										.getApplicationContext(),
								DownloadService.class.getName())) {
							binder.getDownloadManager().addDownloadTask(
									downloadingList.get(childPosition), context);
							Intent i = new Intent(context
									.getApplicationContext(),
									DownloadService.class);
							context.startService(i);
						} else {
							if (!binder.getDownloadManager().isRunning()
									|| !binder.getDownloadManager().hasTask(entity)) {
								binder.getDownloadManager().addDownloadTask(
										downloadingList.get(childPosition), context);
							} else
								binder.getDownloadManager().continueDownloadTask(downloadingList.get(childPosition), context);
						}
						break;
					default:
						break;
					}
				}
			}
		});

		childHolder.lay.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				DeleteBuilder builder;
				// At SYS_VERSION 11 and above the dialog uses the dialog style; below that
				// DeleteBuilder's default is used.
				if (ConstantUtil.SYS_VERSION >= 11) {
					builder = new DeleteBuilder(
							context, R.style.dialog);
				} else {
					builder = new DeleteBuilder(
							context);
				}
				if (groupPosition == DOWNLOADED_INDEX)
					builder.setAsk(R.string.file_delete_ask);
				else
					builder.setAsk(R.string.filetask_delete_ask);
				// On confirmation the task is removed from the manager, the file is deleted from
				// FILE_DIR and the row is removed by its group and bound position.
				builder.setListener(new DeleteBuilder.MAlterBuildItemClickListener() {
							@Override
							public void deleteOK() {
								binder.getDownloadManager()
										.deleteDownloadTask(entity, context);
								FileUtil.deleteFile(ConstantUtil.FILE_DIR,
										entity.FileName);
								removeData(groupPosition, childPosition);
							}
						});
				AlertDialog dialog = builder.getDialog();
				dialog.show();

				// Returning true consumes the long press, so no click is delivered as well.
				return true;
			}
		});
		return convertView;
	}

	/**
	 * DOWNLOAD, REDOWNLOAD and RESUME go to PAUSE, and PAUSE goes to RESUME; other states stay
	 * unchanged. The list is refreshed in every case, even when nothing changed.
	 */
	private void updateState(int position, int currentState) {
		switch (currentState) {
		case ConstantUtil.STATE_TO_DOWNLOAD:
			downloadingList.get(position).state = ConstantUtil.STATE_TO_PAUSE;
			break;
		case ConstantUtil.STATE_TO_PAUSE:
			downloadingList.get(position).state = ConstantUtil.STATE_TO_RESUME;
			break;
		case ConstantUtil.STATE_TO_REDOWNLOAD:
			downloadingList.get(position).state = ConstantUtil.STATE_TO_PAUSE;
			break;
		case ConstantUtil.STATE_TO_RESUME:
			downloadingList.get(position).state = ConstantUtil.STATE_TO_PAUSE;
			break;
		default:
			break;
		}
		notifyDataSetChanged();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable; rows respond only through the listeners set in
		// getChildView.
		return false;
	}

	/**
	 * Caches a recycled group view's children so rebinding skips findViewById.
	 */
	class GroupHolder {
		ImageView arrowView;
		TextView nameView;
	}

	/**
	 * Caches a recycled child view's children so rebinding skips findViewById.
	 */
	class ChildHolder {
		RelativeLayout lay;
		ImageView imgView;
		TextView nameView;
		TextView sizeView;
		TextView stateView;
		ProgressBar progressView;
		ImageView imgBtn;
	}
}
