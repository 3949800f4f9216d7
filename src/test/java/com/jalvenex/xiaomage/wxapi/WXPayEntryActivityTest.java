/*
 * Tests the WeChat pay bridge. callWxPay turns the page's JSON into a PayReq and sends it through
 * the application's IWXAPI. WXPayEntryActivity is opened with WeChat's answer and routes it to the
 * page's success, failure or cancel callback. An IWXAPI swapped in by reflection records sent
 * requests, so no WeChat client is needed.
 */
package com.jalvenex.xiaomage.wxapi;

import android.content.Intent;

import com.jalvenex.xiaomage.application.MyApplication;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.jalvenex.xiaomage.wxapi.WXEntryActivityTest.callBack;
import static com.jalvenex.xiaomage.wxapi.WXEntryActivityTest.lastUrl;
import static com.jalvenex.xiaomage.wxapi.WXEntryActivityTest.page;
import static com.jalvenex.xiaomage.wxapi.WXEntryActivityTest.startGranted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

	/**
	 * Holds every field a PayReq needs; the first test checks that each one is copied to its
	 * PayReq counterpart.
	 */
	static final String PAY = "{\"appid\":\"wx1\",\"noncestr\":\"n1\",\"package\":\"Sign=WXPay\",\"partnerid\":\"p1\","
			+ "\"prepayid\":\"pp1\",\"timestamp\":\"1700000000\",\"sign\":\"s1\"}";

	@Test
	public void payJsonBecomesAPayReqSentToWeChat() throws Exception {
		final List<BaseReq> sent = new ArrayList<BaseReq>();
		// The field is private and filled in onCreate, so reflection replaces it after the
		// application exists and before the activity reads it.
		Field api = MyApplication.class.getDeclaredField("iwxapi");
		api.setAccessible(true);
		api.set(RuntimeEnvironment.getApplication(), new IWXAPI() {
			public boolean registerApp(String appId) {
				return false;
			}

			public boolean sendReq(BaseReq req) {
				// Records each request and reports it as sent.
				return sent.add(req);
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return false;
			}
		});
		WXEntryActivity activity = startGranted();

		page(activity).callWxPay(PAY, "onPaid", "onFailed", "onCancelled");
		PayReq req = (PayReq) sent.get(0);
		assertEquals("wx1", req.appId);
		assertEquals("n1", req.nonceStr);
		assertEquals("Sign=WXPay", req.packageValue);
		assertEquals("p1", req.partnerId);
		assertEquals("pp1", req.prepayId);
		assertEquals("1700000000", req.timeStamp);
		assertEquals("s1", req.sign);

		// JSON with only appid sends nothing, so the list still holds one request.
		page(activity).callWxPay("{\"appid\":\"wx1\"}", "onPaid", "onFailed", "onCancelled");
		assertEquals(1, sent.size());
	}

	@Test
	public void weChatsAnswerCallsThePagesSuccessFailureOrCancel() {
		WXEntryActivity activity = startGranted();
		page(activity).callWxPay(PAY, "onPaid", "onFailed", "onCancelled");

		// Type 5 with error code 0 calls the success callback, -1 the failure one and -2 the
		// cancel one, each with its own message.
		assertEquals("支付成功！！", callBack(answer(activity, 5, 0), "onPaid").getString("msg"));
		assertEquals("支付失败！！", callBack(answer(activity, 5, -1), "onFailed").getString("msg"));
		assertEquals("支付取消！！", callBack(answer(activity, 5, -2), "onCancelled").getString("msg"));
	}

	@Test
	public void answerOfAnotherTypeLeavesThePayScreenOpen() {
		WXEntryActivity activity = startGranted();
		String before = lastUrl(activity);
		// With wx_type 1 the pay screen stays open and the page gets no new call.
		Intent intent = new Intent(activity, WXPayEntryActivity.class).putExtra("wx_type", 1).putExtra("wx_err_code", 0);
		WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
		assertFalse(pay.isFinishing());
		assertEquals(before, lastUrl(activity));
	}

	/** Opens the pay screen with WeChat's pay response, as WeChat would, and returns the page's call back. */
	private static String answer(WXEntryActivity activity, int type, int errCode) {
		// The response travels in the wx_type and wx_err_code extras, the way WeChat would deliver
		// it.
		Intent intent = new Intent(activity, WXPayEntryActivity.class).putExtra("wx_type", type).putExtra("wx_err_code", errCode);
		WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
		// A pay answer finishes the pay screen right away.
		assertTrue(pay.isFinishing());
		return lastUrl(activity);
	}
}
