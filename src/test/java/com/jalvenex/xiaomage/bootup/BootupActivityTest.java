/*
 * Checks the guide screen: after setup Fragment4 sits in the content container, and clicking
 * tvInNew both starts WXEntryActivity and finishes the guide.
 */
package com.jalvenex.xiaomage.bootup;

import android.content.Intent;

import com.jalvenex.xiaomage.R;
import com.jalvenex.xiaomage.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootupActivityTest {

	@Test
	public void guideShowsFragment4AndTappingInOpensMainScreen() {
		BootupActivity activity = Robolectric.setupActivity(BootupActivity.class);
		assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof Fragment4);

		// findViewById reaches the fragment's button because the fragment's view was attached
		// during setup.
		activity.findViewById(R.id.tvInNew).performClick();

		// Robolectric records started activities instead of launching them, so the test reads the
		// intent back.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), next.getComponent().getClassName());
		// The guide closes itself, so back does not return to it.
		assertTrue(activity.isFinishing());
	}
}
