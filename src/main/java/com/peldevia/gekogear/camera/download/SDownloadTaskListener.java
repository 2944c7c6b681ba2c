/*
 * Callbacks SDownloadTask makes from its worker thread: start, chunk progress, and finish with
 * error code.
 */
package com.peldevia.gekogear.camera.download;

public interface SDownloadTaskListener {
	void onProgress(int taskId, int progress, long currentSize,
			long totalSize, boolean isFinish);

	void onStartDownload();

	void onFinishDownload(String localPath, int errorCode);

	void onErrorDownload();
}
