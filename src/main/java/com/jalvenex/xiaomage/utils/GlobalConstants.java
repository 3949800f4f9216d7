/*
 * Collects app-wide constants: server domains, Handler message codes, WeChat identifiers, a
 * preferences name, show-message keys, network notification codes and download paths.
 * DOWN_DIR_NAME is computed from the external storage directory when the class is first
 * initialised.
 */
package com.jalvenex.xiaomage.utils;

import android.os.Environment;

public class GlobalConstants {

	/** 测试环境域名 */
	public static final String DEBUG_HTTP_URL_DOMAIN = "http://m.dev.shopapp.example/";
	/** 线上发布域名 */
	public static final String HTTP_URL_DOMAIN="http://m.bshop.shopapp.example/";
	
	/**
	 * These are the what codes for the Messages NativeJavaScripInterface posts to its Handler;
	 * they must differ from each other and from any other code that Handler receives.
	 */
	public static final int DO_JAVASCRIP_GETLOCATION = 1;
	public static final int DO_JAVASCRIP_PAY = 2;
	public static final int DO_GETSTORAGE_SUCCESS = 4;
	public static final int DO_GETSTORAGE_FAIL = 5;

	public static final String SHAREDPREFERENCES_NAME = "app_state";
	
	/**获取微信APP_ID */
	public static final String APP_ID = "YOUR_WX_APP_ID";
	/** 商户号*/
	public static final String MCH_ID = "YOUR_MCH_ID";
	
	public static final String NOTIFY_GOTO_PAY = "NOTIFY_GOTO_PAY";

	public static class ShowMsgActivity {
		public static final String STitle = "showmsg_title";
		public static final String SMessage = "showmsg_message";
		public static final String BAThumbData = "showmsg_thumb_data";
	}

	
	/** 网络广播消息 */
	public static final int MSG_NOTIFY_NO_NETWORK = 0x0008;
	public static final int MSG_NOTIFY_NETWORK = 0x0009;
	
	/** 外置储存卡目录 */
	public static final String APP_CACHE_DIRNAME = "/xiaomageCache";
	/**下载apk目录 */
	public static final String DOWN_DIR_NAME = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/Mydownload/";
	/** 存储的apk文件名称 */
	public static final String DOWN_FILE_NAME = "shopapp.apk";
 
}
