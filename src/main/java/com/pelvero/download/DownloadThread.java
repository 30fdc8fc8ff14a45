/*
 * Downloads one byte range of a URL into a shared file with an HTTP Range request. It writes at
 * startBytes plus the bytes already done, so a restarted segment resumes where it stopped. The
 * outcome is exposed through completeBytes and a volatile status that DownloadTask's monitor
 * polls: DT_FAILED makes the monitor restart the segment, and DT_FATAL_ERROR ends the whole
 * download. stopDownload clears isRunning, which the read loop checks before each buffer.
 */
package com.pelvero.download;

import android.os.Environment;
import android.util.Log;

import com.pelvero.utils.GYConstants;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadThread extends Thread implements GYConstants {	
	/**
	 * Sets the read buffer to 8 KB.
	 */
	private static final int MAX_BUFFER_SIZE = 1024 * 8;
	
	public enum DTStatus	{
		DT_NOT_START, DT_RUNNING, DT_SUCCESS,
		DT_FAILED, DT_FATAL_ERROR, DT_CANCEL
	};

	private String downloadUrl;
	private String savedPath;
	private int id = -1;
	private LocalRandomAccessFile lraFile;
	private long startBytes;
	private long endBytes;
	private long completeBytes;
	private int restartTimes;
	private volatile boolean isRunning;
	private volatile DTStatus status;
	
	public DownloadThread(int a_id, String a_url, String a_savedPath, long a_startBytes, long a_endBytes) {
		this.id = a_id;
		// Starts at 1; restartDownloadThread gives each replacement the old value plus one.
		this.restartTimes = 1;
		this.downloadUrl = a_url;
		this.savedPath = a_savedPath;
		this.startBytes = a_startBytes;
		this.endBytes = a_endBytes;
		this.completeBytes = 0;
		this.status = DTStatus.DT_NOT_START;			
		this.isRunning = false;
	}
	
	public int getDownloadID()	{
		return this.id;
	}
	
	public int getRestartTimes()	{
		return this.restartTimes;
	}
	
	public void setRestartTimes(int a_value)	{
		this.restartTimes = a_value;
	}

	public long getStartBytes()	{
		return this.startBytes;
	}

	public long getEndBytes()	{
		return this.endBytes;
	}
	
	public void setCompleteBytesCount(long a_completeBytes)	{
		this.completeBytes = a_completeBytes;
	}
	
	public long getCompleteBytesCount()	{
		return this.completeBytes;
	}
	
	/**
	 * The range is inclusive, hence the +1. For example, start 0, end 124 and 100 bytes done leave
	 * 25.
	 */
	public long getRemainingBytesCount()	{
		synchronized (this) {
			return endBytes - startBytes - completeBytes + 1;
		}
	}
	
	/**
	 * For example, 50 of a 0..99 range gives 50.
	 */
	public int getProgress()	{
		synchronized (this) {
			return (int) ((Float.valueOf(completeBytes) / Float.valueOf(endBytes - startBytes + 1)) * 100);
		}
	}
	
	public DTStatus getDownloadStatus()	{
		return status;
	}	
	
	/**
	 * Resetting to DT_NOT_START means the monitor neither restarts this segment nor treats it as
	 * fatal.
	 */
	public void stopDownload()	{
		status = DTStatus.DT_NOT_START;
		synchronized (this) {
			isRunning = false;	
		}		
	}	
	
	@Override
	public void run() {
		status = DTStatus.DT_RUNNING;
		isRunning = true;		
		// A storage state other than mounted is fatal and ends the whole download.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))	{
			status = DTStatus.DT_FATAL_ERROR;
			return;
		}	
			
		// A resumed segment that is already full finishes without any request.
		if (this.getRemainingBytesCount() == 0)	{
			status = DTStatus.DT_SUCCESS;
			return;
		}
		
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			// A negative remainder means the saved count overshoots the range, so the segment
			// restarts from its first byte.
			if (this.getRemainingBytesCount() < 0)	{
				this.completeBytes = 0;
			}			
			URL url = new URL(this.downloadUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Accept", "application/vnd.android.package-archive, */*");
			// For example, start 125, end 249 and 50 done request bytes=175-249.
			conn.setRequestProperty("Range", String.format("bytes=%d-%d", this.startBytes + this.completeBytes, this.endBytes));		
			Log.e("cocos2d-x debug", String.format("Thread No.%02d download range: %08d - %08d, completed: %08d", this.id, this.startBytes + this.completeBytes, this.endBytes, this.completeBytes));
		
			conn.connect();
	
			is = conn.getInputStream();
			// The file is positioned at the first byte still missing, matching the Range header.
			this.lraFile = new LocalRandomAccessFile(this.savedPath, this.startBytes + this.completeBytes);
			
			byte[] readBuffer = new byte[MAX_BUFFER_SIZE];
			int len = -1;
			// Reads until end of stream or a stop request; a stop leaves status unchanged unless
			// bytes are exhausted or exceeded. A stream that ends short, or a failed write, fails
			// the segment so that the monitor restarts it.
			while (isRunning && (len = is.read(readBuffer)) >= 0) {
				if (lraFile.write(readBuffer, 0, len) < 0) {
					throw new IOException("write failed");
				}
				completeBytes += len;
			}
			
			if (getRemainingBytesCount() == 0)	{
				status = DTStatus.DT_SUCCESS;
			}	else if (getRemainingBytesCount() < 0 || isRunning)	{
				status = DTStatus.DT_FAILED;
			}
			conn.disconnect();
			lraFile.close();
			is.close();
		} catch (MalformedURLException e) {
			// A malformed URL cannot succeed on retry, so it is marked fatal.
			Log.e("cocos2d-x debug error", String.format("Thread No.%d error occured! %d", this.id, 1));
			status = DTStatus.DT_FATAL_ERROR;
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("cocos2d-x debug error", String.format("Thread No.%d error occured! %d", this.id, 2));
			// Any I/O failure marks the segment failed, and the monitor restarts it with the bytes
			// counted so far.
			status = DTStatus.DT_FAILED;
			e.printStackTrace();
		} finally {
			if (conn != null)	{
				conn.disconnect();
			}		
			if (lraFile != null) {
				try {
					lraFile.close();
				} catch (IOException e) {
					Log.e("cocos2d-x debug error", String.format("Thread No.%d error occured! %d", this.id, 4));					
					e.printStackTrace();
				}
			}	
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e("cocos2d-x debug error", String.format("Thread No.%d error occured! %d", this.id, 5));					
					e.printStackTrace();
				}
			}	
		}	
	}
}
