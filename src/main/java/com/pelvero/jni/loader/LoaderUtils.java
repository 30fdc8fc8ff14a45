package com.pelvero.jni.loader;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LoaderUtils {

	/** The app's files folder, ending in "/". */
	public static String getDataFilesDir(Context context) {
		// Callers append file names directly to this path.
		return context.getFilesDir().getAbsolutePath() + "/";
	}

	/**
	 * True when {@code to} then holds the bytes of {@code from}; false when {@code from} is missing
	 * or the copy fails. Without overwrite an existing {@code to} is kept.
	 */
	public static boolean copyFile(String from, String to, boolean overwrite) {
		File source = new File(from);
		File dest = new File(to);
		if (!source.isFile()) {
			return false;
		}
		// Without overwrite, an existing dest counts as a success even when its bytes differ from
		// the source.
		if (dest.exists() && !overwrite) {
			return true;
		}
		// Opening the output truncates dest, so a copy that fails midway leaves a partial file and
		// returns false.
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
