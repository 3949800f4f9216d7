/*
 * Exercises three helpers: HttpUtils' pay-data fetch against a MockWebServer, HintDialog's message
 * and its cancelable flag, and ShowToast's text. The fetch reports through log lines under the
 * AppLog tag. awaitLog polls those lines while it drains the main looper.
 */
package com.jalvenex.xiaomage.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	/**
	 * Started by its first url() call, and shut down after every test, even when the test already
	 * shut it down.
	 */
	private final MockWebServer server = new MockWebServer();
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void stopServer() throws Exception {
		server.shutdown();
	}

	@Test
	public void payDataArrivesWithTheCallBackAndAFailedFetchReachesOnError() throws Exception {
		server.enqueue(new MockResponse().setBody("{\"prepayid\":\"pp1\"}"));

		// The return value is not checked here; the callback must log onSuccess: followed by the
		// body under AppLog.
		HttpUtils.getWXPayJsonData(server.url("/pay").toString());
		assertEquals("onSuccess:{\"prepayid\":\"pp1\"}", awaitLog(1));
		String url = server.url("/pay").toString();
		// With the server down, the second request to the same URL cannot connect.
		server.shutdown();
		// The call still returns the earlier body, while the connect failure arrives as the second
		// AppLog line.
		assertEquals("{\"prepayid\":\"pp1\"}", HttpUtils.getWXPayJsonData(url));
		// awaitLog(2) runs twice, once for the failure message and once for the check; the second
		// call finds the line already present.
		assertTrue(awaitLog(2), awaitLog(2).contains("ConnectException"));
	}

	@Test
	public void hintDialogShowsItsMessage() {
		new HintDialog(context, false, "请稍候").show();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("请稍候", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// The dialog was built with cancelable false, and the shadow confirms it.
		assertFalse(shadowOf(dialog).isCancelable());
	}

	@Test
	public void showToastToasts() {
		ShowToast.Toast(context, "保存成功！！");
		assertEquals("保存成功！！", ShadowToast.getTextOfLatestToast());
	}

	/** Waits for the given number of AppLog lines from the call back, and returns the last. */
	private static String awaitLog(int count) throws InterruptedException {
		// Polls up to 200 times at 25 ms, about five seconds, and idles the main looper each round
		// so that posted callbacks run.
		for (int i = 0; i < 200 && ShadowLog.getLogsForTag("AppLog").size() < count; i++) {
			Thread.sleep(25);
			shadowOf(getMainLooper()).idle();
		}
		// count is one-based; if fewer lines exist after the wait, get throws
		// IndexOutOfBoundsException.
		return ShadowLog.getLogsForTag("AppLog").get(count - 1).msg;
	}
}
