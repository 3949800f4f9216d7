/*
 * Turns each connectivity broadcast into one empty message on the given Handler. The message is
 * MSG_NOTIFY_NETWORK when an active network is connected and MSG_NOTIFY_NO_NETWORK otherwise. The
 * handler's owner decides what to show.
 */
package com.jalvenex.xiaomage.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import static com.jalvenex.xiaomage.utils.GlobalConstants.MSG_NOTIFY_NETWORK;
import static com.jalvenex.xiaomage.utils.GlobalConstants.MSG_NOTIFY_NO_NETWORK;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	/**
	 * Messages arrive on this handler's own looper thread, so its owner may touch views in
	 * handleMessage.
	 */
	private Handler mHandler;

	public ConnectionChangeReceiver(Handler mHandler) {
		this.mHandler = mHandler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network at all, and a network that exists but is not yet connected, both count
		// as offline.
		if (info != null && info.isConnected()) {
			mHandler.sendEmptyMessage(MSG_NOTIFY_NETWORK);
		} else {
			mHandler.sendEmptyMessage(MSG_NOTIFY_NO_NETWORK);
		}
	}
}
