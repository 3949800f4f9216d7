/*
 * Drives WXEntryActivity's update flow end to end. A connectivity broadcast starts a version
 * check, and MockWebServer answers it while acting as the JVM's HTTP proxy. The first answer needs
 * no update; the second forces one and shows an offer that cannot be cancelled. Tapping update
 * asks for storage permission and then queues a DownloadManager request. After that, both the
 * download-complete broadcast and the install button start the package installer. Robolectric
 * shadows carry the state between steps: devtag log lines count the answers, and the shadows
 * record download requests and started intents.
 */
package com.jalvenex.xiaomage.wxapi;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Process;

import com.jalvenex.xiaomage.R;
import com.jalvenex.xiaomage.utils.GlobalConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static android.os.Looper.getMainLooper;
import static com.jalvenex.xiaomage.wxapi.WXEntryActivityTest.startGranted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Applies LegacyStorageRequest to every test here, so each DownloadManager.Request in this class
 * goes through the nested shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateTest.LegacyStorageRequest.class)
public class UpdateTest {

	/**
	 * The app targets SDK 23, so Android keeps its legacy external storage and lets the download go to
	 * Mydownload; Robolectric's own Request refuses any but the standard folders, so the framework's code runs.
	 */
	@Implements(DownloadManager.Request.class)
	public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
		/**
		 * Robolectric injects the real Request being shadowed; the framework call below needs it.
		 */
		@RealObject
		private DownloadManager.Request request;

		@Implementation
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			// @Direct makes the reflector invoke the framework's own method body and bypass this
			// shadow, so Android's real destination logic runs.
			return reflector(Framework.class, request).setDestinationInExternalPublicDir(dirType, subPath);
		}

		@ForType(DownloadManager.Request.class)
		interface Framework {
			@Direct
			DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath);
		}
	}

	/**
	 * The APK address; the version answers carry it, and the download request must use it
	 * unchanged.
	 */
	private static final String APK = "http://m.mall.example/app/shop.apk";

	/** The version check's server, reached as the JVM's HTTP proxy. */
	private final MockWebServer server = new MockWebServer();
	private final Context app = RuntimeEnvironment.getApplication();

	@After
	public void stopServer() throws Exception {
		// Overwrites the proxy port this test set, because system properties persist for later
		// tests in the same JVM.
		System.setProperty("http.proxyPort", "9");
		server.shutdown();
	}

	@Test
	public void versionCheckOffersTheUpdateDownloadsAndInstallsIt() throws Exception {
		// Responses are served in order: the first check gets need_update 0, and the second gets
		// need_update 1 with force_update 1.
		server.enqueue(version(0, 0));
		server.enqueue(version(1, 1));
		server.start();
		// Makes Environment report legacy external storage, which the framework's destination code
		// checks.
		ShadowEnvironment.setIsExternalStorageLegacy(true);
		// With this proxy the app's plain-HTTP request to m.mall.example goes to the mock server,
		// which records the absolute URL.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// Granting location first keeps that permission request out of the way, so the next
		// requested permission is the storage one.
		WXEntryActivity activity = startGranted();

		// After the first answer no offer exists, so the latest alert dialog is still null.
		assertNull(checkVersion(1));
		// The request line holds the full URL because the request went through a proxy.
		assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getRequestLine()
				.startsWith("GET http://m.mall.example/mall/shop/api/?dis=home/version&rsp=json&apk_type=1&version_no=1 "));
		// The second answer needs an update, so an offer appears; with force_update 1 it cannot be
		// cancelled.
		AlertDialog offer = checkVersion(2);
		assertFalse(shadowOf(offer).isCancelable());

		// Without WRITE_EXTERNAL_STORAGE, the update button requests that permission with request
		// code 0 instead of downloading.
		offer.findViewById(R.id.btn_Up).performClick();
		assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
		// The grant is made in the shadow before the result is delivered, so permission checks
		// made from the callback pass.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity.onRequestPermissionsResult(0, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// A single request shows that the grant callback queued the download exactly once.
		assertEquals(1, shadowOf(downloads).getRequestCount());
		assertEquals(APK, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

		// Puts an empty APK both in DOWN_DIR_NAME and in Mydownload under external storage, so
		// either path the code checks has a file.
		apk(GlobalConstants.DOWN_DIR_NAME);
		apk(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Mydownload/");
		// The completion broadcast carries download id 0L, and idling the looper runs its
		// receiver.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		shadowOf(getMainLooper()).idle();
		assertInstallStarted(activity);

		// Tapping update again, now with permission and the file in place, shows an install dialog
		// instead of downloading.
		offer.findViewById(R.id.btn_Up).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_Install).performClick();
		assertInstallStarted(activity);
		// After starting the installer the app kills its own process, which ShadowProcess records
		// without dying.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * Builds a version-check body, e.g. version(1, 1) gives
	 * {"data":{"need_update":1,"force_update":1,"apk_url":APK}}.
	 */
	private static MockResponse version(int needUpdate, int forceUpdate) {
		return new MockResponse().setBody("{\"data\":{\"need_update\":" + needUpdate + ",\"force_update\":" + forceUpdate
				+ ",\"apk_url\":\"" + APK + "\"}}");
	}

	/** Sends the network's arrival and waits until the check has answered for the given time. */
	private AlertDialog checkVersion(int answers) throws InterruptedException {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Same polling as HelpersTest: up to 200 rounds of 25 ms, idling the main looper so the
		// posted answer is handled.
		for (int i = 0; i < 200 && answered() < answers; i++) {
			Thread.sleep(25);
			shadowOf(getMainLooper()).idle();
		}
		// Requires exactly this count, so an extra check set off by the broadcast fails here.
		assertEquals(answers, answered());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static long answered() {
		// Each answered check is counted by a devtag log line starting with json.
		return ShadowLog.getLogsForTag("devtag").stream().filter(item -> item.msg.startsWith("json")).count();
	}

	private static void apk(String dir) throws Exception {
		new File(dir).mkdirs();
		// createNewFile leaves an existing file as it is, so both calls succeed on repeated runs.
		new File(dir, "jalvenex.apk").createNewFile();
	}

	private static void assertInstallStarted(WXEntryActivity activity) {
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Both install paths must point at the Mydownload copy, not at the DOWN_DIR_NAME one.
		assertTrue(install.getData().getPath().endsWith("/Mydownload/jalvenex.apk"));
	}
}
