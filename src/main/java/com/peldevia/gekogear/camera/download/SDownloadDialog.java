/*
 * Shows a non-cancelable progress dialog for a batch of downloads queued through addTask, which
 * builds an SDownloadManager on first use and registers the dialog as its listener. Manager
 * callbacks update the bar and a current/total tip while the fragment is added, then pass on to
 * the outer listener from setOnDownloadListener. isFinish lets that listener hear the end of a
 * round at most once, whether it comes from the last task or from the close button; reSet clears
 * it for the next round.
 */
package com.peldevia.gekogear.camera.download;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.utils.MLog;

@SuppressWarnings("all")
public class SDownloadDialog extends AppCompatDialogFragment implements
		View.OnClickListener,
		SDownloadManager.OnSDownloadListener {

	/**
	 * Null until the first addTask, so onClick and reSet check it before use.
	 */
	private SDownloadManager mDownloadManager;
	private ProgressBar mProgressBar;
	private TextView mTvTip;
	private boolean isFinish;
	/**
	 * Set by reSet and consumed by the next onStart, which zeroes the bar.
	 */
	private boolean isReSet;
	private SDownloadManager.OnSDownloadListener mTaskListener;
	/**
	 * Read only when the manager is built, so it must be set before the first addTask.
	 */
	public boolean isMstartDv=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mContentView = inflater.inflate(R.layout.view_camera_mediadownload, container);
		mProgressBar = mContentView.findViewById(R.id.pb_progress);
		mTvTip = mContentView.findViewById(R.id.tv_tip);
		mContentView.findViewById(R.id.ib_close).setOnClickListener(this);
		return mContentView;
	}

	/** Added at once: the tasks already run, and a result handled before the dialog was added would be lost. */
	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
		manager.executePendingTransactions();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Back presses and outside touches don't dismiss it; the close button, which also cancels
		// the tasks, does.
		setCancelable(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		isVisible=true;
		WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
		layoutParams.width=WindowManager.LayoutParams.MATCH_PARENT;
		getDialog().getWindow().setAttributes(layoutParams);
		if(isReSet&&mProgressBar!=null){
			isReSet=false;
			mProgressBar.setProgress(0);
		}
	}
	private boolean isVisible;

	@Override
	public void onStop() {
		super.onStop();
		isVisible=false;
	}

	@Override
	public void onClick(View v) {
		if( mDownloadManager!=null ){
			mDownloadManager.cancelAllTask();
		}
		if( mTaskListener!=null&&!isFinish ){
			// The outer listener hears of a round ended with zero downloads, zero errors and code
			// 0, unless it has already been told.
			mTaskListener.onAllDownloadFinish(0, 0,0 );
		}
		isFinish=true;
		dismiss();
	}


	public void addTask(String url,String outPath){
		if(mDownloadManager==null){
			mDownloadManager = new SDownloadManager(isMstartDv);
			mDownloadManager.setDownloadListener(this);
		}
		mDownloadManager.addTask(url,outPath);
	}

	public void setOnDownloadListener(SDownloadManager.OnSDownloadListener listener) {
		mTaskListener = listener;
	}

	@Override
	public void onSDownload(int currentTaskId, int taskCount, int progress) {
		// Callbacks can arrive after dismissal, and getString and the views need the fragment
		// attached.
		if(isAdded()){
			// A progress of 0 is shown as 1, e.g. 0 becomes 1 and 57 stays 57.
			mProgressBar.setProgress(progress==0?1: progress);
			mTvTip.setText(getString(R.string.downloading) + "..."+currentTaskId + "/" + taskCount);
		}
		if( mTaskListener!=null ){
			mTaskListener.onSDownload(currentTaskId, taskCount, progress);
		}
	}

	@Override
	public void onSDownloadFinish(String localPath) {
		if( mTaskListener!=null ){
			mTaskListener.onSDownloadFinish(localPath);
		}
	}

	@Override
	public void onAllDownloadFinish(int downloadCount, int errorCount,int errorCode ) {
		MLog.log("所有任务下载完毕>>>>>>>");
		if(isAdded()) {
			// On ENOSPC the dialog stays open with the enospc text; otherwise it closes once the
			// round completes, but only while started.
			mTvTip.setText((errorCode == SDownloadTask.ERROR_ENOSPC ? getString(R.string.enospc) : getString(R.string.downloadcompleted)) + "!");
			if(errorCode != SDownloadTask.ERROR_ENOSPC&&isVisible ){
				dismiss();
			}
		}

		if( mTaskListener!=null&&!isFinish ){
			isFinish=true;
			mTaskListener.onAllDownloadFinish(downloadCount, errorCount,errorCode);
		}


	}

	public void reSet(){
		if(mDownloadManager!=null) {
			mDownloadManager.reSet();
			isFinish=false;
			isReSet=true;
		}
	}
}
