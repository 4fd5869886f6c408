/*
 * Runs one background thread that, about once a second, moves a task from the run queue into the
 * downloading list and starts it. Public synchronized methods shift tasks between four holders:
 * the run queue, the downloading list, the pausing list and the waiting list. Tasks are matched
 * across these holders by the entity's Url, so two entities with the same Url count as the same
 * task. Every task this manager creates reports back through one shared listener. The listener
 * updates the entity state, writes to the database once setContext has built a DAO, and passes the
 * event to every registered callback. Finishing or failing a task frees its slot and promotes the
 * head of the waiting list into the run queue.
 */
package com.tc.lib.core;

import android.content.Context;
import android.text.TextUtils;

import com.tc.lib.db.DownloadDBManager;
import com.tc.lib.db.DownloadDao;
import com.tc.lib.entity.DownloadEntity;
import com.tc.lib.util.ConstantUtil;
import com.tc.lib.util.DLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 下载任务管理类
 * 
 */
public class DownloadManager extends Thread {
	private Context context;

	private final String TAG = DownloadManager.class.getSimpleName();
	/**
	 * Loop flag for run(). startManage sets it before the thread starts, and close clears it so
	 * the loop ends after its current pass.
	 */
	private Boolean isRunning = false;
	/**
	 * Default root handed to the constructor by the no-argument factory.
	 */
	private static final String FILE_ROOT = ConstantUtil.SDCARD_ROOT + "DownloadDemo/";
	/**
	 * Null until setContext runs; while it is null, every database step in the listener is
	 * skipped.
	 */
	private DownloadDao fileService;

	/**
	 * Tasks waiting for run() to pick them up. The queue holds at most four, and offers beyond
	 * that go to mWaitTasks (see DownloadTaskQueue.offer).
	 */
	private DownloadTaskQueue mTaskQueue = new DownloadTaskQueue();
	private List<DownloadTask> mDownloadingTasks = new ArrayList<DownloadTask>(); // 下载中的任务
	private List<DownloadTask> mPausingTasks = new ArrayList<DownloadTask>(); // 暂停的任务
	private List<DownloadTask> mWaitTasks = new ArrayList<DownloadTask>(); // 等待的任务
	/**
	 * Cap on the downloading list, checked when adding, pausing and continuing tasks. It is
	 * separate from the run queue's own cap of four.
	 */
	private static final int MAX_TASK_COUNT = 10; // 最大任务数
	private static DownloadManager downloadManager;
	/**
	 * Callbacks keyed by the caller's tag; putting an existing key replaces its callback instead
	 * of adding a second one.
	 */
	private static HashMap<String, DownLoadCallback> downLoadCallbackMap;
	/**
	 * Start, size, failure and success notify callbacks while holding the manager lock; pause,
	 * continue and delete notify them without it.
	 */
	private DownloadListener mProgressListener = new DownloadListener() {

		@Override
		public void onDownloadStart(DownloadEntity downloadEntity) {
			// 数据库存储
			if (fileService != null) {
				// The row id returned by the insert becomes Notifiid, which DownloadService uses
				// as the notification id for this download.
				int id = fileService.insertFileDownload(downloadEntity);
				downloadEntity.Notifiid = id;
			}
 			// The same state that continue sets; failure sets STATE_TO_RESUME and success sets
 			// STATE_TO_OPEN instead.
 			downloadEntity.state = ConstantUtil.STATE_TO_PAUSE;
			synchronized (DownloadManager.this) {
				for (String tag : downLoadCallbackMap.keySet()) {
					downLoadCallbackMap.get(tag).onStart(downloadEntity);
				}
			}
			DLog.i(TAG, "Start download: " + downloadEntity.Url + "  "
					+ downloadEntity.Notifiid);
		}

		@Override
		public void onDownloadSize(DownloadEntity downloadEntity) {
			synchronized (DownloadManager.this) {
				for (String tag : downLoadCallbackMap.keySet()) {
					downLoadCallbackMap.get(tag).onLoading(downloadEntity);
				}
			}
		}

		@Override
		public void onDownloadFailure(DownloadEntity downloadEntity) {
			downloadEntity.state = ConstantUtil.STATE_TO_RESUME;
			// Failure frees the slot the same way success does, promoting a waiting task, before
			// callbacks are told.
			completeDownloadTask(downloadEntity);
			synchronized (DownloadManager.this) {
				for (String tag : downLoadCallbackMap.keySet()) {
					downLoadCallbackMap.get(tag).onFailure(downloadEntity, "下载失败");
				}
			}
			DLog.i(TAG, "Fail download: " + downloadEntity.Url);
		}

		@Override
		public void onDownloadPause(DownloadEntity downloadEntity) {
			for (String tag : downLoadCallbackMap.keySet()) {
				downLoadCallbackMap.get(tag).onPause(downloadEntity);
			}
			DLog.i(TAG, "Pause download: " + downloadEntity.Url);
		}

		@Override
		public void onDownloadContinue(DownloadEntity downloadEntity) {
			downloadEntity.state = ConstantUtil.STATE_TO_PAUSE;
			for (String tag : downLoadCallbackMap.keySet()) {
				downLoadCallbackMap.get(tag).onContinue(downloadEntity);
			}
			DLog.i(TAG, "Continue download: " + downloadEntity.Url + "   "
					+ downloadEntity.Notifiid);
		}

		@Override
		public void onDownloadSuccess(DownloadEntity downloadEntity) {
			downloadEntity.state = ConstantUtil.STATE_TO_OPEN;
			// The state is set before the task is released, and the database row is updated
			// afterwards with that final state.
			completeDownloadTask(downloadEntity);
			// 数据库
			if (fileService != null) {
				fileService.updateFileDownload(downloadEntity);
			}
			synchronized (DownloadManager.this) {
				for (String tag : downLoadCallbackMap.keySet()) {
					downLoadCallbackMap.get(tag).onSuccess(downloadEntity);
				}
			}
			DLog.i(TAG, "Success download: " + downloadEntity.Url + "   "
					+ downloadEntity.Notifiid);
		}

		@Override
		public void onDownloadDelete(DownloadEntity downloadEntity) {
			if (fileService != null) {
				// The row id is looked up before the row is deleted, so callbacks receive the id
				// the notification was posted under.
				int id = fileService.getFiledownloadID(downloadEntity);
				downloadEntity.Notifiid = id;
			}
			// 数据库
			if (fileService != null) {
				fileService.deleteFileDownload(downloadEntity);
			}
			for (String tag : downLoadCallbackMap.keySet()) {
				downLoadCallbackMap.get(tag).onDelete(downloadEntity);
			}
			DLog.i(TAG, "Delete download: " + downloadEntity.Url + "   "
					+ downloadEntity.Notifiid);
		}
	};

	/**
	 * Lazily creates the shared instance under the class lock.
	 */
	public synchronized static DownloadManager getDownloadManager() {
		if (downloadManager == null) {
			downloadManager = new DownloadManager(FILE_ROOT);
		}
		return downloadManager;
	}

	/**
	 * Returns the existing instance whenever one exists, whatever fileRoot is passed.
	 */
	public static DownloadManager getDownloadManager(String fileRoot) {
		if (downloadManager == null) {
			downloadManager = new DownloadManager(fileRoot);
		}
		return downloadManager;
	}

	private DownloadManager() {
		this(FILE_ROOT);
	}

	private DownloadManager(String fileRoot) {
		// Recreates the static callback map, so callbacks registered on an earlier instance are
		// dropped.
		downLoadCallbackMap = new HashMap<String, DownLoadCallback>();
	}

	public synchronized void addDownLoadCallback(String key, DownLoadCallback callback) {
		downLoadCallbackMap.put(key, callback);
	}

	public synchronized void removeDownLoadCallback(String key) {
		downLoadCallbackMap.remove(key);
	}

	/**
	 * 加入下载队列
	 * 
	 * @param downloadEntity
	 * @param context
	 */
	public synchronized void addDownloadTask(
			DownloadEntity downloadEntity, Context context) {

		// 大于最大任务数 等待
		if (getDownloadingTaskCount() >= MAX_TASK_COUNT) {
			// Runs before the empty-Url and duplicate test below. When the downloading list holds
			// ten tasks, callbacks hear onWait, and then the entity is marked waiting and parked
			// in mWaitTasks.
			for (String tag : downLoadCallbackMap.keySet()) {
				downLoadCallbackMap.get(tag).onWait(downloadEntity);
			}

			downloadEntity.state = ConstantUtil.STATE_TO_WAIT;
			mWaitTasks.add(newDownloadTask(downloadEntity, context));
			return;
		}

		// Ignores an empty Url, or a Url that is already downloading, queued or paused; hasTask
		// does not look in the waiting list.
		if (TextUtils.isEmpty(downloadEntity.Url)
				|| hasTask(downloadEntity)) {
			return;
		}
		// The offer goes to mWaitTasks instead if the run queue already holds four. startManage
		// starts the scan thread on first use.
		mTaskQueue.offer(newDownloadTask(downloadEntity, context));
		startManage();
		DLog.i(TAG, "Add task: " + downloadEntity.Url + "   "
				+ downloadEntity.Notifiid);
	}

	/**
	 *  暂停任务
	 * 
	 * @param bean
	 * @param context
	 */
	public synchronized void pauseDownloadTask(DownloadEntity bean,
			Context context) {
		// 正在下载的 停止下载
		DownloadTask task = null;
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			task = mDownloadingTasks.get(i);
			// Each matching running task is stopped and replaced in the pausing list by a fresh
			// task for the caller's entity; i-- keeps the index on the element that slid into the
			// removed slot.
			if (task != null
					&& task.getDownloadEntity().Url.equals(bean.Url)) {
				task.pauseDownload();
				mDownloadingTasks.remove(task);
				task = newDownloadTask(bean, context);
				mPausingTasks.add(task);
				i--;
			}
		}
		// 检查全部等待下载的 是否有要停止的
		for (int j = 0; j < mWaitTasks.size(); j++) {
			task = mWaitTasks.get(j);
			if (task != null
					&& task.getDownloadEntity().Url.equals(bean.Url)) {
				task.pauseDownload();
				mWaitTasks.remove(task);
				task = newDownloadTask(bean, context);
				mPausingTasks.add(task);
				j--;
			}
		}
		// At most one waiting task is promoted to the run queue per call, and only while the
		// downloading list is under ten.
		if (mWaitTasks.size() > 0 && mDownloadingTasks.size() < MAX_TASK_COUNT) {
			task = mWaitTasks.get(0);
			mWaitTasks.remove(0);
			mTaskQueue.offer(task);
		}
		// Callbacks hear onPause even when no task matched the Url.
		mProgressListener.onDownloadPause(bean);
	}

	/**
	 *  暂停所有任务
	 * 
	 * @param context
	 */
	public synchronized void pauseAllDownloadTask(Context context) {
		// 正在等待的 停止下载
		// 改变下载队列里的任务状态

		for (int i = 0; i < mTaskQueue.size(); i++) {
			// Removing index i and stepping back keeps the loop at index 0, so the whole queue
			// drains into the pausing list unchanged.
			DownloadTask tasks = mTaskQueue.get(i);
			mTaskQueue.remove(tasks);
			mPausingTasks.add(tasks);
			i--;
		}

		DownloadTask task = null;
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			task = mDownloadingTasks.get(i);
			// Each running loader is stopped, and the task is replaced by a fresh one wrapping the
			// same entity. The waiting list is left alone, and no callbacks fire.
			task.setInterrupt(true);
			DownloadEntity bean = task.getDownloadEntity();
			mDownloadingTasks.remove(task);
			task = newDownloadTask(bean, context);
			mPausingTasks.add(task);
			i--;
		}
	}

	/**
	 * 重新开始任务
	 * 
	 * @param bean
	 * @param context
	 */
	public synchronized void continueDownloadTask(DownloadEntity bean,
			Context context) {
		/**
		 * 正在等待状态： 1 首 判断任务数量是否大于最大
		 */

		if (bean == null || mDownloadingTasks.size() >= MAX_TASK_COUNT) {
			// 正在等待下载的
			DownloadTask task = null;
			// Downloading list full: matching paused tasks move to the waiting list and callbacks
			// get onWait; no onContinue is sent in this case.
			bean.state = ConstantUtil.STATE_TO_WAIT;
			for (int i = 0; i < mPausingTasks.size(); i++) {
				task = mPausingTasks.get(i);
				if (task != null
						&& task.getDownloadEntity().Url.equals(bean.Url)) {
					mPausingTasks.remove(task);
					mWaitTasks.add(task);
				}
			}
			for (String tag : downLoadCallbackMap.keySet()) {
				downLoadCallbackMap.get(tag).onWait(bean);
			}
			return;

		} else {
			/**
			 * 可以下载：已在下载中则直接返回，否则从暂停队列移入下载队列
			 */
			for (int i = 0; i < mDownloadingTasks.size(); i++) {
				DownloadTask task = mDownloadingTasks.get(i);
				// A Url that is already downloading ends the call with no log and no callback.
				if (task.getDownloadEntity().Url.equals(bean.Url)) {
					return; // 如果任务已经开始了
				}
			}

			DownloadTask task = null;
			// Matching paused tasks go back through the run queue, which may route them to the
			// waiting list if it holds four. onContinue then sets STATE_TO_PAUSE and notifies
			// callbacks.
			for (int i = 0; i < mPausingTasks.size(); i++) {
				task = mPausingTasks.get(i);
				if (task != null
						&& task.getDownloadEntity().Url.equals(bean.Url)) {
					mPausingTasks.remove(task);
					mTaskQueue.offer(task);
				}

			}
		}
		DLog.i(TAG, "Continue task: " + bean.Url + "   " + bean.Notifiid);
		mProgressListener.onDownloadContinue(bean);
	}

	/**
	 * 停止并删除任务
	 * 
	 * @param bean
	 * @param context
	 */
	public synchronized void deleteDownloadTask(DownloadEntity bean,
			Context context) {

		DownloadTask task = null;
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			// Running matches are stopped before removal. The Url is then cleared from the queue,
			// pausing and waiting lists, and the listener deletes the database row and notifies
			// callbacks.
			task = mDownloadingTasks.get(i);
			if (task.getDownloadEntity().Url.equals(bean.Url)) {
				task.setInterrupt(true);
				mDownloadingTasks.remove(task);
			}
		}
		for (int i = 0; i < mTaskQueue.size(); i++) {
			task = mTaskQueue.get(i);
			if (task.getDownloadEntity().Url.equals(bean.Url)) {
				mTaskQueue.remove(task);
			}
		}
		for (int i = 0; i < mPausingTasks.size(); i++) {
			task = mPausingTasks.get(i);
			if (task.getDownloadEntity().Url.equals(bean.Url)) {
				mPausingTasks.remove(task);
			}
		}
		for (int i = 0; i < mWaitTasks.size(); i++) {
			task = mWaitTasks.get(i);
			if (task.getDownloadEntity().Url.equals(bean.Url)) {
				mWaitTasks.remove(task);
				i--;
			}
		}
		mProgressListener.onDownloadDelete(bean);
	}

	/**
	 * 完成任务
	 */
	private synchronized void completeDownloadTask(DownloadEntity entity) {
		// Called by the listener on success or failure. It stops and drops the finished task,
		// frees its slot, and then promotes one waiting task.
		DownloadTask task = null;
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			task = mDownloadingTasks.get(i);
			if (task.getDownloadEntity().Url.equals(entity.Url)) {
				task.setInterrupt(true);
				mDownloadingTasks.remove(task);
			}
		}

		if (mWaitTasks.size() > 0) {
			task = mWaitTasks.get(0);
			mWaitTasks.remove(0);
			mTaskQueue.offer(task);
			// The promoted task's entity is marked STATE_TO_PAUSE as soon as it enters the run
			// queue, before run() starts it.
			task.getDownloadEntity().state = ConstantUtil.STATE_TO_PAUSE;
		}
		// endAllTasks fires when the queue, downloading and pausing lists are all empty; waiting
		// tasks are not counted.
		if (getTotalTaskCount() == 0) {
			for (String tag : downLoadCallbackMap.keySet()) {
				downLoadCallbackMap.get(tag).endAllTasks();
			}
		} 
	}

	/**
	 * 仅仅创造一个任务
	 * 
	 * @param bean
	 * @param context
	 * @return
	 */
	private synchronized DownloadTask newDownloadTask(
			DownloadEntity bean, Context context) {
		// Every task gets this manager's shared listener, which is how its events reach the
		// callbacks.
		return new DownloadTask(context, bean, mProgressListener);
	}

	public synchronized boolean isDownloading(DownloadEntity bean) {
		boolean temp = false;
		// Scans the whole downloading list rather than stopping at the first match.
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			DownloadTask task = mDownloadingTasks.get(i);
			if (task.getDownloadEntity().Url.equals(bean.Url)) {
				temp = true;
			}
		}
		return temp;
	}

	/**
	 * Checks the downloading list, then the run queue, then the pausing list; the waiting list is
	 * not searched.
	 */
	public synchronized boolean hasTask(DownloadEntity bean) {
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			DownloadTask task = mDownloadingTasks.get(i);
			if (task.getDownloadEntity().Url.equals(bean.Url)) {
				return true;
			}
		}

		for (int i = 0; i < mTaskQueue.size(); i++) {
			DownloadTask temp = mTaskQueue.get(i);
			if (temp.getDownloadEntity().Url.equals(bean.Url)) {
				return true;
			}
		}

		for (int i = 0; i < mPausingTasks.size(); i++) {
			DownloadTask temp = mPausingTasks.get(i);
			if (temp.getDownloadEntity().Url.equals(bean.Url)) {
				return true;
			}
		}
		return false;
	}

	public synchronized int getTotalTaskCount() {
		// Waiting tasks are excluded from this total.
		return mTaskQueue.size() + mDownloadingTasks.size()
				+ mPausingTasks.size();
	}

	public synchronized int getTaskQueueCount() {
		return mTaskQueue.size();
	}

	public synchronized int getDownloadingTaskCount() {
		return mDownloadingTasks.size();
	}

	public synchronized int getPausingTaskCount() {
		return mPausingTasks.size();
	}

	public void setContext(Context context) {
		this.context = context;
		// Must run before downloads start for start, success and delete to reach the database;
		// DownloadService calls it in onCreate.
		fileService = new DownloadDao(DownloadDBManager.getInstance()
				.getDatabase(), context);
	}

	public synchronized void startManage() {
		// A Thread may be started only once, so the flag and isAlive checks turn repeated calls
		// into no-ops.
		if (!isRunning) {
			if (!isAlive()) {
				isRunning = true;
				this.start();
			}
		}
	}

	public synchronized void close() {
		isRunning = false;
		// Removing index i and stepping back drains the queue from the front; the same pattern
		// empties the other two lists.
		for (int i = 0; i < mTaskQueue.size(); i++) { // 任务队列的处理
			DownloadTask task = mTaskQueue.get(i);
			mTaskQueue.remove(task);
			i--;
		}
		for (int i = 0; i < mDownloadingTasks.size(); i++) { // 正在下载队列的处理
			DownloadTask task = mDownloadingTasks.get(i);
			task.pauseDownload();
			mDownloadingTasks.remove(task);
			i--;
		}
		for (int i = 0; i < mPausingTasks.size(); i++) { // 暂停队列的处理
			DownloadTask task = mPausingTasks.get(i);
			mPausingTasks.remove(task);
			i--;
		}

		// The interrupt cuts the loop's sleep short; with isRunning now false, run() exits.
		// Waiting tasks stay in their list, and the singleton is cleared so the next factory call
		// builds a new thread.
		this.interrupt();
		DownloadDBManager.getInstance().closeDatabase();
		downloadManager = null;
	}

	public boolean isRunning() {
		return isRunning;
	}

	@Override
	public void run() {
		super.run();
		DLog.i(TAG, "Scanf thread start...");
		while (isRunning) {
			DownloadTask task;
			// The poll and the add happen under the manager lock, so no synchronized method sees a
			// task that is in neither holder.
			synchronized (this) {
				task = mTaskQueue.poll();
				if (task != null) {
					mDownloadingTasks.add(task);
				}
			}
			if (task != null) {
				DLog.i(TAG,
						("Get stak :" + task.getDownloadEntity().Url + "    " + task
								.getDownloadEntity().Notifiid));
				// Tasks are started and their start event is sent on this scan thread, outside the
				// lock; the start event inserts the row that supplies Notifiid.
				task.startDownload();
				this.mProgressListener
						.onDownloadStart(task.getDownloadEntity());
			}
			
			try {
				// One task at most per pass, so tasks start at no more than about one per second.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * FIFO run queue with its own cap of four. A full queue does not reject an offer; it diverts
	 * the task to the outer waiting list.
	 */
	private class DownloadTaskQueue {
		private int MAX_TASK_COUNT = 4;
		private Queue<DownloadTask> taskQueue = new LinkedList<DownloadTask>();

		public synchronized void offer(DownloadTask task) {
			if (taskQueue.size() < MAX_TASK_COUNT) {
				taskQueue.offer(task);
			} else {
				mWaitTasks.add(task);
			}
		}

		public DownloadTask poll() {
			return taskQueue.poll();
		}

		public int size() {
			return taskQueue.size();
		}

		public DownloadTask get(int position) {
			// Indexed access through the backing LinkedList; an index at or past the size yields
			// null.
			if (position >= size()) {
				return null;
			} else {
				return ((LinkedList<DownloadTask>) taskQueue).get(position);
			}
		}

		public boolean remove(int position) {
			// An out-of-range position passes null to the list's remove.
			return taskQueue.remove(get(position));
		}

		public boolean remove(DownloadTask task) {
			return taskQueue.remove(task);
		}
	}
}
