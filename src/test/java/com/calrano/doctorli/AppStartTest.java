/*
 * Checks that the Robolectric application is the App singleton, that MainActivity opens on the
 * home layout, and that switching to the knowledge tab and then the mine tab hides what was shown
 * before. Each switch is awaited with waitFor, because fragment changes complete only as the main
 * looper runs.
 */
package com.calrano.doctorli;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTestBase {

	@Test
	public void appStartsOnHomeAndSwitchesTabs() {
		assertSame(App.getInstance(), RuntimeEnvironment.getApplication());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View home = main.findViewById(R.id.doc_service_ask_layout);
		assertTrue(home.isShown());
		assertTrue(main.findViewById(R.id.doc_service_professionaldoc_layout).isShown());

		main.findViewById(R.id.re_knowledge).performClick();
		// The supplier dereferences the fragment directly, so if no fragment has the knowledge tag
		// the test ends with an exception rather than a timeout.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("knowledge").isVisible());
		assertFalse(home.isShown());
		assertTrue(main.findViewById(R.id.re_knowledge).isSelected());

		main.findViewById(R.id.re_mine).performClick();
		waitFor(() -> main.findViewById(R.id.tv_usercenter_dingdan).isShown());
		assertFalse(main.getSupportFragmentManager().findFragmentByTag("knowledge").isVisible());
	}
}
