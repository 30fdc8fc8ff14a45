/*
 * Samples this process's memory on a background thread every three seconds and keeps the latest
 * totals in static fields, which getPssMemory and getUssMemory read. initFromJava starts the
 * sampler, and until its first successful read both getters return 0.
 */
package com.pelvero.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

public class MemoryInfoHelper {
	/** 实时内存大小 */
    protected static int pss = 0;
    /** 应用独占内存大小 */
    protected static int uss = 0;
    
    public static void initFromJava(Context context) {
    	 // 获得ActivityManager服务的对象
        final ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // 当前进程id
        final int[] pids = new int[] { android.os.Process.myPid() };
        new Thread() {
        	@Override
            public void run() {
                // Loops until the thread is interrupted; the pid array is built once, so every
                // pass samples the process that called initFromJava.
                while (true) {
                    Debug.MemoryInfo[] memoryInfoArray = am
                            .getProcessMemoryInfo(pids); // 获得该进程的内存信息
                    if (null != memoryInfoArray && memoryInfoArray.length > 0) {
                    	Debug.MemoryInfo memoryInfo = memoryInfoArray[0];
                        // Debug.MemoryInfo totals are in kilobytes, so the logs divide by 1024.0
                        // to show megabytes, e.g. 204800 logs as 200.0.
                        pss = memoryInfo.getTotalPss(); //获取PSS内存大小
                        uss = memoryInfo.getTotalPrivateDirty(); // 获取USS内存大小
                        Log.d("game memory", "PSS Memory: " + pss / 1024.0);
                        Log.d("game memory", "USS Memory: " + uss / 1024.0);
                    }
                    try {
                        Thread.sleep(3000); // 睡眠3秒后再读取内存信息
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt ends the loop, and the last sampled values stay in the
                        // fields.
                        break;
                    }
                }
            }
        }.start();
	}
    
    public static int getPssMemory() {
    	return pss;
    }
    
    public static int getUssMemory() {
    	return uss;
    }
}
