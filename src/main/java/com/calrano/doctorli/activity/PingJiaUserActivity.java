/*
 * Lets the logged-in user rate a doctor: the user types a comment, picks a positive or negative
 * rating from a dialog, and submits both to the server in one POST. onCreate inflates the layout
 * and wires the views through init, then loads the user's phone and name from LocalUserInfo and
 * reads the doctor's phone from the launching intent. The click handlers read those fields later,
 * when the submit button is pressed. A successful response closes the screen, while a failure only
 * shows a toast so the user can retry.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctorli.LocalUserInfo;
import com.calrano.doctorli.R;

public class PingJiaUserActivity extends Activity {

	// 返回键
	private ImageView pingjia_user_iv_back_back;
	// 评价输入框
	private EditText pingjia_user_pingjia_et;
	// 好评or差评
	private TextView pingjia_user_haoping;
	// 好评布局
	private RelativeLayout pingjia_user_haoping_layout;
	// 提交评价
	private Button pingjia_user_button;
	// 用户手机号
	private String uphone;
	// 用户姓名
	private String uname;
	// 医生手机号
	private String dphone;
	/**
	 * Rating code sent as pjType: "1" for 好评 and "0" otherwise. It is set again on each submit.
	 */
	private String haoping;
	private HttpUtils http;
	private RequestParams rp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pingjia_user);
		init();
		uphone = LocalUserInfo.getInstance(this).getUserInfo("login_name");
		uname=LocalUserInfo.getInstance(this).getUserInfo("user_name");
		// The doctor being rated comes from the launching intent's "dphone" extra.
		dphone = getIntent().getStringExtra("dphone");
	}

	public void init() {

		pingjia_user_iv_back_back = (ImageView) findViewById(R.id.pingjia_user_iv_back_back);
		pingjia_user_iv_back_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pingjia_user_pingjia_et = (EditText) findViewById(R.id.pingjia_user_pingjia_et);
		pingjia_user_haoping = (TextView) findViewById(R.id.pingjia_user_haoping);

		pingjia_user_haoping_layout = (RelativeLayout) findViewById(R.id.pingjia_user_haoping_layout);
		pingjia_user_haoping_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog's positive button carries 差评 and its negative button carries 好评. Each
				// button only rewrites the label, and the submit handler later reads that label to
				// choose pjType.
				new AlertDialog.Builder(PingJiaUserActivity.this).setTitle("请选择评价")
						.setPositiveButton("差评", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								pingjia_user_haoping.setText("差评");
							}
						})
						.setNegativeButton("好评", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								pingjia_user_haoping.setText("好评");

							}
						}).show();
			}
		});

		pingjia_user_button = (Button) findViewById(R.id.pingjia_user_button);
		pingjia_user_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The emptiness check uses the trimmed text, so whitespace-only input is rejected,
				// but the content sent below is the untrimmed text.
				if (!TextUtils.isEmpty(pingjia_user_pingjia_et.getText().toString().trim())) {
					// Only a label exactly equal to 好评 gives "1". Any other label gives "0",
					// including whatever the layout shows before a choice is made.
					if (pingjia_user_haoping.getText().equals("好评")) {
						haoping = "1";
					} else {
						haoping = "0";
					}
					
					// A new HttpUtils and RequestParams are built on every tap, so each submission
					// carries only the current values.
					http = new HttpUtils();
					rp = new RequestParams();
					rp.addQueryStringParameter("uphone", uphone);
					rp.addQueryStringParameter("uname", uname);
					rp.addQueryStringParameter("dphone", dphone);
					rp.addQueryStringParameter("content", pingjia_user_pingjia_et.getText().toString());
					rp.addQueryStringParameter("pjType", haoping);
					// Every value goes into the URL query string even though the method is POST.
					http.send(HttpRequest.HttpMethod.POST, "http://api.app.example/app/yishengSQ-pingjia.do", rp, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(PingJiaUserActivity.this, "网络不给力，请重试。", Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							Toast.makeText(PingJiaUserActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
							// Because the screen closes only on success, the typed comment stays
							// on screen after a failure.
							finish();
						}
					});
				} else {
					Toast.makeText(PingJiaUserActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
