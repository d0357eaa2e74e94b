/*
 * Tests the search flow. Home and quick-find entries lead to the search input, which finishes
 * itself and starts a result screen for hospitals, pharmacies or doctors; tapping a result row
 * opens the matching home screen. next() asserts the class of the recorded intent and builds that
 * activity, and rows() leaves out the list's header and footer. Further tests cover the clinic
 * finder's notice dialog, searches with no match or only blanks, 10-row paging, and recovery from
 * failed or empty replies. Those cases use the `hospitals`, `yaodian` and `users` arrays on the
 * test server.
 */
package com.calrano.doctorli.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONArray;
import com.calrano.doctorli.AppTestBase;
import com.calrano.doctorli.MainActivity;
import com.calrano.doctorli.R;
import com.calrano.doctorli.activity.ClinicHomeActivity;
import com.calrano.doctorli.activity.DoctorHomeActivity;
import com.calrano.doctorli.activity.HospitalHomeActivity;
import com.calrano.doctorli.activity.QuickFindClinicActivity;
import com.calrano.doctorli.activity.QuickFindDoctorActivity;
import com.calrano.doctorli.activity.QuickFindHospitalActivity;
import com.calrano.doctorli.activity.SearchInputActivity;
import com.calrano.doctorli.activity.SearchResultActivity;
import com.calrano.doctorli.model.Hospital;
import com.calrano.doctorli.widget.xlistview.XListView;

public class SearchTest extends AppTestBase {

	/** 上一屏启动的下一屏（类须相符），建好并显示 */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity returns the next recorded intent whatever its target, so the
		// class is asserted before building.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup() takes the new screen through create, start and resume, which starts its first
		// request.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** 在搜索输入页搜 text，等结果页的请求完成 */
	private static SearchResultActivity search(Activity input, String text) {
		((EditText) input.findViewById(R.id.search_edit_text)).setText(text);
		input.findViewById(R.id.commit).performClick();
		// Submitting finishes the input screen first; the result screen is then built from the
		// intent it recorded.
		assertTrue(input.isFinishing());
		SearchResultActivity result = next(input, SearchResultActivity.class);
		// A hidden progress bar is treated as the end of the first request.
		waitFor(() -> !result.findViewById(R.id.search_hospital_result_progressbar).isShown());
		return result;
	}

	private static XListView list(Activity result) {
		return (XListView) result.findViewById(R.id.search_result_listview);
	}

	/** 结果行数（不算头和脚） */
	private static int rows(ListView lv) {
		// Math.max returns 0 instead of a negative number while the list holds fewer than header
		// and footer.
		return Math.max(0, lv.getCount() - 2);
	}

	private static void loadMore(XListView lv, int rowsAfter) {
		// The footer is the last adapter position; it is built through the adapter, so it is
		// reached whether or not it is on screen.
		View footer = lv.getAdapter().getView(lv.getCount() - 1, null, lv);
		footer.performClick();
		// The footer hint returning to its idle text marks the load as finished, and only then is
		// the row count checked.
		waitFor(() -> text(footer, R.id.xlistview_footer_hint_textview).equals("查看更多"));
		assertEquals(rowsAfter, rows(lv));
	}

	@Test
	public void hospitalSearchFromFindHospitalOpensHospitalHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// This entry leads to the hospital finder, whose search box opens the search input.
		main.findViewById(R.id.doc_service_find_doc_layout).performClick();
		QuickFindHospitalActivity find = next(main, QuickFindHospitalActivity.class);
		find.findViewById(R.id.et_quick_find_hospital).performClick();
		SearchResultActivity result = search(next(find, SearchInputActivity.class), "童康");
		// The empty-result hint is hidden when there are matches.
		assertFalse(result.findViewById(R.id.quick_history_textview_empty).isShown());
		assertEquals(1, rows(list(result)));

		list(result).performItemClick(null, 1, 0);
		HospitalHomeActivity home = next(result, HospitalHomeActivity.class);
		waitFor(() -> text(home, R.id.hos_home_hosName).equals("北京童康医院"));
		assertEquals("北京北京市西城区育英路56号", text(home, R.id.hos_home_hosAddress));
	}

	@Test
	public void drugSearchFromHomeOpensPharmacyThatDials() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// This entry opens the search input directly, with no finder screen in between.
		main.findViewById(R.id.doc_service_offlineclinic_layout).performClick();
		SearchResultActivity result = search(next(main, SearchInputActivity.class), "板蓝根");
		assertEquals(3, rows(list(result)));

		// Position 2 is the second result; the first is at position 1.
		list(result).performItemClick(null, 2, 0);
		ClinicHomeActivity clinic = next(result, ClinicHomeActivity.class);
		assertEquals("华康大药房", text(clinic, R.id.hos_home_hosName));
		assertEquals("上海上海市静安区康定路30号", text(clinic, R.id.hos_home_hosAddress));
		// On the pharmacy page this button starts ACTION_DIAL with a tel: URI built from the
		// pharmacy number.
		clinic.findViewById(R.id.hos_home_findDoc).performClick();
		Intent dial = shadowOf(clinic).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:014-88000005", dial.getDataString());
	}

	@Test
	public void doctorSearchFromFindDoctorOpensDoctorHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.doc_service_personal_doctor_layout).performClick();
		QuickFindDoctorActivity find = next(main, QuickFindDoctorActivity.class);
		find.findViewById(R.id.quick_find_text_content).performClick();
		SearchResultActivity result = search(next(find, SearchInputActivity.class), "哮喘");
		assertEquals(1, rows(list(result)));

		list(result).performItemClick(null, 1, 0);
		DoctorHomeActivity home = next(result, DoctorHomeActivity.class);
		assertEquals("王芳", text(home, R.id.doctor_home_textview_name));
		assertEquals("北京安和医院", text(home, R.id.doctor_home_textview_hospital));
	}

	@Test
	public void quickFindClinicDialogClosesIt() {
		QuickFindClinicActivity clinic = Robolectric.buildActivity(QuickFindClinicActivity.class).setup().get();
		// The dialog appears during setup, and the screen stays open until the negative button is
		// clicked.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("此功能尚未开放", shadowOf(dialog).getTitle().toString());
		assertFalse(clinic.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(clinic::isFinishing);
	}

	@Test
	public void noMatchKeepsHintAndBoxGoesBackToInputWhichNeedsText() {
		// The extras drive the result screen directly, skipping the input step.
		Intent intent = new Intent().putExtra("searchType", "hospital").putExtra("searchString", "火星");
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		waitFor(() -> !result.findViewById(R.id.search_hospital_result_progressbar).isShown());
		assertTrue(result.findViewById(R.id.quick_history_textview_empty).isShown());
		assertEquals(0, rows(list(result)));

		// Tapping the search box on the result screen finishes it and reopens the input with the
		// same type and text filled in.
		result.findViewById(R.id.et_search_from_result_view).performClick();
		assertTrue(result.isFinishing());
		SearchInputActivity input = next(result, SearchInputActivity.class);
		assertEquals("hospital", input.getIntent().getStringExtra("searchType"));
		EditText box = (EditText) input.findViewById(R.id.search_edit_text);
		assertEquals("火星", box.getText().toString());
		// Text made only of spaces counts as empty: a toast is shown, no screen starts, and the
		// input stays open.
		box.setText("  ");
		input.findViewById(R.id.commit).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(input).getNextStartedActivity());
		assertFalse(input.isFinishing());
		input.findViewById(R.id.tv_search_hospital_cancel).performClick();
		assertTrue(input.isFinishing());
	}

	@Test
	public void loadMoreAppendsNextPageAndRefreshStartsAgain() {
		// 医院 14 家、药店 11 家、医生 17 位，每页 10 行：第 2 页跟在已显示的行后面
		String[][] cases = { { "hospital", "医院", "14" }, { "pharmacy", "感冒灵", "11" }, { "doctor", "医院", "17" } };
		for (String[] c : cases) {
			Intent intent = new Intent().putExtra("searchType", c[0]).putExtra("searchString", c[1]);
			SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
			XListView lv = list(result);
			// Every case first shows exactly 10 rows.
			waitFor(() -> rows(lv) == 10);
			// Positions 1 and 10 are the first and last rows of page one.
			Object first = lv.getItemAtPosition(1), tenth = lv.getItemAtPosition(10);
			loadMore(lv, Integer.parseInt(c[2]));
			// assertSame checks identity: the rows already shown must remain the same objects
			// after the append. c[0] is only the failure message.
			assertSame(c[0], first, lv.getItemAtPosition(1));
			assertSame(c[0], tenth, lv.getItemAtPosition(10));
			if (c[0].equals("hospital")) {
				// Position 14 is the last row of page 2, the fourteenth hospital.
				assertEquals("杭州市怡和医院", ((Hospital) lv.getItemAtPosition(14)).getName());
				// 第 3 页没有行：已显示的不变
				loadMore(lv, 14);
				// The pull reloads page one, so the count drops to 10 and position 1 holds a new
				// object.
				pull(lv);
				waitFor(() -> rows(lv) == 10);
				assertFalse(first == lv.getItemAtPosition(1));
				// After the refresh, load-more asks for page 2 again, so the count returns to 14.
				loadMore(lv, 14);
			}
		}
	}

	@Test
	public void refreshAndLoadMoreRecoverFromFailedOrEmptyAnswers() {
		// The fourth column names the server array that the search reads.
		String[][] cases = { { "hospital", "医院", "14", "hospitals" }, { "pharmacy", "感冒灵", "11", "yaodian" },
				{ "doctor", "医院", "17", "users" } };
		for (String[] c : cases) {
			XListView lv = null;
			// 第一次搜索失败或没有行，之后下拉刷新
			for (boolean down : new boolean[] { true, false }) {
				// put returns the previous array, which is kept and restored after the failed
				// search.
				Object rows = server.db.put(c[3], new JSONArray());
				offline(down);
				Intent intent = new Intent().putExtra("searchType", c[0]).putExtra("searchString", c[1]);
				lv = list(Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get());
				settle();
				server.db.put(c[3], rows);
				offline(false);
				pull(lv);
				// A copy that is effectively final, so the lambda can use it.
				XListView shown = lv;
				waitFor(() -> rows(shown) == 10);
			}
			// 连不上服务器时刷新、加载更多都停下，加载更多的页码退回
			offline(true);
			pull(lv);
			settle();
			// Offline, both the refresh and load-more must stop with nothing added: the footer
			// goes back to its idle text and 10 rows stay.
			loadMore(lv, 10);
			offline(false);
			// Back online, load-more fetches page 2 again rather than page 3, giving 14, 11 or 17
			// rows.
			loadMore(lv, Integer.parseInt(c[2]));
			pull(lv);
			XListView shown = lv;
			waitFor(() -> rows(shown) == 10);
		}
	}

	/**
	 * Reads the text of the TextView with the given id under v.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
