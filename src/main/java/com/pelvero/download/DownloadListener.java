/*
 * Receives DownloadTask's progress JSON, error text or saved file path.
 */
package com.pelvero.download;

public interface DownloadListener {
	public void onProgress(String progress);
	public void onError(String error);
	public void onSuccess(String filePath);
}
