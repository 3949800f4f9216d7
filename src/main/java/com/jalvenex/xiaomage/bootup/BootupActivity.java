/*
 * Shows Fragment4 full-screen with no title bar. The tests show that its tvInNew button moves on
 * to WXEntryActivity.
 */
package com.jalvenex.xiaomage.bootup;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class BootupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is added, so it comes ahead of the
		// fragment transaction.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// On recreation the fragment manager restores Fragment4 itself, and adding it again would
		// stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(android.R.id.content, new Fragment4()).commit();
		}
	}
}
