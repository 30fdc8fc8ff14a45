/*
 * Coordinates a multi-segment HTTP download into one file and reports progress, errors and success
 * to a DownloadListener through Handler messages. download(listener, url, path) probes the size on
 * a background thread and posts MSG_BEGIN_DOWNLOAD. Handling that message runs download(int),
 * which sizes the file, splits it into byte ranges and starts one DownloadThread per range,
 * resuming each range whose saved record matches. A monitor thread then polls every half second:
 * it sums bytes, saves each segment's progress to SharedPreferences under a key built from the
 * URL, restarts failed segments, and reports success or a fatal error.
 */
package com.pelvero.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.pelvero.utils.LanguageHelper;
import com.pelvero.utils.ResourceUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTask extends Handler {
	public static final int MSG_WHAT_PROGRESS = 100;
	public static final int MSG_WHAT_ERROR = 101;
	public static final int MSG_WHAT_SUCCESS = 102;
	public static final int MSG_BEGIN_DOWNLOAD = 103;
	
	/**
	 * Used when download(int) gets a count of zero or less, and always when MSG_BEGIN_DOWNLOAD is
	 * handled.
	 */
	public static final int DEFAULT_THREAD_COUNT = 8;	
	
	Context context;
	DownloadListener listener;
	SharedPreferences frPreferences;

	protected String downloadUrl;
	protected String savedPath;
	protected int progress  = 0;
	protected long totalBytes = 0;
	protected long completeBytes = 0;
	protected List<DownloadThread> downloadThreads = null;
	protected SparseArray<DownloadInfo> downloadInfoList = null;
	
	/**
	 * Set by startMonitor and cleared by stopDownload. The monitor thread reads it on each pass,
	 * so it is volatile.
	 */
	protected volatile boolean isRunning = false;
		
	public DownloadTask(Context a_context)	{
		this.context = a_context;
		this.frPreferences = context.getSharedPreferences("FLAMINGO_DOWNLOAD", Context.MODE_PRIVATE);
		this.downloadThreads = new CopyOnWriteArrayList<DownloadThread>();
	}
	
	/**
	 * When idle, interrupts and removes any existing segment threads so download(int) starts from
	 * an empty list; while running it only logs a warning.
	 */
	public void setThreadCount(int nThreadCount)	{
		if (!this.isRunning)	{
			for (DownloadThread t : downloadThreads)	{
				t.interrupt();	
			}		
			this.downloadThreads.clear();
		}	else	{
			Log.e("cocos2d-x debug", "[Warnning] DownloadTask already running ! ignore change of thread count");
		}
	}
	
	/**
	 * Gets the size with a HEAD request on API levels above 10, with a 15 s connect timeout and a
	 * 10 s read timeout. HttpURLConnection returns -1 when the server sends no length.
	 */
	public long getDownloadFileSize(final String downloadUrl) throws MalformedURLException, IOException	{
		HttpURLConnection conn = null;
		long connectFileSize = 0;
		try {
			URL url = new URL(downloadUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(10 * 1000);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)	{
				conn.setRequestMethod("HEAD");
			}
			
			// From API 24 the long variant keeps sizes past the int range.
			connectFileSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? conn.getContentLengthLong() : conn.getContentLength();
		}	finally {
			if (conn != null)	{
				conn.disconnect();
			}		
		}
		
		return connectFileSize;
	}

	/**
	 * Returns at once. The size probe runs on a new thread, and the rest of the work happens when
	 * this Handler processes MSG_BEGIN_DOWNLOAD.
	 */
	public void download(DownloadListener a_listener, final String a_downloadUrl, final String a_savedPath)	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				int tryCount = 0;
				// A malformed URL is reported once and ends the loop. Each IOException reports the
				// attempt count and retries at once, with no cap on attempts.
				while (true)	{
					try {
						totalBytes = getDownloadFileSize(a_downloadUrl);
						Message msg = new Message();
						msg.what = MSG_BEGIN_DOWNLOAD;
						sendMessage(msg);
						break;
					} catch (MalformedURLException e) {
						e.printStackTrace();
						sendError(LanguageHelper.getString(ResourceUtils.getStringId(context, "gy_update_url_error")));	
						break;
					} catch (IOException e) {
						e.printStackTrace();
						tryCount++;
						sendError(String.format(LanguageHelper.getString(ResourceUtils.getStringId(context, "gy_update_connect_failed")), tryCount));	
					}		
				}
			}
		}).start();

		this.listener = a_listener;
		this.downloadUrl = a_downloadUrl;
		this.savedPath = a_savedPath;
	}
	
	/**
	 * Runs on the handler's thread. Resets the running byte sum, loads the saved segment records
	 * for this URL, and discards them if the target file no longer exists.
	 */
	public void download(int nCount)	{
		completeBytes = 0;
		
		String downloadInfoStr = frPreferences.getString(DownloadInfo.KEY_DOWNLOAD_PREFIX + downloadUrl, "");
		downloadInfoList = DownloadInfo.parse(downloadInfoStr);	
		
		if (!(new File(savedPath)).exists())	{
			clearDownloadInfo();
		}
		
	
		try {
			// Also clears the saved records when the existing file length differs from totalBytes.
			createFile(savedPath, totalBytes);
		} catch (Exception e1) {
			e1.printStackTrace();
			sendError(LanguageHelper.getString(ResourceUtils.getStringId(context, "gy_update_create_file_error")));
			return;
		}
		
		// debug download info
		Log.e("cocos2d-x debug", "parsing download info:");
		for (int i = 0; i < downloadInfoList.size(); i++)	{
			int key = downloadInfoList.keyAt(i);
			DownloadInfo info = downloadInfoList.get(key);
			Log.e("cocos2d-x debug", String.format("  No.%02d: S(%09d) E(%09d) C(%09d)", info.id, info.startBytes, info.endBytes, info.completeBytes));
		}	
		
		// For example, 0 or -3 gives 8 threads and 4 gives 4.
		int threadCount = nCount <= 0 ? DEFAULT_THREAD_COUNT : nCount;
		try {
			setThreadCount(threadCount);
			// For example, 1000 bytes over 8 threads gives blockSize 125: segment 0 covers 0..124
			// and segment 7 covers 875..1000, because the last segment's end is set to totalBytes.
			long blockSize = totalBytes / threadCount;
			for (int i = 0; i < threadCount; i++) {
				long startBytes = (i * blockSize);
				long endBytes = (i + 1) * blockSize - 1;
				if (i == (threadCount - 1)) {	// last block
					endBytes = totalBytes;
				}	
				DownloadThread thread = new DownloadThread(i, this.downloadUrl, this.savedPath, startBytes, endBytes);
				DownloadInfo savedInfo = downloadInfoList.get(i, null);
				// A segment resumes only when its saved record has the same id and exactly the
				// same range. A change in size or thread count therefore restarts every segment
				// from zero.
				if (savedInfo != null && savedInfo.id == i && savedInfo.startBytes == startBytes && savedInfo.endBytes == endBytes)	{
					thread.setCompleteBytesCount(savedInfo.completeBytes);
				}	else {
					thread.setCompleteBytesCount(0);
				}
				thread.start();
				// Threads are added in index order, so a segment's list position equals its id;
				// restartDownloadThread relies on this when it replaces by id.
				this.downloadThreads.add(thread);					
			}
			
			startMonitor();
		} catch (Exception e)	{
			e.printStackTrace();
			sendError(LanguageHelper.getString(ResourceUtils.getStringId(context, "gy_update_prepare_error")));
		}
	}
	
	/**
	 * Clearing isRunning makes the monitor loop exit after its current pass. Each segment is then
	 * told to stop, is interrupted, and is removed from the list.
	 */
	public void stopDownload()	{
		isRunning = false;
		for (DownloadThread t : downloadThreads)	{
			t.stopDownload();
			t.interrupt();
		}	
		this.downloadThreads.clear();
	}

	/**
	 * Opens or creates the file and sets its length to fileSize. If the old length differed, the
	 * saved records are cleared first, because their offsets no longer fit the file.
	 */
	public void createFile(final String filePath, final long fileSize) throws IOException {
		Log.e("cocos2d-x debug", String.format("creating file (\"%s\") of size %d", filePath, fileSize));
		RandomAccessFile file = new RandomAccessFile(filePath, "rw");
		if (file.length() != fileSize)	{
			clearDownloadInfo();
		}		
		try {
			file.setLength(fileSize);
		} finally {
			file.close();
		}
	}		

	protected void startMonitor() {
		isRunning = true;
		new Thread() {
			@Override
			public void run() {
				List<DownloadThread> errorThreadList = new ArrayList<DownloadThread>();
				while (isRunning)	{
					for (DownloadThread t : downloadThreads)	{
						long curThreadBytes = t.getCompleteBytesCount();
						// completeBytes is reset to zero at the end of every pass, so here it
						// builds the sum of all segment counters.
						completeBytes += curThreadBytes;
						DownloadThread.DTStatus status = t.getDownloadStatus();
						if (status == DownloadThread.DTStatus.DT_FAILED) {
							errorThreadList.add(t);
						}	
						if (status == DownloadThread.DTStatus.DT_FATAL_ERROR) {
							sendError(LanguageHelper.getString(ResourceUtils.getStringId(context, "gy_update_download_error")));
							// Ends the monitor: sendError has stopped and removed every segment.
							return;
						}
					}

					// For example, 500 of 1000 bytes gives 50.
					progress = (int)((Float.valueOf(completeBytes) / Float.valueOf(totalBytes)) * 100);
					sendProgress();
					// Saving on every pass lets a later download(int) resume each segment from its
					// last recorded count.
					saveThreadDownloadInfo();
					// Success requires the sum to equal totalBytes exactly; otherwise each segment
					// marked DT_FAILED in this pass is restarted.
					if (totalBytes == completeBytes)	{
						sendSuccess();
					}	else	{
						for (DownloadThread t : errorThreadList)	{
							restartDownloadThread(t);
						}	
					}		
					completeBytes = 0;
					errorThreadList.clear();
					
					try {
						// Sets the polling interval of half a second.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}			
				}				
			}
		}.start();
	}
	
	/**
	 * Empties the in-memory records and stores an empty string under this URL's key; commit writes
	 * it synchronously.
	 */
	private void clearDownloadInfo()	{
		if (downloadInfoList != null)	{
			downloadInfoList.clear();
		}		
		frPreferences.edit().putString(DownloadInfo.KEY_DOWNLOAD_PREFIX + downloadUrl, "").commit();
	}
	
	/**
	 * Writes the JSON array that DownloadInfo.parse reads back, with one object per current
	 * segment thread.
	 */
	private void saveThreadDownloadInfo()	{
		JSONArray array = new JSONArray();
		Log.d("cocos2d-x debug", "saving download info:");
		for (DownloadThread t : downloadThreads)	{
			try {
				JSONObject dObj = new JSONObject();
				dObj.put(DownloadInfo.KEY_DOWNLOAD_ID, t.getDownloadID());
				dObj.put(DownloadInfo.KEY_DOWNLOAD_START_BYTES, t.getStartBytes());
				dObj.put(DownloadInfo.KEY_DOWNLOAD_END_BYTES, t.getEndBytes());
				dObj.put(DownloadInfo.KEY_DOWNLOAD_COMPLETE_BYTES, t.getCompleteBytesCount());
				array.put(dObj);
				Log.d("cocos2d-x debug", String.format("  No.%02d (%02d-%02d) : S(%08d) E(%08d) C(%08d) R(%08d)", t.getDownloadID(), t.getDownloadStatus().ordinal(), t.getRestartTimes(), t.getStartBytes(), t.getEndBytes(), t.getCompleteBytesCount(), t.getRemainingBytesCount()));
			} catch (Exception e)	{
				e.printStackTrace();
			}
		}
		frPreferences.edit().putString(DownloadInfo.KEY_DOWNLOAD_PREFIX + downloadUrl, array.toString()).commit();
	}
	
	/**
	 * Stops the failed segment and starts a replacement with the same id and range. The completed
	 * count carries over so its Range header resumes where the old one stopped, and the restart
	 * count goes up by one. The replacement goes into the list slot equal to the id.
	 */
	private void restartDownloadThread(DownloadThread oldThread)	{
		Log.e("cocos2d-x debug", String.format("Thread No.%02d Recreating... S(%08d) E(%08d) C(%08d) R(%08d)", oldThread.getDownloadID(), oldThread.getStartBytes(), oldThread.getEndBytes(), oldThread.getCompleteBytesCount(), oldThread.getRemainingBytesCount()));
		oldThread.stopDownload();
		DownloadThread newThread = new DownloadThread(oldThread.getDownloadID(), this.downloadUrl, this.savedPath, oldThread.getStartBytes(), oldThread.getEndBytes());
		newThread.setCompleteBytesCount(oldThread.getCompleteBytesCount());
		newThread.setRestartTimes(oldThread.getRestartTimes() + 1);
		newThread.start();
		this.downloadThreads.set(oldThread.getDownloadID(), newThread);
	}
	
	private void sendProgress()	{
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(DownloadInfo.KEY_DOWNLOAD_PROGRESS, progress);
			jsonObj.put(DownloadInfo.KEY_DOWNLOAD_TOTAL_BYTES, totalBytes);
			jsonObj.put(DownloadInfo.KEY_DOWNLOAD_COMPLETE_BYTES, completeBytes);
			jsonObj.put(DownloadInfo.KEY_DOWNLOAD_FILE_PATH, savedPath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Message msg = obtainMessage();
		msg.what = MSG_WHAT_PROGRESS;
		msg.obj = jsonObj.toString();
		sendMessage(msg);
	}	
	
	/**
	 * Stops every segment before posting the error, so no thread keeps writing after the listener
	 * is told.
	 */
	private void sendError(String errorMsg)	{
		stopDownload();
		Message msg = obtainMessage();
		msg.what = MSG_WHAT_ERROR;
		msg.obj = errorMsg;
		sendMessage(msg);		
	}
	
	/**
	 * Stops every segment and the monitor loop before posting the saved path.
	 */
	private void sendSuccess()	{
		stopDownload();
		Message msg = obtainMessage();
		msg.what = MSG_WHAT_SUCCESS;
		msg.obj = savedPath;
		sendMessage(msg);
	}
	
	// listen download progress from thread then sends back to listener
	@Override
	public void handleMessage(Message msg) {
		// With no listener every message is dropped, including MSG_BEGIN_DOWNLOAD, so the download
		// does not start.
		if (listener == null)	{
			return;
		}
		String msgObj = (String)msg.obj;
		switch (msg.what) {
		case MSG_WHAT_ERROR:
			listener.onError(msgObj);
			break;
		case MSG_WHAT_PROGRESS:
			listener.onProgress(msgObj);
			break;	
		case MSG_WHAT_SUCCESS:
			listener.onSuccess(msgObj);
			break;
		case MSG_BEGIN_DOWNLOAD:
			// Falls through to default, which only breaks.
			download(DEFAULT_THREAD_COUNT);
		default:
			break;
		}
	}
}
