/*
 * Fetches WeChat pay parameters over HTTP GET with OkGo and keeps the last successful response
 * body in a static field.
 */
package com.jalvenex.xiaomage.utils;

import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

public class HttpUtils {

	/** 请求响应结果 */
	private static  String result=null;

	/**
	 * @Description:获取微信端支付时提交的参数
	 * @return:String
	 */
	public static String getWXPayJsonData(String WXParameterUrl) {

		OkGo.get(WXParameterUrl).execute(new StringCallback() {
			@Override
			public void onSuccess(String s, Call call, Response response) {
				Log.e("AppLog", "onSuccess:" + s);
				result=s;
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				Log.e("AppLog", e.toString());
				super.onError(call, response, e);
			}
		});

		// execute is asynchronous, so this returns whatever an earlier onSuccess stored, null
		// until one has completed.
		return result;
	}

}
