/*
 * Holds one saved segment of a split download, meaning its index, its inclusive byte range, the
 * bytes already written and a derived percent. It also rebuilds the segment set from the JSON
 * array that DownloadTask stores in preferences. parse keys each segment by its id, so
 * DownloadTask can look up a saved record by segment index directly.
 */
package com.pelvero.download;

import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadInfo {
	public int id = 0;
	public int progress = 0;
	public long startBytes = 0;
	public long endBytes = 0;
	public long completeBytes = 0;
	
	/**
	 * The full preference key appends the download URL to this prefix, giving one saved segment
	 * list per URL.
	 */
	public static final String KEY_DOWNLOAD_PREFIX = "downloadinfo_";
	
	public static final String KEY_DOWNLOAD_TOTAL_BYTES = "totalBytes";
	public static final String KEY_DOWNLOAD_FILE_PATH = "filePath";
	public static final String KEY_DOWNLOAD_PROGRESS = "progress";
	public static final String KEY_DOWNLOAD_COMPLETE_BYTES = "completeBytes";
	
	public static final String KEY_DOWNLOAD_ID = "id";
	public static final String KEY_DOWNLOAD_START_BYTES = "startBytes";
	public static final String KEY_DOWNLOAD_END_BYTES = "endBytes";

	public DownloadInfo()	{
		
	}	
	
	public DownloadInfo(int a_id, long a_startBytes, long a_endBytes, long a_completeBytes)	{
		this.id = a_id;
		this.startBytes = a_startBytes;
		this.endBytes = a_endBytes;
		this.completeBytes = a_completeBytes;
		// Percent of the inclusive range already written; e.g. 250 complete of a 0..999 range
		// gives 25.
		this.progress = (int) ((Float.valueOf(completeBytes) / Float.valueOf(endBytes - startBytes + 1)) * 100);
	}
	
	/**
	 * Reads a JSON array of objects with id, startBytes, endBytes and completeBytes into a map
	 * keyed by id. Any parse failure is caught and logged, and the entries added so far are
	 * returned, so the result is never null.
	 */
	static SparseArray<DownloadInfo> parse(String downloadInfoStr)	{
		SparseArray<DownloadInfo> downloadInfoList = new SparseArray<DownloadInfo>();
		try {
			JSONArray array = new JSONArray(downloadInfoStr);
			for (int i = 0; i < array.length(); i++)	{
				JSONObject obj = array.getJSONObject(i);
				int id = obj.getInt(KEY_DOWNLOAD_ID);
				long startBytes = obj.getLong(KEY_DOWNLOAD_START_BYTES);
				long endBytes = obj.getLong(KEY_DOWNLOAD_END_BYTES);
				long completeBytes = obj.getLong(KEY_DOWNLOAD_COMPLETE_BYTES);
				// A repeated id discards every entry parsed so far and stops, so the caller finds
				// no saved segments and every segment starts from zero.
				if (downloadInfoList.get(id, null) != null)	{
					downloadInfoList.clear();
					break;
				}		
				downloadInfoList.put(id, new DownloadInfo(id, startBytes, endBytes, completeBytes));
			}
		} catch (Exception e)	{
			e.printStackTrace();
		}		
		
		return downloadInfoList;
	}
}
