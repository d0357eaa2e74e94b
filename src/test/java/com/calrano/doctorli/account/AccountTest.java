/*
 * Robolectric tests for the account flows, each run against a fresh server from AppTestBase. The
 * first group walks complete paths through the real pages: login from the mine tab, user and
 * doctor registration through SMS verification, password recovery, profile editing, and the
 * signed-out mine tab. The second group checks each page's input rules and error toasts in the
 * order the pages apply them. The helpers at the end chain pages together: next clicks and builds
 * the started activity, verify types the logged SMS code, and toast and started wait on the main
 * looper. Server state is read directly from server.db.
 */
package com.calrano.doctorli.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.cplatform.util2.security.MD5;
import com.calrano.doctorli.AppTestBase;
import com.calrano.doctorli.LocalUserInfo;
import com.calrano.doctorli.MainActivity;
import com.calrano.doctorli.R;
import com.calrano.doctorli.activity.ChangePasswordActivity;
import com.calrano.doctorli.activity.DoctorRegisterActivity;
import com.calrano.doctorli.activity.DoctorRegisterVerifyPassActivity;
import com.calrano.doctorli.activity.DoctorRegisterWaitingActivity;
import com.calrano.doctorli.activity.LoginActivity;
import com.calrano.doctorli.activity.QuickFindDoctorGuoDuActivity;
import com.calrano.doctorli.activity.RegisterActivity;
import com.calrano.doctorli.activity.RegisterPassActivity;
import com.calrano.doctorli.activity.RegisterVerifyActivity;
import com.calrano.doctorli.activity.UserMangeActivity;
import com.calrano.doctorli.util.StringUtils;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class AccountTest extends AppTestBase {
	/**
	 * U and D must already exist on the server, with U's record holding uType U; NEW must be
	 * absent at the start so the registration tests can create it.
	 */
	private static final String U = "13800000001", D = "13800000002", NEW = "13700000009";

	// ---- 各项功能，从应用的页面一路走下去 ----

	@Test
	public void loginFromMineTab() {
		MainActivity main = mineTab();
		// The name view is taken before leaving, so the later checks prove that the same
		// MainActivity refreshed in place after login.
		TextView name = main.findViewById(R.id.user_drawer_username_tv);
		LoginActivity login = next(main, LoginActivity.class, R.id.main_menu_login_button_logout_btn);
		type(login, R.id.login_edittext_username, U);
		type(login, R.id.login_edittext_password, "123456");
		click(login, R.id.login_button_login);
		started(login, MainActivity.class);
		// The login page must finish itself once it has started MainActivity.
		assertTrue(login.isFinishing());
		LocalUserInfo info = info();
		assertEquals("1", info.getUserInfo("id"));
		assertEquals("U", info.getUserInfo("uType"));
		// The typed password is saved as entered under login_pass, next to the fields copied from
		// the server record.
		assertEquals("123456", info.getUserInfo("login_pass"));
		// needRefresh: 我的页面已显示登录的用户
		assertTrue(name.isShown());
		// The expected text is the server user's name, a newline, then the phone.
		assertEquals("李华\n" + U, name.getText().toString());
		assertFalse(main.findViewById(R.id.main_menu_login_button_logout_btn).isShown());
	}

	@Test
	public void registerUser() {
		mineTab();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_textview_regist);
		// In the dialog the login page shows, the positive button leads to user registration;
		// doctorRegisterUpToUpload uses the negative one for the doctor form.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		RegisterActivity reg = next(login, RegisterActivity.class);
		type(reg, R.id.register_et_phone, NEW);
		// verify checks the sent-to title, types the code the server logged for NEW, and builds
		// RegisterPassActivity from the started intent.
		RegisterPassActivity pass = verify(next(reg, RegisterVerifyActivity.class, R.id.register_btn_get_captcha),
				RegisterPassActivity.class, NEW);
		type(pass, R.id.register_et_pwd, "abc_123");
		type(pass, R.id.register_et_tjrname, "张明");
		type(pass, R.id.register_et_tjrphone, D);
		login = next(pass, LoginActivity.class, R.id.register_btn_submit);
		assertEquals("用户注册成功！", ShadowToast.getTextOfLatestToast());
		// When next returns, the login page has already started, and the new record is checked
		// straight in server.db.
		JSONObject u = user(NEW);
		assertEquals("U", u.getString("uType"));
		assertEquals(D, u.getString("tjrPhone"));
		// 登录页已填好手机号，新用户能登录
		assertEquals(NEW, text(login, R.id.login_edittext_username));
		type(login, R.id.login_edittext_password, "abc_123");
		click(login, R.id.login_button_login);
		started(login, MainActivity.class);
		assertEquals(NEW, info().getUserInfo("login_name"));
	}

	@Test
	public void forgottenPassword() {
		mineTab();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The recovery link opens the same RegisterActivity used for registration; here the
		// registered phone U must be accepted.
		RegisterActivity reg = next(login, RegisterActivity.class, R.id.login_textview_findpass);
		type(reg, R.id.register_et_phone, U);
		ChangePasswordActivity change = verify(next(reg, RegisterVerifyActivity.class, R.id.register_btn_get_captcha),
				ChangePasswordActivity.class, U);
		type(change, R.id.newPassword_et_password, "new_pw1");
		type(change, R.id.newPassword_et_password_confirm, "new_pw1");
		login = next(change, LoginActivity.class, R.id.newPassword_btn_get_code);
		assertEquals(U, text(login, R.id.login_edittext_username));
		type(login, R.id.login_edittext_password, "123456");
		// After the change the old password is rejected, and the new one logs in.
		assertEquals("用户名密码错误！", toast(login, R.id.login_button_login));
		type(login, R.id.login_edittext_password, "new_pw1");
		click(login, R.id.login_button_login);
		started(login, MainActivity.class);
	}

	@Test
	public void registerDoctorUpToUpload() throws Exception {
		mineTab();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_textview_regist);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		DoctorRegisterActivity first = next(login, DoctorRegisterActivity.class);
		type(first, R.id.register_et_phone_docter, NEW);
		type(first, R.id.register_et_password, "doc_pw");
		type(first, R.id.register_et_password_confirm, "doc_pw");
		DoctorRegisterVerifyPassActivity second = verify(next(first, RegisterVerifyActivity.class,
				R.id.register_btn_get_code), DoctorRegisterVerifyPassActivity.class, NEW);
		Spinner hos = second.findViewById(R.id.register_spinner_hospital);
		Spinner zc = second.findViewById(R.id.register_spinner_zhicheng);
		Spinner zk = second.findViewById(R.id.register_spinner_zhuanke);
		// Each spinner is awaited until it has an adapter; the hospital spinner then starts on its
		// first entry.
		waitFor(() -> hos.getAdapter() != null && zc.getAdapter() != null && zk.getAdapter() != null);
		assertEquals("北京安和医院", hos.getSelectedItem().toString());
		// The values asserted below expect hospital position 1 to be stored as atHospital 2,
		// zhicheng position 2 as 3, and zhuanke position 3 as zhuankePid 3.
		hos.setSelection(1, false);
		zc.setSelection(2, false);
		zk.setSelection(3, false); // setSelection(int) 的影子会多报一次选中
		// 选了专科就去选二级科室
		Intent sub = started(second, QuickFindDoctorGuoDuActivity.class);
		// Picking a zhuanke must itself start the GuoDu page, marked with biaoshi regis.
		assertEquals("regis", sub.getStringExtra("biaoshi"));
		QuickFindDoctorGuoDuActivity guodu = Robolectric.buildActivity(QuickFindDoctorGuoDuActivity.class, sub).setup().get();
		ListView lv = guodu.findViewById(R.id.doctor_guodu_lv);
		waitFor(() -> lv.getAdapter() != null);
		// Clicking row 1 finishes the GuoDu page; receiveResult then hands its result intent to
		// the registration page, as the system would on return, and it yields zhuanke 402.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertTrue(guodu.isFinishing());
		shadowOf(second).receiveResult(sub, Activity.RESULT_OK, shadowOf(guodu).getResultIntent());
		type(second, R.id.et_doc_realname, "钱医生");
		type(second, R.id.register_edittext_techang, "头痛");
		DoctorRegisterWaitingActivity wait = next(second, DoctorRegisterWaitingActivity.class, R.id.register_btn_finish);
		JSONObject d = user(NEW);
		assertEquals("D", d.getString("uType"));
		assertEquals("钱医生", d.getString("name"));
		assertEquals("2", d.getString("atHospital"));
		assertEquals("3", d.getString("zhicheng"));
		assertEquals("3", d.getString("zhuankePid"));
		assertEquals("402", d.getString("zhuanke"));
		// The server stores the MD5 digest of the typed password, not the text itself.
		assertEquals(MD5.digest2Str("doc_pw"), d.getString("password"));

		// 证件照：选三张，长按去掉一张；连不上时不算提交成功，连上后两张各传一次
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		ArrayList<String> picked = new ArrayList<String>();
		for (String n : new String[] { "card1.png", "card2.png", "card3.png" }) {
			File f = new File(dir, n);
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write(n.getBytes());
			}
			picked.add(f.getPath());
		}
		click(wait, R.id.register_btn_add_zhengjian);
		Intent pick = started(wait, MultiImageSelectorActivity.class);
		shadowOf(wait).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("select_result", picked));
		LinearLayout imgs = wait.findViewById(R.id.added_imgs);
		assertEquals(3, imgs.getChildCount());
		// A long press hides the first thumbnail rather than removing it, so the child count stays
		// 3 while only two remain visible.
		imgs.getChildAt(0).performLongClick();
		assertEquals(View.GONE, imgs.getChildAt(0).getVisibility());
		offline(true);
		// While offline, submitting shows the network toast and the page stays open.
		assertEquals("网络不给力，请重试。", toast(wait, R.id.register_btn_add_zhengjian_ok));
		assertFalse(wait.isFinishing());
		offline(false);
		click(wait, R.id.register_btn_add_zhengjian_ok);
		waitFor(wait::isFinishing);
		assertEquals("提交成功，我们会尽快审核您的资料。", ShadowToast.getTextOfLatestToast());
		// Exactly two uploads are recorded under NEW: the hidden image is skipped, and the offline
		// attempt added none.
		assertEquals(2, server.db.getJSONObject("uploads").getJSONArray(NEW).size());
	}

	@Test
	public void doctorRegisterFinishWithoutListsOrRefused() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), DoctorRegisterVerifyPassActivity.class)
				.putExtra("phone", D).putExtra("password", "pw_1");
		// Going offline before the page is built makes its list loads fail; settle waits for those
		// requests to end.
		offline(true);
		DoctorRegisterVerifyPassActivity noLists = Robolectric.buildActivity(DoctorRegisterVerifyPassActivity.class, in).setup().get();
		settle();
		assertEquals("请选择医院、专科和职称。", toast(noLists, R.id.register_btn_finish));
		offline(false);
		// 号码已注册：服务器不答成功，提示并留在本页
		DoctorRegisterVerifyPassActivity refused = Robolectric.buildActivity(DoctorRegisterVerifyPassActivity.class, in).setup().get();
		Spinner zc = refused.findViewById(R.id.register_spinner_zhicheng);
		waitFor(() -> zc.getAdapter() != null);
		// Once zhicheng has an adapter, settle also waits for the remaining list requests before
		// submitting.
		settle();
		// D is already registered, so the server refuses; the progress dialog must be closed, and
		// the page left open.
		assertEquals("亲，出错了，请重试。", toast(refused, R.id.register_btn_finish));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(refused.isFinishing());
	}

	@Test
	public void myDetails() {
		// Signing in as D shows the guahao field that mineTabSignedOutAndIn expects to be hidden
		// for U.
		signIn(D);
		MainActivity main = mineTab();
		UserMangeActivity um = next(main, UserMangeActivity.class, R.id.main_menu_login_portrait_rl);
		assertTrue(um.findViewById(R.id.username_et_guahao).isShown());
		assertEquals("男", text(um, R.id.username_tv_xzsex));
		click(um, R.id.username_tv_xzsex_layout);
		// Confirming the sex dialog changes the sex, later expected as 2 on the server; idle then
		// runs the work the dialog posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		type(um, R.id.username_et_age, "46");
		type(um, R.id.username_et_guahao, "60");
		type(um, R.id.username_et_techang, "心衰");
		click(um, R.id.usernem_button);
		// The page finishes at once, but LocalUserInfo is updated later, so all four keys are
		// polled together.
		assertTrue(um.isFinishing());
		LocalUserInfo info = info();
		waitFor(() -> "心衰".equals(info.getUserInfo("techang")) && "60".equals(info.getUserInfo("guahaoPrice"))
				&& "2".equals(info.getUserInfo("sex")) && "46".equals(info.getUserInfo("age")));
		JSONObject d = user(D);
		assertEquals("46", d.getString("age"));
		assertEquals("2", d.getString("sex"));
		assertEquals("60", d.getString("guahaoPrice"));
		assertEquals("心衰", d.getString("techang"));
		// 重新登录后显示改过的值
		info.clear();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_edittext_username, D);
		type(login, R.id.login_edittext_password, "123456");
		click(login, R.id.login_button_login);
		started(login, MainActivity.class);
		um = Robolectric.buildActivity(UserMangeActivity.class).setup().get();
		assertEquals("46", text(um, R.id.username_et_age));
		assertEquals("女", text(um, R.id.username_tv_xzsex));
		assertEquals("60", text(um, R.id.username_et_guahao));
		assertEquals("心衰", text(um, R.id.username_et_techang));
	}

	@Test
	public void mineTabSignedOutAndIn() {
		MainActivity main = mineTab();
		click(main, R.id.main_menu_login_button_logout_btn);
		// While signed out, the mine tab's button starts LoginActivity with needRefresh true, and
		// the portrait row stays hidden.
		assertTrue(started(main, LoginActivity.class).getBooleanExtra("needRefresh", false));
		assertFalse(main.findViewById(R.id.main_menu_login_portrait_rl).isShown());

		signIn(U);
		// signIn does not touch the activity, so refresh is called to redraw the mine tab.
		main.refresh();
		TextView name = main.findViewById(R.id.user_drawer_username_tv);
		assertTrue(name.isShown());
		assertEquals("李华\n" + U, name.getText().toString());
		// 改名后回到我的页面，名字跟着变
		click(main, R.id.main_menu_login_portrait_rl);
		Intent in = started(main, UserMangeActivity.class);
		UserMangeActivity um = Robolectric.buildActivity(UserMangeActivity.class, in).setup().get();
		// For U the guahao field is hidden.
		assertFalse(um.findViewById(R.id.username_et_guahao).isShown());
		type(um, R.id.username_et_name, "李小华");
		click(um, R.id.usernem_button);
		// The result intent is handed back to main by hand; the name updates from it at once,
		// while LocalUserInfo and the server record are awaited separately.
		shadowOf(main).receiveResult(in, Activity.RESULT_OK, shadowOf(um).getResultIntent());
		assertEquals("李小华\n" + U, name.getText().toString());
		waitFor(() -> "李小华".equals(info().getUserInfo("user_name")));
		assertEquals("李小华", user(U).getString("name"));
	}

	// ---- 规则和出错的路 ----

	@Test
	public void loginChecksAndWrongPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Checks run in this order: empty name, empty password, then the server's rejection, which
		// must start nothing and save no login_name.
		assertEquals("用户名不能为空！", toast(login, R.id.login_button_login));
		type(login, R.id.login_edittext_username, U);
		assertEquals("密码不能为空！", toast(login, R.id.login_button_login));
		type(login, R.id.login_edittext_password, "654321");
		assertEquals("用户名密码错误！", toast(login, R.id.login_button_login));
		assertNull(shadowOf(login).getNextStartedActivity());
		// LocalUserInfo reports an unset key as an empty string, as asserted here.
		assertEquals("", info().getUserInfo("login_name"));
		// A PopupMenu supplies a Menu so onCreateOptionsMenu and onOptionsItemSelected can be
		// driven directly.
		Menu menu = new PopupMenu(login, login.getWindow().getDecorView()).getMenu();
		assertTrue(login.onCreateOptionsMenu(menu));
		MenuItem item = menu.findItem(R.id.action_settings);
		assertEquals("设置", item.getTitle().toString());
		assertTrue(login.onOptionsItemSelected(item));
	}

	@Test
	public void registerPhoneChecks() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertEquals("请填写手机号！", toast(reg, R.id.register_btn_get_captcha));
		type(reg, R.id.register_et_phone, "1380000000");
		// Ten digits fail isMobileNO before any server check.
		assertEquals("请填写正确的手机号！", toast(reg, R.id.register_btn_get_captcha));
		type(reg, R.id.register_et_phone, U);
		// An existing phone is refused in registration mode; with isChangePassword the check
		// flips, and unknown phones are refused instead.
		assertEquals("该手机号码已存在！", toast(reg, R.id.register_btn_get_captcha));
		// 找回密码：没注册的号码不行
		reg = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra("isChangePassword", true)).setup().get();
		type(reg, R.id.register_et_phone, NEW);
		assertEquals("此手机号码尚未注册", toast(reg, R.id.register_btn_get_captcha));
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void registerPassRules() {
		RegisterPassActivity pass = Robolectric.buildActivity(RegisterPassActivity.class,
				new Intent().putExtra("phone", NEW)).setup().get();
		type(pass, R.id.register_et_pwd, "abc123");
		type(pass, R.id.register_et_tjrname, "张明");
		// A referrer name without a referrer phone is rejected first; the name is then cleared for
		// the password checks.
		assertEquals("推荐人手机号不能为空", toast(pass, R.id.register_btn_submit));
		type(pass, R.id.register_et_tjrname, "");
		type(pass, R.id.register_et_pwd, "");
		assertEquals("密码不能为空！", toast(pass, R.id.register_btn_submit));
		type(pass, R.id.register_et_pwd, "abc-123");
		// The hyphen fails the \w+ rule.
		assertEquals("密码必须为数字、字母、或_组成！", toast(pass, R.id.register_btn_submit));
		assertNull(user(NEW));
		// 注册时号码已被占用
		pass = Robolectric.buildActivity(RegisterPassActivity.class, new Intent().putExtra("phone", U)).setup().get();
		type(pass, R.id.register_et_pwd, "abc123");
		// A taken phone is detected only at submit, once the password rule is already satisfied.
		assertEquals("该手机号码已存在！", toast(pass, R.id.register_btn_submit));
		assertNull(shadowOf(pass).getNextStartedActivity());
	}

	@Test
	public void wrongSmsCodeAndResend() {
		RegisterVerifyActivity v = Robolectric.buildActivity(RegisterVerifyActivity.class,
				new Intent().putExtra("phone", NEW)).setup().get();
		assertEquals("验证码已发送至：" + NEW, text(v, R.id.tv_regist_verify_title));
		assertEquals("请输入验证码", toast(v, R.id.register_btn_register));
		String code = smsCode(NEW);
		// Whichever of two fixed codes differs from the logged one is typed, so the entry is
		// always wrong.
		type(v, R.id.register_et_captcha, code.equals("111111") ? "222222" : "111111");
		assertEquals("验证码错误", toast(v, R.id.register_btn_register));
		assertNull(shadowOf(v).getNextStartedActivity());
		assertFalse(v.isFinishing());
		// 倒计时结束才能重发
		View again = v.findViewById(R.id.register_password_send_again);
		// Resend stays disabled during the countdown; 61 seconds of looper time enable it, and one
		// click logs exactly one more SMS line and disables it again.
		assertFalse(again.isEnabled());
		int sent = ShadowLog.getLogsForTag("SMS").size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(again.isEnabled());
		again.performClick();
		assertEquals(sent + 1, ShadowLog.getLogsForTag("SMS").size());
		assertFalse(again.isEnabled());
	}

	@Test
	public void changePasswordChecks() {
		ChangePasswordActivity c = Robolectric.buildActivity(ChangePasswordActivity.class,
				new Intent().putExtra("phone", U)).setup().get();
		assertEquals("请输入密码！", toast(c, R.id.newPassword_btn_get_code));
		// The space fails \w+; a mismatched confirmation is then rejected, and the server password
		// stays the digest of 123456.
		type(c, R.id.newPassword_et_password, "a b");
		assertEquals("密码必须为数字、字母、或_组成！", toast(c, R.id.newPassword_btn_get_code));
		type(c, R.id.newPassword_et_password, "new_pw1");
		type(c, R.id.newPassword_et_password_confirm, "new_pw2");
		assertEquals("两次输入密码不一致，请重新输入！", toast(c, R.id.newPassword_btn_get_code));
		assertNull(shadowOf(c).getNextStartedActivity());
		assertEquals(MD5.digest2Str("123456"), user(U).getString("password"));
	}

	@Test
	public void doctorRegisterChecks() {
		DoctorRegisterActivity d = Robolectric.buildActivity(DoctorRegisterActivity.class).setup().get();
		int go = R.id.register_btn_get_code;
		assertEquals("请填写手机号！", toast(d, go));
		// This value fails both the leading-1 and the all-digit parts of the phone pattern.
		type(d, R.id.register_et_phone_docter, "2380000000a");
		assertEquals("请填写正确的手机号！", toast(d, go));
		// U passes the format checks here; a taken phone is reported only after every field check,
		// as the last toast.
		type(d, R.id.register_et_phone_docter, U);
		assertEquals("密码不能为空！", toast(d, go));
		type(d, R.id.register_et_password, "pw!");
		assertEquals("密码必须为数字、字母、或_组成！", toast(d, go));
		type(d, R.id.register_et_password, "pw_1");
		type(d, R.id.register_et_password_confirm, "pw_2");
		assertEquals("两次输入密码不一致，请重新输入！", toast(d, go));
		type(d, R.id.register_et_password_confirm, "pw_1");
		type(d, R.id.register_doc_et_tjrname, "张明");
		assertEquals("推荐人手机号不能为空", toast(d, go));
		type(d, R.id.register_doc_et_tjrphone, D);
		assertEquals("该手机号已被注册", toast(d, go));
		assertNull(shadowOf(d).getNextStartedActivity());
		// 号码可用：带着填的值去验证短信
		type(d, R.id.register_et_phone_docter, NEW);
		click(d, go);
		Intent in = started(d, RegisterVerifyActivity.class);
		assertTrue(in.getBooleanExtra("isDoctor", false));
		assertEquals("pw_1", in.getStringExtra("password"));
		assertEquals("张明", in.getStringExtra("tjrname"));
		assertEquals(D, in.getStringExtra("tjrphone"));
	}

	@Test
	public void stringUtilsRules() {
		assertTrue(StringUtils.isEmpty(null));
		// Whitespace-only counts as empty because isEmpty trims; " a" trims to one character.
		assertTrue(StringUtils.isEmpty(" \t"));
		assertFalse(StringUtils.isEmpty(" a"));
		assertTrue(StringUtils.isMobileNO("13812345678"));
		// Bad phones are null, empty, 10 and 12 digits, a leading 2, a letter, and a leading
		// space, since the whole string must match.
		for (String bad : new String[] { null, "", "1381234567", "138123456789", "23812345678", "1381234567a",
				" 13812345678" }) {
			assertFalse(bad, StringUtils.isMobileNO(bad));
		}
		assertTrue(StringUtils.checkPasswdRule("Ab_09"));
		// \w means ASCII letters, digits and underscore by default, so Chinese characters fail;
		// the empty string fails the +, and a trailing newline fails the whole-string match.
		for (String bad : new String[] { null, "", "ab cd", "ab-cd", "密码12", "ab\n" }) {
			assertFalse(bad, StringUtils.checkPasswdRule(bad));
		}
	}

	// ---- 工具 ----

	/** 启动应用，切到“我的” */
	private static MainActivity mineTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.re_mine);
		// The mine tab counts as shown once its order entry is visible.
		waitFor(() -> main.findViewById(R.id.tv_usercenter_dingdan).isShown());
		return main;
	}

	private static LocalUserInfo info() {
		return LocalUserInfo.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Linear scan of the users in server.db; it returns the stored JSONObject itself, or null when
	 * no phone matches.
	 */
	private JSONObject user(String phone) {
		for (int i = 0; i < server.db.getJSONArray("users").size(); i++) {
			if (phone.equals(server.db.getJSONArray("users").getJSONObject(i).getString("phone"))) {
				return server.db.getJSONArray("users").getJSONObject(i);
			}
		}
		return null;
	}

	private static void click(Activity a, int id) {
		// performClick returns true only when a click listener ran, so a view without one fails
		// here.
		assertTrue(a.findViewById(id).performClick());
	}

	/** 点一下，等到出现提示 */
	private static String toast(Activity a, int id) {
		// Resetting first means the count check only sees toasts raised by this click.
		ShadowToast.reset();
		click(a, id);
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	/** 等 from 启动 cls，返回其 intent */
	private static Intent started(Activity from, Class<?> cls) {
		ShadowActivity s = shadowOf(from);
		waitFor(() -> s.peekNextStartedActivity() != null);
		// getNextStartedActivity consumes the intent, so each call to started checks a different
		// start.
		Intent in = s.getNextStartedActivity();
		assertEquals(cls.getName(), in.getComponent().getClassName());
		return in;
	}

	/** 点 ids，建出启动的下一页 */
	private static <T extends Activity> T next(Activity from, Class<T> cls, int... ids) {
		for (int id : ids) {
			click(from, id);
		}
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}

	private static String smsCode(String phone) {
		String code = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMS")) {
			// The last matching line wins, and the code is the text after its final space, e.g.
			// code for <phone>: 123456 yields 123456; with no matching line the result is null.
			if (item.msg.startsWith("code for " + phone + ": ")) {
				code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
			}
		}
		return code;
	}

	/** 填入短信验证码，建出下一页 */
	private static <T extends Activity> T verify(RegisterVerifyActivity v, Class<T> cls, String phone) {
		assertEquals("验证码已发送至：" + phone, text(v, R.id.tv_regist_verify_title));
		type(v, R.id.register_et_captcha, smsCode(phone));
		T t = next(v, cls, R.id.register_btn_register);
		assertEquals(phone, t.getIntent().getStringExtra("phone"));
		return t;
	}
}
