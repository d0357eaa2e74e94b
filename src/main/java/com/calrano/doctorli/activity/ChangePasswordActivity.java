/*
 * Lets a user set a new password for the phone number passed in through the launching intent's
 * "phone" extra. Tapping the submit button checks the two entries locally and, only when they
 * pass, doChangePassword posts the number and an MD5.digest2Str form of the password while a
 * spinner shows. On success the screen opens LoginActivity with the same phone and a refresh flag,
 * then closes itself; on failure it stays open so the user can try again.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cplatform.util2.security.MD5;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctorli.R;
import com.calrano.doctorli.util.StringUtils;

public class ChangePasswordActivity extends Activity {

	private ImageView newPassword_iv_back;
	private EditText newPassword_et_password,newPassword_et_password_confirm;
	private Button newPassword_btn_get_code;
	/**
	 * Created once in initData and reused for every submit; both request callbacks dismiss it.
	 */
	private ProgressDialog dialog;
	private HttpUtils http;
	private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		initView();
		initData();
	}
	private void initView() {
		newPassword_et_password = (EditText)findViewById(R.id.newPassword_et_password);
		newPassword_et_password_confirm = (EditText)findViewById(R.id.newPassword_et_password_confirm);
		newPassword_btn_get_code = (Button)findViewById(R.id.newPassword_btn_get_code);
		newPassword_iv_back = (ImageView)findViewById(R.id.newPassword_iv_back);
		newPassword_iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initData() {
		dialog = new ProgressDialog(this);
		// Read before any click can happen, so doChangePassword always sends the number given by
		// the caller.
		phone = getIntent().getStringExtra("phone");
		newPassword_btn_get_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String password = newPassword_et_password.getText().toString().trim();
				String theconfirm = newPassword_et_password_confirm.getText().toString().trim();
				// Checks run in this order and stop at the first failure, each with its own toast:
				// empty, then the character rule, then the mismatch. Both fields are trimmed
				// first, so "abc " and "abc" count as equal.
				if (StringUtils.isEmpty(password)) {
					Toast.makeText(ChangePasswordActivity.this, "请输入密码！", Toast.LENGTH_SHORT).show();
				} else if (!StringUtils.checkPasswdRule(password)) {
					Toast.makeText(ChangePasswordActivity.this, "密码必须为数字、字母、或_组成！", Toast.LENGTH_SHORT).show();
				} else if (!TextUtils.equals(password, theconfirm)) {
					Toast.makeText(ChangePasswordActivity.this, "两次输入密码不一致，请重新输入！", Toast.LENGTH_SHORT).show();
				} else {
					doChangePassword(password);
				}
			}
		});
	}
	protected void doChangePassword(String password) {
		//密码修改
		http = new HttpUtils();
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("usertel", phone);
		// Only the digested form of the password is sent; the phone number goes as it is.
		rp.addQueryStringParameter("password", MD5.digest2Str(password));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("数据提交...");
		dialog.show();
		http.send(HttpRequest.HttpMethod.POST, "http://app.example/nlwl_doctorLi/updatePwd.do", rp, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(ChangePasswordActivity.this, "网络不给力，请稍后再试。", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Toast.makeText(ChangePasswordActivity.this, "密码修改成功。", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(ChangePasswordActivity.this,LoginActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("needRefresh", true);
				startActivity(intent);
				dialog.dismiss();
				finish();
			}
		});
		
	}
}
