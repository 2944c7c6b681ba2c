/*
 * Runs queued SDownloadTasks one after another on a single-thread executor and relays their events
 * to one OnSDownloadListener. Tasks call the SDownloadTaskListener methods from the worker thread,
 * and progress and finish events become messages that DHandler turns into _updateListener calls on
 * the handler's thread. mCurrentTaskId rises as each task starts, and a round ends when the
 * finishing task's number equals mTaskCount or at the first ENOSPC. The listener must be set
 * before any task reports, since _updateListener calls it without a null check.
 */
package com.peldevia.gekogear.camera.download;

import android.os.Bundle;
import android.os.Message;

import com.peldevia.gekogear.utils.MLog;
import com.peldevia.gekogear.utils.WeakHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SDownloadManager implements SDownloadTaskListener {
	private int mTaskCount;// 当前下载总任务数
	private int mCurrentTaskId;// 当前下载任务顺序  mCurrentTaskId==mTaskCount 下载完毕
	private List<SDownloadTask> mTasks;// 下载任务列表
	/**
	 * Kept in step with mTasks so cancelAllTask can interrupt each queued or running task.
	 */
	private List<Future<?>> mFutures;
	private OnSDownloadListener mDownloadListener;
	private ExecutorService mExecutor;
	private DHandler mHandler;
	private int mSuccCount;
	private int mErrorCount;
	/**
	 * Code of the finish that ended the round; once it is ENOSPC, further finishes send nothing
	 * until reSet.
	 */
	private int mErrorCode;
	private boolean mstartGpsDownload=false;

	public static final int MSG_PROGRESS = 1;
	public static final int MSG_FINISH = 2;
	public static final int MSG_FINISHALL = 3;

	public static final String FINISHCOUNT = "finishCount";
	public static final String TASKCOUNT = "taskCount";
	public static final String PROGRESS = "progress";


	private static class DHandler extends WeakHandler<SDownloadManager> {

		public DHandler(SDownloadManager owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SDownloadManager manager = getOwner();
			if( manager==null ){
				return;
			}
			if (msg.what == MSG_PROGRESS) {
				Bundle b = msg.getData();
				// Holds mCurrentTaskId at the time of the progress, not a count of finished tasks.
				int taskId = b.getInt(FINISHCOUNT);
				int taskCount = b.getInt(TASKCOUNT);
				int progress = b.getInt(PROGRESS);
				manager._updateListener(taskId, taskCount, progress, false,
						null, false);
			} else if(msg.what== MSG_FINISH){
					manager._updateListener(0, 0, 0, true,
							(String) msg.obj, false);
			} else if(msg.what== MSG_FINISHALL&&(msg.arg1==manager.mTaskCount||msg.arg2==SDownloadTask.ERROR_ENOSPC)){
					// arg1 is the task that sent it: one sent before later tasks were added is dropped.
					manager._updateListener(0, 0, 0, true,
							null, true);
			}
		}

	}

	public SDownloadManager() {
		mHandler = new DHandler(this);
	}


	public SDownloadManager(boolean isStartGpsDownload) {
		mstartGpsDownload=isStartGpsDownload;
		mHandler = new DHandler(this);
	}

	public void addTask(String url,String outPath) {
		// A new executor is made after reSet, cancelAllTask or a finished round has shut the old
		// one down.
		if (mExecutor == null || mExecutor.isShutdown()) {
			mExecutor = Executors.newSingleThreadExecutor();
		}
		if (mTasks == null) {
			mTasks = new ArrayList<>();
		}
		if (mFutures == null) {
			mFutures = new ArrayList<>();
		}
		SDownloadTask task = new SDownloadTask(url, outPath,this);
		mTasks.add(task);
		task.mstartGpsDownload=mstartGpsDownload;
		// Counted before it is submitted, so the worker never finishes a task the total lacks.
		mTaskCount++;
		mFutures.add(mExecutor.submit(task));
	}
	public void reSet(){
		// Counters are zeroed and the executor is shut down; addTask makes a new one for the next round.
		mTaskCount=0;
		mCurrentTaskId=0;
		mSuccCount=0;
		mErrorCount=0;
		mErrorCode=0;
		// This also drops queued handler messages, so queued events of the old round are not
		// delivered.
		cancelAllTask();
		if (mTasks != null) {
			mTasks.clear();
		}
		if (mFutures != null) {
			mFutures.clear();
		}
	}

	public void cancelAllTask() {
		if (mTasks == null || mFutures == null) {
			return;
		}
		for (SDownloadTask task : mTasks) {
			// The flag stops a running task's read loop; cancel(true) also interrupts the thread
			// and keeps queued tasks from starting.
			task.cancel();
		}
		for (Future<?> f : mFutures) {
			f.cancel(true);
		}
		mExecutor.shutdown();
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onProgress(int taskId, int progress, long currentSize,
			long totalSize, boolean isFinish) {
		Bundle b = new Bundle();
		// Runs on the worker thread; only the current task's percent and the round's counters are
		// passed on.
		b.putInt(FINISHCOUNT, mCurrentTaskId);
		b.putInt(TASKCOUNT, mTaskCount);
		b.putInt(PROGRESS, progress);

		Message msg = mHandler.obtainMessage();
		msg.what = MSG_PROGRESS;
		msg.setData(b);
		msg.sendToTarget();
	}

	@Override
	public void onStartDownload() {
		// Called on the worker before the task connects, e.g. the second task makes it 2 of
		// mTaskCount.
		mCurrentTaskId++;
	}

	@Override
	public void onFinishDownload(String localPath, int errorCode) {
		MLog.log("某个下载任务完毕>>>"+mCurrentTaskId+"::::::::"+mTaskCount);
		if(mErrorCode==SDownloadTask.ERROR_ENOSPC){
			return;
		}
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_FINISH;
		msg.obj = localPath;
		msg.sendToTarget();
		
		// 0 counts as success and positive codes as errors; both task error codes are positive.
		if( errorCode == 0 ){
			mSuccCount++;
		}
		if( errorCode > 0 ){
			mErrorCount++;
		}
		// E.g. with three tasks, the third finish sees 3 == 3 and posts MSG_FINISHALL with arg1 3;
		// an ENOSPC ends the round at once.
		if (mCurrentTaskId == mTaskCount||errorCode==SDownloadTask.ERROR_ENOSPC) {// 下载完成
			mErrorCode = errorCode;
			Message msgFinish = mHandler.obtainMessage();
			msgFinish.what = MSG_FINISHALL;
			msgFinish.arg1 = mCurrentTaskId;
			msgFinish.arg2 = errorCode;
			msgFinish.sendToTarget();
		}
	}

	@Override
	public void onErrorDownload() {
	}

	public void setDownloadListener(OnSDownloadListener listener) {
		mDownloadListener = listener;
	}

	public void _updateListener(int currentTaskId, int taskCount,
			int progress, boolean isFinishOne, String localPath,
			boolean isFinishAll) {
		if ( isFinishOne ) {
			// MSG_FINISHALL passes isFinishOne too, so the listener first gets
			// onSDownloadFinish(null) and then onAllDownloadFinish.
			mDownloadListener.onSDownloadFinish(localPath);
		} else {
			mDownloadListener.onSDownload(currentTaskId, taskCount, progress);
		}
		if (isFinishAll) {
			if(mErrorCode==SDownloadTask.ERROR_ENOSPC){
				// Tasks still queued behind an out-of-space failure are canceled.
				cancelAllTask();
			}
			// The round is over, so its worker thread ends.
			mExecutor.shutdown();
			mDownloadListener.onAllDownloadFinish(mSuccCount, mErrorCount,mErrorCode);
		}
	}

	public interface OnSDownloadListener {
		void onSDownload(int currentTaskId, int taskCount, int progress);

		void onSDownloadFinish(String localPath);

		void onAllDownloadFinish(int downloadCount, int errorCount,int errorCode);
	}
}
