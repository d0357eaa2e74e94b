/*
 * Signs a user in with a phone number and password in two steps. First, login posts the number and
 * the MD5.digest2Str form of the password to the login endpoint, and on success stores the
 * returned profile in LocalUserInfo. It then calls loginHx, which logs into EMChatManager with the
 * same credentials and opens MainActivity. One ProgressDialog is shown at the start of login and
 * dismissed on each ending path of either step. init prefills the form from the launch intent and
 * from saved credentials, and the register and forgot-password links close this screen and open
 * the matching registration screen.
 */
package com.calrano.doctorli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.cplatform.util2.security.MD5;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.calrano.doctorli.LocalUserInfo;
import com.calrano.doctorli.MainActivity;
import com.calrano.doctorli.R;
import com.calrano.doctorli.util.LoadDataFromServer;
import com.calrano.doctorli.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity {



	private ImageView login_iv_back;
	private TextView login_textview_findpass;
	TextView login_textview_regist;
	private EditText login_edittext_username;
	private EditText login_edittext_password;
	private TextView login_button_login;
	/**
	 * Phone number from the intent extra "phone". It is used only to prefill the username field in
	 * init.
	 */
	private String backedPhoneno;
	private String name;
	private String touxiang;
	private String sex;
	private String uType;
	private String age;
	private String techang;
	private String guahaoPrice;
	ProgressDialog dialog;
	/**
	 * Raw text from the password field, so the success path saves it undigested under login_pass.
	 * init puts that value back in the field, and the next click digests it again, so the same
	 * digest reaches the server each time.
	 */
	private String password;

	private int id;
	private String phone;
 /**
  * Read from the intent extra "needRefresh", false when absent. When true, a successful chat login
  * also calls MainActivity.instance.refresh().
  */
 private boolean needRefresh;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		this.needRefresh = this.getIntent().getBooleanExtra("needRefresh", false);
		dialog = new ProgressDialog(this);
		init();

		/**
		 * 选择注册类型（用户、医生）
		 */
		login_textview_regist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The positive button opens ordinary-user registration and the negative button
				// opens doctor registration. Both finish this screen before starting the next one.
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				builder.setTitle("请选择注册身份").setPositiveButton("普通用户", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
								LoginActivity.this.finish();
								startActivity(intent);							
							}
						})
						.setNegativeButton("医生用户", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(LoginActivity.this, DoctorRegisterActivity.class);
								LoginActivity.this.finish();
								startActivity(intent);
								
							}
						}).show();
			}
		});

		/**
		 * 忘记密码
		 */
		login_textview_findpass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				// The password-reset flow reuses RegisterActivity, switched by the
				// isChangePassword extra.
				intent.putExtra("isChangePassword", true);
				startActivity(intent);
				LoginActivity.this.finish();
			}
		});
	}

	/**
	 * 初始化控件
	 */
	public void init() {
		// 获取传入的手机号码
		backedPhoneno = getIntent().getStringExtra("phone");
		
		login_textview_findpass = (TextView) findViewById(R.id.login_textview_findpass);
		login_textview_regist = (TextView) findViewById(R.id.login_textview_regist);

		login_edittext_username = (EditText) findViewById(R.id.login_edittext_username);
		login_edittext_password = (EditText) findViewById(R.id.login_edittext_password);
		// 设置用户名
		if (!TextUtils.isEmpty(backedPhoneno)) {
			login_edittext_username.setText(backedPhoneno);
		}
		
		// 读取已保存的用户名和密码
		String curr_phone = LocalUserInfo.getInstance(LoginActivity.this).getUserInfo("login_name");
		String curr_passw = LocalUserInfo.getInstance(LoginActivity.this).getUserInfo("login_pass");
		
		// This runs after the intent phone has been set, so a saved login name overrides it. For
		// example, intent phone "111" and saved "222" leave "222" in the field.
		if(!TextUtils.isEmpty(curr_phone)){
			login_edittext_username.setText(curr_phone);
		}
		if(!TextUtils.isEmpty(curr_passw)){
			login_edittext_password.setText(curr_passw);
		}
		
		
		login_button_login = (TextView) findViewById(R.id.login_button_login);

		login_iv_back = (ImageView) findViewById(R.id.login_iv_back);

		login_iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();
			}
		});

		login_button_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String login_name = login_edittext_username.getText()
						.toString();
				password = login_edittext_password.getText().toString();

				// The username is checked before the password, so only the first empty field is
				// reported. The password is digested before it is handed to login.
				if (StringUtils.isEmpty(login_name)) {
					Toast.makeText(getApplicationContext(), "用户名不能为空！",
							Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isEmpty(password)) {
					Toast.makeText(getApplicationContext(), "密码不能为空！",
							Toast.LENGTH_SHORT).show();
				} else {
					login(login_name, MD5.digest2Str(password));
				}

			}
		});
	}

	private void login(final String login_name, final String login_pass) {
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.show();
		dialog.setMessage("正在登录请稍候...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("usertel", login_name);
		map.put("password", login_pass);
		LoadDataFromServer loadTask = new LoadDataFromServer(this,
				"http://app.example/doctor/uLogin.do", map);
		loadTask.getData(new LoadDataFromServer.DataCallBack() {
			@SuppressLint("ShowToast")
			@Override
			public void onDataCallBack(JSONObject data) {
				try {
					// Code 1 means success, 2 means wrong username or password, and any other code
					// is treated as a server error. Only the non-success paths dismiss the dialog
					// here, because loginHx dismisses it after a successful chat login.
					int code = data.getInteger("code");
					Log.v("登录回调码为：", code + "");
					if (code == 1) {
						JSONObject json = data.getJSONObject("user");
						 id = json.getIntValue("id");
						// A missing phone or name becomes an empty string, and a missing avatar
						// falls back to default_useravatar.png. The other profile fields are
						// stored as returned, which may be null.
						phone = json.getString("phone")==null?"":json.getString("phone");
						name = json.getString("name")==null?"":json.getString("name");
						touxiang = json.getString("touxiang")==null?"default_useravatar.png":json.getString("touxiang");
						sex = json.getString("sex");
						uType = json.getString("uType");
						age = json.getString("age");
						techang = json.getString("techang");
						guahaoPrice = json.getString("guahaoPrice");


						//保存用户信息
						LocalUserInfo.getInstance(getApplicationContext())
								.setUserInfo("id", String.valueOf(id));
						// login_name is saved from the server's phone value, not from the typed
						// username, so the next prefill shows the server's value.
						LocalUserInfo.getInstance(getApplicationContext())
								.setUserInfo("login_name", phone);
						LocalUserInfo.getInstance(getApplicationContext())
								.setUserInfo("login_pass", password);
						LocalUserInfo.getInstance(getApplicationContext())
								.setUserInfo("user_name", name);
						LocalUserInfo.getInstance(getApplicationContext())
								.setUserInfo("touxiang", touxiang);
						LocalUserInfo.getInstance(getApplicationContext())
						.setUserInfo("uType", uType);
						LocalUserInfo.getInstance(getApplicationContext())
						.setUserInfo("sex", sex);
						LocalUserInfo.getInstance(getApplicationContext())
						.setUserInfo("age", age);
						LocalUserInfo.getInstance(getApplicationContext())
						.setUserInfo("techang", techang);
						LocalUserInfo.getInstance(getApplicationContext())
						.setUserInfo("guahaoPrice", guahaoPrice);
						
						// Passes the typed username and the digested password, not the saved
						// phone, to the chat login.
						loginHx(login_name, login_pass);
					} else if (code == 2) {
						Toast.makeText(LoginActivity.this, "用户名密码错误！",
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					} else {
						Toast.makeText(LoginActivity.this, "服务端异常！",
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}

				} catch (JSONException e) {
					// Covers the reads from the response. The dialog is dismissed here so it does
					// not stay up after a parse failure.
					Toast.makeText(LoginActivity.this, "数据解析错误...",
							Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					e.printStackTrace();
				}
			}
		});
	}

	protected void loginHx(final String login_name, final String login_pass) {
		EMChatManager.getInstance().login(login_name, login_pass, new EMCallBack() {

			@Override
			public void onSuccess() {
				dialog.dismiss();
				// This screen is finished and MainActivity is started, so pressing back from
				// MainActivity does not return to the login form.
				finish();
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				/**
				 * 需要时刷新 MainActivity 数据
				 */
				if(needRefresh){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MainActivity.instance.refresh();
						}
					});
				}
				
				
			}

			@Override
			public void onProgress(int progress, String status) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.setMessage("正在获取好友信息...");
					}
				});
			}

			@Override
			public void onError(int code, String message) {
				// Calls clear() on the LocalUserInfo store that login has just filled, then
				// reports the failure and dismisses the dialog on the UI thread.
				LocalUserInfo.getInstance(LoginActivity.this).clear();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"获取好友列表失败", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				});
				
			}
		});	
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action, and any other item goes to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
