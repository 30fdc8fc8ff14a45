package com.pelvero.utils;

/**
 * Keys for SharedPreferences entries; the first names the preference file itself.
 */
public interface GYConstants {
	/** SharedPreference 对象对应的 key */
	public static final String KEY_SHARED_PREFERENCE_NAME = "FLAMINGO_GAME";
	/** 更新下来的游戏apk文件的名字 对应的 key */
	public static final String KEY_SHARED_PREFERENCE_UPDATED_APK_NAME = "UPDATE_APK_NAME";
	/** Native framework 加载完成时用SharedPreference保存的Key */
	public static final String KEY_NATIVE_LOADER_FINISH = "NATIVE_LOADER_FINISH";
}
