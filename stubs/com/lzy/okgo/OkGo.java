// Stand-in for OkGo (not served by any registry here): a GET that okhttp3 does, answered on
// the main thread, as the callers build dialogs there.
package com.lzy.okgo;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkGo {

	private static final OkHttpClient client = new OkHttpClient();

	private final String url;

	private OkGo(String url) {
		this.url = url;
	}

	/**
	 * Only a URL is kept here, unlike OkGo, whose get returns a request builder that also takes
	 * parameters, headers and cache settings.
	 */
	public static OkGo get(String url) {
		return new OkGo(url);
	}

	public void execute(final StringCallback callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
			@Override
			public void onFailure(final Call call, final IOException e) {
				main.post(new Runnable() {
					@Override
					public void run() {
						callback.onError(call, null, e);
					}
				});
			}

			@Override
			public void onResponse(final Call call, final Response response) throws IOException {
				final String body = response.body().string();
				main.post(new Runnable() {
					@Override
					public void run() {
						if (response.isSuccessful()) {
							callback.onSuccess(body, call, response);
						} else {
							callback.onError(call, response, new IOException("HTTP " + response.code()));
						}
					}
				});
			}
		});
	}
}
