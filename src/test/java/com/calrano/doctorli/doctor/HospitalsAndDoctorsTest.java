/*
 * Robolectric tests drive the app's doctor and hospital screens, starting from the home screen,
 * against the test server and database inherited from AppTestBase. Each step clicks a view, takes
 * the intent that click queued, and builds the next activity from that intent. Asynchronous loads
 * are awaited by polling (waitFor) until list row counts or texts reach expected values, never by
 * fixed sleeps. Several tests edit server.db tables before or during a flow to produce failures,
 * empty answers, missing accounts or avatars, then read the tables back to check what the app
 * wrote.
 */
package com.calrano.doctorli.doctor;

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
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrano.doctorli.AppTestBase;
import com.calrano.doctorli.MainActivity;
import com.calrano.doctorli.R;
import com.calrano.doctorli.activity.DoctorDetailActivity;
import com.calrano.doctorli.activity.DoctorHomeActivity;
import com.calrano.doctorli.activity.DoctorListActivity;
import com.calrano.doctorli.activity.ExpertActivity;
import com.calrano.doctorli.activity.ExpertDocterActivity;
import com.calrano.doctorli.activity.FreeAskActivity;
import com.calrano.doctorli.activity.HospitalHomeActivity;
import com.calrano.doctorli.activity.PingJiaActivity;
import com.calrano.doctorli.activity.PingJiaUserActivity;
import com.calrano.doctorli.activity.QuickFindDoctorActivity;
import com.calrano.doctorli.activity.QuickFindDoctorGuoDuActivity;
import com.calrano.doctorli.activity.QuickFindHospitalActivity;
import com.calrano.doctorli.activity.SearchInputActivity;
import com.calrano.doctorli.activity.SelectPayWayActivity;
import com.calrano.doctorli.model.Hospital;
import com.calrano.doctorli.model.Pinglun;
import com.calrano.doctorli.model.User;
import com.calrano.doctorli.util.LoadUserAvatar;
import com.sun.net.httpserver.HttpServer;

// 首页进入的医院、医生、专家、评价和免费咨询
public class HospitalsAndDoctorsTest extends AppTestBase {
	/**
	 * U is the account passed to signIn as the patient. D is the phone of the doctor reached by
	 * doctorHome and is used as the dphone extra. Friend and comment records are checked against
	 * these two values.
	 */
	static final String U = "13800000001", D = "13800000002";

	// ---- 操作 ----

	MainActivity home() {
		// setup() runs the whole create-to-visible lifecycle, so each call returns a fresh,
		// resumed home screen.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** 刚启动的页面 */
	static <T extends Activity> ActivityController<T> started(Class<T> cls) {
		// getNextStartedActivity removes the oldest queued intent, so calls must follow the clicks
		// in order. A start that was never consumed makes the class assertion fail, and an empty
		// queue throws NullPointerException.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// The activity is built from the captured intent so it receives the extras the previous
		// screen put on it.
		return Robolectric.buildActivity(cls, i);
	}

	static <T extends Activity> T open(Class<T> cls) {
		return started(cls).setup().get();
	}

	/** 点一个视图，打开它启动的页面 */
	static <T extends Activity> T click(Activity a, int id, Class<T> cls) {
		// The click only records the startActivity call on the shadow application; nothing runs
		// until open builds the activity.
		a.findViewById(id).performClick();
		return open(cls);
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> rows(ListView lv) {
		List<T> r = new ArrayList<T>();
		ListAdapter a = lv.getAdapter();
		// Header and footer views are skipped, so only data items are returned; a null adapter
		// gives an empty list. Example: one header, one footer and count 12 give indices 1 to 10,
		// which is 10 rows.
		for (int i = lv.getHeaderViewsCount(); a != null && i < a.getCount() - lv.getFooterViewsCount(); i++) {
			r.add((T) a.getItem(i));
		}
		return r;
	}

	static ListView list(Activity a, int id, int n) {
		ListView lv = (ListView) a.findViewById(id);
		// Lists fill asynchronously, so the caller blocks until exactly n data rows exist rather
		// than checking once.
		waitFor(() -> rows(lv).size() == n);
		return lv;
	}

	static void tap(ListView lv, int row) {
		// The header count is added so row 0 means the first data item; the view argument is null
		// and the id is 0.
		lv.performItemClick(null, lv.getHeaderViewsCount() + row, 0);
	}

	static void toast(String text) {
		// Polls because the toast appears only after an asynchronous answer; it matches the latest
		// toast, not any earlier one.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The position i is also passed as the item id.
	 */
	static void department(Activity grid, int i) {
		((GridView) grid.findViewById(R.id.gview_department)).performItemClick(null, i, i);
	}

	static List<String> names(ListView lv) {
		// Every row is cast to User, so this only works on doctor or service-account lists.
		return rows(lv).stream().map(o -> ((User) o).getName()).collect(Collectors.toList());
	}

	/** 经首页“快速找医生”、内科、心血管内科打开张明的主页 */
	DoctorHomeActivity doctorHome(MainActivity main) {
		// Department 3, sub-department row 0 and doctor row 0 reach the doctor with phone D; the
		// sub-department and doctor lists must show 3 and 5 rows.
		QuickFindDoctorActivity grid = click(main, R.id.doc_service_personal_doctor_layout, QuickFindDoctorActivity.class);
		department(grid, 3);
		ListView subs = list(open(QuickFindDoctorGuoDuActivity.class), R.id.doctor_guodu_lv, 3);
		tap(subs, 0);
		ListView docs = list(open(DoctorListActivity.class), R.id.doctor_list_lv, 5);
		assertEquals("张明", names(docs).get(0));
		tap(docs, 0);
		return open(DoctorHomeActivity.class);
	}

	/** 点医生主页的“用户评价”；onCreate 和 onResume 各加载一次，等两次都到 */
	static ActivityController<PingJiaActivity> comments(DoctorHomeActivity dh) {
		dh.findViewById(R.id.doctor_yonghupingjia).performClick();
		// Only onCreate runs here, so its load can be awaited separately before start and resume
		// trigger the second load.
		ActivityController<PingJiaActivity> c = started(PingJiaActivity.class).create();
		ListView lv = list(c.get(), R.id.pingjia_xlistview, 10);
		ListAdapter first = lv.getAdapter();
		c.start().resume().visible();
		// The adapter identity check tells the second load apart from the first; waiting on the
		// row count alone would pass immediately.
		waitFor(() -> lv.getAdapter() != first && rows(lv).size() == 10);
		return c;
	}

	/** 列表第一次连不上服务器或没有行，下拉刷新后有 10 行；连不上时刷新、加载更多都停下，之后加载更多接着第二页，共 n 行 */
	void recovers(Class<? extends Activity> cls, Intent intent, int id, String table, int n) {
		// First pass, down is true and the first load fails to connect. Second pass, the server
		// answers with an empty table. Both must recover the same way.
		for (boolean down : new boolean[] { true, false }) {
			// put returns the previous table, which is kept in all and put back once the screen
			// has made its first request.
			Object all = server.db.put(table, new JSONArray());
			offline(down);
			ListView lv = (ListView) Robolectric.buildActivity(cls, intent).setup().get().findViewById(id);
			// The failing or empty first load must finish before the data is restored; otherwise
			// it could already see the full table.
			settle();
			server.db.put(table, all);
			offline(false);
			pull(lv);
			waitFor(() -> rows(lv).size() == 10);
			pullAndLoadMoreOffline(lv);
			// After the stalled attempts, load-more must still fetch page two, giving n rows (10
			// plus the rest).
			loadMore(lv);
			waitFor(() -> rows(lv).size() == n);
			// A final pull must discard the appended pages and return to the first 10.
			pull(lv);
			waitFor(() -> rows(lv).size() == 10);
		}
	}

	// ---- 各项功能 ----

	@Test
	public void hospitalListToHospitalHomeAndItsDoctors() {
		MainActivity main = home();
		QuickFindHospitalActivity hs = click(main, R.id.doc_service_find_doc_layout, QuickFindHospitalActivity.class);
		ListView lv = list(hs, R.id.lv_hospital_listview, 10);
		// The search box opens SearchInputActivity with searchType "hospital"; that click consumes
		// one queued intent before the row tap.
		assertEquals("hospital", click(hs, R.id.et_quick_find_hospital, SearchInputActivity.class).getIntent()
				.getStringExtra("searchType"));
		assertEquals("北京海淀社区医院", ((Hospital) rows(lv).get(3)).getName());
		tap(lv, 3);
		HospitalHomeActivity hh = open(HospitalHomeActivity.class);
		waitFor(() -> text(hh, R.id.hos_home_hosName).equals("北京海淀社区医院"));
		assertEquals("二级甲等", text(hh, R.id.hos_home_hosLevel));
		assertEquals("北京北京市海淀区学院路29号", text(hh, R.id.hos_home_hosAddress));
		assertEquals("暂无简介", text(hh, R.id.hos_home_findDesc));
		// The hospital image loads asynchronously, so the test waits until the ImageView has a
		// drawable.
		waitFor(() -> ((ImageView) hh.findViewById(R.id.hos_home_imageview)).getDrawable() != null);

		// 找医生：只列这家医院的
		QuickFindDoctorActivity grid = click(hh, R.id.hos_home_findDoc, QuickFindDoctorActivity.class);
		// Entered from a hospital, the doctor finder hides its search area.
		assertEquals(View.GONE, grid.findViewById(R.id.rl_search_doc).getVisibility());
		department(grid, 3);
		ListView subs = list(open(QuickFindDoctorGuoDuActivity.class), R.id.doctor_guodu_lv, 3);
		// Sub-department row 1 here, unlike row 0 in doctorHome; only one doctor of this hospital
		// belongs to it.
		tap(subs, 1);
		ListView docs = list(open(DoctorListActivity.class), R.id.doctor_list_lv, 1);
		assertEquals("[黄磊]", names(docs).toString());
	}

	@Test
	public void pagedListsAppendTheNextPageAndRefreshStartsOver() {
		QuickFindHospitalActivity hs = click(home(), R.id.doc_service_find_doc_layout, QuickFindHospitalActivity.class);
		ListView lv = list(hs, R.id.lv_hospital_listview, 10);
		// The hospitals table holds 14 rows, so the second page appends 4 to the first 10.
		loadMore(lv);
		waitFor(() -> rows(lv).size() == 14);
		// Row 0 and row 13 confirm the page was appended after the first, not substituted for it.
		assertEquals("北京安和医院", ((Hospital) rows(lv).get(0)).getName());
		assertEquals("杭州市怡和医院", ((Hospital) rows(lv).get(13)).getName());
		pull(lv);
		waitFor(() -> rows(lv).size() == 10);

		// Opening the comments needs a signed-in user; signedOutAndOneselfAreRefused shows the
		// refusal otherwise.
		signIn(U);
		DoctorHomeActivity dh = doctorHome(home());
		ListView pl = (ListView) comments(dh).get().findViewById(R.id.pingjia_xlistview);
		loadMore(pl);
		waitFor(() -> rows(pl).size() == 12);
		List<Integer> ids = rows(pl).stream().map(o -> ((Pinglun) o).getId()).collect(Collectors.toList());
		// Comments arrive newest first: page one holds ids 12 to 3, page two holds 2 and 1.
		assertEquals("[12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1]", ids.toString());
		pull(pl);
		waitFor(() -> rows(pl).size() == 10);
	}

	@Test
	public void pagedListsRecoverFromFailedOrEmptyAnswers() {
		// Hospitals total 14 rows and the doctor's comments total 12, so one load-more reaches 14
		// and 12. The comment list takes the doctor's phone as the dphone extra.
		recovers(QuickFindHospitalActivity.class, new Intent(), R.id.lv_hospital_listview, "hospitals", 14);
		recovers(PingJiaActivity.class, new Intent().putExtra("dphone", D), R.id.pingjia_xlistview, "comments", 12);
	}

	@Test
	public void departmentToSubDepartmentToDoctorListToDoctorHome() {
		DoctorHomeActivity dh = doctorHome(home());
		assertEquals("张明", text(dh, R.id.doctor_home_textview_name));
		assertEquals("心血管内科", text(dh, R.id.doctor_home_textview_zhuanke));
		assertEquals("北京安和医院", text(dh, R.id.doctor_home_textview_hospital));
		// The counts come from a later request than the name fields, so only they are polled.
		waitFor(() -> text(dh, R.id.doctor_home_tv_fwnum).equals("12"));
		assertEquals("2", text(dh, R.id.doctor_home_tv_fsnum));
		assertEquals("1", text(dh, R.id.doctor_home_tv_tjnum));
		// The doctor home carries its own list that must reach 10 rows.
		list(dh, R.id.doctor_list_lv, 10);
		DoctorDetailActivity dd = click(dh, R.id.rl_doc_desc, DoctorDetailActivity.class);
		assertEquals("从事心血管内科临床工作二十年。", text(dd, R.id.tv_doc_personal_desc));
	}

	static Bitmap portrait(View row) {
		// The cast assumes the portrait drawable is a BitmapDrawable; any other drawable throws
		// ClassCastException.
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.doctor_webimageview_portrait)).getDrawable()).getBitmap();
	}

	@Test
	public void recycledDoctorRowShowsOnlyItsNewDoctor() throws Exception {
		// 马丽（第 4 行，不在第一屏）有头像
		server.db.getJSONArray("users").stream().map(JSONObject.class::cast).filter(u -> "马丽".equals(u.getString("name")))
				.findFirst().get().put("touxiang", "photos/img/doctor1.png");
		QuickFindDoctorActivity grid = click(home(), R.id.doc_service_personal_doctor_layout, QuickFindDoctorActivity.class);
		department(grid, 3);
		tap(list(open(QuickFindDoctorGuoDuActivity.class), R.id.doctor_guodu_lv, 3), 1);
		ListView docs = list(open(DoctorListActivity.class), R.id.doctor_list_lv, 4);
		assertEquals("[王芳, 黄磊, 徐丽, 马丽]", names(docs).toString());
		// Initial row loads must finish so the only request in flight later is the one this test
		// stalls.
		settle();
		ListAdapter a = docs.getAdapter();

		// 黄磊那一行的推荐数还没答复，行就换给了徐丽；黄磊的答复后到，不写到徐丽的行上
		CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
		// A local server on a free port blocks each request until answer is released; asked
		// signals that a request has arrived.
		HttpServer late = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		late.createContext("/", ex -> {
			asked.countDown();
			try {
				answer.await();
			} catch (InterruptedException e) {
			}
			// The value 9 must never show; if it reaches the rebound row, the late answer was
			// applied to the wrong doctor.
			byte[] b = "{\"tuijianCount\":9}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		late.start();
		System.setProperty("http.proxyPort", String.valueOf(late.getAddress().getPort()));
		View row = a.getView(1, null, docs);
		// The test relies on the row built for position 1 sending its recommend-count request
		// here; asked.await blocks until that request is held.
		asked.await();
		// Called while the held request is still pending and before the row is rebound, so the
		// next row's request is not sent to the stalled server.
		offline(false);
		// Passing row as convertView rebinds the same view to position 2 while position 1's answer
		// is outstanding.
		a.getView(2, row, docs);
		TextView count = (TextView) row.findViewById(R.id.doctor_textview_recommend);
		waitFor(() -> "0".equals(count.getText().toString()));
		answer.countDown();
		// settle lets the released late answer arrive and be handled before the final check.
		settle();
		late.stop(0);
		assertEquals("0", count.getText().toString());

		// 马丽那一行的头像还在下载，行就换给了没有头像的徐丽：下载完仍是默认头像
		a.getView(3, row, docs);
		a.getView(2, row, docs);
		// Waits until no thread whose class is LoadUserAvatar or nested in it is alive, so the
		// download has ended.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(LoadUserAvatar.class.getName())));
		// Idling the main looper runs any callback the finished download posted.
		shadowOf(Looper.getMainLooper()).idle();
		// Position 1 also has no avatar, so a fresh row shows the default bitmap; assertSame
		// requires the very same bitmap object.
		assertSame(portrait(a.getView(1, null, docs)), portrait(row));
	}

	@Test
	public void departmentWithoutSubDepartmentsGoesStraightToTheDoctors() {
		QuickFindDoctorActivity grid = click(home(), R.id.doc_service_personal_doctor_layout, QuickFindDoctorActivity.class);
		// Department 15 has no sub-departments; the intermediate screen finishes itself and opens
		// the doctor list directly.
		department(grid, 15);
		QuickFindDoctorGuoDuActivity gd = open(QuickFindDoctorGuoDuActivity.class);
		waitFor(() -> gd.isFinishing());
		ListView docs = list(open(DoctorListActivity.class), R.id.doctor_list_lv, 1);
		assertEquals("[何勇]", names(docs).toString());
	}

	@Test
	public void expertsFromLevelToAreaToHospitalToDoctors() {
		ExpertActivity ex = click(home(), R.id.doc_service_professionaldoc_layout, ExpertActivity.class);
		ExpertDocterActivity ed = click(ex, R.id.expert_state, ExpertDocterActivity.class);
		// Level choice lists two hospitals; the first one's doctors are the two opened below.
		ListView lv = list(ed, R.id.expert_docter_lv, 2);
		assertEquals("北京安和医院", ((Hospital) rows(lv).get(0)).getName());
		tap(lv, 0);
		ListView docs = list(open(DoctorListActivity.class), R.id.doctor_list_lv, 2);
		assertEquals("[张明, 王芳]", names(docs).toString());
	}

	@Test
	public void areaWithoutHospitalsSaysSoAndClearsTheList() {
		ExpertActivity ex = click(home(), R.id.doc_service_professionaldoc_layout, ExpertActivity.class);
		ExpertDocterActivity ed = click(ex, R.id.expert_state, ExpertDocterActivity.class);
		ListView lv = list(ed, R.id.expert_docter_lv, 2);
		Spinner province = (Spinner) ed.findViewById(R.id.expert_docter_shengfen);
		Spinner city = (Spinner) ed.findViewById(R.id.expert_docter_city);
		// Province index 2 loads a city adapter of two entries and a one-hospital list before the
		// empty city is chosen.
		province.setSelection(2);
		waitFor(() -> city.getAdapter() != null && city.getAdapter().getCount() == 2
				&& city.getAdapter().getItem(1).toString().equals("深圳市"));
		waitFor(() -> rows(lv).size() == 1 && ((Hospital) rows(lv).get(0)).getName().equals("广州南方医院"));
		// Pending loads from the province change must finish, or they could refill the list after
		// it is cleared.
		settle();
		city.setSelection(1);
		toast("没有符合条件的医院");
		// An area without hospitals removes the adapter entirely instead of leaving an empty one.
		assertNull(lv.getAdapter());
	}

	@Test
	public void feeDialogOpensPayWayWhoseChoicesExcludeEachOther() {
		DoctorHomeActivity dh = doctorHome(home());
		dh.findViewById(R.id.doctor_home_button_guahao).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("张明 主任医师", ((TextView) dialog.findViewById(R.id.tv_doc_name_zhicheng)).getText().toString());
		// The fee is shown as a decimal per visit, "50.0/次".
		assertEquals("50.0/次", ((TextView) dialog.findViewById(R.id.tv_guahao_feiyong)).getText().toString());
		dialog.findViewById(R.id.bt_guahao_go).performClick();
		// Pressing the go button dismisses the dialog before opening the payment screen.
		assertFalse(dialog.isShowing());
		SelectPayWayActivity pay = open(SelectPayWayActivity.class);
		assertEquals("张明", text(pay, R.id.tv_guahao_doc_name));
		View ali = pay.findViewById(R.id.iv_pay_ali_selector), quick = pay.findViewById(R.id.iv_pay_kuaijie_selector);
		pay.findViewById(R.id.rl_ali_pay).performClick();
		// Selecting one payment row deselects the other; the next click checks the reverse.
		assertTrue(ali.isSelected() && !quick.isSelected());
		pay.findViewById(R.id.rl_kuaijie_pay).performClick();
		assertTrue(!ali.isSelected() && quick.isSelected());
		pay.findViewById(R.id.bt_guahao_pay_go).performClick();
		assertEquals("此功能尚未开通。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void followSendsTheFriendRequest() {
		signIn(U);
		DoctorHomeActivity dh = doctorHome(home());
		dh.findViewById(R.id.doctor_home_button_follow).performClick();
		toast(dh.getString(R.string.send_successful));
		// A friends record pairing U with D proves the request reached the server.
		assertTrue(server.db.getJSONArray("friends").toString().contains("[\"" + U + "\",\"" + D + "\"]"));
	}

	@Test
	public void signedOutAndOneselfAreRefused() {
		DoctorHomeActivity dh = doctorHome(home());
		String login = "您还没有登陆请登陆后再进行操作！";
		dh.findViewById(R.id.doctor_home_button_follow).performClick();
		assertEquals(login, ShadowToast.getTextOfLatestToast());
		// Reset so the next assertion cannot pass on the toast from the follow click.
		ShadowToast.reset();
		dh.findViewById(R.id.doctor_yonghupingjia).performClick();
		assertEquals(login, ShadowToast.getTextOfLatestToast());
		// A refused comment click must not start any activity.
		assertNull(shadowOf(dh).getNextStartedActivity());
		FreeAskActivity fa = click(home(), R.id.doc_service_ask_layout, FreeAskActivity.class);
		tap(list(fa, R.id.kefu_listview, 3), 0);
		assertEquals(login, ShadowToast.getTextOfLatestToast());

		// 医生本人
		signIn(D);
		dh = doctorHome(home());
		dh.findViewById(R.id.doctor_home_button_follow).performClick();
		assertEquals("自己不允许添加自己关注", ShadowToast.getTextOfLatestToast());
		PingJiaActivity pj = click(dh, R.id.doctor_yonghupingjia, PingJiaActivity.class);
		pj.findViewById(R.id.pingjia_pingjia_tv).performClick();
		assertEquals("自己不允许评价自己", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pj).getNextStartedActivity());
		// 客服本人
		signIn("13800000011");
		fa = click(home(), R.id.doc_service_ask_layout, FreeAskActivity.class);
		tap(list(fa, R.id.kefu_listview, 3), 0);
		assertEquals("自己不允许咨询自己", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentsListTakesANewComment() {
		signIn(U);
		DoctorHomeActivity dh = doctorHome(home());
		ActivityController<PingJiaActivity> pjc = comments(dh);
		PingJiaActivity pj = pjc.get();
		ListView pl = (ListView) pj.findViewById(R.id.pingjia_xlistview);
		loadMore(pl);
		waitFor(() -> rows(pl).size() == 12);
		PingJiaUserActivity pu = click(pj, R.id.pingjia_pingjia_tv, PingJiaUserActivity.class);
		// An empty comment is rejected before anything is sent.
		pu.findViewById(R.id.pingjia_user_button).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		pu.findViewById(R.id.pingjia_user_haoping_layout).performClick();
		// The dialog's positive button applies the selection, and the rating label becomes 差评.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(pu, R.id.pingjia_user_haoping).equals("差评"));
		((EditText) pu.findViewById(R.id.pingjia_user_pingjia_et)).setText("等候太久");
		pu.findViewById(R.id.pingjia_user_button).performClick();
		toast("评论成功");
		assertTrue(pu.isFinishing());
		// The newest comment is stored at index 0 of the comments table; its pjType 0 is shown as
		// 差评 below.
		JSONObject c = server.db.getJSONArray("comments").getJSONObject(0);
		assertEquals("等候太久 0 " + U + " 李华 " + D, String.join(" ", c.getString("content"), c.getString("pjType"),
				c.getString("uphone"), c.getString("uname"), c.getString("dphone")));

		// 回到评价列表：从第一页重新载入，新评价在最前，查看更多接着第二页
		pjc.pause().resume();
		waitFor(() -> rows(pl).size() == 10 && "等候太久".equals(((Pinglun) rows(pl).get(0)).getContent()));
		assertEquals("差评", ((Pinglun) rows(pl).get(0)).getPjTypeStr());
		loadMore(pl);
		waitFor(() -> rows(pl).size() == 13);
		// With 13 comments, page one holds the new one plus ids 12 to 4, page two holds ids 3 to
		// 1, so the last row is id 1.
		assertEquals(1, ((Pinglun) rows(pl).get(12)).getId());
	}

	@Test
	public void freeAskAddsTheServiceAccount() {
		signIn(U);
		MainActivity main = home();
		FreeAskActivity fa = click(main, R.id.doc_service_ask_layout, FreeAskActivity.class);
		ListView lv = list(fa, R.id.kefu_listview, 3);
		tap(lv, 1);
		toast("连线成功，前往<好友>页面与该客服进行咨询");
		assertTrue(fa.isFinishing());
		// Tapping row 1 stores a friends record pairing U with that row's service account.
		assertTrue(server.db.getJSONArray("friends").toString().contains("[\"" + U + "\",\"13800000012\"]"));

		// 客服已不在服务器上
		FreeAskActivity fa2 = click(main, R.id.doc_service_ask_layout, FreeAskActivity.class);
		ListView lv2 = list(fa2, R.id.kefu_listview, 3);
		// The service account of row 2 is deleted after the list loaded, so the tap finds it
		// missing on the server and the screen stays open.
		server.db.getJSONArray("users").removeIf(u -> "13800000013".equals(((JSONObject) u).getString("phone")));
		tap(lv2, 2);
		toast("该客服不存在！");
		assertFalse(fa2.isFinishing());
	}
}
