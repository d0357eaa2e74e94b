/*
 * Lists the logged-in user's health records (type "1") page by page from the server and opens
 * UserAddNewHealthyFileActivity to view one or add a new one. initData loads page 1 once and
 * always leaves an adapter bound to hlist. Pull-to-refresh and load-more then go through
 * updateData, which changes hlist in place and notifies that adapter. pageNum and loadFlag carry
 * the paging state between onRefresh, onLoadMore and the response callbacks.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.calrano.doctorli.adaptor.UserHealthyAdapter;
import com.calrano.doctorli.model.BingLi;
import com.calrano.doctorli.widget.xlistview.XListView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/*用户中心 健康档案*/
public class UserHealthyFilesActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener {
	private HttpUtils http;
	private ImageView iv_user_healthy_back;
	private TextView tv_user_healthy_add;
	private RequestParams rp;
	private String type;
	private String phone;
	private XListView listview;
	private UserHealthyAdapter adapter;
	/**
	 * Backing list of the adapter; updateData changes it in place because the adapter holds this
	 * same list object.
	 */
	private ArrayList<BingLi> hlist = new ArrayList<BingLi>();
	private LinearLayout hospital_listview_progressbar;
	/**
	 * Number of rows asked for per page.
	 */
	private int pageSize = 10;
	/**
	 * 1-based page number; onLoadMore increments it and onRefresh resets it to 1.
	 */
	private int pageNum = 1;
	/**
	 * 0 means the next response replaces the list (refresh); 1 means it is appended (load more).
	 */
	private int loadFlag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter_healthy_files);
		initView();
		initData();
	}
	private void initData() {
		http = new HttpUtils();
		phone = LocalUserInfo.getInstance(UserHealthyFilesActivity.this).getUserInfo("login_name");
		rp = new RequestParams();
		rp.addQueryStringParameter("phone", phone);
		rp.addQueryStringParameter("type", "1");
		rp.addQueryStringParameter("pageSize", pageSize+"");
		rp.addQueryStringParameter("pageNum", pageNum+"");
		http.send(HttpRequest.HttpMethod.GET, "http://app.example/nlwl_doctorLi/bl-findByPhone.do",rp, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(UserHealthyFilesActivity.this, "网络不给力，请重试。", Toast.LENGTH_SHORT).show();
				hospital_listview_progressbar.setVisibility(View.GONE);
				// Every branch of this callback binds an adapter, which updateData relies on when
				// it calls notifyDataSetChanged.
				listview.setAdapter(adapter = new UserHealthyAdapter(UserHealthyFilesActivity.this, hlist));
			}
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				JSONObject json = JSONObject.parseObject(data.result);
				if(json != null){
					JSONArray jsonlist  = json.getJSONArray("rows");
					// Null when the response has no "rows" array.
					hlist = initadapterData(jsonlist);
					if(hlist != null){
						adapter = new UserHealthyAdapter(UserHealthyFilesActivity.this,hlist);
						listview.setAdapter(adapter);
						hospital_listview_progressbar.setVisibility(View.GONE);
					}else{
						Toast.makeText(UserHealthyFilesActivity.this, "暂无健康档案信息，赶紧去创建吧。", Toast.LENGTH_SHORT).show();
						hospital_listview_progressbar.setVisibility(View.GONE);
						// A fresh empty list keeps hlist non-null for later refreshes.
						listview.setAdapter(adapter = new UserHealthyAdapter(UserHealthyFilesActivity.this, hlist = new ArrayList<BingLi>()));
					}
					
				}else{
					Toast.makeText(UserHealthyFilesActivity.this, "暂无健康档案信息，赶紧去创建吧。", Toast.LENGTH_SHORT).show();
					hospital_listview_progressbar.setVisibility(View.GONE);
					listview.setAdapter(adapter = new UserHealthyAdapter(UserHealthyFilesActivity.this, hlist));
				}
			}
			
		});
	}
	/**
	 * Maps each row to a BingLi using its id, createTimeStr, content and imgList. It returns null
	 * when the array is missing and an empty list when the array is empty.
	 */
	protected ArrayList<BingLi> initadapterData(JSONArray jsonlist) {
		ArrayList<BingLi> result = new ArrayList<BingLi>();
		ArrayList<String> imgPath = new ArrayList<String>();
		if(jsonlist !=null){
			for(int i=0; i < jsonlist.size(); i++){
				JSONObject jo = jsonlist.getJSONObject(i);
				BingLi bl = new BingLi();
				bl.setId(jo.getIntValue("id"));
				bl.setCreateTimeStr(jo.getString("createTimeStr"));
				bl.setContent(jo.getString("content"));
				JSONArray temp = jo.getJSONArray("imgList");
				// A row without imgList gets a null image list, which the detail screen checks
				// for.
				imgPath = initImgPaths(temp);
				bl.setImgList(imgPath);
				result.add(bl);
			}
		}else{
			return null;
		}
		return result;
	}
	/**
	 * Each element is converted with toString; the result is null when the array is absent.
	 */
	private ArrayList<String> initImgPaths(JSONArray temp) {
		ArrayList<String> result = new ArrayList<String>();
		if(temp!=null){
			for(int i=0;i<temp.size();i++){
				result.add(temp.get(i).toString());
			}
		}else{
			return null;
		}
		return result;
	}

	private void initView() {
		hospital_listview_progressbar = (LinearLayout)findViewById(R.id.hospital_listview_progressbar);
		iv_user_healthy_back = (ImageView) findViewById(R.id.iv_user_healthy_back);
		tv_user_healthy_add = (TextView) findViewById(R.id.tv_user_healthy_add);
		listview = (XListView) findViewById(R.id.lv_user_healthy_listview);
		// Both pull directions are enabled; they call onRefresh and onLoadMore on this activity.
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		iv_user_healthy_back.setOnClickListener(this);
		tv_user_healthy_add.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BingLi bl = (BingLi) parent.getItemAtPosition(position);
				String flag = "show";
				Bundle bundle = new Bundle();
				bundle.putString("flag", flag);
				// The row's BingLi is serialized into the bundle, and flag "show" makes the detail
				// screen read-only.
				bundle.putSerializable("bl", bl);
				Intent intent = new Intent(UserHealthyFilesActivity.this,UserAddNewHealthyFileActivity.class);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_user_healthy_back:
			finish();
			break;
		case R.id.tv_user_healthy_add:
			Intent intent = new Intent(UserHealthyFilesActivity.this,UserAddNewHealthyFileActivity.class);
			Bundle b = new Bundle();
			// Any flag other than "show" opens the detail screen in edit mode.
			b.putString("flag", "add");
			intent.putExtra("bundle", b);
			startActivity(intent);
			break;
		}
	}
	@Override
	public void onRefresh() {
		// A refresh starts again from page 1 and replaces the whole list.
		pageSize = 10;
		pageNum = 1;
		loadFlag = 0;
		updateData();
	}
	private void updateData(){
		http = new HttpUtils();
		phone = LocalUserInfo.getInstance(UserHealthyFilesActivity.this).getUserInfo("login_name");
		rp = new RequestParams();
		rp.addQueryStringParameter("phone", phone);
		rp.addQueryStringParameter("type", "1");
		rp.addQueryStringParameter("pageSize", pageSize+"");
		rp.addQueryStringParameter("pageNum", pageNum+"");
		// Same query as initData, sent with the current pageNum; loadFlag decides how the response
		// is merged.
		http.send(HttpRequest.HttpMethod.POST,"http://app.example/nlwl_doctorLi/bl-findByPhone.do",rp, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(UserHealthyFilesActivity.this, arg1, Toast.LENGTH_SHORT).show();
				// A failed load-more rolls the page back. Example: pageNum 2 becomes 3 on
				// load-more; if that fails it returns to 2, so the next attempt asks for page 3
				// again.
				if(loadFlag == 1){
					// 没有加载到的这一页下次再取
					pageNum--;
				}
				onLoad();
			}
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				JSONObject ret = JSONObject.parseObject(data.result);
				// Guards against an empty or unparsable response before reading "rows".
				JSONArray jsonlist = ret == null ? null : ret.getJSONArray("rows");
				if(jsonlist != null){
					Toast.makeText(UserHealthyFilesActivity.this, "刷新成功", Toast.LENGTH_SHORT).show();
					ArrayList<BingLi> newlist = initadapterData(jsonlist);
					if(loadFlag == 0){
						hlist.clear();
						hlist.addAll(newlist);
					}else{
						// Old rows are placed first and the new page after them. Example: 10
						// existing plus 10 new gives 20 rows in page order.
						newlist.addAll(0, hlist);
						hlist.clear();
						hlist.addAll(newlist);
					}
					adapter.notifyDataSetChanged();
					onLoad();
				}
				onLoad();
			}
		});
	}
	@Override
	public void onLoadMore() {
		// Moves to the next page and marks the response to be appended.
		pageNum++;
		loadFlag = 1;
		updateData();
	}
	
	/**
	 * Stops both the refresh and load-more indicators and stamps the current time as the last
	 * refresh.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(DateFormat.getDateTimeInstance().format(new Date()));
	}

}
