/*
 * Bridges an Android host and a Cocos2d-x native layer: it gathers device, app, network, storage,
 * battery and clipboard facts for native code and runs UI work on the main thread. The constructor
 * must run first, because it stores the Context, the main-thread Handler and the clipboard manager
 * in static fields that the system-facing static methods read. initNative then registers a battery
 * receiver and pushes model, ID, brand, OS version and network status to native code through the
 * GL view's queueEvent. Other callers post messages through sendHandlerEvent or makeToast, and the
 * Handler shows dialogs and toasts or forwards network and orientation values to the GL thread.
 */
package com.pelvero.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelvero.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/** -- 工具类 */
@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class UtilsHelper {

	// Shared by every instance and static method, and replaced on each construction;
	// setScreenBrightness and setClipboardStr cast it to Activity, so it must be one for them.
	private static Context mContext					= null;
	// 运营商类型
	public enum SIMOperator
	{
		kSIMOperatorUndefined,		// 未定义
		kSIMOperatorNoSim,			// nosim
		kSIMOperatorCMCC,			// 移动
		kSIMOperatorChinaNet,		// 电信
		kSIMOperatorUnicom,			// 联通
	};
	
	// 网络类型
	public enum NetworkType
	{
		/**
		 * Only the ordinal reaches native code (0 unavailable, 1 WIFI, 2 WWAN), so reordering
		 * these constants changes what native code receives.
		 */
		kNetworkTypeUnavailable,
		kNetworkTypeWIFI,
		kNetworkTypeWWAN,
	}
	
	// The no-argument Handler binds to the calling thread's Looper, so this constructor must run
	// on a thread with a Looper, normally the main thread, for queued dialogs and toasts to be
	// handled there.
	public UtilsHelper(Context context) {
		mContext = context;
		clipboardManager  = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		// 主线程Handler
		mHandler = new Handler()
		{
	        // Each case casts msg.obj to the type its sender must supply; a mismatched object
	        // throws ClassCastException, and unknown what values are ignored.
	        @Override  
	        public void handleMessage(Message msg) 
	        {  
	        	switch (msg.what)  
	            {  
	                case MSG_TYPE_SHOW_DIALOG:
	                {
	                	// The builder may be assembled on any thread; only show() needs the main
	                	// thread, which is why it is posted here.
	                	AlertDialog.Builder builder = (AlertDialog.Builder) msg.obj;
	                	builder.show();
	                	break;
	                }
	                case MSG_TYPE_MAKE_TOAST:
	                {
	                	String text = ((Bundle)msg.obj).getString("text");
	                	Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
	                	break;
	                }
	                case MSG_TYPE_SET_NETWORK_STATUS:
	                {
	                	// Captured as a final local so the runnable can pass its ordinal to native
	                	// code on the GL thread.
	                	final NetworkType status = (NetworkType) msg.obj;
	                	Cocos2dxActivity.getGLView().queueEvent(new Runnable() {
							
							    @Override
								public void run()
								{
									nativeSetNetworkStatus(status.ordinal());
								}
						});
	                	break;
	                }
	                case MSG_TYPE_SET_SCREEN_ORIENTATION:
	                {
	                    // Unboxing means a null obj throws here, before anything reaches the GL
	                    // thread.
	                    final int ori = (Integer)msg.obj;
	                	Cocos2dxActivity.getGLView().queueEvent(new Runnable() {

							    @Override
                                public void run()
                                {
                                    // Starting from LANDSCAPE_LEFT makes any code outside 0..3 act
                                    // as left landscape, never UNKNOWN. Trace: ori 0 maps to
                                    // PORTRAIT, whose ordinal is 1, so native code receives 1;
                                    // incoming codes and sent ordinals differ.
                                    ScreenOrientation value = ScreenOrientation.DEVICE_ORIENTATION_LANDSCAPE_LEFT;

                                    // 0:竖屏 1:向左横屏 2:倒立 3:向右横屏
                                    switch (ori) {
                                        case 0:
                                            value = ScreenOrientation.DEVICE_ORIENTATION_PORTRAIT;
                                            break;
                                        case 1:
                                            value = ScreenOrientation.DEVICE_ORIENTATION_LANDSCAPE_LEFT;
                                            break;
                                        case 2:
                                            value = ScreenOrientation.DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN;
                                            break;
                                        case 3:
                                            value = ScreenOrientation.DEVICE_ORIENTATION_LANDSCAPE_RIGHT;
                                            break;
                                        default:
                                            break;
                                    }

                                    // Written on the GL thread and read by getScreenOrientation
                                    // from whatever thread calls it.
                                    _orientation = value;
                                    nativeSetScreenOrientation(_orientation.ordinal());
                                }
						});
                    	break;
	                }
	            }  
			}  
		};
		
		// A new empty list on each construction drops whatever the previous instance had added.
		UtilsHelper.blackList = new ArrayList<String>();
	}
	
	/** 初始化 */
	public void initNative()
	{
        System.out.println("begin to UtilsHelper initNative");
		// 注册电池电量和状态回调
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);  
        // Registered on the application context so the receiver is not tied to the activity; until
        // its first onReceive the battery getters return -1 and 0.
        mContext.getApplicationContext().registerReceiver(_batteryChangeReceiver, intentFilter); 
        
        // Gathered on the calling thread into finals so the runnable can capture them; getUid may
        // yield null if its lookup threw.
        final String deviceModel = getDeviceModel();
        final String uid = getUid();
        final String brand = getBrand();
        final String osVersion = getOSVersion();
        final int networkType = getNetworkType();
        LogUtil.LOGE("deviceModel:%s", deviceModel);
        // 初始化上面变量
        Cocos2dxActivity.getGLView().queueEvent(new Runnable() {
				
			@Override
			public void run()
			{
				nativeSetDeviceModel(deviceModel);
				nativeSetDeviceID(uid);
				nativeSetBrand(brand);
				nativeSetOSVersion(osVersion);
				nativeSetNetworkStatus(networkType);
			}
		});
	}
	
	/** 获取操作系统版本 */
	public String getOSVersion()
	{
		// SDK level and release joined by '#', e.g. SDK 30 with release "11" gives "30#11".
		return Build.VERSION.SDK_INT + "#" + Build.VERSION.RELEASE;
	}
	
	/** 获取设备型号 */
	public String getDeviceModel()
	{
		return Build.MANUFACTURER + "#" + Build.MODEL;
	}
	
	/** 获取品牌 */
	public String getBrand()
	{
		// Pairs the brand with the release string, not with the model.
		return  Build.BRAND + "#" + Build.VERSION.RELEASE;
	}
	
	/** 获取设备编号 */
	public String getUid()
	{
		// Cached per instance, so a second UtilsHelper looks the ID up again.
		if (mDeviceId != null) {
			return mDeviceId;
		}

		try {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Activity.TELEPHONY_SERVICE);

			if (tm != null) {
				// Can throw without telephony permission; the catch at the end then returns null.
				mDeviceId = tm.getDeviceId();
			}

			boolean bDevIdInvalid = false;

			if (mDeviceId == null) {
				bDevIdInvalid = true;
			} else {
				// Empty and the listed placeholder values count as no ID; a usable value is
				// lowercased.
				if (mDeviceId.length() == 0
						|| mDeviceId.equals("000000000000000")
						|| mDeviceId.equals("0")) {
					bDevIdInvalid = true;
				} else {
					mDeviceId = mDeviceId.toLowerCase();
				}
			}

			// 获取序列号
			if (bDevIdInvalid == true) {
				// Below this API level the flag stays true and the stored fallback ID is used.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					mDeviceId = android.os.Build.SERIAL;

					if (mDeviceId == null) {
						bDevIdInvalid = true;
					} else {
						if (mDeviceId.length() == 0
								|| mDeviceId.equals("000000000000000")
								|| mDeviceId.equals("0")
								|| mDeviceId.equals("unknown")) {
							bDevIdInvalid = true;
						} else {
							mDeviceId = mDeviceId.toLowerCase();
							bDevIdInvalid = false;
						}
					}
				}
			}

			// Last resort: a generated ID kept in private preferences, so it survives restarts
			// once written.
			if (bDevIdInvalid == true) {
				SharedPreferences sharedPreferences = mContext
						.getSharedPreferences(AUC_PREFERENCE, Activity.MODE_PRIVATE);

				StringBuffer buff = new StringBuffer();
				buff.append("EMULATOR");

				String strDeviceId = sharedPreferences.getString(PREF_EMULATOR_DEVICE_ID,
						null);

				if (strDeviceId == null || strDeviceId.equals("")) {
					String base = "1234567890abcdefghijklmnopqrstuvw";

					for (int i = 0; i < 32; i++) {
						// The index is 0..99 modulo 30, so only the first 30 characters of base
						// can be picked. Indices 0..9 occur four times in 100 and 10..29 three
						// times.
						int number = (int) (Math.random() * 100) % 30;
						buff.append(base.charAt(number));
					}

					// Lowercasing turns the prefix into "emulator", giving 8 + 32 = 40 characters.
					mDeviceId = (buff.toString()).toLowerCase();

					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString(PREF_EMULATOR_DEVICE_ID, mDeviceId);
					// commit writes synchronously, so the ID is on disk before it is returned.
					editor.commit();
				} else {
					mDeviceId = strDeviceId;
				}
			}
		}

		catch (Exception e) {
			e.printStackTrace();
			// Clearing the cache lets the next call try the whole lookup again.
			mDeviceId = null;
		}

		return mDeviceId;
	}
	
	// Uses the passed context, not mContext; returns null when there is no connection info.
	public String getMACAddress(Context context) {
        String address = null;
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        if (info != null) {
           address = info.getMacAddress();
        }
        return address;
    }
	
	/**
	   * 计算MD5值，并且是32位小写
	   */
	public String getMd5String(String str)
	{
		// A null str throws inside the try and so returns "" like any digest failure.
		MessageDigest digest = null;
		
		try
		{
    		digest = MessageDigest.getInstance("MD5");
    		digest.reset();
    		digest.update(str.getBytes("UTF-8"));
		}
		catch (Exception ex)
		{
	        ex.printStackTrace();
	        return "";
	    }

	    byte[] byteArray = digest.digest();
	    StringBuffer md5StrBuff = new StringBuffer();

	    for (int i = 0; i < byteArray.length; i++) 
	    {
	      // Masking with 0xFF stops sign extension (byte -1 becomes "ff"), and a single hex digit
	      // gets a leading zero (0x0A becomes "0a"), so the 16 digest bytes always give 32
	      // characters.
	      if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
	      {
	        md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
	      }
	      else
	      {
	        md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
	      }
	    }

	    return md5StrBuff.toString();
	}
	
	public SIMOperator getSIMOperator(Context context)
	{
		// SIM卡信息
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operatorCode = telManager.getSimOperator();
		
		SIMOperator simOperator;
		
		// Null or empty means no SIM; a present but unlisted code maps to the undefined constant;
		// several codes share one constant.
		if (operatorCode != null && !operatorCode.equals(""))
		{
			if (operatorCode.equals("46001"))
			{
                simOperator = SIMOperator.kSIMOperatorUnicom;
			}
			else if (operatorCode.equals("46000") || operatorCode.equals("46002") || operatorCode.equals("46007"))
			{
                simOperator = SIMOperator.kSIMOperatorCMCC;
			}
			else if (operatorCode.equals("46003"))
			{
                simOperator = SIMOperator.kSIMOperatorChinaNet;
			}
			else
			{
				simOperator = SIMOperator.kSIMOperatorUndefined;
			}
		}
		else
		{
			simOperator = SIMOperator.kSIMOperatorNoSim;
		}
		return simOperator;
	}
	
	// Silently drops events sent before the constructor ran; data must match the type the handler
	// case casts to.
	public static void sendHandlerEvent(int eventType, Object data) {
		if (mHandler == null) {
			return;
		}
		Message msg = mHandler.obtainMessage();
		msg.what = eventType;
		msg.obj = data;
		mHandler.sendMessage(msg);
	}
	
	 /**
	 * 获取App版本名(versionName)
	 * @return
	 */
	public static String getAppVersionName()
	{
		try
		{  
	        PackageManager manager = mContext.getPackageManager();  
	        PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
	        // Any lookup failure is caught below and turns into "".
	        return info.versionName;
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * 获取App版本代号(versionCode)
	 * @return
	 */
	public static String getAppVersionCode()
	{
		try
		{  
	        PackageManager manager = mContext.getPackageManager();  
	        PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);  
	        // The int versionCode becomes its decimal string, e.g. 42 gives "42".
	        return info.versionCode + "";
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * 获取应用名称
	 * @return
	 */
	public static String getAppName()
	{
		try
		{
			ApplicationInfo applicationInfo = mContext.getApplicationInfo();
			// If labelRes names no string resource, getString throws and the fixed fallback name
			// is returned.
			return mContext.getResources().getString(applicationInfo.labelRes);  
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "上古奇迹";
		}
	}
	
	public static String getBundleId()
	{
		return mContext.getPackageName();
	}
	
	public static int getNetworkType()
	{
		NetworkType type = NetworkType.kNetworkTypeUnavailable;
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
	    // Connected types other than WIFI and MOBILE, e.g. ethernet, stay at ordinal 0 as if
	    // offline.
	    if (info != null && info.isConnected())
	    {
	    	if(info.getType() == ConnectivityManager.TYPE_WIFI)
	        {
	            type = NetworkType.kNetworkTypeWIFI;
	        }
	        else if(info.getType() == ConnectivityManager.TYPE_MOBILE)
	        {
	            type = NetworkType.kNetworkTypeWWAN;
	        }
	    }
	    
	    return type.ordinal();
	}
	
	/** 获取时间戳, 精确到毫秒 */
	public static String getTimeStamp()
	{
		// Milliseconds since the Unix epoch as a decimal string.
		Calendar cal = Calendar.getInstance();
        long timeStamp = cal.getTimeInMillis();
        return String.valueOf(timeStamp);
	}
	
	/** 打开URL */
	public static void openURL(String url)
	{
		Uri uri = Uri.parse(url);  
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
        // Starting an activity from a non-Activity Context without FLAG_ACTIVITY_NEW_TASK throws,
        // and a URL nothing can open throws ActivityNotFoundException to the caller.
        mContext.startActivity(intent); 
	}
	
	/**
	 * 创建文件夹
	 * @param dirPath
	 * @return
	 */
	public static boolean createDirectory(String dirPath)
	{
		boolean bRet = false;
		// mkdirs also creates missing parents; a path that exists as a plain file yields false.
		File file = new File(dirPath);
		
		try
		{
			// True when the directory exists afterwards, made now or before.
			bRet = file.mkdirs() || file.isDirectory();
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
			bRet = false;
		}
		
		return bRet;
	}
	
	/**
	 * 删除文件夹
	 * */
	public static boolean removeDirectory(String dirPath)
	{
		// Children are removed depth-first before the directory itself; a path that does not exist
		// counts as success.
		File file = new File(dirPath);
		boolean bRet = false;
		
		if (file.exists())
		{
			if (file.isDirectory())
			{
				String[] names = file.list();
				
				if (names == null)
				{
					// A directory that cannot be listed cannot be emptied, so it is not removed.
					return false;
				}

				for (int i = 0; i < names.length; i++)
				{
					StringBuilder stringBuilder = new StringBuilder(dirPath);
					stringBuilder.append("/").append(names[i]);
					// Child results are ignored; if any child stays, the final delete of this
					// directory returns false.
					removeDirectory(stringBuilder.toString());
				}
			}
			bRet = file.delete();
		}
		else
		{
			bRet = true;
		}
		
		return bRet;
	}
	
	// Toast
	public static final int MSG_TYPE_MAKE_TOAST = 2;
	/* Toast提示 */
	public static void makeToast(String text, int durationType)
	{
		// Any nonzero durationType collapses to 1.
		int idx = durationType == 0 ? 0 : 1;
		
		Bundle bundle = new Bundle();
		bundle.putString("text", text);
		bundle.putInt("duration", idx);
		
		// mHandler is used without a null check, so this needs the constructor to have run.
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_TYPE_MAKE_TOAST;
		msg.obj = bundle;
		mHandler.sendMessage(msg);
	}
	
	/**
     * 获取可使用的 外部存储空间
     * @return 
     */
    public static String getAvailableExternalSize() 
    {
        // 判断是否存在SD卡
        String path = null;
        // When external storage is not mounted, the internal data partition is measured instead.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
        {
        	path = Environment.getExternalStorageDirectory().getPath();
        } 
        else 
        {
        	path = Environment.getDataDirectory().getPath();
        }
        
        StatFs stat = new StatFs(path);
        // 获取单个数据块的大小(Byte)
        long blockSize = 0; 
        // 空闲的数据块的数量
        long availableBlocks = 0;
        // API 18 added long getters; older devices use int versions that are widened.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) 
        {
        	blockSize =  stat.getBlockSizeLong();
        	availableBlocks = stat.getAvailableBlocksLong();
        } else 
        {
        	blockSize =  stat.getBlockSize();
        	@SuppressWarnings("deprecation")
			int tmpSize = stat.getAvailableBlocks();
        	availableBlocks = tmpSize;
        }
        // 返回字节大小值
        long availSize = availableBlocks * blockSize;
        // Free bytes as a string, e.g. 1000 free blocks of 4096 bytes gives "4096000".
        return String.valueOf(availSize);
    }
    
    /** 模拟器检查 */
    public static native boolean nativeCheckARM();
    
    // Does nothing when isEmulator is false; otherwise shows a non-cancelable dialog whose only
    // button ends the process.
    public static void checkEmulator(boolean isEmulator, String message)
    {
    	if (!isEmulator)
    	{
    		return;
    	}
    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    	builder.setTitle(getAppName());
    	builder.setMessage(message);
    	builder.setCancelable(false);
    	// The button text comes from the string resource named "gy_confirm", resolved through the
    	// helpers.
    	builder.setPositiveButton(LanguageHelper.getString(ResourceUtils.getStringId(mContext, "gy_confirm")),
    			new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					Cocos2dxHelper.terminateProcess();
    				}
    			});
    	// Posted so the dialog is shown on the main thread even when this is called from another
    	// thread.
    	sendHandlerEvent(MSG_TYPE_SHOW_DIALOG, builder);
    }
    
    public static boolean checkSDCard()
    {
    	// The constant goes first, so a null state gives false instead of throwing.
    	return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    
    /**
     * file转bitmap
     */
	public static Bitmap file2Bitmap(String picPath)
	{
		Bitmap image = null;
		
		try
		{
			// Reads the whole file into memory in 1 KB chunks and then decodes; any failure, or
			// data decodeByteArray cannot decode, leaves null.
			InputStream inputStream = new FileInputStream(picPath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int len = 0;
			// 每次读取流，写入字节数组
			while ((len = inputStream.read(b, 0, 1024)) != -1) 
			{
				baos.write(b, 0, len);
				baos.flush();
			}
			inputStream.close();
			// 流转字节数组
			byte[] bytes = baos.toByteArray();
			// 字节数组转图片
			image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return image;
	}
	
	
	/**
     * 获取Pss内存消耗
     * @return
     */
	public static int getPssMemory()
	{
		return MemoryInfoHelper.getPssMemory();
	}
	/**
     * 获取Uss内存消耗
     * @return
     */
	public static int getUssMemory()
	{
		return MemoryInfoHelper.getUssMemory();
	}
	
	/**
	 * 获取屏幕亮度
	 * @return
	 * @throws Settings.SettingNotFoundException
	 */
	public static float getScreenBrightness() throws Settings.SettingNotFoundException {
		float screenBrightness = 1;
		try {
			// The setting ranges 0..255 and is scaled to 0..1, e.g. 128 gives about 0.502; if it
			// is missing, 1 is returned.
			screenBrightness = Settings.System.getInt(mContext
					.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS)
					/ (float) 255;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return screenBrightness;
	}

	/**
	 * 设置屏幕亮度
	 * 
	 * @param value
	 */
	public static void setScreenBrightness(float value) {
		// Clamped to 0..1, e.g. 1.5 becomes 1; this changes only this window's brightness, not the
		// system setting.
		if (value < 0)
			value = 0;
		if (value > 1)
			value = 1;
		final float v = value;
		final Activity act = (Activity) mContext;
		// Window attributes are changed on the UI thread, so the change is posted and applies
		// after this returns.
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Window window = act.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.screenBrightness = v;
				window.setAttributes(lp);
			}
		});
	}
	
	/**
	 * 设置成自动还是手动亮度
	 * @param mode 0:手动 	1:自动
	 */
	public static void setScreenMode(int mode) {
		// Writes the global system setting, which needs the write-settings permission, else putInt
		// throws.
		Settings.System.putInt(mContext.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
	}
	
	/** 获取屏幕解析度 */
	public static String getScreenResolution()
	{
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		// Width then height in pixels for the current orientation, e.g. 1080 wide and 1920 high
		// gives "1080*1920".
		return String.format("%d*%d", dm.widthPixels, dm.heightPixels);
	}
	
	/**
	 * 获取电池电量
	 */
	public static float getBatteryLevel()
	{
		// A fraction from 0 to 1, or -1 before any broadcast or when the broadcast lacked usable
		// values.
		return _batteryLevel;
	}
	
	/**
	 * 获取电池状态
	 */
	public static int getBatteryState()
	{
		// 0 unknown, 1 discharging or not charging, 2 charging, 3 full.
		return _batteryState;
	}
	
	/**
	 * 获取所有正在运行的进程
	 */
	public static String getProcessList()
	{
		ActivityManager activityManager = (ActivityManager) mContext.getApplicationContext().getSystemService(Activity.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		 
		StringBuilder strBuilder = new StringBuilder();
		if(appProcesses != null)
		{
		    for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
		    {
		        // Each name is followed by '#', so two processes a and b give "a#b#"; a null list
		        // gives "".
		        strBuilder.append(appProcess.processName).append("#");
		    }
		}
		
		return strBuilder.toString();
	}
	
	/** 获取应用级别的MetaData */
	public static String getMetaDataByKey(String key)
	{
		String result = "";
		try 
		{
		  ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
		  Bundle bundle = appInfo.metaData;
		  // No meta-data at all makes bundle null, so the catch keeps ""; a missing key or a
		  // non-string value makes getString return null.
		  result = bundle.getString(key);
		} 
		catch (Exception e)
		{
		  e.printStackTrace();
		}
		
		return result;
	}
	
	/** 拷贝到剪切板 */
	public static boolean setClipboardStr(final String str)
	{
		Activity act = (Activity) mContext;
		// Runs later on the UI thread, so the returned true does not mean the copy succeeded.
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try
				{
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
					{
						 ClipData cd = ClipData.newPlainText("newPlainTextLabel", str); 
						 clipboardManager.setPrimaryClip(cd);
					} 
					else
					{
						 clipboardManager.setText(str);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		return true;
	}
	
	/** 获取剪切板内容 */
	public static String getClipboardStr()
	{
		String clipStr = null;
		try
		{
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			{
				// Reads on the calling thread; an empty clipboard gives null, and an item with no
				// text throws inside the try, also giving null.
				ClipData cD =  clipboardManager.getPrimaryClip();
			    if(cD != null && cD.getItemCount() > 0)
			    {
			    	ClipData.Item item = cD.getItemAt(0);
			    	clipStr = item.getText().toString();
			    }
			} 
			else
			{
				clipStr = clipboardManager.getText().toString();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return clipStr;
	}
	
	public static int getScreenOrientation()
	{
		// UNKNOWN's ordinal 0 until the first orientation message has been handled on the GL
		// thread.
		return _orientation.ordinal();
	}
	
	/** 处理电池信息 */
	private static void dealBatteryIntent(Intent intent)
	{
		// Battery Level  
        int level = intent.getIntExtra("level", -1);  
        int scale = intent.getIntExtra("scale", -1); 
        // Example: level 45 with scale 100 gives 0.45; a missing extra leaves -1 and selects the
        // -1 sentinel.
        if (level >= 0 && scale > 0)
        {
        	_batteryLevel = level / (float) scale;
        }
        else
        {
        	_batteryLevel = -1.0f;
        }

        // Battery State  
        int status = intent.getIntExtra("status", -1);  
        // Reset first so a status outside the listed cases reads as unknown.
        _batteryState = 0;
        switch (status)
        {
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
            {
                _batteryState = 1;
                break;
            }
            case BatteryManager.BATTERY_STATUS_CHARGING:
            {
                _batteryState = 2;
                break;
            }
            case BatteryManager.BATTERY_STATUS_FULL:
            {
            	_batteryState = 3;
                break;
            }
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
            default:
            {
            	_batteryState = 0;
                break;
            }   
        }
	}
    
	/** 屏幕方向枚举 */
	// 屏幕方向
	public static enum ScreenOrientation
    {
        /**
         * Ordinals 0..4 are what nativeSetScreenOrientation and getScreenOrientation hand out, so
         * the order is part of the native contract.
         */
        DEVICE_ORIENTATION_UNKNOWN,					// 未定义
        DEVICE_ORIENTATION_PORTRAIT,				// 竖屏
        DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN,	// 倒立
        DEVICE_ORIENTATION_LANDSCAPE_LEFT,			// 向左翻转
        DEVICE_ORIENTATION_LANDSCAPE_RIGHT,			// 向右翻转
    };

    // 设置设备厂商
    public static native void nativeSetBrand(String brand);

	// 设置设备ID
	public static native void nativeSetDeviceID(String deviceId);
	
	// 设置设备型号
	public static native void nativeSetDeviceModel(String deviceModel);
	
	// 设置操作系统版本
	public static native void nativeSetOSVersion(String osVersion);
	
	// 设置网络状态
	public static native void nativeSetNetworkStatus(int status);
	
	// 设置横竖屏
	public static native void nativeSetScreenOrientation(int value);

	// Preference file and key for the generated ID; renaming either loses IDs already stored on
	// devices.
	private final String AUC_PREFERENCE = "AUC";
	private final String PREF_EMULATOR_DEVICE_ID = "device_ID";
	private String mDeviceId = null;
	
	// 主线程Handler
	private static Handler mHandler						= null;
	// what codes dispatched by the Handler; MSG_TYPE_MAKE_TOAST is 2.
	public final static int MSG_TYPE_SHOW_DIALOG 	= 1;
	public static final int MSG_TYPE_SET_NETWORK_STATUS = 3;
	public static final int MSG_TYPE_SET_SCREEN_ORIENTATION = 4;

	// -1 marks that no usable battery broadcast has been seen yet.
	private static float _batteryLevel = -1;			// 电池电量
	private static int _batteryState = 0;					// 电池状态  1:放电  2:充电  3:充满
	
	// Created at class load and registered in initNative; without a handler argument, broadcasts
	// arrive on the main thread.
	private static BroadcastReceiver _batteryChangeReceiver = new BroadcastReceiver() 
	{  
        public void onReceive(Context context, Intent intent) 
        {
        	dealBatteryIntent(intent);
        }  
	
	};
	
	protected static List<String> blackList = null;
	private static ScreenOrientation _orientation = ScreenOrientation.DEVICE_ORIENTATION_UNKNOWN;
	// Set only by the constructor; until then the clipboard methods hit null inside their try
	// blocks.
	private static ClipboardManager clipboardManager;
}
