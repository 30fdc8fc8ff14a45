/*
 * Loads a native library, preferring a copy in the "update" directory on external storage. load
 * copies lib<name>.so into the data files directory, runs chmod -R 755 on that directory and tries
 * System.load on the full path. If that fails it tries the hidden Runtime.nativeLoad through
 * reflection with two signatures, and checkResult reads the string nativeLoad returns. Any failed
 * step or exception ends in System.loadLibrary on the packaged library. The static initializer
 * logs device details once, when the class is initialized.
 */
package com.pelvero.jni.loader;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxHelper;

public class NativeLoader {

	public static final String TAG = "FRLoader java";
	
	static {
		debugDumpInfo();
	}
	
	/**
	 * Returns true for a null or empty result. Otherwise it returns true only if none of the six
	 * listed substrings appear. For example, "dlopen failed: ..." contains "fail" and gives false,
	 * while "ERROR" in capitals passes because only the two listed spellings are checked.
	 */
	protected static boolean checkResult(String res) {
		boolean succ = false;
		if( (null==res) || (res.isEmpty()) || 
			((-1 == res.indexOf("error")) && (-1 == res.indexOf("Error")) &&
			 (-1 == res.indexOf("fail")) && (-1 == res.indexOf("Fail")) &&
			 (-1 == res.indexOf("cannot")) && (-1 == res.indexOf("Cannot"))) ) {
			succ = true;
		}
		return succ;
	}
	
	public static void load(Context context, String libname) {
		boolean succ = false;
		try {
			// A libname of "game" becomes "libgame.so".
			String linuxLibname = String.format("lib%s.so", libname);
			String libpath = LoaderUtils.getDataFilesDir(context);
			String sourcePath = Cocos2dxHelper.getAbsolutePathOnExternalStorage() + "update/" + linuxLibname;
			String destPath = libpath + linuxLibname;
			succ = LoaderUtils.copyFile(sourcePath, destPath, true);
			if( succ ) {
				String chmodCmd = "chmod -R 755 " + libpath;
				Process process = Runtime.getRuntime().exec(chmodCmd);
				// waitFor blocks until chmod finishes, and only an exit code of 0 counts as
				// success.
				succ = (0 == process.waitFor());
				process.destroy();
				if( !succ ) {
					Log.e(TAG, "exec \"" + chmodCmd + "\" failed!");
				} else {
					// System.load is tried first; the reflective nativeLoad runs only if it fails.
					succ = systemLoad(libpath, linuxLibname);
					if ( !succ ) {
						succ = nativeLoad(context, libpath, linuxLibname);
					}
				}
			}
		} catch( Exception e ) {
			e.printStackTrace();
			succ = false;
		}
		if(!succ) {
			//防止异常情况，避免找不到动态库
			Log.e(TAG, "load default " + libname + " library!");
			// This is the fallback when the copy, chmod or both loads fail. An
			// UnsatisfiedLinkError here is not caught and reaches the caller.
			System.loadLibrary(libname);
		}
	}
	
	protected static boolean systemLoad(String libpath, String linuxLibname) {
		boolean succ = true;
		try {
			System.load(libpath + linuxLibname);
			Log.e(TAG, "System.load " + libpath+linuxLibname + " success!");
		} catch (Exception | UnsatisfiedLinkError e) {
			succ = false;
			e.printStackTrace();
			Log.e(TAG, "System.load " + libpath+linuxLibname + " failed!");
		}
		return succ;
	}
	
	protected static boolean nativeLoad(Context context, String libpath, String linuxLibname) {
		boolean succ = true;
		ClassLoader loader = context.getClassLoader();
		// Try Runtime.nativeLoad(String, ClassLoader) first
		try {
			// If this signature does not exist, NoSuchMethodException lands in the catch and the
			// three-argument form is tried next.
			Method nativeLoadMethod = Runtime.class.getDeclaredMethod("nativeLoad", String.class, ClassLoader.class);
			nativeLoadMethod.setAccessible(true);
			Log.e(TAG, "nativeLoad1 " + libpath+linuxLibname);
			// The method is static, so invoke ignores the Runtime.class receiver.
			String res = (String) nativeLoadMethod.invoke(Runtime.class, libpath+linuxLibname, loader);
			Log.e(TAG, "nativeLoad(String, ClassLoader) method return: " + res);
			// succ starts true, so this leaves exactly the checkResult value. A result that fails
			// the check also falls through to the second signature.
			succ &= checkResult(res);
			if( succ ) {
				return succ;
			}
		} catch (Exception e) {
			Log.e(TAG, "Could not find Runtime.nativeLoad(String, ClassLoader)! try next.");
		}

		// Fall back to Runtime.nativeLoad(String, ClassLoader, String)
		try {
			Method nativeLoadMethod = Runtime.class.getDeclaredMethod("nativeLoad", String.class, ClassLoader.class, String.class);
			nativeLoadMethod.setAccessible(true);
			Log.e(TAG, "nativeLoad2 " + libpath+linuxLibname);
			// This signature takes libpath as its third argument.
			String res = (String)nativeLoadMethod.invoke(Runtime.class, libpath + linuxLibname, loader, libpath);
			Log.e(TAG, "nativeLoad(String, ClassLoader, String) method return: " + res);
			succ &= checkResult(res);
		} catch (Exception e) {
			Log.e(TAG, "Could not find Runtime.nativeLoad(String, ClassLoader, String)! return.");
			// If the second signature is missing or throws, the result is false, whatever the
			// first attempt returned.
			succ = false;
		}
		return succ;
	}
	
	private static final void debugDumpInfo() {
		String osInfo = "  OS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")\n";
		String apiInfo = "  API Level: " + android.os.Build.VERSION.SDK_INT + "\n";
		String deviceInfo = "  Device: " + android.os.Build.DEVICE + "\n";
		String modelInfo = "  Model: " + android.os.Build.MODEL + "\n";
		String productInfo = "  Product: " + android.os.Build.PRODUCT;
		Log.e(TAG, "Device Info: \n"
				+ osInfo + apiInfo + deviceInfo + modelInfo + productInfo);
	}
}
