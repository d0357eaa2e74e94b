/*
 * Handles the first step of doctor registration. The form is checked in order, then the phone
 * number is sent to the server to see whether it is free. Only a free number moves on to
 * RegisterVerifyActivity, carrying isDoctor true plus the password and referrer fields. This
 * activity finishes itself at that hand-off, so pressing back on the verify screen does not return
 * here.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calrano.doctorli.Constants;
import com.calrano.doctorli.R;
import com.calrano.doctorli.util.LoadDataFromServer;
import com.calrano.doctorli.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/*
 * 医生注册第一步：手机号、密码、推荐人
 */
public class DoctorRegisterActivity extends Activity {
	private EditText register_et_phone_docter, register_et_password,
			register_et_password_confirm, register_doc_et_tjrname, register_doc_et_tjrphone;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_docter_first);
		dialog = new ProgressDialog(this);
		register_et_phone_docter = (EditText) findViewById(R.id.register_et_phone_docter);
		register_et_password = (EditText) findViewById(R.id.register_et_password);
		register_et_password_confirm = (EditText) findViewById(R.id.register_et_password_confirm);
		register_doc_et_tjrname = (EditText) findViewById(R.id.register_doc_et_tjrname);
		register_doc_et_tjrphone = (EditText) findViewById(R.id.register_doc_et_tjrphone);
		findViewById(R.id.regist_docter_iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.register_btn_get_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = register_et_phone_docter.getText().toString().trim();
				String password = register_et_password.getText().toString().trim();
				String confirm = register_et_password_confirm.getText().toString().trim();
				String tjrname = register_doc_et_tjrname.getText().toString().trim();
				String tjrphone = register_doc_et_tjrphone.getText().toString().trim();
				// Checks run in order and stop at the first failure, so only one toast shows; for
				// example, a valid phone with mismatched passwords reports only the mismatch.
				if (StringUtils.isEmpty(phone)) {
					toast("请填写手机号！");
				} else if (!StringUtils.isMobileNO(phone)) {
					toast("请填写正确的手机号！");
				} else if (StringUtils.isEmpty(password)) {
					toast("密码不能为空！");
				} else if (!StringUtils.checkPasswdRule(password)) {
					toast("密码必须为数字、字母、或_组成！");
				} else if (!TextUtils.equals(password, confirm)) {
					toast("两次输入密码不一致，请重新输入！");
				} else if (!tjrname.equals("") && tjrphone.equals("")) {
					toast("推荐人手机号不能为空");
				} else {
					checkPhone(phone, password, tjrname, tjrphone);
				}
			}
		});
	}

	private void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/*
	 * 检验手机号是否可用，可用则去验证短信
	 */
	private void checkPhone(final String phone, final String password,
			final String tjrname, final String tjrphone) {
		// The spinner covers the request and is dismissed first thing in the callback, whatever
		// the result.
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.show();
		dialog.setMessage("正在连接服务器请稍候...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("usertel", phone);
		LoadDataFromServer task = new LoadDataFromServer(this, Constants.URL_Check_Phone, map);
		task.getData(new LoadDataFromServer.DataCallBack() {
			@Override
			public void onDataCallBack(JSONObject data) {
				dialog.dismiss();
				try {
					// Any code other than 1 or 2 is reported as a server error.
					int code = data.getInteger("code");
					if (code == 1) {// 手机号码未注册
						Intent intent = new Intent(DoctorRegisterActivity.this, RegisterVerifyActivity.class);
						intent.putExtra("phone", phone);
						intent.putExtra("password", password);
						intent.putExtra("tjrname", tjrname);
						intent.putExtra("tjrphone", tjrphone);
						// isDoctor makes RegisterVerifyActivity forward the password and referrer
						// extras to the doctor pass screen instead of the ordinary one.
						intent.putExtra("isDoctor", true);
						startActivity(intent);
						finish();
					} else if (code == 2) {
						toast("该手机号已被注册");
					} else {
						toast("服务端异常！");
					}
				} catch (JSONException e) {
					toast("数据解析错误...");
				}
			}
		});
	}
}
