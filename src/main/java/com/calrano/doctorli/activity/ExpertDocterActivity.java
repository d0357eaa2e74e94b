/*
 * Lets the user pick a province and then a city from two spinners, lists the hospitals that match,
 * and opens the doctor list for a tapped hospital. onCreate reads the level and doctor extras,
 * then Adapter_spinner_shengfen starts the province load and wires both spinner listeners. Picking
 * a province stores its text in shengfen_name and loads that province's cities. Picking a city, or
 * getting back an empty city list, calls Data to fetch hospitals. Every request is an asynchronous
 * GET whose callback updates the views, and each one replaces the shared http field with a new
 * HttpUtils.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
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
import com.calrano.doctorli.model.DiQu;
import com.calrano.doctorli.model.Hospital;

import java.util.ArrayList;

public class ExpertDocterActivity extends Activity
{

	private ListView lv;
	private Spinner expert_docter_shengfen;
	private Spinner expert_docter_chengshi;
	private HttpUtils http;
	private ArrayList<Hospital> hlist = new ArrayList<Hospital>();
	private HospitalAdapter adapter;
	private ArrayAdapter<DiQu> adapter_shengfen;
	private ArrayAdapter<DiQu> adapter_chengshi;
	/**
	 * Level extra from the starting intent, sent to the hospital query as the type parameter.
	 */
	private String jibie;
	/**
	 * Doctor extra, passed through unchanged to DoctorListActivity.
	 */
	private String yisheng;
	/**
	 * Neither paging value is changed here, so every hospital query asks for page 1 with 10 rows.
	 */
	private int pageSize = 10;
	private int pageNum = 1;
	private ImageView expert_docter_iv_back;
	/**
	 * Set by the province listener and read later by the city listener and by the empty-city
	 * branch, so hospital queries always carry the current province.
	 */
	private String shengfen_name;
	private String chengshi_name;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_docter);
		// Views must be bound before the listeners below are attached to them.
		init();
		jibie = getIntent().getStringExtra("级别");
		yisheng = getIntent().getStringExtra("医生");
		// Starts the province request and attaches both spinner listeners; the spinners fill in
		// later, when the responses arrive.
		Adapter_spinner_shengfen();
		expert_docter_iv_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 点击医院，进入该医院的医生列表
				Hospital hs = (Hospital) parent.getItemAtPosition(position);
				int hsid = hs.getId();
				Intent intent = new Intent();
				intent.setClass(ExpertDocterActivity.this, DoctorListActivity.class);
				// The hospital id is sent as a String extra under the key hsId.
				intent.putExtra("hsId", hsid + "");
				intent.putExtra("yisheng", yisheng);
				startActivity(intent);
			}
		});

	}

	public void init()
	{
		lv = (ListView) findViewById(R.id.expert_docter_lv);
		expert_docter_shengfen = (Spinner) findViewById(R.id.expert_docter_shengfen);
		expert_docter_chengshi = (Spinner) findViewById(R.id.expert_docter_city);
		expert_docter_iv_back = (ImageView) findViewById(R.id.expert_docter_iv_back);
	}

	// 绑定省级
	public void bangdingshengji()
	{
		http = new HttpUtils();
		RequestParams rp = new RequestParams();
		// Parent id 0 asks the region service for top-level entries, which are the provinces.
		rp.addQueryStringParameter("pid", "0");
		http.send(HttpRequest.HttpMethod.GET, "http://api.service.example/app/yishengSQ-findChina.do", rp, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				Toast.makeText(ExpertDocterActivity.this, "获取数据错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0)
			{
				// The response is expected to hold a "list" array of id/name objects; if parsing
				// gives null, the spinner is left unbound.
				JSONObject json = JSONObject.parseObject(arg0.result);
				ArrayList<DiQu> lis = new ArrayList<DiQu>();
				if (json != null)
				{
					JSONArray jsar = json.getJSONArray("list");
					lis = initArray(jsar);
					adapter_shengfen = new ArrayAdapter<DiQu>(ExpertDocterActivity.this, R.layout.myspinner, lis);
					adapter_shengfen.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					expert_docter_shengfen.setAdapter(adapter_shengfen);
					// Selecting the first province runs the province listener, which then loads
					// that province's cities without any user action.
					expert_docter_shengfen.setSelection(0, true);
				}
			}
		});
	}

	// 绑定市级
	public void bangdingshiji(int pid)
	{
		http = new HttpUtils();
		RequestParams rp = new RequestParams();
		// The id of the selected province, so the server returns only its cities.
		rp.addQueryStringParameter("pid", pid + "");
		http.send(HttpRequest.HttpMethod.GET, "http://api.service.example/app/yishengSQ-findChina.do", rp, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				Toast.makeText(ExpertDocterActivity.this, "获取数据错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0)
			{
				JSONObject json = JSONObject.parseObject(arg0.result);
				ArrayList<DiQu> lis = new ArrayList<DiQu>();
				if (json != null)
				{
					JSONArray jsar = json.getJSONArray("list");
					lis = initArray(jsar);
					adapter_chengshi = new ArrayAdapter<DiQu>(ExpertDocterActivity.this, R.layout.myspinner, lis);
					adapter_chengshi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// A non-empty adapter selects its first city, which runs the city listener and
					// loads hospitals.
					expert_docter_chengshi.setAdapter(adapter_chengshi);
					// 没有城市时按省份查医院
					if (lis.isEmpty())
					{
						Data(shengfen_name, "");
					}
				}
			}
		});
	}

	// jsonarray转换为ArrayList
	protected ArrayList<DiQu> initArray(JSONArray list)
	{
		// Each entry maps to a DiQu from its id and name; a missing id becomes 0 through
		// getIntValue. A null array gives null, and an empty array gives an empty list.
		ArrayList<DiQu> result = new ArrayList<DiQu>();
		if (list != null)
		{
			for (int i = 0; i < list.size(); i++)
			{
				JSONObject jd = list.getJSONObject(i);
				DiQu dq = new DiQu();
				dq.setId(jd.getIntValue("id"));
				dq.setName(jd.getString("name"));
				result.add(dq);
			}
		}
		else
		{
			return null;
		}
		return result;
	}

	// 对省份选择，修改城市
	public void Adapter_spinner_shengfen()
	{

		bangdingshengji();
		expert_docter_shengfen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			//省份选择监听
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				shengfen_name = parent.getItemAtPosition(position).toString();
				//绑定二级列表
				int pid = ((DiQu) expert_docter_shengfen.getSelectedItem()).getId();
				bangdingshiji(pid);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}

		});
		expert_docter_chengshi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			//城市选择监听
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Held alongside shengfen_name so the hospital query gets both region names.
				chengshi_name = parent.getItemAtPosition(position).toString();
				parent.setVisibility(View.VISIBLE);
				//获取数据到Listview中
				Data(shengfen_name, chengshi_name);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}

		});

	}

	//获取服务器数据
	public void Data(String shengfen, String chengshi)
	{
		// The level is read from the intent again on every call.
		jibie = getIntent().getStringExtra("级别");
		http = new HttpUtils();
		RequestParams rp = new RequestParams();
		// String concatenation sends a null value as the text "null", for type, province and city
		// alike.
		rp.addQueryStringParameter("type", jibie + "");
		rp.addQueryStringParameter("province", shengfen + "");
		rp.addQueryStringParameter("city", chengshi + "");
		rp.addQueryStringParameter("pageSize", pageSize + "");
		rp.addQueryStringParameter("pageNum", pageNum + "");
		http.send(HttpRequest.HttpMethod.GET, "http://api.service.example/app/h-getHosByParam.do", rp, new RequestCallBack<String>()
		{

			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				Toast.makeText(ExpertDocterActivity.this, "网络不给力，请重试.", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0)
			{
				JSONObject json_zong = JSONObject.parseObject(arg0.result);
				// Hospitals are read from the "rows" array of the response.
				JSONArray jsonlist = json_zong.getJSONArray("rows");
				ArrayList<Hospital> result = new ArrayList<Hospital>();
				if (jsonlist != null)
				{
					for (int i = 0; i < jsonlist.size(); i++)
					{
						JSONObject jo = jsonlist.getJSONObject(i);
						Hospital hs = new Hospital();
						// Each row's display fields are copied; a missing id becomes 0.
						hs.setId(jo.getIntValue("id"));
						hs.setName(jo.getString("name"));
						hs.setLevel(jo.getString("levelStr"));
						hs.setProvince(jo.getString("province"));
						hs.setCity(jo.getString("city"));
						hs.setCounty(jo.getString("county"));
						hs.setStreet(jo.getString("street"));
						hs.setTypeStr(jo.getString("typeStr"));
						result.add(hs);
					}
					if (result != null)
					{
						//数据适配
						adapter = new HospitalAdapter(ExpertDocterActivity.this, result);
						// A fresh adapter replaces the previous results, so lists never pile up
						// between selections.
						lv.setAdapter(adapter);
					}
				}
				else
				{
					// Only a missing "rows" array shows this message; an empty array just binds an
					// empty list.
					Toast.makeText(ExpertDocterActivity.this, "没有符合条件的医院", Toast.LENGTH_SHORT).show();
					lv.setAdapter(null);
				}
			}
		});
	}

}
