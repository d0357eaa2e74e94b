/*
 * Second doctor registration step: it collects hospital, specialty and title from three spinners,
 * plus a typed specialty note and real name, and POSTs them with the phone, password and referrer
 * values passed in the Intent. onCreate binds the views, then initData reads the extras and starts
 * three GET requests; each success callback turns its JSON array into Dict items through
 * initToNameList and sets a spinner adapter. Picking a specialty opens a picker for a result, and
 * onActivityResult keeps its answer in zkType, which the submit sends. A response code of "1"
 * opens DoctorRegisterWaitingActivity with the phone and closes this screen.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cplatform.util2.security.MD5;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctorli.R;
import com.calrano.doctorli.model.Dict;

import java.util.ArrayList;

public class DoctorRegisterVerifyPassActivity extends Activity {

	private EditText register_edittext_techang;
	private Spinner register_spinner_hospital;
	private Spinner register_spinner_zhuanke;
	private Spinner register_spinner_zhicheng;
	private Button register_btn_finish;
	private HttpUtils http;
	private ArrayAdapter<Dict> adapter_zhicheng;
	private ArrayAdapter<Dict> adapter_hospital;
	private ArrayAdapter<Dict> adapter_zhuanke;
	private String phoneno;
	private String password;
	private String tjrphone;
	private String tjrname;
	/**
	 * Single spinner dialog shown when submitting; every response branch dismisses it.
	 */
	private ProgressDialog dialog;
	private boolean isfirst = false;
	/**
	 * Value returned by the specialty picker in onActivityResult; it stays null until that picker
	 * returns RESULT_OK.
	 */
	private String zkType;
	/**
	 * Request code that onActivityResult matches to recognise the specialty picker's answer.
	 */
	private static final int TWO_ZHUANKE = 1;
	private ImageView regist_docter_iv_back;
	private EditText et_doc_realname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_docter_second);
		// 加载页面
		initView();
		initData();
	}

	/**
	 * The back arrow only finishes this screen, so nothing is submitted.
	 */
	private void initView() {
		regist_docter_iv_back = (ImageView) findViewById(R.id.regist_docter_iv_back);
		regist_docter_iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		register_btn_finish = (Button) findViewById(R.id.register_btn_finish);
		register_edittext_techang = (EditText) findViewById(R.id.register_edittext_techang);
		et_doc_realname = (EditText) findViewById(R.id.et_doc_realname);
		register_spinner_hospital = (Spinner) findViewById(R.id.register_spinner_hospital);
		register_spinner_zhuanke = (Spinner) findViewById(R.id.register_spinner_zhuanke);
		register_spinner_zhicheng = (Spinner) findViewById(R.id.register_spinner_zhicheng);
	}

	/**
	 * Must run after initView, because the list callbacks and the submit listener use the spinner
	 * and button fields it assigns.
	 */
	private void initData() {
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The phone extra is also forwarded to the waiting screen on success.
		phoneno = getIntent().getStringExtra("phone");
		password = getIntent().getStringExtra("password");
		tjrname = getIntent().getStringExtra("tjrname");
		tjrphone = getIntent().getStringExtra("tjrphone");
		http = new HttpUtils();
		// 下拉框
		bindHosNameData();
		// The three list requests are sent back to back, so their replies can arrive in any order;
		// each one fills only its own spinner.
		bindZhichengData();
		bindZhuankeData();
		// 保存数据
		register_btn_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 下拉框的数据还没取到时不能提交
				if (register_spinner_hospital.getSelectedItem() == null
						|| register_spinner_zhuanke.getSelectedItem() == null
						|| register_spinner_zhicheng.getSelectedItem() == null) {
					Toast.makeText(DoctorRegisterVerifyPassActivity.this,
							"请选择医院、专科和职称。", Toast.LENGTH_SHORT).show();
					return;
				}
				// The dialog is shown only after the spinner check passes, so an early return
				// never leaves it on screen.
				dialog.show();
				dialog.setMessage("正在提交数据请稍候...");
				// 获取数据
				String hosid = ((Dict) register_spinner_hospital
						.getSelectedItem()).getValue();
				String zhuanke = ((Dict) register_spinner_zhuanke
						.getSelectedItem()).getValue();
				String zhicheng = ((Dict) register_spinner_zhicheng
						.getSelectedItem()).getValue();
				String techang = register_edittext_techang.getText().toString()
						.trim();
				String realname = et_doc_realname.getText().toString().trim();
				// 传递参数，访问注册
				RequestParams rp = new RequestParams();
				// Every value travels as a query-string parameter of the POST.
				rp.addQueryStringParameter("usertel", phoneno);
				// The password is sent as the digest string from MD5.digest2Str, not as typed.
				rp.addQueryStringParameter("password",
						MD5.digest2Str(password));
				rp.addQueryStringParameter("atHospital", hosid);
				rp.addQueryStringParameter("zhuankePid", zhuanke);
				// zhuankePid carries the spinner's value, while zhuanke carries the picker's
				// answer held in zkType.
				rp.addQueryStringParameter("zhuanke", zkType);
				rp.addQueryStringParameter("zhicheng", zhicheng);
				rp.addQueryStringParameter("techang", techang);
				rp.addQueryStringParameter("tjrName", tjrname);
				rp.addQueryStringParameter("tjrPhone", tjrphone);
				rp.addQueryStringParameter("realname", realname);
				http.send(HttpRequest.HttpMethod.POST,
						"http://api.doctor-app.example/nlwl_doctorLi/registDoctor.do",
						rp, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								Toast.makeText(
										DoctorRegisterVerifyPassActivity.this,
										"网络不给力，请重试。", Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}

							@Override
							public void onSuccess(ResponseInfo<String> data) {
								// A reply that does not parse to an object and a code other than
								// "1" both show the same retry toast.
								JSONObject json = JSONObject
										.parseObject(data.result);
								if (json != null) {
									if (TextUtils.equals("1",
											json.getString("code"))) {
										Intent intent = new Intent();
										intent.setClass(
												DoctorRegisterVerifyPassActivity.this,
												DoctorRegisterWaitingActivity.class);
										intent.putExtra("phone", phoneno);
										startActivity(intent);
										// The dialog is dismissed before finish() so it is not
										// left attached to a closing activity.
										dialog.dismiss();
										finish();
									} else {
										Toast.makeText(
												DoctorRegisterVerifyPassActivity.this,
												"亲，出错了，请重试。", Toast.LENGTH_SHORT).show();
										dialog.dismiss();
									}
								} else {
									Toast.makeText(
											DoctorRegisterVerifyPassActivity.this,
											"亲，出错了，请重试。", Toast.LENGTH_SHORT).show();
									dialog.dismiss();
								}
							}
						});
			}
		});

	}

	// 获取专科列表
	private void bindZhuankeData() {

		http.send(HttpRequest.HttpMethod.GET,
				"http://api.doctor-app.example/nlwl_doctorLi/h-getAllZhuanke.do",
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(DoctorRegisterVerifyPassActivity.this,
								"获取数据错误", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						JSONObject json = JSONObject.parseObject(data.result);
						ArrayList<Dict> hlist = new ArrayList<Dict>();
						if (json != null) {
							// Specialty entries are mapped with type "dict", so each Dict takes
							// its value from the "value" field.
							JSONArray list = json.getJSONArray("allZhuanke");
							hlist = initToNameList(list, "dict");
							adapter_zhuanke = new ArrayAdapter<Dict>(
									DoctorRegisterVerifyPassActivity.this,
									android.R.layout.simple_spinner_item, hlist);
							adapter_zhuanke
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							register_spinner_zhuanke
									.setAdapter(adapter_zhuanke);
							// The first item is selected before the listener is attached below.
							register_spinner_zhuanke.setSelection(0, true);
							// Each selection opens QuickFindDoctorGuoDuActivity with the chosen
							// value and "biaoshi" set to "regis", and waits for a result under
							// TWO_ZHUANKE.
							register_spinner_zhuanke
									.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											String zhuanke = ((Dict) parent
													.getSelectedItem()).getValue();
											Intent intent = new Intent(
													DoctorRegisterVerifyPassActivity.this,
													QuickFindDoctorGuoDuActivity.class);
											intent.putExtra("zkType", zhuanke);
											intent.putExtra("biaoshi", "regis");
											DoctorRegisterVerifyPassActivity.this
													.startActivityForResult(
															intent,
															TWO_ZHUANKE);

										}

										@Override
										public void onNothingSelected(
												AdapterView<?> parent) {

										}
									});
						}
					}
				});
	}

	// 获取职称列表
	private void bindZhichengData() {
		// Same pattern as the specialty list, reading "allZhicheng"; no selection listener is
		// attached.
		http.send(HttpRequest.HttpMethod.GET,
				"http://api.doctor-app.example/nlwl_doctorLi/h-getAllZhicheng.do",
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(DoctorRegisterVerifyPassActivity.this,
								"获取数据错误", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						JSONObject json = JSONObject.parseObject(data.result);
						ArrayList<Dict> hlist = new ArrayList<Dict>();
						if (json != null) {
							JSONArray list = json.getJSONArray("allZhicheng");
							hlist = initToNameList(list, "dict");
							adapter_zhicheng = new ArrayAdapter<Dict>(
									DoctorRegisterVerifyPassActivity.this,
									android.R.layout.simple_spinner_item, hlist);
							adapter_zhicheng
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							register_spinner_zhicheng
									.setAdapter(adapter_zhicheng);
						}
					}
				});
	}

	// 网络获取医院名称
	private void bindHosNameData() {
		// Hospitals are mapped with an empty type, so each Dict takes its value from the "id"
		// field.
		http.send(HttpRequest.HttpMethod.GET,
				"http://api.doctor-app.example/nlwl_doctorLi/h-getAllHospital.do",
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(DoctorRegisterVerifyPassActivity.this,
								"获取数据错误", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						JSONObject json = JSONObject.parseObject(data.result);
						ArrayList<Dict> hlist = new ArrayList<Dict>();
						if (json != null) {
							JSONArray list = json.getJSONArray("allHospital");
							hlist = initToNameList(list, "");
							adapter_hospital = new ArrayAdapter<Dict>(
									DoctorRegisterVerifyPassActivity.this,
									android.R.layout.simple_spinner_item, hlist);
							adapter_hospital
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							register_spinner_hospital
									.setAdapter(adapter_hospital);
						}
					}
				});
	}

	/**
	 * Converts each JSON object into a Dict: type "dict" reads "value", any other type reads "id",
	 * and both read "name". Example: [{"id":"12","name":"A"}] with type "" gives one Dict with
	 * value "12" and name "A". A null array returns null, an empty array returns an empty list,
	 * and an element that is not a JSONObject fails the cast.
	 */
	protected ArrayList<Dict> initToNameList(JSONArray list, String type) {
		ArrayList<Dict> result = new ArrayList<Dict>();
		if (list != null) {
			if (!TextUtils.equals("dict", type)) {
				for (int i = 0; i < list.size(); i++) {
					Dict d = new Dict();
					JSONObject jd = (JSONObject) list.get(i);
					d.setValue(jd.getString("id"));
					d.setName(jd.getString("name"));
					result.add(d);
				}
			} else {
				for (int i = 0; i < list.size(); i++) {
					Dict d = new Dict();
					JSONObject jd = (JSONObject) list.get(i);
					d.setValue(jd.getString("value"));
					d.setName(jd.getString("name"));
					result.add(d);
				}
			}
		} else {
			result = null;
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Cancelled or failed results are ignored, so zkType keeps its previous value.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TWO_ZHUANKE:
				// Reads the "zkType" extra from the picker's result Intent.
				zkType = data.getStringExtra("zkType");
				Log.i("123", zkType + "");
				break;

			default:
				break;
			}
		}
	}
}
