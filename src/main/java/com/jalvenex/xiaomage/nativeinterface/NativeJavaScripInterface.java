/*
 * Bridges WebView JavaScript to native storage, location and WeChat Pay. Methods marked
 * @JavascriptInterface run on the WebView's bridge thread rather than the UI thread. Results meant
 * for JavaScript are therefore packed into a Message and posted to mHandler. Its what code selects
 * the handling, and its obj is a list of strings such as callback names and a fastjson-encoded
 * Parameter. Storage calls go straight to the shared SQLiteDAOImpl, and payment pairs a handler
 * message carrying the callback names with a PayReq sent through the application's IWXAPI.
 */
package com.jalvenex.xiaomage.nativeinterface;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.jalvenex.xiaomage.application.MyApplication;
import com.jalvenex.xiaomage.dao.SQLiteDAOImpl;
import com.jalvenex.xiaomage.entity.Coords;
import com.jalvenex.xiaomage.entity.Data;
import com.jalvenex.xiaomage.entity.LocationInfo;
import com.jalvenex.xiaomage.entity.NativeInfo;
import com.jalvenex.xiaomage.entity.Parameter;
import com.jalvenex.xiaomage.utils.ShowToast;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import static com.jalvenex.xiaomage.utils.GlobalConstants.APP_ID;
import static com.jalvenex.xiaomage.utils.GlobalConstants.DO_GETSTORAGE_FAIL;
import static com.jalvenex.xiaomage.utils.GlobalConstants.DO_GETSTORAGE_SUCCESS;
import static com.jalvenex.xiaomage.utils.GlobalConstants.DO_JAVASCRIP_GETLOCATION;
import static com.jalvenex.xiaomage.utils.GlobalConstants.DO_JAVASCRIP_PAY;

public class NativeJavaScripInterface {

	private Context mContext;
	private Handler mHandler;
	private IWXAPI wxApi;
	private MyApplication app;
	private SQLiteDAOImpl dao;

	/**
	 * The WeChat API and DAO are taken from the application once here, so the application must
	 * have created them before this bridge is built.
	 */
	public NativeJavaScripInterface(Context context,MyApplication app,Handler mHandler) {
		this.wxApi = app.getIWXAPI();
		this.mContext =context;
		this.mHandler=mHandler;
		this.app=app;
		
		this.dao=app.getDao();
		Log.e("AppLog", "dao:"+this.dao);
	}
 
	/**
	 * 
	 * @Description:定義一個在WebView中異步回調
	 * @param:callBackFlag 回調標誌，callBackName回調方法用於調用，傳遞的參數param
	 * @return:void
	 */
	@JavascriptInterface
	public void getLocationInfo(String callBackFlag,String callBackName){
		Log.e("AppLog", "callBackFlag:"+callBackFlag+"---->callBackName:"+callBackName);
		Message msg=new Message();
		msg.what=DO_JAVASCRIP_GETLOCATION;
		Parameter param=new Parameter();
		// Code 1 and the success text are sent whatever getmLocationInfo returns.
		param.setCode(1);
		param.setMsg("获取定位成功！");
		LocationInfo loca=app.getmLocationInfo();
		Coords position=new Coords(loca);
		Data data=new Data(position);
		param.setData(data);
		String paraminfo=JSONObject.toJSONString(param);
		// List order is callBackFlag, callBackName, JSON; the DO_JAVASCRIP_GETLOCATION handling
		// depends on these positions.
		List<String> list=new ArrayList<String>();
		list.add(callBackFlag);
		list.add(callBackName);
		list.add(paraminfo);
		msg.obj=list;
		mHandler.sendMessage(msg); 
	}
	/**
	 * 
	 * @Description:数据本地持久化
	 * @param:key 关键词，value 持久化相关的数据
	 * @return:void
	 */
	@JavascriptInterface
	public void setStorage(String key,String value){
		// Upsert by key: find picks insert or update, and update copies the stored id because
		// SQLiteDAOImpl.update matches rows by id. find sits outside the try, so its exceptions
		// are not caught below.
		NativeInfo storedInfo=dao.find(key);
		try {
			if(storedInfo==null){
				Log.e("AppLog", "key:"+key+"\nvalue:"+value);
				NativeInfo nativeinfo=new NativeInfo();
				nativeinfo.setKey(key);
				nativeinfo.setValue(value);
				ShowToast.Toast(mContext, "data:"+nativeinfo.toString());
				
				dao.save(nativeinfo);
				ShowToast.Toast(mContext, "保存成功！！");
			}else{
				NativeInfo nativeinfo = new NativeInfo();
				nativeinfo.setId(storedInfo.getId());
				nativeinfo.setKey(key);
				nativeinfo.setValue(value);
				ShowToast.Toast(mContext, "data:"+nativeinfo.toString());
				dao.update(nativeinfo);
			}
		} catch (Exception e) {
			// Save or update failures are only logged; JavaScript gets no callback from setStorage
			// either way.
			Log.e("AppLog", "设置数据出现异常：" + e.getMessage());
			e.printStackTrace();
		}
	
	}
	
	/**
	 * 
	 * @Description:数据本地持久化的获取
	 * @param:key 关键词，callBackName 回调方法名
	 * @return:void
	 */
	@JavascriptInterface
	public void getStorage(String key,String callBackName){
		NativeInfo data = dao.find(key);
		Log.e("AppLog", "getStorage:"+data);
		if(data!=null){
			Message msg=new Message();
			msg.what=DO_GETSTORAGE_SUCCESS;
			Parameter param=new Parameter();
			param.setCode(1);
			Map<String, String> map = new HashMap<String, String>(); 
			// The data object has a single entry named by the stored key, e.g. key token with
			// value abc gives {"token":"abc"}.
			map.put(data.getKey(), data.getValue());
			JSONObject dataJson = (JSONObject) JSONObject.toJSON(map);  
			Log.e("AppLog", "data:"+dataJson);
			param.setData(dataJson); 
			param.setMsg("获取数据成功！");
			String paraminfo=JSONObject.toJSONString(param);
			Log.i("AppLog", "paraminfo:"+paraminfo);
			// Two entries, callBackName then JSON, unlike the three-entry location list; the
			// failure branch uses the same layout.
			ArrayList<String> storages=new ArrayList<String>();
			storages.add(callBackName);
			storages.add(paraminfo);
			msg.obj=storages;
			mHandler.sendMessage(msg); 
		}else{
			Message msg=new Message();
			msg.what=DO_GETSTORAGE_FAIL;
			Parameter param=new Parameter();
			// A missing key yields code 0 and null data under DO_GETSTORAGE_FAIL.
			param.setCode(0);
			param.setData(null);
			param.setMsg("获取数据失败！");
			String paraminfo=JSONObject.toJSONString(param);
			Log.i("AppLog", "paraminfo:"+paraminfo);
			ArrayList<String> storages=new ArrayList<String>();
			storages.add(callBackName);
			storages.add(paraminfo);
			msg.obj=storages;
			mHandler.sendMessage(msg); 
		}
	
	}

	/**
	 * 
	 * @Description:移除 key 指定的数据
	 * @param:key 关键词
	 * @return:void
	 */
	@JavascriptInterface
	public void removeStorage(String key){
		Log.e("AppLog", "removeStorage");
		// No result is posted back; deleting an absent key changes nothing.
		dao.delete(key);
	}
	
	@JavascriptInterface
	public void setNetwork(String key,String value){
		ShowToast.Toast(mContext, "设置网络");
		Intent intent;
		// SDK_INT above 10 (API 11 and later) opens the system wireless settings action; older
		// releases target the settings app's WirelessSettings component directly.
		if (Build.VERSION.SDK_INT > 10) {
			intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		} else {
			intent = new Intent();
			ComponentName component = new ComponentName(
					"com.android.settings",
					"com.android.settings.WirelessSettings");
			intent.setComponent(component);
			intent.setAction("android.intent.action.VIEW");
		}
		mContext.startActivity(intent);
	}
	
	
	/**
	 * @Description:网页中调用微信支付，并登记回调方法名
	 * @param:payInfo 支付参数，callSuccessName成功回调名，callFailName失败回调名，cancelCallBackName取消回调名
	 * @return:void
	 */
	@JavascriptInterface
	public void callWxPay(String payInfo, String callSuccessName,
			String callFailName,String cancelCallBackName) {
		// The names go in the order success, fail, cancel, and the message is queued before wxPay
		// sends the payment request.
		Message msg = new Message();
		Log.e("AppLog", "callSuccessName:"+callSuccessName+"\ncallFailName:"+callFailName);
		ArrayList<String> methName = new ArrayList<String>();
		methName.add(callSuccessName);
		methName.add(callFailName);
		methName.add(cancelCallBackName);
		msg.what = DO_JAVASCRIP_PAY;
		msg.obj = methName;
		mHandler.sendMessage(msg);
		wxPay(payInfo);
	}
 
	/**
	 * 
	 * @Description:微信支付
	 * @param:payInfo 支付参数的JSON字符串
	 * @return:void
	 */
	@SuppressLint("DefaultLocale")
	private void wxPay(String payInfo) {
		
		/** 调用支付 */
		try {
			// payInfo must be a JSON object holding appid, noncestr, package, partnerid, prepayid,
			// timestamp and sign; any missing key throws JSONException, caught below, so no
			// request is sent although the callback names were already posted.
			org.json.JSONObject data = new org.json.JSONObject(payInfo);
			PayReq req = new PayReq();
			req.appId = data.getString("appid");
			req.nonceStr = data.getString("noncestr");
			req.packageValue = data.getString("package");
			req.partnerId = data.getString("partnerid");
			req.prepayId = data.getString("prepayid");
			req.timeStamp = data.getString("timestamp");
			req.sign = data.getString("sign");
			// registerApp runs with APP_ID on every payment, just before sendReq.
			wxApi.registerApp(APP_ID);
			wxApi.sendReq(req);
		} catch (JSONException e) { 
			e.printStackTrace(); 
		}
	}
 
	   
}
