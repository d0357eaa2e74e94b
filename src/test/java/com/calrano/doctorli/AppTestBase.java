/*
 * Base for the Robolectric tests: before each test it starts a fresh AppServer and points the
 * JVM's http.proxyHost and http.proxyPort properties at it, and it stops the server afterwards.
 * Helpers take the app offline by moving the proxy port, sign in by copying a server user into
 * LocalUserInfo and logging into the chat SDK, and drive lists with touch events and footer
 * clicks. Most of them rest on waitFor, which advances the main looper and sleeps until a
 * condition holds; settle adds a check that no xUtils request thread is alive.
 */
package com.calrano.doctorli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

import server.AppServer;

// 每个测试启动一个新的服务器替身，应用的 HTTP 经代理设置指向它
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected AppServer server;

	@Before
	public void startServer() throws Exception {
		server = AppServer.start(0);
		// The port comes from server.port() after start(0), and the properties are read again for
		// later connections, which is what lets offline switch them mid-test.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** 让应用的 HTTP 连不上服务器，或再连上 */
	protected void offline(boolean off) {
		// Port 1 on the loopback address serves as a port with no listener, so proxied connections
		// fail until false restores the server's port.
		System.setProperty("http.proxyPort", off ? "1" : String.valueOf(server.port()));
	}

	/** 连不上服务器时下拉刷新、再加载更多（都该停下），然后再连上 */
	protected void pullAndLoadMoreOffline(ListView list) {
		// settle after each step lets the failed request's callbacks run before the next action,
		// and going back online last keeps the rest of the test working.
		offline(true);
		pull(list);
		settle();
		loadMore(list);
		settle();
		offline(false);
	}

	/** 以服务器上的用户登录：保存的信息与 LoginActivity 相同，并登录聊天服务 */
	protected void signIn(String phone) {
		LocalUserInfo info = LocalUserInfo.getInstance(RuntimeEnvironment.getApplication());
		// Copies the matching user's listed fields into LocalUserInfo; with no match nothing is
		// saved, yet the chat login below still runs.
		for (int i = 0; i < server.db.getJSONArray("users").size(); i++) {
			JSONObject u = server.db.getJSONArray("users").getJSONObject(i);
			if (phone.equals(u.getString("phone"))) {
				for (String key : new String[] { "id", "sex", "uType", "age", "techang", "guahaoPrice", "touxiang" }) {
					info.setUserInfo(key, u.getString(key));
				}
				info.setUserInfo("login_name", phone);
				info.setUserInfo("user_name", u.getString("name"));
			}
		}
		// The callbacks are empty; success is detected by polling isLoggedIn, so a failed login
		// surfaces as the 15-second timeout.
		EMChatManager.getInstance().login(phone, "123456", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		waitFor(() -> EMChat.getInstance().isLoggedIn());
	}

	/** 让主线程处理消息，直到条件成立（超时则失败） */
	public static void waitFor(BooleanSupplier condition) {
		// Each round idles the main looper for 50 ms of virtual time, then sleeps 20 ms of real
		// time so background threads can progress; the 15 s limit is wall-clock time.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** 等应用的 HTTP 请求都答完，再处理主线程消息 */
	public static void settle() {
		// Requests count as done when no live thread's class name starts with
		// com.lidroid.xutils.HttpUtils; idle then runs whatever those requests posted.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith("com.lidroid.xutils.HttpUtils")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** 点列表底部的“查看更多” */
	public static void loadMore(ListView list) {
		// The last adapter position is the footer, so getView returns the footer view itself and
		// performClick runs its click listener.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
	}

	/** 从顶部下拉再松手：刷新（按下处的行先收到事件，列表移动几步后才接手） */
	public static void pull(ListView list) {
		// The finger goes down at y=10, moves to 40, 100 and 300, and lifts at 300: 290 pixels in
		// all, and still 260 if measuring starts at the first move, well past the 50-pixel refresh
		// threshold.
		int[] ys = { 10, 40, 100, 300, 300 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < ys.length - 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, 10, ys[i], 0));
		}
	}
}
