package com.landavia.suizhen.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.landavia.suizhen.android.entity.Doctor;

import java.io.File;
import java.util.Map;

public class AppToolKit extends Application
{
	// 是否KitKat以上
	public final static boolean isKitKat = Build.VERSION.SDK_INT >= 19;
	
	//是否退出程序
	public static boolean isExit = false;
	
	//用户ID
	public static String userID = "";
	//Token
	public static String token = "";
	//手机号码
	public static String mobile = "";
	//状态
	public static String status = "";
	//医生信息
	public static Doctor doctor=new Doctor();
	//App类型
	public static final int APP_TYPE = 1;
	//认证未通过
	public static final int STATUS_CHECK_FAILED = 1;
	//认证正在认证
	public static final int STATUS_CHECKING = 2;
	//还未认证
	public static final int STATUS_NO_CHECK = 3;
	//认证通过
	public static final int STATUS_PASS = 0;

	//手机存储路径
	private static String storePath = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Set in onCreate, where the folder name can be read from the resources. mkdir creates only
	 * the last directory, so storePath must already exist.
	 */
	public static String rootPath;

	//Shared首选项
	public static SharedPreferences sharedPrefer;
	
	/**
	 * MainActivity saves the login under these preference keys. Renaming either one drops every
	 * saved login.
	 */
	public static final String KEY_TOKEN="KEY_TOKEN";
	public static final String KEY_MOBILE="KEY_MOBILE";
	//诊断类型
	public static Map<String, String> diseaseKindMap;
	
	private static AppToolKit mInstance;
	
	private static Handler mHandler;
	
	/**
	 * Returns null until Application.onCreate has run.
	 */
	public static AppToolKit getInstance()
	{
		return mInstance;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// Set before anything else, so getInstance works for any code that runs after onCreate.
		mInstance = this;
		mHandler = new Handler();
		
		rootPath = storePath + File.separator + getString(R.string.app_root);
		//初始化主存储目录
		File dir=new File(rootPath);
		if(!dir.exists())
			dir.mkdir();
		
		initImageLoader(getApplicationContext());
	}
	
	/**
	 * 初始化图片加载库
	 * @param context
	 */
	private static void initImageLoader(Context context)
	{
		// ImageLoader must be initialised once, before any image is shown. Doing it here runs it
		// ahead of every activity.
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
		ImageLoader.getInstance().init(config);
	}

	/**
	 * @return the mHandler
	 */
	public static Handler getMainHandler()
	{
		return mHandler;
	}
}
