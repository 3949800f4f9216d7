/*
 * Finishes an activity and swaps its default exit animation for a fade.
 */
package com.jalvenex.xiaomage.utils;

import android.app.Activity;

public class AnimationUtil {

	public static void finishActivityAnimation(Activity activity) {
		activity.finish();
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
