/*
 * Runs an in-app APK update. startUpdate takes the file name from the URL, builds a save path on
 * external storage and asks the user to confirm. Confirming shows a horizontal progress dialog and
 * starts a DownloadTask with this object as its listener. Each progress callback carries JSON with
 * total and completed byte counts, which the dialog shows in KiB. On success the saved path goes
 * to install, which opens the package installer and ends the process. The context and the dialog
 * are static, and getInstance overwrites the context on every call, so dialogs use whichever
 * context was passed last.
 */
package com.pelvero.download;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.pelvero.utils.LanguageHelper;
import com.pelvero.utils.ResourceUtils;
import com.pelvero.utils.UtilsHelper;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class UpdateManager implements DownloadListener {

    /**
     * Replaced on every getInstance call, even when the singleton already exists.
     */
    private static Context mContext;
	private static ProgressDialog pd;
	
	private static UpdateManager sInstance = null;
	public static UpdateManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new UpdateManager();
		}
		mContext = context;
		return sInstance;
	}
	
	private DownloadTask downloadTask;

	public String getFileNameFromURL(String apkURL) {
		StringBuilder strBuilder = new StringBuilder(apkURL);
		return strBuilder.substring(strBuilder.lastIndexOf("/") + 1);
	}

	public void startUpdate(final String apkURL) {
		String fileName = getFileNameFromURL(apkURL);
		// No separator is added between the directory and the file name, so the result relies on
		// the returned directory path already ending in one.
		final String savedPath = new StringBuilder(
				Cocos2dxHelper.getAbsolutePathOnExternalStorage())
				.append(fileName).toString();
		Log.e("cocos2d-x debug", "savedPath = " + savedPath);
		
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(UtilsHelper.getAppName()); //设置标题
        builder.setMessage(LanguageHelper.getString(ResourceUtils.getStringId(mContext, "gy_update_msg")));
        builder.setPositiveButton(
            LanguageHelper.getString(ResourceUtils.getStringId(mContext, "gy_confirm")), 
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	// The dialog is created before the download starts so progress callbacks find
                	// pd set. setMaxProgress and updateProgress also create it lazily if it is
                	// missing.
                	createProgressDialog();
                    download(apkURL, savedPath);
                }
            });
        // There is no negative button and cancelling is off, so the only way to close the dialog
        // is to confirm, which always starts the download.
        builder.setCancelable(false);
        builder.show();
	}

	public void download(String apkURL, String savePath) {
		// Each call builds a new DownloadTask and drops the reference to the previous one.
		downloadTask = new DownloadTask(mContext);
		downloadTask.download(this, apkURL, savePath);
	}
	
	public void install(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			// ACTION_VIEW with the APK MIME type hands the file to the system installer. The
			// process is terminated straight after startActivity.
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			mContext.startActivity(intent);
			Cocos2dxHelper.terminateProcess();
		} else {
			// This branch is reached when the download reports success but no file exists at the
			// saved path.
			UtilsHelper.makeToast(
		            LanguageHelper.getString(ResourceUtils.getStringId(mContext, "gy_update_no_apk")),
		            Toast.LENGTH_LONG);
		}
	}
	
    public void createProgressDialog() {
		pd = new ProgressDialog(mContext);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setTitle(UtilsHelper.getAppName());
		pd.setMessage(
            LanguageHelper.getString(ResourceUtils.getStringId(mContext, "gy_update_title")));
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
        pd.show();
	}
	
	public void setMaxProgress(long max) {
		if(pd == null) {
			createProgressDialog();
		}
		
		// Divides bytes by 1024 so the sizes fit ProgressDialog's int values. For example,
		// 52,428,800 bytes becomes a max of 51200. Integer division truncates, so a file under
		// 1024 bytes gives a max of 0.
		pd.setMax((int)(max / 1024));
	}
	
	public void updateProgress(long progress) {
		if(pd == null) {
			createProgressDialog();
		}
		
		// Uses the same KiB scale as setMaxProgress, so the bar position stays proportional.
		pd.setProgress((int)(progress / 1024));
	}

	@Override
	public void onProgress(String jsonStr) {
		try {
			// A missing key or bad JSON throws, and the exception is caught and printed, leaving
			// the dialog as it was. The max is reset on every callback before the progress is
			// applied.
			JSONObject json = new JSONObject(jsonStr);
			long totalBytes = json.getLong(DownloadInfo.KEY_DOWNLOAD_TOTAL_BYTES);
			long completeBytes = json.getLong(DownloadInfo.KEY_DOWNLOAD_COMPLETE_BYTES);
			setMaxProgress(totalBytes);
			updateProgress(completeBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(final String errMsg) {
		// The dialog is not dismissed and cannot be cancelled, so after an error it stays on
		// screen showing the error message.
		Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
		if (pd != null) {
			pd.setMessage(errMsg);
		}
	}

	@Override
	public void onSuccess(String savedPath) {
		install(savedPath);
	}
}
