/*
 * Hosts the app's main WebView shell: it shows a remote home page while the network is up and a
 * bundled offline page while it is down. It bridges the page to native code through a JavaScript
 * interface that posts to mHandler, which answers by loading "javascript:" URLs that call page
 * functions. onCreate sets up the wxApi, starts location (which, after any permission prompt,
 * creates the DAO and initializes the WebView), and registers three receivers that onDestroy
 * unregisters. A network-up message also starts a version check that can download an APK through
 * DownloadManager and launch its installer. Payment results arrive as "upWebView" broadcasts and
 * are routed to callback names the page stored earlier.
 */
package com.jalvenex.xiaomage.wxapi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jalvenex.xiaomage.R;
import com.jalvenex.xiaomage.application.MyApplication;
import com.jalvenex.xiaomage.dao.SQLiteDAOImpl;
import com.jalvenex.xiaomage.entity.LocationInfo;
import com.jalvenex.xiaomage.entity.Parameter;
import com.jalvenex.xiaomage.nativeinterface.NativeJavaScripInterface;
import com.jalvenex.xiaomage.receiver.ConnectionChangeReceiver;
import com.jalvenex.xiaomage.utils.GlobalConstants;
import com.jalvenex.xiaomage.utils.ShowToast;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate and onNewIntent both pass their intent to wxApi.handleIntent with this handler, so
 * onReq and onResp also run for the intents that launch or re-deliver this activity.
 */
@SuppressLint("InflateParams")
@TargetApi(Build.VERSION_CODES.M)
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private static final String TAG = "WXEntryActivity";
	
	/**
	 * Shared handle taken from the application object in initwxApi, not created here.
	 */
	private IWXAPI wxApi;
	
	private WebView mWebView;
	private MyApplication app;
	/**
	 * Mirrored into the application object on every connectivity message, so other code can read
	 * the current state from there.
	 */
	private boolean ishasNetWork;
	private ConnectionChangeReceiver netWorkReceiver;
	/**
	 * Set by a DO_JAVASCRIP_PAY message; MyReceiver reads index 0 for success, 1 for failure and 2
	 * for cancel, so the page must send these names before a payment result arrives.
	 */
	private ArrayList<String> payCallBackNames;
	private MyReceiver mReceiver;
	private SQLiteDAOImpl dao;
	
	/**
	 * Id returned by DownloadManager.enqueue; on pre-M devices a completion broadcast installs
	 * only when its id equals this value.
	 */
	private long reference;
	/**
	 * Filled from the version-check response and read later by every download path, so it is only
	 * meaningful after checkVersion has succeeded.
	 */
	private String apkUrl;
	private DownLoadCompleteReceiver receiver;
	private DownloadManager downManager;
	/**
	 * True on API 23 and above; chooses runtime permission requests and the file-path install
	 * route over the content-Uri route.
	 */
	public boolean is_6_0_version = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	/**
	 * Set from force_update (1 gives false, 0 gives true; other values keep the previous value,
	 * initially false) and applied to both update dialogs.
	 */
	protected boolean cancelable;
	/**
	 * Starts at creation time, so a back press within 2000 ms of creation with no WebView history
	 * finishes the activity at once.
	 */
	private long exitTime = System.currentTimeMillis();
	/**
	 * Raised by loadWebView and consumed once in doUpdateVisitedHistory, so the page it loads
	 * becomes the root of the back history.
	 */
	protected boolean needClearHistory;
	protected Timer timer;
	/**
	 * Kept so onDestroy can remove the updates; it stays null if initLocation never ran.
	 */
	private LocationListener locationListener;
	
	//接收页面传过来的参数
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// The JavaScript bridge and ConnectionChangeReceiver both hold this handler; routing
		// through it keeps every WebView call on the main thread, where the handler was created.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GlobalConstants.DO_JAVASCRIP_GETLOCATION:
				// Location messages carry the callback name at index 1 and the JSON at index 2;
				// index 0 is not read. Example: name "onLoc" and JSON {"a":1} give
				// javascript:onLoc('{"a":1}').
				ArrayList<String> locationParams = (ArrayList<String>) msg.obj;				
				String methodName = locationParams.get(1);
				String getLocationJson = locationParams.get(2);
				String getLocationScript = "javascript:" + methodName + "('" + getLocationJson + "')";
				Log.e("devtag", "getLocationScript:" + getLocationScript);
				mWebView.loadUrl(getLocationScript);
				break;
			case GlobalConstants.DO_JAVASCRIP_PAY:
				// Only stored here; nothing is sent to the page until a payment broadcast reaches
				// MyReceiver.
				payCallBackNames = (ArrayList<String>) msg.obj;
				break;
			case GlobalConstants.DO_GETSTORAGE_SUCCESS:
				ArrayList<String> successParams = (ArrayList<String>) msg.obj;
				Log.e("devtag", "list0:" + successParams);
				// Storage messages use index 0 for the callback name and index 1 for the JSON,
				// unlike the location layout above.
				String  jsName = successParams.get(0);
				String getSuccessParamJson = successParams.get(1);
				String getstorageSuccessScript = "javascript:" + jsName + "('" + getSuccessParamJson + "')";
				Log.e("devtag", "setstorageSuccessScript:" + getstorageSuccessScript);				
				mWebView.loadUrl(getstorageSuccessScript);
				break;
			
			case GlobalConstants.DO_GETSTORAGE_FAIL:
				ArrayList<String> failParams = (ArrayList<String>) msg.obj;
				Log.e("devtag", "list2:" + failParams);
				String failJsName = failParams.get(0);
				String getFailParamJson = failParams.get(1);
				String getstorageFailScript = "javascript:" + failJsName + "('" + getFailParamJson + "')";
				Log.e("devtag", "getstorageFailScript:" + getstorageFailScript);
				mWebView.loadUrl(getstorageFailScript);
				break;			
				
				//*********************网络监视************************//
			case GlobalConstants.MSG_NOTIFY_NO_NETWORK:
				// With no network the offline asset page replaces whatever was showing.
				ishasNetWork = false;
				app.setNetWorkState(ishasNetWork);	
				readHtmlFromAssets();
				break;
			case GlobalConstants.MSG_NOTIFY_NETWORK:				
				ishasNetWork = true;
				app.setNetWorkState(ishasNetWork);
				// The version check and the reload both run on every network-up message;
				// loadWebView also clears the back history after the home page loads.
				checkVersion(); 
				Log.e("devtag", "开始加载网页！！");
				loadWebView("http://m.mall.example/v4/#/home");
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before findViewById, and initwxApi must run before doLocation
		// because it assigns app, which initLocation and the bridge use.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);		
		mWebView = findViewById(R.id.webView);
		initwxApi();
		doLocation();
		registerUpWebViewReceiver();
		registerNetWorkReceiver();
		registerDownReceiver();
	}


	private void registerUpWebViewReceiver() {
		IntentFilter filter = new IntentFilter("upWebView");
		mReceiver = new MyReceiver();
		// Delivery is limited to senders holding this package's PAY_RESULT permission.
		registerReceiver(mReceiver, filter, getPackageName() + ".permission.PAY_RESULT", null);
	}

	//返回上一页面
	public void goBack(View view) {
		// With no history to go back to, the current page is reloaded instead.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			mWebView.reload();
		}
	}
		
	
	private void doLocation() {
		// On API 23+ the GPS prompt comes first and only coarse location is checked; if it is
		// missing, five permissions are requested with code 1, and onRequestPermissionsResult
		// initializes the WebView whether or not they are granted. Before API 23 location starts
		// at once.
		if (is_6_0_version) {
			Toast.makeText(this, "is_6_0_version", Toast.LENGTH_SHORT).show();
			initGPS();
			if (ContextCompat.checkSelfPermission(WXEntryActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "开始申请权限！！", Toast.LENGTH_SHORT).show();
				ActivityCompat.requestPermissions(WXEntryActivity.this,
						new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, 
						Manifest.permission.CHANGE_WIFI_STATE,Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

			} else {
				Toast.makeText(this, "已经有权限！！开始定位！！！", Toast.LENGTH_SHORT).show();
				initLocation();
			}
		} else {
			initLocation();
		}
	}


	//读取本地html界面
	private void readHtmlFromAssets() {
		try {
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);
			// A colour value of 0 makes the WebView background fully transparent behind the
			// offline page.
			mWebView.setBackgroundColor(0);
			mWebView.loadUrl("file:///android_asset/offline/offline.html");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	//注册网络状态改变的广播
	private void registerNetWorkReceiver() {
		IntentFilter intentFilterNetState = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver is handed mHandler so it can post the MSG_NOTIFY_ network messages handled
		// above.
		netWorkReceiver = new ConnectionChangeReceiver(mHandler);
		registerReceiver(netWorkReceiver, intentFilterNetState);
	}


	//注册下载完成的广播
	private void registerDownReceiver() {
		IntentFilter filter = new IntentFilter();
		// Both actions go to the same receiver, which tells them apart by action.
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		receiver = new DownLoadCompleteReceiver();
		registerReceiver(receiver, filter);
	}
	
	private void initGPS() {
		LocationManager locManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		boolean enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// The dialog appears only when the GPS provider is off; it does not block, so doLocation
		// goes on to the permission check straight away.
		if (!enabled) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage("请打开GPS");
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// 转到手机设置界面，用户设置GPS
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, 0); // 设置完成后返回到原来的界面
				}
			});
			dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}


	//初始化微信接口
	private void initwxApi() {
		app = (MyApplication) getApplication();
		wxApi = app.getIWXAPI();
		// Passes the launching intent to the wxApi so onReq or onResp can run for it.
		wxApi.handleIntent(getIntent(), this);

	}

	/**
	 * 初始化WebView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mWebView = findViewById(R.id.webView);
		// JavaScript, DOM storage, databases and the application cache are all enabled before the
		// bridge is added and the home page is loaded.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);  
		WebView.setWebContentsDebuggingEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setDatabaseEnabled(true);
		String cacheDirPath = getFilesDir().getAbsolutePath()+GlobalConstants.APP_CACHE_DIRNAME;
        Log.i(TAG ,"cacheDirPath="+cacheDirPath);
		//设置应用缓存路径
		mWebView.getSettings().setAppCachePath(cacheDirPath);  
		//开启缓存功能
		mWebView.getSettings().setAppCacheEnabled(true);  
		// Pages reach the bridge as window.NativeInterface; it gets mHandler so its results come
		// back through handleMessage.
		mWebView.addJavascriptInterface(new NativeJavaScripInterface(this, app, mHandler), "NativeInterface");

		mWebView.setWebViewClient(new WebViewClient() {
			//链接跳转都会走这个方法  
			public boolean shouldOverrideUrlLoading(WebView view, String url) {				
				Log.e("devtag", "url:" + url);							
				// Any URL whose host differs from the shop host is handed to another app via
				// ACTION_VIEW; a "tel:" URL, for example, parses with a null host and also goes
				// outside.
				if (!"m.mall.example".equals(Uri.parse(url).getHost())) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				// Same-host links load in this WebView; returning true means the WebView does not
				// load the URL a second time itself.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {				
				// History is cleared only on the first update after loadWebView, then the flag
				// drops until the next loadWebView call.
				if (needClearHistory) {
					needClearHistory = false;
					mWebView.clearHistory();
				}
				super.doUpdateVisitedHistory(view, url, isReload);
			}	

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			}

		});
		loadWebView("http://m.mall.example/v4/#/home");
	}

	public void loadWebView(String Url) {
		// The flag is set before loading so the history update for this navigation is the one that
		// clears older entries.
		needClearHistory = true;
		mWebView.loadUrl(Url);
	}

	// 退出应用的时候销毁广播接收者
	@Override
	protected void onDestroy() {
		// Unregisters the three receivers registered in onCreate; location updates are removed
		// only if initLocation created a listener.
		unregisterReceiver(receiver);
		unregisterReceiver(netWorkReceiver);
		unregisterReceiver(mReceiver);
		if (locationListener != null) {
			((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
		}
		super.onDestroy();
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return the newest one.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {

	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case 6: // 由微信启动
			Toast.makeText(this, R.string.launch_from_wx, Toast.LENGTH_SHORT).show();
			break;
		default:			
			break;
		}
	}

	//下载并安装
	private void downUpTask(String apkUrl) {
		// Any earlier copy at this path is deleted first; both branches then start the same
		// download.
		File file = new File(GlobalConstants.DOWN_DIR_NAME + "jalvenex.apk");
		if (file.exists()) {
			file.delete();
			doLoading(apkUrl);
		} else {
			doLoading(apkUrl);
		}
	}


	private void doLoading(String apkUrl) {
		Toast.makeText(WXEntryActivity.this, "正在下载最新版本....", Toast.LENGTH_SHORT).show();
		// Each call enqueues a fresh request, overwriting reference, so only the latest download
		// matches on pre-M devices.
		Request request = new Request(Uri.parse(apkUrl));
		// 指定在什么网络下进行下载，可以同时指定多个网络
		request.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);
		// 指定下载过程中和下载完成后通知栏的显示情况(下载完成后，只有指定VISIBILITY_VISIBLE或者VISIBILITY_VISIBLE_NOTIFY_COMPLETED才会显示通知栏)
		request.setNotificationVisibility(Request.VISIBILITY_VISIBLE);
		// 通知栏显示的标题
		request.setTitle("下载");
		// 在系统下载管理界面中可见
		request.setVisibleInDownloadsUi(true);
		// 指定下载文件的MimeType类型，一般手机会自动弹出可以处理该MimeType的应用程序。
		request.setMimeType("application/vnd.android.package-archive");
		// 下载的文件的描述文字，还是和通知栏显示内容的描述
		request.setDescription("正在下载最新版本....");
		// 是否允许在漫游的情况下下载此程序
		request.setAllowedOverRoaming(false);
		// 指定下载到外部存储的公共目录Mydownload下
		request.setDestinationInExternalPublicDir("Mydownload", "jalvenex.apk");
		// 获得下载系统服务对象
		downManager = (DownloadManager) getSystemService(Service.DOWNLOAD_SERVICE);
		// 把下载请求加入到系统服务队列中,获得下载引用
		reference = downManager.enqueue(request);

	}

	
	private void installAPK() {
		// After the installer starts, this app kills its own process.
		File file = new File(GlobalConstants.DOWN_DIR_NAME + "jalvenex.apk");
		if (file.exists()) {
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(installIntent);
			Process.killProcess(Process.myPid());
		} else {
			ShowToast.Toast(getApplicationContext(), "没有找到该文件！");
		}
	}
	

	/**
	 * Request code 0 sends the answer to onRequestPermissionsResult, which resumes the download
	 * with apkUrl when it is granted.
	 */
	private void downloadWithPermission(String permission){
		//测试当前是否有该权限
		if(ContextCompat.checkSelfPermission(getApplicationContext(), permission)!= PackageManager.PERMISSION_GRANTED){
			ActivityCompat.requestPermissions(this,new String[]{permission},0);
		}else {
			downUpTask(apkUrl);
		}
	}
	
	
	private class DownLoadCompleteReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			// The download id defaults to -1 when the extra is absent. On API 23+ the file at the
			// fixed path is installed whatever the id; before that the id must match reference and
			// the installer gets a content Uri from the DownloadManager.
			if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				// 获得下载完成的下载请求“请求下载文件”的引用
				long myDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				if (is_6_0_version) {
					installAPK();
				}else {
					if (reference == myDownloadId) {
						Intent install = new Intent(Intent.ACTION_VIEW);
						// 通过downManager.getUriForDownloadedFile()获得的是下载文件的Uri（content://……）
						Uri downloadFileUri = downManager.getUriForDownloadedFile(reference);
						install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
						install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(install);
						Process.killProcess(Process.myPid());
					}
				}			

			} else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
				Toast.makeText(WXEntryActivity.this, "别瞎点！！！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	
	/**
	 * Sends the installed versionCode as version_no. The response's "data" value is read as text
	 * and parsed again, so it works whether the server nests an object or a JSON string. Example:
	 * need_update 1 with force_update 1 shows a dialog that cannot be dismissed, whose button
	 * starts doUpApplication.
	 */
	private void checkVersion() {		
		try {
			PackageManager manager = this.getPackageManager();  
			PackageInfo info = manager.getPackageInfo("com.jalvenex.xiaomage", 0);
			int versionCode = info.versionCode; 
			String versionUrl = "http://m.mall.example/mall/shop/api/?dis=home/version&rsp=json&apk_type=1&version_no="+versionCode;
			OkGo.get(versionUrl).execute(new StringCallback() {

				@Override
				public void onSuccess(String s, Call call, Response response) {
					try {
						JSONObject json = new JSONObject(s);
						Log.e("devtag", "json"+json);
						JSONObject data = new JSONObject(json.getString("data"));
						apkUrl = data.getString("apk_url");
						int need_update = data.getInt("need_update");
						int force_update = data.getInt("force_update");

						//是否是强制升级
						switch (force_update) {
						case 1:
							cancelable = false;
							break;
						case 0:
							cancelable = true;
							break;
						default:
							break;
						}


						if (need_update == 1) {
							AlertDialog.Builder builder = new AlertDialog.Builder(WXEntryActivity.this);
							View view = getLayoutInflater().inflate(R.layout.dialog_up, null);
							final AlertDialog dialog = builder.create();
							view.findViewById(R.id.btn_Up).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									doUpApplication();
									// The dialog closes only after the upgrade has started; with
									// cancelable false this button is the only way out.
									dialog.cancel();
								}
							});
							dialog.setTitle(R.string.app_tip);
							dialog.setCancelable(cancelable);
							dialog.setIcon(R.drawable.ic_launcher);
							dialog.setView(view);
							dialog.create();
							dialog.show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * 正式升级APP
	 */
	private void doUpApplication() {
		// A file already sitting in Mydownload skips the download and goes straight to the install
		// dialog; otherwise API 23+ first needs storage permission.
		if (is_6_0_version) {
			if (ishasdownloaded()) {
				doLoaded();
			}else {
				downloadWithPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
		} else {
			if (ishasdownloaded()) {
				doLoaded();				
			}else {
				downUpTask(apkUrl);
			}
		}
	}


	//安装包已下载时弹出安装对话框
	private void doLoaded() {
		// The install button does not close this dialog; installAPK ends the process once the
		// installer starts.
		AlertDialog.Builder builder = new AlertDialog.Builder(WXEntryActivity.this);
		View view = getLayoutInflater().inflate(R.layout.dialog_install, null);
		view.findViewById(R.id.btn_Install).setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				installAPK();				
			}
		});
		builder.setTitle(R.string.app_tip).setCancelable(cancelable).setIcon(R.drawable.ic_launcher)
		.setView(view).setNegativeButton("", null).create().show();
	}


	//再按一次退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 判断用户是否点击了“返回键”
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Back first walks the WebView history. With none left it needs two presses within 2000
		// ms: presses at t=5000 and t=6500 show the toast, then finish, since 1500 is not over
		// 2000.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
		} else if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
		return true;
	}


	/**
	 * 初始化Location
	 */
	public void initLocation() {
		// The DAO and WebView are created before location so the page starts even if location
		// fails; updates then come from GPS every 1000 ms or 1 metre, seeded with the last known
		// fix.
		dao = new SQLiteDAOImpl(this);
		app.setDao(dao);
		initWebView();
		//获取定位服务
		LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 1000, 1.0f, locationListener = new LocationListener() {

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
					Log.e("devtag", "onStatusChanged");				
				}

				@Override
				public void onProviderEnabled(String provider) {
					Log.e("devtag", "onProviderEnabled");				
				}

				@Override
				public void onProviderDisabled(String provider) {
					Log.e("devtag", "onProviderDisabled");				
				}

				@Override
				public void onLocationChanged(Location location) {
					Log.e("devtag", "onLocationChanged");				
					updateToNewLocation(location);
					Log.e("devtag", location.getLatitude()+"--------->"+location.getLongitude());
				}
		});
		Location bestLocation = getBestLocation(locManager);
		if (bestLocation != null) {
			updateToNewLocation(bestLocation);
		}
	}


	private void updateToNewLocation(Location location) {
		Log.e("devtag", "updateToNewLocation");
		LocationInfo mLocationInfo = new LocationInfo();
		// Coordinates are stored as strings in a new LocationInfo, replacing the previous one in
		// the application object.
		String mLatitude = "" + location.getLatitude();
		String mLongitude = "" + location.getLongitude();		
		mLocationInfo.setLatitude(mLatitude);
		mLocationInfo.setLongitude(mLongitude);
		Log.e("devtag", "mLocationInfo:"+mLocationInfo);
		app.setmLocationInfo(mLocationInfo);
	}


	private Location getBestLocation(LocationManager locMgr) {
		Location targetLocation = null;
		if (locMgr != null) {
			// The last GPS fix is preferred and the network fix is the fallback; the result is
			// null if neither provider has one.
			targetLocation = locMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER); // 通过GPS获取位置
			if (targetLocation == null) {
				targetLocation = locMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); // 通过网络获取位置
			}
		}
		return targetLocation;
	}


	private boolean ishasdownloaded() { 
		// Looks in the same public Mydownload directory where doLoading saves the download.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Mydownload/"
				+ "jalvenex.apk");
		if (file.exists()) {		
			return true;
		}
		return false;
	}


	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("upWebView".equals(action)) {
				// A missing errCode defaults to 0 and takes the success path. Codes 0, -1 and -2
				// pick callback index 0, 1 and 2, each receiving a Parameter with code 0 and its
				// own message; other codes are ignored.
				int errCode = intent.getIntExtra("errCode", 0);
				Log.e("devtag", "action:" + action + "\n" + "errCode=" + errCode);
				switch (errCode) {
				case 0:
					Parameter parameter = new Parameter();
					parameter.setCode(0);
					parameter.setData(null);
					parameter.setMsg("支付成功！！");					
					String payjson = com.alibaba.fastjson.JSONObject.toJSONString(parameter);
					String wxPayscript = "javascript:" + payCallBackNames.get(0) + "('" + payjson + "')";
					mWebView.loadUrl(wxPayscript);
					break;

				case -1:
					Parameter parameter1 = new Parameter();
					parameter1.setCode(0);
					parameter1.setData(null);
					parameter1.setMsg("支付失败！！");					
					String payjson1 = com.alibaba.fastjson.JSONObject.toJSONString(parameter1);
					String wxPayscript1 = "javascript:" + payCallBackNames.get(1) + "('" + payjson1 + "')";
					mWebView.loadUrl(wxPayscript1);
					break;
				case -2:
					Parameter parameter2 = new Parameter();
					parameter2.setCode(0);
					parameter2.setData(null);
					parameter2.setMsg("支付取消！！");					
					String payjson2 = com.alibaba.fastjson.JSONObject.toJSONString(parameter2);
					String wxPayscript2 = "javascript:" + payCallBackNames.get(2) + "('" + payjson2 + "')";
					mWebView.loadUrl(wxPayscript2);

				default:
					break;
				}
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 0 answers the storage request for downloads and code 1 the location group; each
		// checks only the first result, which for code 1 is coarse location.
		switch (requestCode) {
		case 0:
			if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
				Toast.makeText(this,"权限已经被授予",Toast.LENGTH_SHORT).show();
				downUpTask(apkUrl);
			}else {
				Toast.makeText(this,"权限未被授予",Toast.LENGTH_SHORT).show();
			}
			break;
			
		case 1:
			if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
				Toast.makeText(this,"授予了定位权限！！开始定位！！！",Toast.LENGTH_LONG).show();
				initLocation();
			}else {
				Toast.makeText(this,"你没有授予定位权限！！",Toast.LENGTH_LONG).show();
				dao = new SQLiteDAOImpl(this);
				app.setDao(dao);
				// Without location the WebView still starts, so the page loads either way.
				initWebView();
			}
			break;
		default:
			break;
		}		
	}


}
