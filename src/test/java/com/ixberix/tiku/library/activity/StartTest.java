/*
 * Tests the start flow. A first launch with project extras stores the project id encrypted, shows
 * a four-page guide and goes to subject choice from its start button, while a second launch skips
 * the guide, goes straight to subject choice and finishes.
 */
package com.ixberix.tiku.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

	@Test
	public void firstLaunchShowsTheGuideAndLaterLaunchesGoToTheSubjects() throws Exception {
		// The ID and Name extras give the project the guide stores.
		Intent host = new Intent();
		host.putExtra("ID", "1");
		host.putExtra("Name", "题库");
		ViewPagerActivity guide = Robolectric.buildActivity(ViewPagerActivity.class, host).setup().get();

		String stored = SharedPreferenceManager.getSharedPreferences(guide).getString(SharedPreferenceManager.PROJECT_ID, null);
		// The raw stored value is not "1", but reading it through getAESSharedPreData gives "1".
		assertNotEquals("1", stored);
		assertEquals("1", guide.getAESSharedPreData(guide, SharedPreferenceManager.PROJECT_ID, ""));
		assertEquals(4, ((ViewPager) guide.findViewById(R.id.viewpager)).getAdapter().getCount());

		guide.findViewById(R.id.btn_start).performClick();
		assertEquals(ChooseSubjectActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		// Same intent again. The preferences written by the first launch make this launch skip the
		// guide.
		ViewPagerActivity again = Robolectric.buildActivity(ViewPagerActivity.class, host).setup().get();
		assertEquals(ChooseSubjectActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals(true, again.isFinishing());
	}
}
