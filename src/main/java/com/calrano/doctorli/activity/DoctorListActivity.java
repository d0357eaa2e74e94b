/*
 * Lists the doctors that match the filters the previous screen put in the Intent. initData copies
 * those filters into a GET request, the response's rows array becomes Doctor objects, and the list
 * adapter is replaced with them. Tapping a row opens DoctorHomeActivity with the tapped Doctor as
 * the "doctor" extra.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctorli.Constants;
import com.calrano.doctorli.R;
import com.calrano.doctorli.adaptor.DoctorAdapter;
import com.calrano.doctorli.model.Doctor;

import java.util.ArrayList;
import java.util.List;

/*
 * 医生列表：按医院、医生级别、科室查医生
 */
public class DoctorListActivity extends Activity {
	private ListView doctor_list_lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_list);
		findViewById(R.id.iv_doc_listview_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		doctor_list_lv = (ListView) findViewById(R.id.doctor_list_lv);
		doctor_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long row) {
				Intent intent = new Intent(DoctorListActivity.this, DoctorHomeActivity.class);
				// getItemAtPosition returns the adapter's item, which is a Doctor from the list
				// built in onSuccess, so the cast relies on that adapter.
				intent.putExtra("doctor", (Doctor) av.getItemAtPosition(position));
				startActivity(intent);
			}
		});
		initData();
	}

	private void initData() {
		// 上个页面传来的条件原样作为参数
		RequestParams rp = new RequestParams();
		for (String name : new String[] { "hsId", "yisheng", "zkType", "zhuanke", "flag" }) {
			String value = getIntent().getStringExtra(name);
			// Absent extras are skipped, so only the filters actually given are sent; for example,
			// with only hsId and flag set, the query carries just those two.
			if (value != null) {
				rp.addQueryStringParameter(name, value);
			}
		}
		new HttpUtils().send(HttpRequest.HttpMethod.GET, Constants.URL_GetDocByParamn, rp,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the list keeps whatever adapter it already had.
						Toast.makeText(DoctorListActivity.this, "网络不给力，请重试.", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						JSONObject json = JSONObject.parseObject(data.result);
						// A null body or a body without rows falls back to an empty list, which
						// shows the no-doctors toast and replaces any old rows with an empty
						// adapter.
						JSONArray rows = json != null ? json.getJSONArray("rows") : null;
						// 字段名与 Doctor 的属性相同
						List<Doctor> list = rows != null ? rows.toJavaList(Doctor.class) : new ArrayList<Doctor>();
						if (list.isEmpty()) {
							Toast.makeText(DoctorListActivity.this, "暂无医生", Toast.LENGTH_SHORT).show();
						}
						doctor_list_lv.setAdapter(new DoctorAdapter(DoctorListActivity.this, list));
					}
				});
	}
}
