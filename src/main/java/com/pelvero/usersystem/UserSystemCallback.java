package com.pelvero.usersystem;

/**
 * Hands the results of the user system (login, logout, purchase, extra calls, init) to native.
 */
public class UserSystemCallback {
	private static UserSystemCallback sInstance = null;

	/**
	 * Created on first call. The class has no instance state; the native methods do the work.
	 */
	public static UserSystemCallback getInstance() {
		if (sInstance == null) {
			sInstance = new UserSystemCallback();
		}
		return sInstance;
	}

	/**
	 * These are implemented in the game library. Calling one before it is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public native void nativeLoginCallback(String msg);
	public native void nativeLogoutCallback(String msg);
	public native void nativePurchaseCallback(String msg);
	public native void nativeExtraCallback(String msg);
	public native void nativeInitCallback(String msg);
}
