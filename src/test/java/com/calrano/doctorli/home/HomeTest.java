/*
 * Runs the home screen inside Robolectric. The banner ViewPager is filled from the `banners` data
 * on the test server, slides on its own, and opens a tapped entry as an ad-style article. A banner
 * reply with no body falls back to local pages, and a reply that is not JSON reports an error.
 * Leaving the screen must end the slideshow threads, and the knowledge entry must switch tabs. Two
 * tests start their own com.sun.net.httpserver server and set the `http.proxyPort` system property
 * to its port; the assertions that follow expect that server's replies.
 */
package com.calrano.doctorli.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.calrano.doctorli.AppTestBase;
import com.calrano.doctorli.MainActivity;
import com.calrano.doctorli.R;
import com.calrano.doctorli.activity.ShowMsgActivity;
import com.sun.net.httpserver.HttpServer;

public class HomeTest extends AppTestBase {

	/**
	 * An adapter on the pager is the signal used here that banner data has been bound; callers
	 * then read the page count and the child views.
	 */
	private static ViewPager banner(MainActivity main) {
		ViewPager vp = (ViewPager) main.findViewById(R.id.viewpager);
		waitFor(() -> vp.getAdapter() != null);
		return vp;
	}

	/** 点第 page 页，打开的文章（广告方式）显示 id 为 msgId 的文章 */
	private void tapOpens(MainActivity main, ViewPager vp, int page, String msgId) {
		// The carousel is not moved here, so this waits for the slide timer to reach the page. If
		// setCurrentItem was called first, the wait returns at once.
		waitFor(() -> vp.getCurrentItem() == page);
		// Each page's view carries an id equal to its article number, so msgId "2" finds the view
		// with id 2.
		vp.findViewById(Integer.parseInt(msgId)).performClick();
		// Robolectric records started activities but does not launch them, so the intent is read
		// from the shadow and the article screen is built from it separately below.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowMsgActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(msgId, intent.getStringExtra("msgId"));
		Activity msg = Robolectric.buildActivity(ShowMsgActivity.class, intent).setup().get();
		// Articles sit in `messages` in id order, so id n is at index n - 1; for example, msgId
		// "4" reads index 3.
		String title = server.db.getJSONArray("messages").getJSONObject(Integer.parseInt(msgId) - 1).getString("title");
		TextView tv = (TextView) msg.findViewById(R.id.tv_article_detail_title);
		// The title fills in asynchronously, so the test waits for it before checking the hidden
		// like and share views.
		waitFor(() -> title.equals(tv.getText().toString()));
		// 广告不显示点赞和分享
		assertFalse(msg.findViewById(R.id.tv_detail_dianzan).isShown());
		assertFalse(msg.findViewById(R.id.tv_detail_fenxiang).isShown());
	}

	@Test
	public void bannerShowsServerPagesSlidesAndOpensTappedArticle() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager vp = banner(main);
		// The pager has one page for each `banners` entry on the server.
		assertEquals(server.db.getJSONArray("banners").size(), vp.getAdapter().getCount());
		// Images load asynchronously; a non-null drawable on the first child shows the picture has
		// been bound.
		waitFor(() -> ((ImageView) vp.getChildAt(0)).getDrawable() != null);
		tapOpens(main, vp, 1, "2");
		// 手动翻到最后一页，点它打开它的文章；轮播从最后一页回到第一页
		vp.setCurrentItem(3);
		tapOpens(main, vp, 3, "4");
		tapOpens(main, vp, 0, "1");
	}

	@Test
	public void bannerWithoutBodyShowsBundledPicturesAndAnErrorPageIsReported() throws Exception {
		// A one-element array lets the handler lambda, which can only capture effectively final
		// variables, see the body that is swapped in later.
		String[] banners = { "" };
		// Port 0 asks the system for a free port, and a backlog of 0 uses the default.
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", ex -> {
			// Only the banner endpoint gets banners[0]; every other path gets an empty body.
			byte[] body = (ex.getRequestURI().getPath().endsWith("m-getMainImg.do") ? banners[0] : "").getBytes("UTF-8");
			// A length of -1 tells HttpServer that no body follows. While banners[0] is empty,
			// both branches therefore send nothing.
			ex.sendResponseHeaders(200, body.length > 0 ? body.length : -1);
			ex.getResponseBody().write(body);
			ex.close();
		});
		empty.start();
		System.setProperty("http.proxyPort", String.valueOf(empty.getAddress().getPort()));
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			ViewPager vp = banner(main);
			// With an empty banner reply the pager still shows 6 pages, and the first page has a
			// drawable without any wait.
			assertEquals(6, vp.getAdapter().getCount());
			assertNotNull(((ImageView) vp.getChildAt(0)).getDrawable());

			// 答复是错误页（不是 JSON）：加载框关掉，提示解析错误
			banners[0] = "<html>502 Bad Gateway</html>";
			// A second activity is built so that its banner request receives the HTML body; the
			// first activity has already had its reply.
			Robolectric.buildActivity(MainActivity.class).setup();
			settle();
			// The latest dialog is the loading dialog, and it must be dismissed even though
			// parsing failed.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals("数据解析错误...", ShadowToast.getTextOfLatestToast());
		} finally {
			// Stopping in finally frees the port even when an assertion fails; a delay of 0 stops
			// at once.
			empty.stop(0);
		}
	}

	/** 本测试中新开的线程里，名字像 Executors 线程池的（轮播定时器） */
	private static List<Thread> timers(Set<Thread> before) {
		// Threads that existed before the test are excluded, and "pool-" is the name prefix used
		// by the default thread factory of Executors. Threads that have already ended do not
		// appear in getAllStackTraces.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t) && t.getName().startsWith("pool-"))
				.collect(Collectors.toList());
	}

	@Test
	public void leavingHomeEndsTheSlideshowAndLateRepliesFindNoScreen() throws Exception {
		// 轮播开始后离开：定时线程结束
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
		banner(left.get());
		List<Thread> timers = timers(before);
		// At least one timer thread must exist here, or the later liveness checks would pass
		// without testing anything.
		assertFalse(timers.isEmpty());
		left.pause().stop().destroy();
		// After the full teardown, every captured timer thread must exit.
		waitFor(() -> timers.stream().noneMatch(Thread::isAlive));

		// 图片数据还没到就离开：晚到的答复和失败都不再碰已离开的页面，也不开轮播
		// （服务器替身答复时锁住自己，测试拿着这把锁，答复就等到页面关掉之后）
		synchronized (server) {
			Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		}
		// Once the lock is released, the held-back reply is sent; settle lets the destroyed
		// activity receive it.
		settle();
		// The latch holds the handler until the third activity is destroyed, so its failed request
		// completes only after the screen is gone.
		CountDownLatch gone = new CountDownLatch(1);
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", ex -> {
			try {
				gone.await();
			} catch (InterruptedException e) {
			}
			// The exchange is closed without sending response headers, so the client gets no
			// status line and its request fails.
			ex.close();
		});
		failing.start();
		System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		gone.countDown();
		settle();
		failing.stop(0);
		// This takes a fresh snapshot, so pool threads that either later activity might have
		// started must also be dead.
		assertTrue(timers(before).stream().noneMatch(Thread::isAlive));
	}

	@Test
	public void knowledgeEntryShowsTheKnowledgeTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 健康知识：显示知识页，标签栏标记“知识”
		View home = main.findViewById(R.id.doc_service_knowledge_layout);
		home.performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("knowledge").isVisible());
		// The variable `home` holds the knowledge entry view; once the knowledge page shows, that
		// view is no longer shown.
		assertFalse(home.isShown());
		assertTrue(main.findViewById(R.id.re_knowledge).isSelected());
		assertFalse(main.findViewById(R.id.re_service).isSelected());
	}
}
