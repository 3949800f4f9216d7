/*
 * Covers WXEntryActivity's web shell: start-up with and without location permission, the GPS
 * prompt, and location updates reaching MyApplication and the page. It also covers network
 * broadcasts swapping the offline and home pages, page storage through the JavaScript bridge, link
 * routing, the settings shortcut and the back key. UpdateTest and WXPayEntryActivityTest reuse the
 * static helpers. startGranted starts the screen with location already granted, and page fetches
 * the NativeInterface bridge. lastUrl drains the main looper and reads the last loaded URL, and
 * callBack parses the JSON handed to a javascript: call.
 */
package com.jalvenex.xiaomage.wxapi;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvenex.xiaomage.R;
import com.jalvenex.xiaomage.application.MyApplication;
import com.jalvenex.xiaomage.nativeinterface.NativeJavaScripInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	/**
	 * Every start loads this URL once permission is settled, and it loads again when the network
	 * comes back.
	 */
	static final String HOME = "http://m.mall.example/v4/#/home";
	/**
	 * Both location permissions together, the set the tests pass back with request code 1.
	 */
	static final String[] LOCATION = { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };

	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	static WXEntryActivity startGranted() {
		// Granting before setup stops onCreate from asking for permission, so it goes straight to
		// location and the home page.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
		return Robolectric.setupActivity(WXEntryActivity.class);
	}

	static WebView webView(WXEntryActivity activity) {
		return (WebView) activity.findViewById(R.id.webView);
	}

	static NativeJavaScripInterface page(WXEntryActivity activity) {
		// The activity binds the bridge under the name NativeInterface; the cast fails if
		// something else is bound there.
		return (NativeJavaScripInterface) shadowOf(webView(activity)).getJavascriptInterface("NativeInterface");
	}

	/** Runs what the page's call posted and returns the URL the WebView loaded last. */
	static String lastUrl(WXEntryActivity activity) {
		shadowOf(getMainLooper()).idle();
		return shadowOf(webView(activity)).getLastLoadedUrl();
	}

	/** The JSON a javascript:name('...') call hands the page. */
	static JSONObject callBack(String url, String name) {
		// E.g. name onGet and url javascript:onGet('{"code":1}') give the prefix
		// javascript:onGet(' with the JSON between it and the closing ').
		String prefix = "javascript:" + name + "('";
		assertTrue(url, url.startsWith(prefix) && url.endsWith("')"));
		// Removes the prefix and the final two characters, the quote and the bracket, and leaves
		// the JSON text.
		return JSON.parseObject(url.substring(prefix.length(), url.length() - 2));
	}

	@Test
	public void launchFromWeChatToastsAndGrantedLocationLoadsHome() {
		shadowOf(app).grantPermissions(LOCATION);
		// With wx_type 6 in the intent, the activity shows the launch_from_wx toast.
		Intent launch = new Intent(app, WXEntryActivity.class).putExtra("wx_type", 6);
		WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, launch).setup().get();

		assertTrue(ShadowToast.showedToast(app.getString(R.string.launch_from_wx)));
		// Start-up creates the DAO and hands it to MyApplication.
		assertNotNull(app.getDao());
		assertNotNull(page(activity));
		assertEquals(HOME, lastUrl(activity));
	}

	@Test
	public void gpsOffAsksToSwitchItOn() {
		// GPS switched off before start makes the activity show a dialog offering the location
		// settings.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		WXEntryActivity activity = startGranted();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Dialog button clicks are delivered through the looper, so it is idled before the started
		// intent is read.
		shadowOf(getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		// The neutral button only dismisses the dialog.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void locationPermissionIsAskedRefusedThenGranted() {
		// Without granted permissions, onCreate asks for location with request code 1.
		WXEntryActivity activity = Robolectric.setupActivity(WXEntryActivity.class);
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

		// A denial still sets up the DAO, the bridge and the home page and shows a toast, but
		// registers no location listener.
		activity.onRequestPermissionsResult(1, LOCATION, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("你没有授予定位权限！！", ShadowToast.getTextOfLatestToast());
		assertNotNull(app.getDao());
		assertNotNull(page(activity));
		assertEquals(HOME, lastUrl(activity));
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

		shadowOf(app).grantPermissions(LOCATION);
		activity.onRequestPermissionsResult(1, LOCATION, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
	}

	@Test
	public void locationUpdatesLandInTheApplicationAndReachThePage() {
		// A last known GPS location present before start is copied into MyApplication during
		// start-up, e.g. latitude 31.2 is stored as "31.2".
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(31.2, 121.5));
		shadowOf(app).grantPermissions(LOCATION);
		ActivityController<WXEntryActivity> controller = Robolectric.buildActivity(WXEntryActivity.class).setup();
		WXEntryActivity activity = controller.get();
		assertEquals("31.2", app.getmLocationInfo().getLatitude());

		// A live update replaces the stored location; idling delivers it to the listener.
		shadowOf(locations).simulateLocation(location(22.5, 114.1));
		shadowOf(getMainLooper()).idle();
		assertEquals("114.1", app.getmLocationInfo().getLongitude());

		// The page gets code 1 with the location under data.position.coords as strings, through
		// the callback named by the second argument.
		page(activity).getLocationInfo("flag", "onLocation");
		JSONObject json = callBack(lastUrl(activity), "onLocation");
		assertEquals(1, json.getIntValue("code"));
		JSONObject coords = json.getJSONObject("data").getJSONObject("position").getJSONObject("coords");
		assertEquals("22.5", coords.getString("latitude"));
		assertEquals("114.1", coords.getString("longitude"));

		// Destroying the activity removes its location listener.
		controller.destroy();
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void networkBroadcastsShowOfflinePageOrHome() {
		WXEntryActivity activity = startGranted();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

		// No active network counts as offline and loads the bundled offline page.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals("file:///android_asset/offline/offline.html", lastUrl(activity));

		// A connected Wi-Fi network brings the home URL back.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(HOME, lastUrl(activity));
	}

	@Test
	public void storageIsSavedUpdatedReadAndRemoved() {
		WXEntryActivity activity = startGranted();
		NativeJavaScripInterface page = page(activity);
		// Saving token twice replaces its value instead of adding a row; after token is removed,
		// only the city row is left, so the final count is 1.
		page.setStorage("token", "abc");
		page.setStorage("city", "shanghai");
		page.setStorage("token", "xyz");

		page.getStorage("token", "onGet");
		JSONObject found = callBack(lastUrl(activity), "onGet");
		assertEquals(1, found.getIntValue("code"));
		assertEquals("xyz", found.getJSONObject("data").getString("token"));
		page.getStorage("city", "onGet");
		assertEquals("shanghai", callBack(lastUrl(activity), "onGet").getJSONObject("data").getString("city"));
		// Two reads are queued before draining; running just one task shows that the first call's
		// result is posted first, in call order.
		page.getStorage("token", "onFirst");
		page.getStorage("city", "onSecond");
		shadowOf(getMainLooper()).runOneTask();
		String first = shadowOf(webView(activity)).getLastLoadedUrl();
		assertEquals("xyz", callBack(first, "onFirst").getJSONObject("data").getString("token"));

		// Once a key is removed, reading it answers code 0 with a failure message and no data.
		page.removeStorage("token");
		page.getStorage("token", "onMissing");
		JSONObject missing = callBack(lastUrl(activity), "onMissing");
		assertEquals(0, missing.getIntValue("code"));
		assertEquals("获取数据失败！", missing.getString("msg"));
		assertEquals(1, app.getDao().getCount());
	}

	@Test
	public void outsideLinksOpenInTheBrowserAndShopLinksStayInThePage() {
		WXEntryActivity activity = startGranted();
		WebView webView = webView(activity);
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// A host outside the shop opens a browser through ACTION_VIEW and leaves the WebView on
		// the home page.
		client.shouldOverrideUrlLoading(webView, "https://outside.example/");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://outside.example/", browser.getDataString());
		assertEquals(HOME, lastUrl(activity));

		// A shop URL loads in the same WebView.
		client.shouldOverrideUrlLoading(webView, "http://m.mall.example/v4/#/cart");
		assertEquals("http://m.mall.example/v4/#/cart", lastUrl(activity));
	}

	@Test
	public void setNetworkOpensWirelessSettings() {
		WXEntryActivity activity = startGranted();
		// The call opens the wireless settings screen; its arguments are empty strings here.
		page(activity).setNetwork("", "");
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void backGoesBackInHistoryElseAsksTwiceBeforeClosing() throws InterruptedException {
		WXEntryActivity activity = startGranted();
		WebView webView = webView(activity);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);

		// Keys other than back are not consumed, and two presses do not finish the activity.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volume));
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volume);
		assertFalse(activity.isFinishing());

		((ViewGroup) webView.getParent()).getChildAt(0).performClick();
		// The first child of the WebView's parent reacts to a click; with no history it reloads
		// the page.
		assertEquals(1, shadowOf(webView).getReloadInvocations());

		// With history, the same view goes back, and so does the back key, so two goBack calls are
		// counted.
		shadowOf(webView).setCanGoBack(true);
		((ViewGroup) webView.getParent()).getChildAt(0).performClick();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(2, shadowOf(webView).getGoBackInvocations());

		shadowOf(webView).setCanGoBack(false);
		Thread.sleep(2100); // the screen counts its first press from its start, on the wall clock
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// With no history, the first back press only shows a toast; a second press within the
		// window finishes the activity.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}

	/**
	 * Builds a GPS-provider location with the given coordinates and the current time.
	 */
	private static Location location(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}
}
