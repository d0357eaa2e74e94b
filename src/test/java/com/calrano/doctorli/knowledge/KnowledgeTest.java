/*
 * Tests the knowledge tab's category lists and the article detail screen against the `messages`
 * data on the test server. list() opens the tab, clicks the category button, and finds the child
 * fragment whose `type` argument matches. row(), rows() and likes() read an XListView whose
 * adapter puts a header at position 0 and a footer at the end. The tests cover first load,
 * load-more, pull-to-refresh, reload on return, offline failures, a deleted article, and a like
 * that reaches the list through the activity result.
 */
package com.calrano.doctorli.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.calrano.doctorli.AppTestBase;
import com.calrano.doctorli.MainActivity;
import com.calrano.doctorli.R;
import com.calrano.doctorli.activity.ShowMsgActivity;
import com.calrano.doctorli.widget.xlistview.XListView;

public class KnowledgeTest extends AppTestBase {

	/** 打开知识页，返回第 type 类文章的列表 */
	private static XListView list(MainActivity main, int type) {
		// Clicking the tab first makes the `knowledge` fragment available before it is looked up
		// by tag.
		main.findViewById(R.id.re_knowledge).performClick();
		Fragment knowledge = main.getSupportFragmentManager().findFragmentByTag("knowledge");
		((ViewGroup) knowledge.getView().findViewById(R.id.tabs)).getChildAt(type - 1).performClick();
		// Settling lets the tab switch and the list's first load finish before the fragments are
		// searched.
		settle();
		for (Fragment f : knowledge.getChildFragmentManager().getFragments()) {
			// Every child fragment is expected to carry a `type` argument; one without arguments
			// would throw here.
			if (f.getArguments().getInt("type") == type) {
				return (XListView) f.getView().findViewById(R.id.lv_knowledge_mainlistview);
			}
		}
		// This is reached only when no child fragment has the requested type.
		throw new AssertionError("no list " + type);
	}

	@SuppressWarnings("unchecked")
	private static Object row(XListView list, int i, String key) {
		// i + 1 skips the header, so data row 0 is adapter item 1. Items are maps keyed by fields
		// such as `title` and `typeStr`.
		return ((Map<String, Object>) list.getAdapter().getItem(i + 1)).get(key);
	}

	// 去掉头、尾两行
	private static int rows(XListView list) {
		// With 10 articles the adapter reports 12.
		return list.getAdapter().getCount() - 2;
	}

	/** 第一篇文章那一行显示的点赞数 */
	private static String likes(XListView list) {
		// getChildAt counts only children on screen, so adapter position 1 (the first article) is
		// shifted by the first visible position.
		View row = list.getChildAt(1 - list.getFirstVisiblePosition());
		return ((TextView) row.findViewById(R.id.tv_dianzan)).getText().toString();
	}

	private JSONObject message(int id) {
		// Articles are stored in id order, so id n is at index n - 1.
		return server.db.getJSONArray("messages").getJSONObject(id - 1);
	}

	@Test
	public void listLoadsRefreshesLoadsMoreAndOpensTappedArticle() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		XListView list = list(main, 1);
		// The first page holds 10 rows; load-more then brings the total to 12, so the second page
		// adds 2.
		assertEquals(10, rows(list));
		assertEquals(message(1).getString("title"), row(list, 0, "title"));
		assertEquals("健康", row(list, 0, "typeStr"));

		loadMore(list);
		settle();
		assertEquals(12, rows(list));
		// Data row 11 is the twelfth row and shows message 12, which confirms that pages keep the
		// server's order.
		assertEquals(message(12).getString("title"), row(list, 11, "title"));

		// 点第 12 行打开文章再返回：列表回到第一页，查看更多仍接着第二页
		list.performItemClick(null, 12, 0);
		assertEquals("12", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("msgId"));
		// Pause and resume stand for coming back from the article; the list reloads to its first
		// page, so the count falls back to 10.
		controller.pause().resume();
		settle();
		assertEquals(10, rows(list));
		loadMore(list);
		settle();
		assertEquals(12, rows(list));
		assertEquals(message(12).getString("title"), row(list, 11, "title"));

		// 点第 11 行打开第 11 篇；服务器上已没有的文章，打开后即关闭
		server.db.getJSONArray("messages").remove(10);
		list.performItemClick(null, 11, 0);
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("11", open.getStringExtra("msgId"));
		Activity msg = Robolectric.buildActivity(ShowMsgActivity.class, open).setup().get();
		// Settling lets the detail fetch finish; with no such article on the server, the screen
		// finishes itself.
		settle();
		assertTrue(msg.isFinishing());

		// 下拉刷新：回到第一页，显示服务器上的新内容
		message(1).put("title", "新标题");
		pull(list);
		settle();
		assertEquals(10, rows(list));
		assertEquals("新标题", row(list, 0, "title"));

		// 其他类别各有自己的列表
		XListView beauty = list(main, 3);
		assertEquals(4, rows(beauty));
		assertEquals("美容", row(beauty, 0, "typeStr"));
	}

	@Test
	public void failedLoadsStopTheirSpinnersAndKeepThePage() throws Exception {
		// 服务器不通时打开：加载提示收起并提示；空列表的下拉、查看更多也会停下；回到页面时重新加载
		offline(true);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		XListView list = list(controller.get(), 1);
		// The progress bar sits in the list's parent and must be GONE after the failed load.
		assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.msg_listview_progressbar).getVisibility());
		assertEquals("网络不给力，请重试.", ShadowToast.getTextOfLatestToast());
		pullAndLoadMoreOffline(list);
		controller.pause().resume();
		settle();
		// Resume reloads the first page, and 10 rows shows that this reload succeeded.
		assertEquals(10, rows(list));

		// 下拉刷新、查看更多失败后都停下；服务器恢复后查看更多接着第二页，下拉仍能刷新
		pullAndLoadMoreOffline(list);
		loadMore(list);
		settle();
		// A total of 12 rows shows that the failed load-more did not move the page on: the next
		// load still fetched page two.
		assertEquals(12, rows(list));
		assertEquals(message(12).getString("title"), row(list, 11, "title"));
		message(1).put("title", "新标题");
		pull(list);
		settle();
		assertEquals("新标题", row(list, 0, "title"));
	}

	@Test
	public void articleLikesSharesAndListRefreshesAfterBack() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		XListView list = list(main, 1);
		// Position 1 is the first article, just below the header.
		list.performItemClick(null, 1, 0);
		ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		Activity msg = Robolectric.buildActivity(ShowMsgActivity.class, open.intent).setup().get();
		settle();
		JSONObject m = message(1);
		assertEquals(m.getString("title"), text(msg, R.id.tv_article_detail_title));
		// The date line joins the category label and the date with a middle dot.
		assertEquals("健康 · 2015-05-01", text(msg, R.id.tv_article_detail_date));
		assertEquals(m.getString("summary"), text(msg, R.id.tv_article_detail_summary));
		assertTrue(text(msg, R.id.tv_article_detail_content).startsWith("春季如何预防感冒："));
		// The illustration loads asynchronously; the stored like count of 3 is checked only after
		// it appears.
		waitFor(() -> ((ImageView) msg.findViewById(R.id.article_detail_peitu)).getDrawable() != null);
		assertEquals("3", text(msg, R.id.tv_detail_dianzan));

		View like = msg.findViewById(R.id.tv_detail_dianzan);
		// A like is posted to the server: the shown count goes from 3 to 4, a toast confirms it,
		// the button stays selected, and the server's `dianzanNum` becomes 4.
		like.performClick();
		waitFor(() -> "4".equals(text(msg, R.id.tv_detail_dianzan)));
		assertEquals("点赞成功，感谢您的认同！", ShadowToast.getTextOfLatestToast());
		assertTrue(like.isSelected());
		assertEquals(4, m.getIntValue("dianzanNum"));

		msg.findViewById(R.id.tv_detail_fenxiang).performClick();
		// Sharing starts a chooser that wraps an ACTION_SEND intent; the subject is the title and
		// the text includes part of the article body.
		Intent chooser = shadowOf(msg).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(m.getString("title"), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("保持良好的生活习惯"));

		msg.findViewById(R.id.hea_list_back1).performClick();
		assertTrue(msg.isFinishing());
		// Back finishes the detail screen, but the list still shows 3 because no result has been
		// delivered yet.
		assertEquals("3", likes(list));
		// Robolectric does not deliver results by itself, so the detail screen's result code and
		// data are handed to the main activity; the list then shows 4.
		shadowOf(main).receiveResult(open.intent, shadowOf(msg).getResultCode(), shadowOf(msg).getResultIntent());
		waitFor(() -> "4".equals(likes(list)));
	}
}
