/*
 * Shows a paged list of hospitals fetched by GET from the hospital list endpoint, using pageSize
 * and pageNum query parameters. onCreate builds the views, then initData requests the first page
 * and creates the adapter over hlist. Later pulls go through onRefresh or onLoadMore, which set
 * pageNum and loadFlag before updateData reuses the same HttpUtils and adapter. Both request paths
 * turn the response's rows array into Hospital objects with initadapterData. Tapping the search
 * box opens the search screen in hospital mode, and tapping a row opens that hospital's home page
 * by id.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctorli.R;
import com.calrano.doctorli.adaptor.HospitalAdapter;
import com.calrano.doctorli.model.Hospital;
import com.calrano.doctorli.widget.xlistview.XListView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

// 快速查找医院页面，分页加载医院列表
public class QuickFindHospitalActivity extends Activity implements
		XListView.IXListViewListener {
	// 成员变量
	private ImageView iv_back;// 返回
	/**
	 * Rows per request; set to 10 in onCreate and onRefresh and sent as the pageSize query
	 * parameter.
	 */
	private int pageSize;// 每页显示条数
	/**
	 * First page is 1 and is sent as pageNum; onLoadMore advances it, a failed load-more rolls it
	 * back, and refresh resets it to 1.
	 */
	private int pageNum;// 页码
	private HttpUtils http;
	private EditText et_quick_find_hospital;
	/**
	 * Backing list shared with the adapter; updateData changes it in place so notifyDataSetChanged
	 * sees the new rows, while initData replaces it and builds a fresh adapter.
	 */
	private ArrayList<Hospital> hlist = new ArrayList<Hospital>();
	private XListView listview;// 列表
	private LinearLayout hospital_listview_progressbar;// 进度条
	/**
	 * 0 means the pending updateData reply replaces the list (pull-to-refresh), 1 means it appends
	 * another page (load more).
	 */
	private int loadFlag;// 刷新加载标识
	private HospitalAdapter adapter;// 适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_quick_find);

		pageSize = 10;
		pageNum = 1;
		// Views must be found before initData, because its callbacks use listview and the progress
		// bar.
		initView();
		initData();
	}

	/*
	 * 初始化数据
	 */
	private void initData() {
		// Created only here; updateData uses this same instance, so it depends on initData having
		// run first.
		http = new HttpUtils();// 实例化http
		RequestParams rp = new RequestParams();// 请求的参数
		rp.addQueryStringParameter("pageSize", pageSize + "");
		rp.addQueryStringParameter("pageNum", pageNum + "");
		http.send(HttpRequest.HttpMethod.GET, "http://app.example/api/h-getHosList.do", rp,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						Toast.makeText(QuickFindHospitalActivity.this,
								"网络不给力，请重试.", Toast.LENGTH_SHORT).show();
						hospital_listview_progressbar.setVisibility(View.GONE);
						// On failure an adapter is still attached over the current, empty hlist,
						// so later refresh or load-more replies have an adapter to notify.
						listview.setAdapter(adapter = new HospitalAdapter(QuickFindHospitalActivity.this, hlist));
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						// Parsing expects the body to be a JSON object with a rows array;
						// initadapterData returns null when rows is absent.
						JSONArray jsonlist = JSONObject.parseObject(data.result)
								.getJSONArray("rows");
						hlist = initadapterData(jsonlist);
						if (hlist != null) {
							adapter = new HospitalAdapter(
									QuickFindHospitalActivity.this, hlist);
							listview.setAdapter(adapter);// 给listView设置adapter
							hospital_listview_progressbar
									.setVisibility(View.GONE);
						} else {
							hospital_listview_progressbar.setVisibility(View.GONE);
							// With no rows, a new empty list is used so that hlist and adapter are
							// both set for later updates.
							listview.setAdapter(adapter = new HospitalAdapter(QuickFindHospitalActivity.this, hlist = new ArrayList<Hospital>()));
						}
					}

				});

	}

	/*
	 * 填充listview的数据
	 */
	protected ArrayList<Hospital> initadapterData(JSONArray jsonlist) {
		// Maps each element of rows to a Hospital; returns null when the array itself is null and
		// an empty list when it has no elements, so callers can tell a missing field from an empty
		// page.
		ArrayList<Hospital> result = new ArrayList<Hospital>();
		if (jsonlist != null) {
			for (int i = 0; i < jsonlist.size(); i++) {
				JSONObject jo = jsonlist.getJSONObject(i);
				Hospital hs = new Hospital();
				// getIntValue yields 0 when id is absent; the level and type text come from the
				// server's levelStr and typeStr fields.
				hs.setId(jo.getIntValue("id"));
				String name = jo.getString("name");
				hs.setName(name);
				String level = jo.getString("levelStr");
				hs.setLevel(level);
				hs.setProvince(jo.getString("province"));
				hs.setCity(jo.getString("city"));
				hs.setCounty(jo.getString("county"));
				hs.setStreet(jo.getString("street"));
				hs.setTypeStr(jo.getString("typeStr"));
				result.add(hs);

			}
			return result;
		} else {
			return null;
		}
	}

	/*
	 * 初始化控件
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_quick_find_hospital = (EditText) findViewById(R.id.et_quick_find_hospital);
		et_quick_find_hospital.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				// 跳转到医院搜索页面
				intent.setClass(QuickFindHospitalActivity.this,
						SearchInputActivity.class);
				// Tells SearchInputActivity to search hospitals.
				intent.putExtra("searchType", "hospital");
				startActivity(intent);
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview = (XListView) findViewById(R.id.lv_hospital_listview);
		// 进度条
		hospital_listview_progressbar = (LinearLayout) findViewById(R.id.hospital_listview_progressbar);
		
		// 设置是否可以上拉加载
		listview.setPullLoadEnable(true);

		// 设置是否可以下拉刷新
		listview.setPullRefreshEnable(true);

		// 设置XListView的监听
		listview.setXListViewListener(this);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// 点击item时跳转到医院主页
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's Hospital is read from the list, and its id goes to
				// HospitalHomeActivity under the extra "id".
				Hospital hs = (Hospital) parent.getItemAtPosition(position);
				int hsid = hs.getId();
				Intent intent = new Intent();
				intent.setClass(QuickFindHospitalActivity.this,
                        HospitalHomeActivity.class);
				intent.putExtra("id", hsid);
				startActivity(intent);

			}
		});

	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// Refresh goes back to the first page of 10 and marks the request as a replace, so the
		// reply clears hlist before adding rows.
		pageSize = 10;
		pageNum = 1;
		loadFlag = 0;
		updateData();

	}

	// 上拉加载更多
	@Override
	public void onLoadMore() {
		// Example: after the first page, pageNum becomes 2 and the request asks for
		// pageSize=10&pageNum=2; loadFlag 1 makes the reply append to the list.
		pageNum++;
		loadFlag = 1;
		updateData();

	}

	private void updateData() {
		RequestParams rp = new RequestParams();// 请求的参数
		rp.addQueryStringParameter("pageSize", pageSize + "");
		rp.addQueryStringParameter("pageNum", pageNum + "");
		http.send(HttpRequest.HttpMethod.GET, "http://app.example/api/h-getHosList.do", rp,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						Toast.makeText(QuickFindHospitalActivity.this,
								"网络不给力，请重试.", Toast.LENGTH_SHORT).show();
						hospital_listview_progressbar.setVisibility(View.GONE);
						// Only a failed load-more undoes its pageNum++, so the next pull asks for
						// the same page again; a failed refresh is already on page 1.
						if (loadFlag == 1) {
							pageNum--;
						}
						onLoad();
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {

						JSONObject json = JSONObject.parseObject(data.result);
						// A null parse result is treated like a missing rows array, so the list
						// stays unchanged.
						JSONArray jsonlist = json != null ? json.getJSONArray("rows") : null;
						if (jsonlist != null) {
							ArrayList<Hospital> newlist = initadapterData(jsonlist);
							if (loadFlag == 0) {
								// Clearing and refilling the same list instance keeps the adapter
								// bound to it.
								hlist.clear();
								hlist.addAll(newlist);
							} else {
								// 加载更多时追加到列表末尾
								hlist.addAll(newlist);
							}
							// The adapter was created in initData; this tells it about the
							// in-place change.
							adapter.notifyDataSetChanged();
							onLoad();
						}
						onLoad();

					}
				});

	}

	/**
	 * Ends both the refresh header and the load-more footer, whichever one is active, and stamps
	 * the header with the current local date and time.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(DateFormat.getDateTimeInstance().format(
				new Date()));

	}

}
