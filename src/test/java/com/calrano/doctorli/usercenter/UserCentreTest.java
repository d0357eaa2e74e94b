/*
 * Tests the user centre tab against the test server: asking a doctor with pictures, health files,
 * orders, feedback, and the update check with its download service. mine() optionally signs in and
 * opens the tab, waiting until the chat login state matches. open() and next() click and build the
 * activity from the application's recorded intents. Pictures are written as PNG files to the
 * emulated public Pictures directory and returned through a simulated image-selector result.
 * Uploads are checked by comparing local bytes with the bytes the server serves. The lists count a
 * header and a footer, so N rows show as N + 2.
 */
package com.calrano.doctorli.usercenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrano.doctorli.AppTestBase;
import com.calrano.doctorli.MainActivity;
import com.calrano.doctorli.R;
import com.calrano.doctorli.activity.FeedbackActivity;
import com.calrano.doctorli.activity.MyOrderActivity;
import com.calrano.doctorli.activity.MyOrderXQActivity;
import com.calrano.doctorli.activity.ShowBigImgActivity;
import com.calrano.doctorli.activity.StartAskActivity;
import com.calrano.doctorli.activity.UserAddNewHealthyFileActivity;
import com.calrano.doctorli.activity.UserHealthyFilesActivity;
import com.calrano.doctorli.model.BingLi;
import com.calrano.doctorli.model.Order;
import com.calrano.doctorli.service.UpdateService;
import com.easemob.chat.EMChat;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class UserCentreTest extends AppTestBase {
	/**
	 * Phone of the patient account used by most tests; the doctor's order detail shows it as the
	 * user's phone.
	 */
	private static final String U = "13800000001";
	/**
	 * Holds the main activity from the latest mine() call; each call replaces it, so later
	 * open(main, ...) calls act on the newest screen.
	 */
	private MainActivity main;

	@Before
	public void storageMounted() {
		// Runs before each test so that the picture files and the downloaded APK can be written to
		// external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** phone 不为 null 时以它登录（本地信息和聊天），再打开“我的”页 */
	private void mine(String phone) {
		if (phone != null) {
			signIn(phone);
		}
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.re_mine).performClick();
		// The wait needs both the tab content and the chat login state, which must be logged in
		// exactly when a phone was given.
		waitFor(() -> main.findViewById(R.id.tv_usercenter_dingdan).isShown()
				&& EMChat.getInstance().isLoggedIn() == (phone != null));
	}

	private <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		return next(cls);
	}

	private <T extends Activity> T next(Class<T> cls) {
		// Reads the application-wide queue of started activities, so it does not matter which
		// screen made the launch.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** 点选图按钮，选图替身交回 pics */
	private void pick(Activity a, int id, File... pics) {
		a.findViewById(id).performClick();
		// The click must launch the image selector. Instead of running it, its RESULT_OK result,
		// with `select_result` holding the file paths, is delivered straight to the calling
		// activity.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(MultiImageSelectorActivity.class.getName(), i.getComponent().getClassName());
		// putStringArrayListExtra needs an ArrayList, so the paths are collected into one.
		ArrayList<String> paths = new ArrayList<String>();
		for (File f : pics) {
			paths.add(f.getPath());
		}
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
	}

	private static File png(String name, int size) throws IOException {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// mkdirs creates the directory on first use; writing a file with an existing name replaces
		// it.
		dir.mkdirs();
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A blank square bitmap of size by size pixels, saved as PNG. Different sizes give
			// different bytes, so the files can be told apart.
			Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** 服务器上的文件 */
	private static byte[] served(String path) throws IOException {
		// Fetches a path under the server's app root; try-with-resources closes the stream, and
		// readAllBytes needs Java 9 or later.
		try (InputStream in = new URL("http://app.example/nlwl_doctorLi/" + path).openStream()) {
			return in.readAllBytes();
		}
	}

	/** 服务器上 paths 的文件与 pics 一一相同（次序不论） */
	private static void assertServed(JSONArray paths, File... pics) throws IOException {
		List<String> want = new ArrayList<String>(), got = new ArrayList<String>();
		for (int i = 0; i < pics.length; i++) {
			// Byte contents are compared through their hash codes.
			want.add(String.valueOf(Arrays.hashCode(Files.readAllBytes(pics[i].toPath()))));
		}
		for (int i = 0; i < paths.size(); i++) {
			got.add(String.valueOf(Arrays.hashCode(served(paths.getString(i)))));
		}
		// Both lists are sorted, so upload order does not matter while duplicates still count. For
		// example, files b and c must match the two served paths in either order.
		Collections.sort(want);
		Collections.sort(got);
		assertEquals(want, got);
	}

	private static ListView loaded(Activity a, int id) {
		ListView list = (ListView) a.findViewById(id);
		// An adapter being set marks the first load as handled.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static Bitmap bitmap(ImageView v) {
		// Returns null when there is no drawable or the drawable is not a BitmapDrawable.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	private static String note(int id) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(id);
		// getNotification returns null until one is posted with that id, so callers can poll
		// note(0); the text is read from EXTRA_TEXT.
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private static AlertDialog updateDialog() {
		// Scans every shown dialog for an AlertDialog with the update title; it returns null when
		// there is none, which the no-update test asserts.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && "软件更新".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	@Test
	public void askDoctorWithPicture() throws Exception {
		mine(U);
		StartAskActivity ask = open(main, R.id.tv_usercenter_bqgs, StartAskActivity.class);
		type(ask, R.id.start_ask_edit_content, "头痛三天");
		File pic = png("a.png", 8);
		// One picked file gives exactly one thumbnail.
		pick(ask, R.id.start_ask_rb_picture, pic);
		ViewGroup imgs = (ViewGroup) ask.findViewById(R.id.lv_ask_imgs);
		assertEquals(1, imgs.getChildCount());
		// The thumbnail decodes asynchronously.
		waitFor(() -> bitmap((ImageView) imgs.getChildAt(0)) != null);
		// Tapping the thumbnail opens the large view, and tapping the large image closes it again.
		imgs.getChildAt(0).performClick();
		ShowBigImgActivity big = next(ShowBigImgActivity.class);
		assertNotNull(bitmap((ImageView) big.findViewById(R.id.images)));
		big.findViewById(R.id.images).performClick();
		assertTrue(big.isFinishing());

		ask.findViewById(R.id.tv_start_ask_next).performClick();
		// Submitting uploads the picture and posts the question; the screen finishes only on
		// success.
		waitFor(ask::isFinishing);
		assertEquals("问题已经提交成功。", ShadowToast.getTextOfLatestToast());
		// The question at index 0 is taken to be the one just posted.
		JSONObject q = server.db.getJSONArray("questions").getJSONObject(0);
		assertEquals(U, q.getString("phone"));
		assertEquals("头痛三天", q.getString("content"));
		assertEquals(1, q.getJSONArray("imgList").size());
		// The bytes served at the stored path must equal the local file.
		assertArrayEquals(Files.readAllBytes(pic.toPath()), served(q.getJSONArray("imgList").getString(0)));
	}

	@Test
	public void longPressedPictureIsNotUploaded() throws Exception {
		mine(U);
		StartAskActivity ask = open(main, R.id.tv_usercenter_bqgs, StartAskActivity.class);
		type(ask, R.id.start_ask_edit_content, "皮疹");
		// Three sizes give three distinct files.
		File a = png("a.png", 8), b = png("b.png", 16), c = png("c.png", 12);
		pick(ask, R.id.start_ask_rb_picture, a, b, c);
		ViewGroup imgs = (ViewGroup) ask.findViewById(R.id.lv_ask_imgs);
		// performLongClick returns true when the click is handled. The long-pressed first
		// thumbnail is hidden and left out of the upload, so only b and c are served.
		assertTrue(imgs.getChildAt(0).performLongClick());
		assertFalse(imgs.getChildAt(0).isShown());
		ask.findViewById(R.id.tv_start_ask_next).performClick();
		waitFor(ask::isFinishing);
		assertServed(server.db.getJSONArray("questions").getJSONObject(0).getJSONArray("imgList"), b, c);
	}

	@Test
	public void askAndHealthFileRefuseWhenSignedOutOrTextEmpty() throws Exception {
		mine(null);
		StartAskActivity ask = open(main, R.id.tv_usercenter_bqgs, StartAskActivity.class);
		type(ask, R.id.start_ask_edit_content, "头痛");
		ask.findViewById(R.id.tv_start_ask_next).performClick();
		// When signed out, the login toast appears and nothing is sent.
		assertEquals("您只有登录后才可以使用此功能。", ShadowToast.getTextOfLatestToast());

		mine(U);
		ask = open(main, R.id.tv_usercenter_bqgs, StartAskActivity.class);
		// Content made only of spaces is refused, and the screen stays open.
		type(ask, R.id.start_ask_edit_content, "  ");
		ask.findViewById(R.id.tv_start_ask_next).performClick();
		waitFor(() -> "请输入必要的文字描述，以便医生更好的了解您的病情。".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ask.isFinishing());

		UserHealthyFilesActivity files = open(main, R.id.tv_usercenter_heathy_files, UserHealthyFilesActivity.class);
		UserAddNewHealthyFileActivity add = open(files, R.id.tv_user_healthy_add, UserAddNewHealthyFileActivity.class);
		add.findViewById(R.id.healthy_add_ok).performClick();
		assertEquals("请输入必要的文字描述，以便您日后查阅该健康文档。", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// Moves the main looper clock on one second, so posts delayed up to then run, before the
		// test checks that nothing reached the server.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(server.db.getJSONArray("questions").isEmpty());
		// The `bingli` array still holds the 12 entries it started with.
		assertEquals(12, server.db.getJSONArray("bingli").size());
	}

	@Test
	public void healthFileAddedListedAndShown() throws Exception {
		// A second account whose health-file list starts empty, as the toast shows.
		mine("13800000002");
		UserHealthyFilesActivity files = open(main, R.id.tv_usercenter_heathy_files, UserHealthyFilesActivity.class);
		waitFor(() -> "暂无健康档案信息，赶紧去创建吧。".equals(ShadowToast.getTextOfLatestToast()));
		ListView list = (ListView) files.findViewById(R.id.lv_user_healthy_listview);
		UserAddNewHealthyFileActivity add = open(files, R.id.tv_user_healthy_add, UserAddNewHealthyFileActivity.class);
		// The private `id` field is read by reflection, and the test waits until it is non-null
		// before typing.
		Field id = UserAddNewHealthyFileActivity.class.getDeclaredField("id");
		id.setAccessible(true);
		waitFor(() -> {
			try {
				return id.get(add) != null;
			} catch (IllegalAccessException e) {
				// A lambda cannot throw the checked exception, so it is rethrown as an
				// AssertionError.
				throw new AssertionError(e);
			}
		});
		type(add, R.id.healthy_add_content, "血压正常");
		File pic = png("c.png", 12), pic2 = png("d.png", 14);
		pick(add, R.id.healthy_addpic, pic, pic2);
		add.findViewById(R.id.healthy_add_ok).performClick();
		waitFor(add::isFinishing);
		assertEquals("保存成功。", ShadowToast.getTextOfLatestToast());

		// The list opened earlier is refreshed by the pull; one row plus header and footer gives
		// 3.
		pull(list);
		waitFor(() -> list.getCount() == 1 + 2);
		assertEquals("血压正常", ((BingLi) list.getItemAtPosition(1)).getContent());
		list.performItemClick(null, 1, 0);
		// Tapping the row reopens the add screen for display: the text is shown and the save
		// button is hidden.
		UserAddNewHealthyFileActivity show = next(UserAddNewHealthyFileActivity.class);
		assertEquals("血压正常", text(show, R.id.healthy_add_content));
		assertFalse(show.findViewById(R.id.healthy_add_ok).isShown());
		ImageView img = (ImageView) ((ViewGroup) show.findViewById(R.id.lv_healthy_imgs)).getChildAt(0);
		waitFor(() -> bitmap(img) != null);
		img.performClick();
		ShowBigImgActivity big = next(ShowBigImgActivity.class);
		// The new file is at index 0 of `bingli` on the server.
		JSONArray sent = server.db.getJSONArray("bingli").getJSONObject(0).getJSONArray("imgList");
		// The large view receives the full server address of the first uploaded image in its
		// `cachePath` extra.
		assertEquals("http://app.example/nlwl_doctorLi/" + sent.getString(0), big.getIntent().getStringExtra("cachePath"));
		assertServed(sent, pic, pic2);
		waitFor(() -> bitmap((ImageView) big.findViewById(R.id.images)) != null);
		// The progress bar is hidden once the image has loaded.
		assertFalse(big.findViewById(R.id.pb_load_local).isShown());
	}

	@Test
	public void ordersOfPatientAndDoctorOpenDetails() {
		mine(U);
		MyOrderActivity orders = open(main, R.id.tv_usercenter_dingdan, MyOrderActivity.class);
		ListView list = loaded(orders, R.id.lv_myorder_listview);
		// getView(1) builds the first data row directly. For the patient, the field with the phone
		// id shows the doctor's name.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("王芳", ((TextView) row.findViewById(R.id.item_order_phone)).getText().toString());
		list.performItemClick(row, 1, 0);
		MyOrderXQActivity xq = next(MyOrderXQActivity.class);
		assertEquals("DD20150620013", text(xq, R.id.myorder_xq_tv_dingdan));
		assertEquals("王芳", text(xq, R.id.myorder_xq_tv_xingming));
		assertEquals("13900000001", text(xq, R.id.myorder_xq_tv_phone));
		// The fee is shown with a ¥ suffix.
		assertEquals("40.0¥", text(xq, R.id.myorder_xq_tv_guahao));

		// Signed in as the doctor there are 10 rows. The detail label switches to the user-name
		// text, and the phone field shows the patient's number U.
		mine("13800000002");
		orders = open(main, R.id.tv_usercenter_dingdan, MyOrderActivity.class);
		list = loaded(orders, R.id.lv_myorder_listview);
		assertEquals(10 + 2, list.getCount());
		row = list.getAdapter().getView(1, null, list);
		assertEquals("李华", ((TextView) row.findViewById(R.id.item_order_phone)).getText().toString());
		list.performItemClick(row, 1, 0);
		xq = next(MyOrderXQActivity.class);
		assertEquals("DD20150612012", text(xq, R.id.myorder_xq_tv_dingdan));
		assertEquals("用户姓名：", text(xq, R.id.myorder_xq_xingming));
		assertEquals("李华", text(xq, R.id.myorder_xq_tv_xingming));
		assertEquals(U, text(xq, R.id.myorder_xq_tv_phone));
	}

	@Test
	public void loadMoreKeepsShownRowsFirst() {
		mine(U);
		ListView list = loaded(open(main, R.id.tv_usercenter_dingdan, MyOrderActivity.class), R.id.lv_myorder_listview);
		// One load-more brings the orders to 13, and every row matches the server's `orders` array
		// in the same order.
		loadMore(list);
		waitFor(() -> list.getCount() == 13 + 2);
		for (int i = 0; i < 13; i++) {
			assertEquals(server.db.getJSONArray("orders").getJSONObject(i).getString("orderCode"),
					((Order) list.getItemAtPosition(i + 1)).getOrderCode());
		}
		ListView files = loaded(open(main, R.id.tv_usercenter_heathy_files, UserHealthyFilesActivity.class),
				R.id.lv_user_healthy_listview);
		loadMore(files);
		waitFor(() -> files.getCount() == 12 + 2);
		for (int i = 0; i < 12; i++) {
			// Health files are listed newest first: position 1 is id 12 and position 12 is id 1.
			assertEquals(12 - i, ((BingLi) files.getItemAtPosition(i + 1)).getId());
		}
	}

	@Test
	public void healthFilesAfterFailedLoads() {
		mine(U);
		offline(true);
		UserHealthyFilesActivity a = open(main, R.id.tv_usercenter_heathy_files, UserHealthyFilesActivity.class);
		waitFor(() -> "网络不给力，请重试。".equals(ShadowToast.getTextOfLatestToast()));
		offline(false);
		ListView files = (ListView) a.findViewById(R.id.lv_user_healthy_listview);
		pull(files);
		// After the failed first load, a pull back online shows the first page of 10.
		waitFor(() -> files.getCount() == 10 + 2);
		// 没加载到的一页，再加载更多时还是它
		offline(true);
		loadMore(files);
		settle();
		offline(false);
		loadMore(files);
		waitFor(() -> files.getCount() == 12 + 2);
		// Position 12 holding id 1 shows that page 2 was fetched after the failed attempt.
		assertEquals(1, ((BingLi) files.getItemAtPosition(12)).getId());
	}

	@Test
	public void ordersWithoutRowsOrServerRefreshAndLoadMoreLater() {
		mine(U);
		// 没有订单：提示并收起进度条，服务器上有了之后下拉刷新
		Object all = server.db.put("orders", new JSONArray());
		MyOrderActivity orders = open(main, R.id.tv_usercenter_dingdan, MyOrderActivity.class);
		waitFor(() -> "没有订单".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(orders.findViewById(R.id.myorder_listview_progressbar).isShown());
		server.db.put("orders", all);
		ListView list = (ListView) orders.findViewById(R.id.lv_myorder_listview);
		pull(list);
		waitFor(() -> list.getCount() == 10 + 2);
		// 连不上服务器：打开失败，刷新、加载更多都停下，加载更多的页码退回
		offline(true);
		// A second orders screen is opened while offline; `loaded` returns once its adapter is
		// set, and the screen is refreshed at the end.
		ListView failed = loaded(open(main, R.id.tv_usercenter_dingdan, MyOrderActivity.class), R.id.lv_myorder_listview);
		pullAndLoadMoreOffline(list);
		loadMore(list);
		waitFor(() -> list.getCount() == 13 + 2);
		pull(list);
		pull(failed);
		// Both screens, the one that loaded and the one that failed at first, must refresh to the
		// first page.
		waitFor(() -> list.getCount() == 10 + 2 && failed.getCount() == 10 + 2);
	}

	@Test
	public void feedbackPostedAndClosed() {
		mine(null);
		FeedbackActivity fb = open(main, R.id.main_menu_suggest_tv, FeedbackActivity.class);
		type(fb, R.id.feedback_editText_feedback, "希望增加夜间门诊");
		type(fb, R.id.feedback_editText_phone, "13700000000");
		fb.findViewById(R.id.feedback_button).performClick();
		waitFor(fb::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JSONObject f = server.db.getJSONArray("feedback").getJSONObject(0);
		assertEquals("13700000000", f.getString("phone"));
		assertEquals("希望增加夜间门诊", f.getString("content"));
	}

	@Test
	public void feedbackChecksInOrderAndStaysOnFailure() {
		mine(null);
		FeedbackActivity fb = open(main, R.id.main_menu_suggest_tv, FeedbackActivity.class);
		// The checks run in order: an empty opinion (a single space counts as empty), then a
		// missing phone, then a malformed one. Each case passes the earlier checks, so it can only
		// trip its own.
		String[][] cases = { { " ", "123", "请输入您的宝贵意见。" },
				{ "意见", "", "请输入您的手机号码，以便我们能及时与您取得联系。" },
				{ "意见", "12345", "请输入正确的手机号码，以便我们能及时与您取得联系。" } };
		for (String[] c : cases) {
			type(fb, R.id.feedback_editText_feedback, c[0]);
			type(fb, R.id.feedback_editText_phone, c[1]);
			fb.findViewById(R.id.feedback_button).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// With the server stopped, the valid submission fails; the screen stays open and the typed
		// opinion is kept.
		server.stop();
		// The opinion field still holds the text from the last case, so only the phone is
		// replaced.
		type(fb, R.id.feedback_editText_phone, "13700000000");
		fb.findViewById(R.id.feedback_button).performClick();
		waitFor(() -> "网络不给力，提交失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(fb.isFinishing());
		assertEquals("意见", text(fb, R.id.feedback_editText_feedback));
	}

	@Test
	public void updateFoundAndDownloaded() throws Exception {
		mine(null);
		main.findViewById(R.id.main_menu_setting_tv).performClick();
		waitFor(() -> updateDialog() != null);
		// Confirming the dialog and idling the main looper lets the service start be recorded.
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(main).getNextStartedService();
		assertEquals(UpdateService.class.getName(), i.getComponent().getClassName());
		// titleId carries the app-name string resource.
		assertEquals(R.string.app_name, i.getIntExtra("titleId", 0));
		assertEquals("http://api.example/nlwl_doctorLi/doctorli.apk", i.getStringExtra("downloadPath"));

		// startCommand with flags 0 and startId 1 runs onStartCommand; the download then runs
		// until the notification reports completion.
		ServiceController<UpdateService> sc = Robolectric.buildService(UpdateService.class, i).create().startCommand(0, 1);
		waitFor(() -> "下载完成,点击安装。".equals(note(0)));
		// The APK is saved under app/download in external storage and must match the server's file
		// byte for byte.
		File apk = new File(Environment.getExternalStorageDirectory(), "app/download/doctorli.apk");
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/doctorli.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's content intent is a PendingIntent; the intent saved in it views the
		// APK with the package-archive MIME type.
		Intent install = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The service stops itself when the download ends.
		assertTrue(shadowOf(sc.get()).isStoppedBySelf());
	}

	@Test
	public void noUpdateWhenVersionsMatchAndFailedDownloadNotified() throws Exception {
		// Version 1 on the server counts as matching, so no dialog appears and no service is
		// started.
		server.setVersion(1);
		mine(null);
		main.findViewById(R.id.main_menu_setting_tv).performClick();
		waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(updateDialog());
		assertNull(shadowOf(main).getNextStartedService());

		// Here the service is started directly with a path that does not exist on the server, and
		// the failure text appears in notification 0.
		Intent i = new Intent(main, UpdateService.class).putExtra("titleId", R.string.app_name)
				.putExtra("downloadPath", "http://api.example/nlwl_doctorLi/missing.apk");
		Robolectric.buildService(UpdateService.class, i).create().startCommand(0, 1);
		waitFor(() -> "下载失败。".equals(note(0)));

		// 进程被杀后系统重启服务，不带 intent：服务停下
		UpdateService restarted = Robolectric.buildService(UpdateService.class).create().get();
		restarted.onStartCommand(null, Service.START_FLAG_RETRY, 2);
		assertTrue(shadowOf(restarted).isStoppedBySelf());
	}
}
