/*
 * Holds the objects shared by all screens for the life of the process. onCreate builds the WeChat
 * API object for APP_ID and registers the app with it. The DAO, the last location and the network
 * flag stay empty until some caller passes them to the setters.
 */
package com.jalvenex.xiaomage.application;

import android.app.Application;

import com.jalvenex.xiaomage.dao.SQLiteDAOImpl;
import com.jalvenex.xiaomage.entity.LocationInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import static com.jalvenex.xiaomage.utils.GlobalConstants.APP_ID;

public class MyApplication extends Application {

	private IWXAPI iwxapi;
	/**
	 * Stays null until setDao is called; WXEntryActivityTest checks that start-up has set it.
	 */
	private SQLiteDAOImpl dao;
	private LocationInfo mLocationInfo;
	private boolean netWorkState;

	@Override
	public void onCreate() {
		super.onCreate();
		iwxapi = WXAPIFactory.createWXAPI(this, APP_ID);
		// Registration follows creation on the same object, and getIWXAPI hands out that one
		// registered instance to every caller.
		iwxapi.registerApp(APP_ID);
	}

	public IWXAPI getIWXAPI() {
		return iwxapi;
	}

	public SQLiteDAOImpl getDao() {
		return dao;
	}

	public void setDao(SQLiteDAOImpl dao) {
		this.dao = dao;
	}

	public LocationInfo getmLocationInfo() {
		return mLocationInfo;
	}

	public void setmLocationInfo(LocationInfo mLocationInfo) {
		this.mLocationInfo = mLocationInfo;
	}

	public void setNetWorkState(boolean netWorkState) {
		this.netWorkState = netWorkState;
	}
}
