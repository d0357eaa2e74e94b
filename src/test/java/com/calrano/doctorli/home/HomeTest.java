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

import org.junit.Test;
import org.robolectric.Robolectric;

import com.calrano.doctorli.AppTestBase;
import com.calrano.doctorli.MainActivity;
import com.calrano.doctorli.R;
import com.calrano.doctorli.activity.ShowMsgActivity;
import com.sun.net.httpserver.HttpServer;

public class HomeTest extends AppTestBase {

	private static ViewPager banner(MainActivity main) {
		ViewPager vp = (ViewPager) main.findViewById(R.id.viewpager);
		waitFor(() -> vp.getAdapter() != null);
		return vp;
	}

	/** 点第 page 页，打开的文章（广告方式）显示 id 为 msgId 的文章 */
	private void tapOpens(MainActivity main, ViewPager vp, int page, String msgId) {
		waitFor(() -> vp.getCurrentItem() == page);
		vp.findViewById(Integer.parseInt(msgId)).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowMsgActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(msgId, intent.getStringExtra("msgId"));
		Activity msg = Robolectric.buildActivity(ShowMsgActivity.class, intent).setup().get();
		String title = server.db.getJSONArray("messages").getJSONObject(Integer.parseInt(msgId) - 1).getString("title");
		TextView tv = (TextView) msg.findViewById(R.id.tv_article_detail_title);
		waitFor(() -> title.equals(tv.getText().toString()));
		// 广告不显示点赞和分享
		assertFalse(msg.findViewById(R.id.tv_detail_dianzan).isShown());
		assertFalse(msg.findViewById(R.id.tv_detail_fenxiang).isShown());
	}

	@Test
	public void bannerShowsServerPagesSlidesAndOpensTappedArticle() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager vp = banner(main);
		assertEquals(server.db.getJSONArray("banners").size(), vp.getAdapter().getCount());
		waitFor(() -> ((ImageView) vp.getChildAt(0)).getDrawable() != null);
		tapOpens(main, vp, 1, "2");
		// 手动翻到最后一页，点它打开它的文章；轮播从最后一页回到第一页
		vp.setCurrentItem(3);
		tapOpens(main, vp, 3, "4");
		tapOpens(main, vp, 0, "1");
	}

	@Test
	public void bannerWithoutBodyShowsBundledPictures() throws Exception {
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", ex -> {
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		empty.start();
		System.setProperty("http.proxyPort", String.valueOf(empty.getAddress().getPort()));
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			ViewPager vp = banner(main);
			assertEquals(6, vp.getAdapter().getCount());
			assertNotNull(((ImageView) vp.getChildAt(0)).getDrawable());
		} finally {
			empty.stop(0);
		}
	}

	@Test
	public void knowledgeEntryShowsTheKnowledgeTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 健康知识：显示知识页，标签栏标记“知识”
		View home = main.findViewById(R.id.doc_service_knowledge_layout);
		home.performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("knowledge").isVisible());
		assertFalse(home.isShown());
		assertTrue(main.findViewById(R.id.re_knowledge).isSelected());
		assertFalse(main.findViewById(R.id.re_service).isSelected());
	}
}
