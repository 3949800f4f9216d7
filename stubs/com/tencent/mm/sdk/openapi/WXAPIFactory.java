// Stand-in for the WeChat SDK, a payment and sign-in service not served by any registry here.
// WeChat is never installed where this runs: registering and sending answer false, so nothing
// is paid. handleIntent hands on a request or response that the intent's extras carry
// (wx_type, and for a response wx_err_code, wx_err_str, wx_transaction, wx_open_id).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("wx_type")) {
					return false;
				}
				final int type = intent.getIntExtra("wx_type", 0);
				if (!intent.hasExtra("wx_err_code")) {
					handler.onReq(new BaseReq() {
						@Override
						public int getType() {
							return type;
						}
					});
					return true;
				}
				BaseResp resp = new BaseResp() {
					@Override
					public int getType() {
						return type;
					}
				};
				resp.errCode = intent.getIntExtra("wx_err_code", 0);
				resp.errStr = intent.getStringExtra("wx_err_str");
				resp.transaction = intent.getStringExtra("wx_transaction");
				resp.openId = intent.getStringExtra("wx_open_id");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
