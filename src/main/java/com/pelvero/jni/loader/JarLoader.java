/*
 * Copies a jar from the "update" directory on external storage into the app's data files
 * directory. It then swaps the class loader held in the application's package info for a
 * DexClassLoader over that copy. The new loader's parent is the application's current class
 * loader. The replaced loader is kept for getOriginalLoader, and any exception is printed and
 * ignored.
 */
package com.pelvero.jni.loader;

import android.app.Application;
import android.content.Context;

import dalvik.system.DexClassLoader;

import org.cocos2dx.lib.Cocos2dxHelper;

public class JarLoader {

	/**
	 * Stays null unless load gets as far as retrieving the current class loader.
	 */
	private static ClassLoader originalLoader = null;

	public static ClassLoader getOriginalLoader() {
		return originalLoader;
	}

	public static void load(Application application, String jarname) {
		try {
			String jarpath = LoaderUtils.getDataFilesDir(application
					.getApplicationContext());
			String sourcePath = Cocos2dxHelper.getAbsolutePathOnExternalStorage() + "update/" + jarname;
			String destPath = jarpath + jarname;
			boolean succ = LoaderUtils.copyFile(sourcePath, destPath, true);
			// If the copy fails, load returns before any reflection, leaving the class loader
			// untouched.
			if( !succ ) {
				return;
			}
			// Walks a chain of three fields: the application's mBase, its mPackageInfo, then that
			// object's mClassLoader, whose value is swapped.
			Smith<Context> baseContext = new Smith<Context>(application, "mBase");
			Smith<Object> packageInfo = new Smith<Object>(baseContext.retrieve(), "mPackageInfo");
			Smith<ClassLoader> classLoaderField = new Smith<ClassLoader>(packageInfo.retrieve(), "mClassLoader");
			originalLoader = classLoaderField.retrieve();
			// The data files directory is used both as the location of the jar and as the
			// optimized-output directory. No native library path is given, and classes missing
			// from the jar resolve through the parent.
			classLoaderField.replace(new DexClassLoader(destPath, jarpath, null, application.getClassLoader()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
