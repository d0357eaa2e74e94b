/*
 * Shows the logged-in account's orders in a paged pull-to-refresh list and opens a detail screen
 * for a tapped order. onCreate reads the account type and login name: type "U" puts the login name
 * in uphone, and any other type puts it in dphone, leaving the other field null. initdata fetches
 * page 1 and installs an adapter. onRefresh and onLoadMore set pageNum and loadFlag, then call
 * updateData, which edits the adapter's list in place and notifies it. loadFlag tells the shared
 * callback whether to replace the rows or append them.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.calrano.doctorli.LocalUserInfo;
import com.calrano.doctorli.R;
import com.calrano.doctorli.adaptor.OrderAdapter;
import com.calrano.doctorli.model.Order;
import com.calrano.doctorli.widget.xlistview.XListView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyOrderActivity extends Activity implements XListView.IXListViewListener {

	private ImageView iv_myorder_back;
	private RequestParams rp;
	private HttpUtils http;
	private LinearLayout myorder_listview_progressbar;
	private Order or;
	private XListView listview;
	private String utype;
	private OrderAdapter adapter;
	/**
	 * Rows asked for per request; with pageNum it selects the window, for example pageSize 10 and
	 * pageNum 3 ask for rows 21 to 30.
	 */
	private int pageSize = 10;
	private int pageNum = 1;
	private String uphone;
	private String dphone;
	/**
	 * Backing list of the current adapter; updateData mutates this same object so that
	 * notifyDataSetChanged shows the change.
	 */
	private ArrayList<Order> list = new ArrayList<Order>();
	/**
	 * 0 when the pending updateData request came from a refresh (replace rows), 1 when it came
	 * from load-more (append rows, and undo the pageNum increment on failure).
	 */
	private int loadFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		init();
		// Only one of uphone and dphone gets a value here, so the order query filters by whichever
		// side of the order this account is.
		utype = LocalUserInfo.getInstance(this).getUserInfo("uType");
		if (utype.equals("U")) {
			uphone = LocalUserInfo.getInstance(this).getUserInfo("login_name");
		} else {
			dphone = LocalUserInfo.getInstance(this).getUserInfo("login_name");
		}
		// Runs after init because its callbacks use listview and the progress bar that init looks
		// up.
		initdata();
	}

	public void init() {
		iv_myorder_back = (ImageView) findViewById(R.id.iv_myorder_back);
		iv_myorder_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		myorder_listview_progressbar = (LinearLayout) findViewById(R.id.myorder_listview_progressbar);
		listview = (XListView) findViewById(R.id.lv_myorder_listview);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);

		// Hands the tapped Order to the detail screen as a Serializable under the key "dingdan",
		// which MyOrderXQActivity reads back with the same key.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Order or = (Order) parent.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("dingdan", or);
				Intent intent = new Intent(MyOrderActivity.this,
						MyOrderXQActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

	}

	public void initdata() {
		http = new HttpUtils();
		rp = new RequestParams();
		rp.addQueryStringParameter("uphone", uphone);
		rp.addQueryStringParameter("dphone", dphone);
		rp.addQueryStringParameter("pageSize", pageSize + "");
		rp.addQueryStringParameter("pageNum", pageNum + "");
		http.send(HttpRequest.HttpMethod.GET, "http://a.server.example/nlwl_doctorLi/order-getOrder.do", rp,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MyOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
						myorder_listview_progressbar.setVisibility(View.GONE);
						// Even on failure an adapter is installed over the current list, so later
						// updateData calls have an adapter to notify.
						listview.setAdapter(adapter = new OrderAdapter(MyOrderActivity.this, list));
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						JSONObject json = JSONObject
								.parseObject(response.result);
						if (json != null && json.getJSONArray("rows") != null) {
							JSONArray jsa = json.getJSONArray("rows");
							// initjs returns null only for a null array, and the array was checked
							// above, so list becomes a new non-null object that the new adapter
							// wraps.
							list = initjs(jsa);
							if (list != null) {
								adapter = new OrderAdapter(MyOrderActivity.this,
										list);
								listview.setAdapter(adapter);
								myorder_listview_progressbar
										.setVisibility(View.GONE);
								// Registers the same navigation as in init: the tapped Order goes
								// to the detail screen under "dingdan".
								listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										Order or = (Order) parent
												.getItemAtPosition(position);
										Bundle bundle = new Bundle();
										bundle.putSerializable("dingdan", or);
										Intent intent = new Intent(
												MyOrderActivity.this,
												MyOrderXQActivity.class);
										intent.putExtras(bundle);
										startActivity(intent);

									}
								});
							}
						} else {
							Toast.makeText(MyOrderActivity.this, "没有订单", Toast.LENGTH_SHORT)
									.show();
							myorder_listview_progressbar
									.setVisibility(View.GONE);
							listview.setAdapter(adapter = new OrderAdapter(MyOrderActivity.this, list));
						}

					}
				});

	}

	/**
	 * Maps each JSON row to an Order. A missing sumPrice becomes 0 through getDoubleValue. An
	 * empty array gives an empty list, and a null array gives null.
	 */
	protected ArrayList<Order> initjs(JSONArray jsonlist) {
		ArrayList<Order> result = new ArrayList<Order>();
		if (jsonlist != null) {
			for (int i = 0; i < jsonlist.size(); i++) {
				JSONObject jd = (JSONObject) jsonlist.get(i);
				Order o = new Order();
				o.setDphone(jd.getString("dphone"));
				o.setUphone(jd.getString("uphone"));
				o.setSumPrice(jd.getDoubleValue("sumPrice"));
				o.setOrderCode(jd.getString("orderCode"));
				o.setCreateTimeStr(jd.getString("createTimeStr"));
				o.setDname(jd.getString("dname"));
				o.setUname(jd.getString("uname"));
				result.add(o);
			}
			return result;
		}
		return null;

	}

	@Override
	public void onRefresh() {
		// A refresh always restarts at page 1 with 10 rows, and loadFlag 0 makes the callback
		// replace the list.
		pageSize = 10;
		pageNum = 1;
		loadFlag = 0;
		updateData();
	}

	@Override
	public void onLoadMore() {
		// Example: after page 1, pulling up asks for page 2. If that request fails, pageNum drops
		// back to 1, so the next pull asks for page 2 again.
		pageNum = pageNum + 1;
		loadFlag = 1;
		updateData();
	}

	/**
	 * Ends both the refresh and the load-more animations and stamps the header with the current
	 * time in the default locale format.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();

		listview.setRefreshTime(DateFormat.getDateTimeInstance().format(
				new Date()));
	}

	public void updateData() {
		http = new HttpUtils();
		rp = new RequestParams();
		rp.addQueryStringParameter("uphone", uphone);
		rp.addQueryStringParameter("dphone", dphone);
		rp.addQueryStringParameter("pageSize", pageSize + "");
		rp.addQueryStringParameter("pageNum", pageNum + "");
		http.send(HttpRequest.HttpMethod.GET, "http://a.server.example/nlwl_doctorLi/order-getOrder.do", rp,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MyOrderActivity.this, "网络不给力，请重试.", Toast.LENGTH_SHORT)
								.show();
						myorder_listview_progressbar.setVisibility(View.GONE);
						if (loadFlag == 1) {
							pageNum = pageNum - 1;
						}
						onLoad();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						JSONObject json = JSONObject.parseObject(response.result);
						// If the body is not a JSON object or has no "rows", the list is left as
						// it was and only the indicators stop.
						JSONArray jsonlist = json != null ? json.getJSONArray("rows") : null;
						if (jsonlist != null) {
							ArrayList<Order> newlis = initjs(jsonlist);
							if (loadFlag == 0) {
								list.clear();
								list.addAll(newlis);
							} else {
								// Puts the old rows in front of the new page and copies the result
								// back, so the adapter keeps the same list object. Example: 10 old
								// rows plus 10 new rows give 20 rows, old first.
								newlis.addAll(0, list);
								list.clear();
								list.addAll(newlis);
							}

							// Notifies the adapter that initdata installed, which wraps the list
							// just edited.
							adapter.notifyDataSetChanged();
							myorder_listview_progressbar
									.setVisibility(View.GONE);
							onLoad();

						}
						onLoad();

					}
				});
	}
}
