/*
 * Lists the reviews for one doctor, whose phone arrives in the "dphone" extra, in a paged
 * pull-to-refresh list, and offers a button to write a review. initdate loads page 1 by POST and
 * installs a new adapter over a new list. onResume also calls it, so coming back to this screen,
 * for example from the review form, reloads page 1. onRefresh and onLoadMore set pageNum and
 * loadFlag, then call updateData, which edits the adapter's list in place. loadFlag tells the
 * shared callback whether to replace the rows or append them.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.calrano.doctorli.adaptor.PingLunAdapter;
import com.calrano.doctorli.model.Doctor;
import com.calrano.doctorli.model.Pinglun;
import com.calrano.doctorli.widget.xlistview.XListView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PingJiaActivity extends Activity implements XListView.IXListViewListener {
	private ImageView pingjia_iv_back_back;
	private TextView pingjia_textview_empty;
	private LinearLayout pingjia_progressbar;
	private Doctor doctor;
	private XListView listview;
	private TextView pingjia_pingjia;
	private RequestParams rp;
	private HttpUtils http;
	private String dphone;
	private PingLunAdapter pjadapter;
	private int pageSize = 10;
	private int pageNum = 1;
	/**
	 * 0 for a pending refresh (replace rows), 1 for a pending load-more (append rows, and undo the
	 * pageNum increment on failure).
	 */
	private int loadFlag;
    /**
     * Backing list of the current adapter. updateData edits this object in place, while initdate
     * swaps in a new object together with a new adapter.
     */
    private ArrayList<Pinglun> list=new ArrayList<Pinglun>();
	private String uphone;
	private String uname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pingjia);
		// The login name is compared with dphone to stop an account from reviewing itself.
		uphone=LocalUserInfo.getInstance(this).getUserInfo("login_name");
		uname=LocalUserInfo.getInstance(this).getUserInfo("user_name");
		Intent it=getIntent();
		dphone=it.getStringExtra("dphone");
		init();
		initdate();
	}

	public void init() {
		pingjia_iv_back_back = (ImageView) findViewById(R.id.pingjia_iv_back_back);
		pingjia_iv_back_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		pingjia_textview_empty = (TextView) findViewById(R.id.pingjia_textview_empty);
		pingjia_progressbar = (LinearLayout) findViewById(R.id.pingjia_progressbar);
		pingjia_pingjia = (TextView) findViewById(R.id.pingjia_pingjia_tv);
		listview = (XListView) findViewById(R.id.pingjia_xlistview);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
      //评论按钮
		pingjia_pingjia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// TextUtils.equals treats two nulls as equal. If the doctor's phone matches the
				// logged-in login name, a toast appears instead of the review form opening.
				if (TextUtils.equals(dphone, uphone)) {
					Toast.makeText(PingJiaActivity.this, "自己不允许评价自己", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(PingJiaActivity.this, PingJiaUserActivity.class);
					intent.putExtra("dphone", dphone);
					startActivity(intent);
				}
				
			}
		});
	}

	public void initdate() {
		// Resets to page 1 on every reload, so a later load-more asks for page 2 again.
		pageNum = 1;
		http = new HttpUtils();
		rp = new RequestParams();
		rp.addQueryStringParameter("pageSize", pageSize + "");
		rp.addQueryStringParameter("pageNum", pageNum + "");
		rp.addQueryStringParameter("dphone", dphone);
		http.send(HttpRequest.HttpMethod.POST, "http://a.server.example/nlwl_doctorLi/yishengSQ-getAllPinglun.do", rp,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(PingJiaActivity.this, "网络不给力，请重试", Toast.LENGTH_SHORT)
								.show();
						pingjia_progressbar.setVisibility(View.GONE);
						listview.setAdapter(pjadapter = new PingLunAdapter(PingJiaActivity.this, list));
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						JSONObject json = JSONObject.parseObject(response.result);
						JSONArray jsonlist = json.getJSONArray("rows");
						list = initadapterData(jsonlist);
						// A non-empty page hides the empty-state text. Otherwise a toast is shown
						// and an adapter over a fresh empty list is installed, so later updateData
						// calls still have an adapter to notify.
						if (list != null && !list.isEmpty()) {
							pingjia_progressbar.setVisibility(View.GONE);
							pingjia_textview_empty.setVisibility(View.GONE);
							pjadapter = new PingLunAdapter(PingJiaActivity.this,
									              list);
							listview.setAdapter(pjadapter);
						} else {
							Toast.makeText(PingJiaActivity.this, "暂时没有评论内容", Toast.LENGTH_SHORT)
									.show();
							pingjia_progressbar.setVisibility(View.GONE);
							listview.setAdapter(pjadapter = new PingLunAdapter(PingJiaActivity.this, list = new ArrayList<Pinglun>()));
						}
					}
				});

	}

	/**
	 * Maps each JSON row to a Pinglun. A missing id becomes 0 through getIntValue. An empty array
	 * gives an empty list, and a null array gives null.
	 */
	protected ArrayList<Pinglun> initadapterData(JSONArray jsonlist) {
		ArrayList<Pinglun> result = new ArrayList<Pinglun>();
		JSONObject jo = null;
		Pinglun pl = null;
		if (jsonlist != null) {
			for (int i = 0; i < jsonlist.size(); i++) {
				jo = jsonlist.getJSONObject(i);
				pl = new Pinglun();
				pl.setId(jo.getIntValue("id"));
				pl.setUphone(jo.getString("uphone"));
				pl.setPjTypeStr(jo.getString("pjTypeStr"));
				pl.setContent(jo.getString("content"));
				pl.setDphone(jo.getString("dphone"));
				result.add(pl);
			}
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Ends both pull animations and stamps the header with the current time in the default locale
	 * format.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(DateFormat.getDateTimeInstance().format(
				new Date()));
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
		// back to 1, so the next pull retries page 2.
		pageNum = pageNum + 1;
		loadFlag = 1;
		updateData();
	}

	public void updateData() {
		http = new HttpUtils();
		rp = new RequestParams();
		rp.addQueryStringParameter("pageSize", pageSize + "");
		rp.addQueryStringParameter("pageNum", pageNum + "");
		rp.addQueryStringParameter("dphone", dphone);
		http.send(HttpRequest.HttpMethod.POST, "http://a.server.example/nlwl_doctorLi/yishengSQ-getAllPinglun.do", rp,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(PingJiaActivity.this, "网络不给力，请重试.", Toast.LENGTH_SHORT)
								.show();
						pingjia_progressbar.setVisibility(View.GONE);
						if (loadFlag == 1) {
							pageNum = pageNum - 1;
						}
						onLoad();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						JSONObject json = JSONObject.parseObject(response.result);
						// If the body is not a JSON object or lacks "rows", the list is left
						// unchanged and only the indicators stop.
						JSONArray jsonlist = json != null ? json.getJSONArray("rows") : null;
						if (jsonlist != null) {
							ArrayList<Pinglun> newlis = initadapterData(jsonlist);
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

							pjadapter.notifyDataSetChanged();
							onLoad();

						}
						onLoad();

					}
				});
	}

	@Override
	protected void onResume() {
		// Reloads page 1 every time the screen resumes, including the first showing after
		// onCreate.
		initdate();
		
		super.onResume();
	}
	
}
