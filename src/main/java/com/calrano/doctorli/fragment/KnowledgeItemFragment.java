/*
 * Shows one message type's list, chosen by the "type" argument set in newInstance, as a
 * pull-to-refresh, load-more XListView backed by maps parsed from the server's "rows" array.
 * initData fetches the first page and builds the adapter and the click listener around mlistItems.
 * onRefresh and onLoadMore go through updateData, which rewrites mlistItems in place and notifies
 * the adapter. updateData reuses the HttpUtils object and the list that initData creates, so
 * initData must run and answer first. Tapping an item starts ShowMsgActivity for a result, and a
 * returned "hasDianzan" of true reloads the first page.
 */
package com.calrano.doctorli.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctorli.R;
import com.calrano.doctorli.activity.ShowMsgActivity;
import com.calrano.doctorli.adaptor.MyMsgAdapter;
import com.calrano.doctorli.widget.xlistview.XListView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 抽取的list项的Fragment
 */
public class KnowledgeItemFragment extends Fragment implements
		XListView.IXListViewListener {
	private View mMainView;
	private XListView mListView;
	/**
	 * The adapter and the click listener share this list, so updates change its contents rather
	 * than replace it.
	 */
	private ArrayList<Map<String, Object>> mlistItems;
	private MyMsgAdapter adapter;
	private int type;
	private static final int SHOWMSG = 1;
	/**
	 * 0 marks the pending updateData call as a refresh and 1 as a load-more; the callbacks read it
	 * to choose how to merge and whether to roll back pageNum.
	 */
	private int loadFlag;
	private int pageSize = 10;// 一页数据量
	private int pageNum = 1;// 记录页数
	private HttpUtils http;
	private String msgType;
	private LinearLayout msg_listview_progressbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("msg", "fragment creating...");

		// Relies on the arguments Bundle that newInstance sets; the int is sent as a string in
		// every request.
		type = this.getArguments().getInt("type");
		msgType = type + "";
	}

	/*
	 * 初始化数据
	 */
	private void initData() {
		// Only messageType is sent here; pageNum is reset so that the next load-more asks for page
		// 2.
		pageNum = 1;
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("messageType", msgType);
		http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://api.example/app/m-getListForAPP.do", rp,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception,
							String message) {
						Toast.makeText(mMainView.getContext(), "网络不给力，请重试.", Toast.LENGTH_SHORT).show();
						msg_listview_progressbar.setVisibility(View.GONE);
						if (mListView.getAdapter() == null) {// 还没有列表时给个空的，下拉和查看更多才有回应
							mListView.setAdapter(adapter = new MyMsgAdapter(getActivity(), mlistItems = new ArrayList<Map<String, Object>>()));
							mListView.setXListViewListener(KnowledgeItemFragment.this);
							mListView.setOnItemClickListener(new MyOnItemClickListener(mlistItems));
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						JSONObject data = JSON.parseObject(info.result);
						if (data != null) {
							JSONArray list = data.getJSONArray("rows");
							// Each success builds a new list and a new adapter, so the listener
							// and the click handler are attached again to point at the new list.
							mlistItems = initAdapterData(list);
							adapter = new MyMsgAdapter(getActivity(),mlistItems);
							mListView.setAdapter(adapter);
							mListView.setXListViewListener(KnowledgeItemFragment.this);
							mListView.setOnItemClickListener(new MyOnItemClickListener(mlistItems));
							msg_listview_progressbar.setVisibility(View.GONE);
						}
					}
		});
	}

	/**
	 * Copies each row into a map, renaming dianzanNum to "haoping", fenxiangNum to "fenxiang" and
	 * summary to "zhaiyao"; getIntValue gives 0 for a missing count, and an empty array gives an
	 * empty list.
	 */
	private ArrayList<Map<String, Object>> initAdapterData(JSONArray data) {
		ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		if (data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				JSONObject jo = data.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", jo.getString("id"));
				map.put("haoping", jo.getIntValue("dianzanNum"));
				map.put("fenxiang", jo.getIntValue("fenxiangNum"));
				map.put("type", jo.getString("type"));
				map.put("content", jo.getString("content"));
				map.put("zhaiyao", jo.getString("summary"));
				map.put("title", jo.getString("title"));
				map.put("imgPath", jo.getString("imgPath"));
				map.put("typeStr", jo.getString("typeStr"));
				result.add(map);
			}
			return result;
		} else {
			return result;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("msg", "view 初始化了。");
		mMainView = inflater.inflate(R.layout.knowledge_jiankanglist, container,
				false);
		mListView = (XListView) mMainView.findViewById(R.id.lv_knowledge_mainlistview);
		mListView.setPullLoadEnable(true);

		msg_listview_progressbar = (LinearLayout) mMainView.findViewById(R.id.msg_listview_progressbar);
		// Sends the first-page request as soon as the view exists; onResume sends it again and
		// replaces the adapter when that request answers.
		initData();
		return mMainView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.v("MSG", "正在调用onSaveInstanceState..." + type);
	}

	/*
	 * 传参
	 */
	public static Fragment newInstance(int type) {
		Log.v("MSG", "数据传递完毕");
		KnowledgeItemFragment fragment = new KnowledgeItemFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a SHOWMSG result with RESULT_OK and hasDianzan true refreshes; any other result
		// leaves the list unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SHOWMSG:
				boolean hasDianzan = data.getBooleanExtra("hasDianzan", false);
				if (hasDianzan) {
					onRefresh();
				}
				break;

			}
		}
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		private ArrayList<Map<String, Object>> list;

		public MyOnItemClickListener(ArrayList<Map<String, Object>> data) {
			this.list = data;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked position is one ahead of the data index, so position 1 opens the id of
			// the first map in the list captured when this listener was built.
			String msgId = (String) list.get(position - 1).get("id");// 获得跳转的id
			Intent intent = new Intent(getActivity(), ShowMsgActivity.class);
			intent.putExtra("msgId", msgId);
			startActivityForResult(intent, SHOWMSG);
		}

	};

	/**
	 * Ends both the refresh and the load-more indicators, whichever was running, and stamps the
	 * current date and time in the default locale format.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(DateFormat.getDateTimeInstance().format(
				new Date()));
	}

	@Override
	public void onRefresh() {
		pageSize = 10;
		pageNum = 1;
		loadFlag = 0;// 为0刷新 为1加载
		updateData();
	}

	// 加载下一页数据
	@Override
	public void onLoadMore() {
		// Advanced before the request and stepped back on failure, so page 2 becomes 3, returns to
		// 2, and the next attempt asks for page 3 again.
		pageNum = pageNum + 1;
		loadFlag = 1;// 为0刷新 为1加载

		updateData();
	}

	private void updateData() {
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("messageType", msgType);
		rp.addQueryStringParameter("pageSize",pageSize + "");
		rp.addQueryStringParameter("pageNum", pageNum + "");
		http.send(HttpRequest.HttpMethod.POST, "http://api.example/app/m-getListForAPP.do", rp,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception,
							String message) {
						if (loadFlag == 1) {
							pageNum = pageNum - 1;// 这一页没取到
						}
						onLoad();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						JSONObject data = JSON.parseObject(info.result);
						if (data != null) {
							JSONArray list = data.getJSONArray("rows");
							// A refresh swaps in the new page, and a load-more appends it, for
							// example 10 items plus 10 gives 20; both clear and refill the same
							// mlistItems object the adapter holds.
							if (loadFlag == 0) {
								List<Map<String, Object>> newDataList = initAdapterData(list);
								mlistItems.clear();
								mlistItems.addAll(newDataList);
							} else {
								List<Map<String, Object>> newDataList = new ArrayList<Map<String,Object>>();
								newDataList.addAll(mlistItems);
								newDataList.addAll(initAdapterData(list));
								mlistItems.clear();
								mlistItems.addAll(newDataList);
							}
							// Reached only when the response parses; a null parse leaves the
							// adapter and both indicators untouched.
							adapter.notifyDataSetChanged();
							onLoad();
						}
					}
		});
	}
	@Override
	public void onResume() {
		// Each resume reloads page 1 and resets pageNum, dropping any pages added by load-more.
		initData();
		super.onResume();
	}
}
