/*
 * Robolectric run that builds MainActivity against the server started by AppTestBase and prints
 * what the home screen shows: the app name, each visible non-empty text in the view tree, and the
 * banner page count and ids. It asserts nothing beyond waiting for the banner adapter.
 */
package com.calrano.doctorli;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

// 启动应用：服务器替身、App、MainActivity，打印主界面显示的内容（mvn test -Dtest=AppLauncher）
public class AppLauncher extends AppTestBase {

	@Test
	public void launch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager banner = (ViewPager) main.findViewById(R.id.viewpager);
		waitFor(() -> banner.getAdapter() != null);
		System.out.println("== " + main.getString(R.string.app_name) + " ==");
		print(main.getWindow().getDecorView());
		System.out.println("banner pages: " + banner.getAdapter().getCount());
		for (int i = 0; i < banner.getChildCount(); i++) {
			// Only pages currently attached as children are listed, which can be fewer than
			// getCount.
			System.out.println("  banner page, article id " + banner.getChildAt(i).getId());
		}
	}

	private static void print(View v) {
		// isShown is false when the view or any ancestor is hidden, so hidden subtrees are skipped
		// whole.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
