// Stand-in for OkGo (not served by any registry here): the answer to a request, as a string,
// called on the main thread.
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallback {

	public abstract void onSuccess(String s, Call call, Response response);

	public void onError(Call call, Response response, Exception e) {
	}
}
