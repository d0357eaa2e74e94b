/*
 * Shows the results of a search started elsewhere, reading the search text and category from the
 * launching Intent. initData picks one of three endpoints from the category (hospital, pharmacy,
 * or a doctor search for anything else) and fetches the first page. Each answer's "rows" array is
 * parsed into one of three model lists, and an adapter is attached to the pull-to-refresh list.
 * Later pull gestures go through onRefresh and onLoadMore into updateData. updateData reuses the
 * stored url, refills the same list object in place and notifies the existing adapter.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.calrano.doctorli.R;
import com.calrano.doctorli.adaptor.DoctorAdapter;
import com.calrano.doctorli.adaptor.HospitalAdapter;
import com.calrano.doctorli.adaptor.YaoDianAdapter;
import com.calrano.doctorli.model.Doctor;
import com.calrano.doctorli.model.Hospital;
import com.calrano.doctorli.model.YaoDian;
import com.calrano.doctorli.widget.xlistview.XListView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SearchResultActivity extends Activity implements XListView.IXListViewListener {
	private LinearLayout search_hospital_result_progressbar;
	private EditText et_search_from_result_view;// 搜索框
	private HttpUtils http;
	private TextView tv_hospital_search_result_cancel;// 顶部的取消按钮
	private XListView listview;// listview
	// 上个页面传递过来的值
	private String searchString;
	private String searchType;// 搜索类别，是医院、药店还是其他，根据这个字段发出不同的网络请求
	// 网络请求参数
	private RequestParams rp;
	/**
	 * Set once by initData from searchType and reused unchanged by updateData, so every refresh
	 * and load-more asks the same endpoint as the first search.
	 */
	private String url;
	private HospitalAdapter hosAdapter;
	private DoctorAdapter docAdapter;
	private YaoDianAdapter yaoAdapter;
	// 如果搜索的是医院就用到这个list
	private ArrayList<Hospital> hlist = new ArrayList<Hospital>();
	// 如果搜索的是其他信息，就用到这个list
	private ArrayList<Doctor> list = new ArrayList<Doctor>();
	// 如果搜索的是药店就用到这个list
	private ArrayList<YaoDian> ylist = new ArrayList<YaoDian>();
	// 没有搜索到结果时的提示
	private TextView quick_history_textview_empty;
	/**
	 * Sent as query parameters. onRefresh resets them to 10 and 1, and each onLoadMore raises
	 * pageNum by one (a failed one lowers it again), so after two load-mores page 3 is requested.
	 */
	private int pageSize = 10;
	private int pageNum = 1;
	// 下拉刷新所用变量
	private int loadType;// 加载类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		// Both extras may be missing, giving null; a null searchType matches neither "hospital"
		// nor "pharmacy" and so takes the doctor-search branch in both initData and updateData.
		searchString = getIntent().getStringExtra("searchString");
		searchType = getIntent().getStringExtra("searchType");
		// initView must come first because initData's callbacks write to listview and to the
		// progress and empty views that initView looks up.
		initView();
		initData();
	}

	private void initView() {
		search_hospital_result_progressbar = (LinearLayout) this
				.findViewById(R.id.search_hospital_result_progressbar);
		quick_history_textview_empty = (TextView) findViewById(R.id.quick_history_textview_empty);
		et_search_from_result_view = (EditText) this
				.findViewById(R.id.et_search_from_result_view);
		et_search_from_result_view.setText(searchString);
		// Without focus the field cannot be typed into here, so a tap reaches the click listener
		// below instead of opening editing on this page.
		et_search_from_result_view.setFocusable(false);// 让输入框失去焦点，
		// 如果搜索框用户点击 则打开搜索页面
		et_search_from_result_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SearchResultActivity.this,
						SearchInputActivity.class);
				intent.putExtra("searchType", searchType);
				intent.putExtra("searchString", searchString);
				startActivity(intent);
				// Finishing replaces this page with the input page, which is handed the current
				// type and text to edit, rather than leaving it underneath.
				finish();
			}
		});
		tv_hospital_search_result_cancel = (TextView) this
				.findViewById(R.id.tv_hospital_search_result_cancel);
		// 点此按钮则直接关闭当前activity
		tv_hospital_search_result_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview = (XListView) this.findViewById(R.id.search_result_listview);
		// Pull events arrive through onRefresh and onLoadMore, which rely on url set by initData.
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
	}

	private void initData() {
		// The first request always uses the fields' starting values, page 1 of size 10, the same
		// values onRefresh restores.
		rp = new RequestParams();
		// 设置每页显示条数
		rp.addQueryStringParameter("pageSize", pageSize + "");
		// 设置显示页数
		rp.addQueryStringParameter("pageNum", pageNum + "");
		// 网络请求工具
		http = new HttpUtils();

		// 判断当前用户的搜索类型
		// 搜索医院
		if (!TextUtils.isEmpty(searchType)
				&& TextUtils.equals("hospital", searchType)) {

			// Each category sends the search text under its own key: "name" here, "drugName" for
			// pharmacies, "param" otherwise; updateData repeats the same choice.
			rp.addQueryStringParameter("name", searchString);
			url = "http://api.example/nlwl_doctorLi/h-getHosListByName.do";
			// send returns at once; the callbacks below run when the answer or the error arrives.
			http.send(HttpRequest.HttpMethod.GET, url, rp,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							search_hospital_result_progressbar
									.setVisibility(View.GONE);
							Toast.makeText(SearchResultActivity.this, "网络不给力，请重试.",
									Toast.LENGTH_SHORT).show();
							// On failure an adapter is still built over the current hlist, so
							// hosAdapter is set for the notifyDataSetChanged call in updateData.
							listview.setAdapter(hosAdapter = new HospitalAdapter(SearchResultActivity.this, hlist));

						}

						@Override
						public void onSuccess(ResponseInfo<String> data) {
							JSONObject json = JSONObject.parseObject(data.result);
							if (json != null) {
								JSONArray jsonlist = json.getJSONArray("rows");
								// The parser returns null when the response has no "rows" array.
								// Then the progress bar is hidden, the list starts empty and the
								// empty-result hint keeps its state.
								hlist = SearchResultActivity.this
										.initadapterData(jsonlist);
								// An empty "rows" array yields an empty, non-null list and still
								// takes this branch; only a missing array leads to the else
								// branch.
								if (hlist != null) {
									hosAdapter = new HospitalAdapter(
											SearchResultActivity.this, hlist);
									// updateData later changes this list in place and calls
									// notifyDataSetChanged on this adapter, so every answer sets
									// both before any refresh or load-more.
									listview.setAdapter(hosAdapter);
									// 隐藏现在的进度条
									search_hospital_result_progressbar
											.setVisibility(View.GONE);
									// 隐藏没有搜索结果的提示信息
									quick_history_textview_empty
											.setVisibility(View.GONE);
									// 给listview添加点击监听事件
									listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent, View view,
												int position, long id) {
											Hospital hs = (Hospital) parent
													.getItemAtPosition(position);
											// Only the hospital's id is passed on, as an int extra
											// named "id".
											int hsid = hs.getId();
											Intent intent = new Intent();
											intent.setClass(
													SearchResultActivity.this,
													HospitalHomeActivity.class);
											intent.putExtra("id", hsid);

											startActivity(intent);

										}
									});

								} else {
									search_hospital_result_progressbar
											.setVisibility(View.GONE);
									// A missing array leaves hlist null, so a fresh empty list is
									// put in its place; updateData can then clear and fill it.
									listview.setAdapter(hosAdapter = new HospitalAdapter(SearchResultActivity.this, hlist = new ArrayList<Hospital>()));
								}
							}

						}
					});

		} else if (!TextUtils.isEmpty(searchType)
				&& TextUtils.equals("pharmacy", searchType)) {
			// 搜索的药品 则执行以下操作
			rp.addQueryStringParameter("drugName", searchString);
			url = "http://api.example/nlwl_doctorLi/drug-getYaoDianByYpName.do";
			http.send(HttpRequest.HttpMethod.GET, url, rp,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							search_hospital_result_progressbar
									.setVisibility(View.GONE);
							Toast.makeText(SearchResultActivity.this, "网络不给力，请重试.",
									Toast.LENGTH_SHORT).show();
							listview.setAdapter(yaoAdapter = new YaoDianAdapter(SearchResultActivity.this, ylist));

						}

						@Override
						public void onSuccess(ResponseInfo<String> data) {
							JSONObject json = JSONObject.parseObject(data.result);
							if (json != null) {
								JSONArray jsonlist = json.getJSONArray("rows");
								ylist = SearchResultActivity.this
										.inityaodian(jsonlist);
								// Same rule as the hospital branch: null only when "rows" is
								// absent.
								if (ylist != null) {
									yaoAdapter = new YaoDianAdapter(
											SearchResultActivity.this, ylist);
									listview.setAdapter(yaoAdapter);
									// 隐藏现在的进度条
									search_hospital_result_progressbar
											.setVisibility(View.GONE);
									// 隐藏没有搜索结果的提示信息
									quick_history_textview_empty
											.setVisibility(View.GONE);
									listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											YaoDian yd = (YaoDian) parent
													.getItemAtPosition(position);
											Bundle bundle = new Bundle();
											// The whole pharmacy object goes as a Serializable
											// under "yd", and its phone number is also sent on its
											// own under "phone".
											bundle.putSerializable("yd", yd);
											bundle.putSerializable("phone",
													yd.getDrugstorePhone());
											Intent intent = new Intent();
											intent.setClass(
													SearchResultActivity.this,
													ClinicHomeActivity.class);
											intent.putExtras(bundle);
											startActivity(intent);

										}
									});

								} else {
									search_hospital_result_progressbar
											.setVisibility(View.GONE);
									listview.setAdapter(yaoAdapter = new YaoDianAdapter(SearchResultActivity.this, ylist = new ArrayList<YaoDian>()));
								}
							} else {
								// In this branch only, a body that parses to nothing produces a
								// message to the user.
								Toast.makeText(SearchResultActivity.this, "没有找到药品",
										Toast.LENGTH_SHORT).show();
							}

						}
					});

		} else {
			// 搜索的是其他 执行以下代码
			// 输入一个字段 会根据字段 智能识别搜索科室医院医生通过位置
			// 通过最近的搜索
			rp.addQueryStringParameter("param", searchString);
			url = "http://api.example/nlwl_doctorLi/h-getDocList.do";
			http.send(HttpRequest.HttpMethod.GET, url, rp,
					new RequestCallBack<String>() {

						// 网络连接未成功
						@Override
						public void onFailure(HttpException arg0, String cause) {
							search_hospital_result_progressbar
									.setVisibility(View.GONE);
							Toast.makeText(SearchResultActivity.this, "网络不给力，请重试.",
									Toast.LENGTH_SHORT).show();
							listview.setAdapter(docAdapter = new DoctorAdapter(SearchResultActivity.this, list));

						}

						// 网络连接成功
						@Override
						public void onSuccess(ResponseInfo<String> data) {

							JSONObject json = JSONObject.parseObject(data.result);
							if (json != null) {
								// 这个字段包含本次搜索的所有数据
								JSONArray jsonlist = json.getJSONArray("rows");
								// Replaces the field with a new list; this list object is the one
								// later passed to DoctorAdapter and refilled by updateData.
								list = SearchResultActivity.this
										.initJsonArray(jsonlist);
								// 判断取出来的数据是否有值
								if (list != null) {
									docAdapter = new DoctorAdapter(
											SearchResultActivity.this, list);
									listview.setAdapter(docAdapter);
									// 隐藏现在的进度条
									search_hospital_result_progressbar
											.setVisibility(View.GONE);
									// 隐藏没有搜索结果的提示信息
									quick_history_textview_empty
											.setVisibility(View.GONE);
									// 给listview添加点击监听事件
									listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> av, View v,
												int position, long row) {
											Doctor doc = (Doctor) av
													.getItemAtPosition(position);
											Intent intent = new Intent();
											Bundle bundle = new Bundle();
											// 将被点击的医生信息put进去。
											bundle.putSerializable("doctor", doc);
											// 跳转到医生详情页面
											intent.setClass(
													SearchResultActivity.this,
													DoctorHomeActivity.class);
											intent.putExtras(bundle);
											startActivity(intent);
										}

									});

								} else {
									search_hospital_result_progressbar
											.setVisibility(View.GONE);
									// Same empty-list substitution as the hospital branch, so list
									// is non-null before any refresh.
									listview.setAdapter(docAdapter = new DoctorAdapter(SearchResultActivity.this, list = new ArrayList<Doctor>()));
								}
							}

						}
					});

		}

	}

	// 专门关于医生部分的JsonArray解析
	protected ArrayList<Doctor> initJsonArray(JSONArray jsonlist) {
		// Returns null for a null array and an empty list for an empty one; callers tell a missing
		// "rows" from no results by that difference.
		ArrayList<Doctor> result = new ArrayList<Doctor>();
		if (jsonlist != null) {
			for (int i = 0; i < jsonlist.size(); i++) {
				// Each row must be a JSON object, or the cast throws.
				JSONObject jd = (JSONObject) jsonlist.get(i);
				Doctor d = new Doctor();
				// fastjson's getIntValue gives 0 for a missing or null "id", so such a doctor
				// carries id 0.
				d.setId(jd.getIntValue("id"));
				d.setName(jd.getString("name"));
				d.setPhone(jd.getString("phone"));
				d.setTouxiang(jd.getString("touxiang"));
				d.setAtHospitalStr(jd.getString("atHospitalStr"));
				d.setProvince(jd.getString("province"));
				d.setCity(jd.getString("city"));
				d.setCounty(jd.getString("county"));
				d.setStreet(jd.getString("street"));
				d.setHaoping(jd.getString("haoping"));
				d.setZhichengStr(jd.getString("zhichengStr"));
				d.setZhuankeStr(jd.getString("zhuankeStr"));
				d.setTechang(jd.getString("techang"));
				d.setDescription(jd.getString("description"));
				// getDoubleValue likewise yields 0.0 when "guahaoPrice" is absent.
				d.setGuahaoPrice(jd.getDoubleValue("guahaoPrice"));
				result.add(d);
			}
		} else {
			// Null here makes the caller take its empty-list branch.
			result = null;
		}
		return result;
	}

	// 专门对于医院部分的Json数组解析
	protected ArrayList<Hospital> initadapterData(JSONArray jsonlist) {
		ArrayList<Hospital> result = new ArrayList<Hospital>();
		if (jsonlist != null) {
			Hospital hs;
			for (int i = 0; i < jsonlist.size(); i++) {
				JSONObject jo = jsonlist.getJSONObject(i);
				hs = new Hospital();
				hs.setId(jo.getIntValue("id"));
				hs.setName(jo.getString("name"));
				// The server's "levelStr" field is stored through setLevel.
				hs.setLevel(jo.getString("levelStr"));
				hs.setProvince(jo.getString("province"));
				hs.setCity(jo.getString("city"));
				hs.setCounty(jo.getString("county"));
				hs.setStreet(jo.getString("street"));
				hs.setTypeStr(jo.getString("typeStr"));
				result.add(hs);
			}

		} else {
			// As with doctors, null signals a missing array rather than zero hospitals.
			result = null;

		}
		return result;

	}

	// 专门对于药店部分的Json数组解析
	protected ArrayList<YaoDian> inityaodian(JSONArray jsonlist) {
		ArrayList<YaoDian> result = new ArrayList<YaoDian>();
		if (jsonlist != null) {
			YaoDian yd;
			for (int i = 0; i < jsonlist.size(); i++) {
				JSONObject jo = jsonlist.getJSONObject(i);
				yd = new YaoDian();
				// No id is read for pharmacies; the click handler passes the whole object instead.
				yd.setDrugstoreName(jo.getString("drugstoreName"));
				yd.setProvince(jo.getString("province"));
				yd.setCity(jo.getString("city"));
				yd.setCounty(jo.getString("county"));
				yd.setStreet(jo.getString("street"));
				yd.setDescription(jo.getString("description"));
				yd.setDrugstorePhone(jo.getString("drugstorePhone"));
				result.add(yd);
			}

		} else {
			// Null means the array was absent; updateData never reaches this because it checks the
			// array first.
			result = null;
		}
		return result;
	}

	private void onLoad() {
		// Both indicators are stopped so the call ends either gesture, whichever one started the
		// request.
		listview.stopRefresh();
		listview.stopLoadMore();
		// Shows the current date and time in the device's default format as the last refresh time.
		listview.setRefreshTime(DateFormat.getDateTimeInstance().format(
				new Date()));
	}

	@Override
	public void onRefresh() {
		pageSize = 10;
		pageNum = 1;
		// loadType 0 tells the success callback to replace the list contents instead of appending
		// to them.
		loadType = 0;
		updateData();

	}

	@Override
	public void onLoadMore() {
		// The page number rises before the request, so the first load-more after a refresh asks
		// for page 2; loadType 1 selects appending.
		pageNum = pageNum + 1;
		loadType = 1;
		updateData();

	}

	private void updateData() {
		// Built anew on each call so the request carries only this call's page values and search
		// key.
		rp = new RequestParams();
		rp.addQueryStringParameter("pageSize", pageSize + "");
		rp.addQueryStringParameter("pageNum", pageNum + "");
		// Mirrors the choice in initData: equals already returns false for a null or empty
		// searchType, so null falls to "param" there too.
		rp.addQueryStringParameter(TextUtils.equals("hospital", searchType) ? "name"
				: TextUtils.equals("pharmacy", searchType) ? "drugName" : "param", searchString);
		http.send(HttpRequest.HttpMethod.GET, url, rp,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(SearchResultActivity.this, "网络不给力，请重试.",
								Toast.LENGTH_SHORT).show();
						if (loadType == 1) {
							// A failed load-more undoes its increment, so pageNum 3 drops back to
							// 2 and the next attempt asks for page 3 again; a refresh keeps page
							// 1.
							pageNum = pageNum - 1;
						}
						onLoad();
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						JSONObject json = JSONObject.parseObject(data.result);
						// A body that does not parse, or has no "rows", skips the list update but
						// still reaches the final onLoad.
						JSONArray jsonlist = json != null ? json.getJSONArray("rows") : null;
						// 如果取出的数据不为空则执行以下操作
						if (jsonlist != null) {
							// 这里分为三类：1.搜索类型为hospital
							// 2.搜索类型为pharmacy 3.其他搜索类型
							// 如果是搜索的医院则走下面这个流程
							if (!TextUtils.isEmpty(searchType)
									&& TextUtils.equals("hospital", searchType)) {

								// newlist is non-null because jsonlist was checked above; hlist is
								// cleared and refilled rather than reassigned, so it stays the
								// same object given to hosAdapter.
								ArrayList<Hospital> newlist = SearchResultActivity.this
										.initadapterData(jsonlist);
								// 如果更新类型是刷新
								if (loadType == 0) {
									// 先将原有内容清空
									hlist.clear();
									// 再将数据添加进去
									hlist.addAll(newlist);
								} else {
									// 如果更新类型是加载更多
									// 原有数据放在新一页前面
									newlist.addAll(0, hlist);
									// 再将原有数据清空
									hlist.clear();
									// 再将数据添加进去
									hlist.addAll(newlist);
								}
								// 添加新数据结束
								// 更新适配器内容
								hosAdapter.notifyDataSetChanged();
								// 结束刷新
								onLoad();
							}
							// 搜索的是药品流程
							else if (!TextUtils.isEmpty(searchType)
									&& TextUtils.equals("pharmacy", searchType)) {
								ArrayList<YaoDian> newlist = SearchResultActivity.this
										.inityaodian(jsonlist);
								// 如果更新类型是刷新
								if (loadType == 0) {
									ylist.clear();
									ylist.addAll(newlist);
								} else {
									// Old rows go in front of the new page, then the combined list
									// is copied back: 10 shown rows plus a 10-row page give 20,
									// oldest first.
									newlist.addAll(0, ylist);
									ylist.clear();
									ylist.addAll(newlist);
								}
								// 添加数据结束
								// 更新适配器内容
								yaoAdapter.notifyDataSetChanged();
								// 结束刷新
								onLoad();
							}
							// 搜索的是其他内容，结果为医生列表
							else {
								// 新建一个Doctor集合
								// 将从服务器取出来的数据添加到这里
								ArrayList<Doctor> newlist = SearchResultActivity.this
										.initJsonArray(jsonlist);
								// 判断是刷新内容
								if (loadType == 0) {
									// 先将原有内容清空
									list.clear();
									// 再将数据添加进去
									list.addAll(newlist);
								} else {
									// 判断是加载更多
									// 原有数据放在新一页前面
									newlist.addAll(0, list);
									// 再将原有数据清空
									list.clear();
									// 再将数据添加进去
									list.addAll(newlist);
								}
								// 添加数据完成
								// 更新适配器内容
								docAdapter.notifyDataSetChanged();
								// 停止刷新
								onLoad();
							}
						}
						// Runs on every success, including when "rows" is missing, so the pull
						// indicators always stop; after a list update this is a second call.
						onLoad();
					}
				});

	}

}
