/*
 * Logs in, waits for the home screen to start the help overlay, then checks the overlay's page
 * count, where its first picture comes from, paging between pages and closing it with the header
 * button.
 */
package com.telderio.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.telderio.AppTest;
import com.telderio.R;
import com.telderio.ui.managers.StartupMgr;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

/** The first-use help overlay shown on the home after the first download, its pictures from the help address. */
public class OverlayActivityTest extends AppTest {

	@Test
	public void homeHelpIsShownOnceAfterFirstDownload() throws Exception {
		Activity home = logIn("alice.martin@northside.example", "1234");
		Intent next = null;
		// Up to 50 steps of 200 ms, about 10 seconds; an intent with no component is passed over
		// and the loop keeps waiting.
		for (int i = 0; i < 50 && (next == null || next.getComponent() == null); i++) {
			idle(200); // the overlay follows the download by a second
			next = shadowOf(home).getNextStartedActivity();
		}
		assertEquals(OverlayActivity.class.getName(), next.getComponent().getClassName());
		// Once the overlay has been started, the startup manager must no longer report this help
		// as due.
		assertFalse(StartupMgr.get().toShowHelpScreen(0));

		// The memory cache is emptied so that a picture found loaded afterwards came from this
		// overlay.
		ImageLoader.getInstance().clearMemoryCache();
		Activity overlay = open(next);
		ViewPager pager = overlay.findViewById(R.id.support_tutorial_view_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(pictureLoaded(server().url() + "/vst/2.0/overlay/android/vst_android_home_01.png"));
		assertNotNull(overlay.findViewById(R.id.support_tutorial_view_pager_indicator));
		pager.setCurrentItem(1);
		idle(200);
		assertEquals(1, pager.getCurrentItem());

		// The header button finishes the overlay at once, without any looper idle.
		overlay.findViewById(R.id.viewHeaderButton).performClick();
		assertTrue(overlay.isFinishing());
	}
}
