/*
 * Receives the WeChat SDK's payment result, logs it, and passes its error code to the rest of the
 * app. Both onCreate and onNewIntent hand the incoming intent to the application's shared IWXAPI,
 * which calls back into onResp; onResp then routes known codes to ShowInfo, which broadcasts and
 * closes the activity.
 */
package com.jalvenex.xiaomage.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.jalvenex.xiaomage.R;
import com.jalvenex.xiaomage.application.MyApplication;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "WXPayEntryActivity";
	
    private IWXAPI wxApi;
    private MyApplication app;
        
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.pay_result);
        app = (MyApplication)getApplication();
        wxApi = app.getIWXAPI();
        // Needs MyApplication to have created the IWXAPI already; handleIntent dispatches to onReq
        // or onResp here.
        wxApi.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent current when an existing instance is reused.
		setIntent(intent);
        wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e(TAG, "transaction="+resp.transaction);
		Log.e(TAG, "errCode="+resp.errCode);
		Log.e(TAG, "errStr="+resp.errStr);
		Log.e(TAG, "openId="+resp.openId);
		
		//0 成功
		//-1 错误
		//-2 用户取消
		String result ="";
		// Codes other than 0, -1 and -2 skip ShowInfo, so nothing is broadcast and the activity
		// stays open.
		switch (resp.errCode) {
		case -2:
			result = "交易取消！";
			ShowInfo(resp,result);
			break;
		case -1:
			result = "交易失败！";
			ShowInfo(resp,result);
			break;
		case 0:
			result = "交易成功！";
			ShowInfo(resp,result);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void ShowInfo(BaseResp resp,String pay_result) {
		// Only payment responses are broadcast and finish the activity.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Intent intent = new Intent("upWebView");
			// Limits the "upWebView" broadcast to receivers in this app's package.
			intent.setPackage(getPackageName());
			intent.putExtra("errCode", resp.errCode);
			sendBroadcast(intent);
			finish();
		}
	}
}
