/*
 * Shows msg as a short-duration Toast in the given context.
 */
package com.jalvenex.xiaomage.utils;

import android.content.Context;
import android.widget.Toast;

public class ShowToast {

	public static void Toast(Context mContext,String msg){
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
}
