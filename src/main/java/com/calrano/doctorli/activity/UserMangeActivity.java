/*
 * Lets the signed-in user edit profile fields cached in LocalUserInfo and sends each changed field
 * to the server. onCreate reads the cached values into fields before init runs, because init
 * copies them into the inputs and the save handler compares against them. Saving sends one POST
 * per changed field. Each success writes the new value back into LocalUserInfo, and each failure
 * shows a toast. The save handler then calls onBackPressed, which returns the trimmed name to the
 * caller as the "Nick" extra with RESULT_OK.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

/**
 * The utype value shapes the screen in two places: init's visibility rule checks for "U" and "K",
 * while the save handler treats only "D" as able to edit the fee and specialty fields.
 */
public class UserMangeActivity extends Activity  {
	private EditText username_et_name, username_et_age,
			username_et_guahao,username_et_techang;
	private TextView username_tv_sex, username_tv_xzsex;
	private Button usernem_button;
	private ImageView username_xinxi_iv_back;
	private RelativeLayout usermage_re_layout_name,username_tv_xzsex_layout,username_rl_guahao_layout,username_rl_techang_layout,username_rl_techang_et;
	private LinearLayout username_layout_sex;
	private View username_view;
	private RadioGroup username_sex;
	private RadioButton man, woman;
	private HttpUtils http;
	/**
	 * nick, age, sex, guahaoPrice and techang hold the cached values from when the screen opened,
	 * and the save handler uses them as the baseline for deciding which fields changed.
	 */
	private String nick, xingbie, userphone,
			utype,guahaoPrice,techang,age,sex;
	/**
	 * Holds "1" when the label reads 男 and "2" for any other label, the same codes that sex is
	 * compared against.
	 */
	private String sexValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_username_xinxi);

		// These reads must come before init(), which fills the inputs from these fields.
		nick = LocalUserInfo.getInstance(UserMangeActivity.this).getUserInfo(
				"user_name");
		 age = LocalUserInfo.getInstance(UserMangeActivity.this).getUserInfo(
				"age");
		 sex = LocalUserInfo.getInstance(UserMangeActivity.this).getUserInfo(
				"sex");
		
		userphone = LocalUserInfo.getInstance(UserMangeActivity.this)
				.getUserInfo("login_name");
		utype=LocalUserInfo.getInstance(UserMangeActivity.this).getUserInfo("uType");
		 guahaoPrice=LocalUserInfo.getInstance(UserMangeActivity.this).getUserInfo("guahaoPrice");
		 techang=LocalUserInfo.getInstance(UserMangeActivity.this).getUserInfo("techang");
		init();
	}

	public void init() {
		usermage_re_layout_name=(RelativeLayout) findViewById(R.id.usermage_re_layout_name);
		username_rl_guahao_layout=(RelativeLayout) findViewById(R.id.username_rl_guahao_layout);
		username_rl_techang_layout=(RelativeLayout) findViewById(R.id.username_rl_techang_layout);
		username_rl_techang_et=(RelativeLayout) findViewById(R.id.username_rl_techang_et);
		username_view=findViewById(R.id.username_view);
		// U and K accounts keep the name row but hide the fee and specialty rows
		if (!TextUtils.equals("U", utype)&&!TextUtils.equals("K", utype)) {
			usermage_re_layout_name.setVisibility(View.GONE);
		}else{
			username_rl_guahao_layout.setVisibility(View.GONE);
			username_rl_techang_layout.setVisibility(View.GONE);
			username_rl_techang_et.setVisibility(View.GONE);
			username_view.setVisibility(View.GONE);
		}
		
		username_tv_xzsex_layout=(RelativeLayout) findViewById(R.id.username_tv_xzsex_layout);
		username_et_name = (EditText) findViewById(R.id.username_et_name);
		username_et_name.setText(nick);
		username_et_age = (EditText) findViewById(R.id.username_et_age);
		username_et_age.setText(age);
		username_layout_sex = (LinearLayout) findViewById(R.id.username_layout_sex);
		username_layout_sex.setVisibility(View.GONE);
		
		username_tv_sex = (TextView) findViewById(R.id.username_tv_sex);
		
		username_tv_xzsex = (TextView) findViewById(R.id.username_tv_xzsex);
		 username_et_guahao=(EditText) findViewById(R.id.username_et_guahao);
		 username_et_guahao.setText(guahaoPrice);
		 
		username_et_techang=(EditText) findViewById(R.id.username_et_techang);
		username_et_techang.setText(techang);
		
		// Only a stored "1" shows 男, so any other stored value, including a missing one, starts
		// the label at 女.
		if ("1".equals(sex)) {
			username_tv_xzsex.setText("男");
		}else{
			username_tv_xzsex.setText("女");
		}
		
		username_tv_xzsex_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				  // The positive button sets 女 and the negative button sets 男. Picking one only
				  // changes the label, and nothing is sent until the save button is pressed.
				  new AlertDialog.Builder(UserMangeActivity.this).setTitle("请选择性别").setPositiveButton("女", new DialogInterface.OnClickListener() {
					  @Override
					public void onClick(DialogInterface dialog, int which) {
						  username_tv_xzsex.setText("女");
					}
				  }).setNegativeButton("男", new DialogInterface.OnClickListener() {
					  @Override
					public void onClick(DialogInterface dialog, int which) {
						  username_tv_xzsex.setText("男");
					}
				  }).show();
			}
		});
		
		username_xinxi_iv_back = (ImageView) findViewById(R.id.username_xinxi_iv_back);
		username_xinxi_iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		usernem_button = (Button) findViewById(R.id.usernem_button);
		usernem_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Doctor accounts also compare the fee and specialty inputs. Every other utype
				// saves only name, age and sex.
				if (utype.equals("D")) {
					if (!nick.equals(username_et_name.getText().toString())) {
						update_nicheng();
					}
					if (!age.equals(username_et_age.getText().toString())) {
						update_nianling();
					}
					// Example: the stored sex is "2" and the user picks 男, so sexValue becomes
					// "1". It differs from sex, so update_xingbie sends sex=1.
					if (username_tv_xzsex.getText().toString().equals("男")) {
						sexValue = "1";
					} else {
						sexValue = "2";
					}
					if (!sex.equals(sexValue)) {
						update_xingbie();
					}
					// These comparisons use the raw input text while update_guahao sends the
					// trimmed text, so a trailing space alone still triggers a request.
					if (!guahaoPrice.equals(username_et_guahao.getText().toString())) {
						update_guahao();
					}
					if (!techang.equals(username_et_techang.getText().toString())) {
						update_techang();
					}
					// HttpUtils.send returns without waiting for a reply, so the activity closes
					// while the requests are still in flight. Their callbacks update LocalUserInfo
					// later.
					onBackPressed();
				}else{
					if (!nick.equals(username_et_name.getText().toString())) {
						update_nicheng();
					}
					if (!age.equals(username_et_age.getText().toString())) {
						update_nianling();
					}
					if (username_tv_xzsex.getText().toString().equals("男")) {
						sexValue = "1";
					} else {
						sexValue = "2";
					}
					if (!sex.equals(sexValue)) {
						update_xingbie();
					}
					onBackPressed();
				}
				
			}
		});
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// The caller receives the trimmed input text whether or not the name update succeeded, or
		// was sent at all.
		intent.putExtra("Nick", username_et_name.getText().toString().trim());
		setResult(Activity.RESULT_OK, intent);
		// setResult must run before super.onBackPressed finishes the activity, or the caller would
		// not get the result.
		super.onBackPressed();
	};

	/**
	 * Sends the trimmed name as newNick, keyed by the login phone as usertel.
	 */
	public void update_nicheng() {
		String nicheng = username_et_name.getText().toString().trim();
		http = new HttpUtils();
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("newNick", nicheng);
		rp.addQueryStringParameter("usertel", userphone);
		http.send(HttpRequest.HttpMethod.POST,
				"http://app.host.example/nlwl_doctorLi/updateNicheng.do", rp,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(UserMangeActivity.this, "更新昵称失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Stores whatever the name input holds when the reply arrives, trimmed,
						// rather than a copy of the value that was sent.
						LocalUserInfo.getInstance(UserMangeActivity.this.getApplicationContext()).setUserInfo("user_name",username_et_name.getText().toString().trim());
					}
				});

	}

	/**
	 * Sends the trimmed age text as age, with the same usertel key as the name update.
	 */
	public void update_nianling() {
		String nianling = username_et_age.getText().toString().trim();
		http = new HttpUtils();
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("age", nianling);
		rp.addQueryStringParameter("usertel", userphone);
		http.send(HttpRequest.HttpMethod.POST,
				"http://app.host.example/nlwl_doctorLi/updateNianling.do", rp,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(UserMangeActivity.this, "更新年龄失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						LocalUserInfo.getInstance(UserMangeActivity.this.getApplicationContext()).setUserInfo("age",username_et_age.getText().toString().trim());
					}
				});

	}
	/**
	 * Recomputes the sex code from the label using the same mapping as sexValue. The code is kept
	 * in the xingbie field because the success callback reads it from there.
	 */
	public void update_xingbie(){
		http = new HttpUtils();
		if (username_tv_xzsex.getText().toString().equals("男")) {
			xingbie="1";
		}else{
			xingbie="2";
		}
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("sex", xingbie);
		rp.addQueryStringParameter("usertel", userphone);
		http.send(HttpRequest.HttpMethod.POST,
				"http://app.host.example/nlwl_doctorLi/updateXingbie.do", rp,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(UserMangeActivity.this, "更新性别失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Saves the numeric code, not the label, so the next launch maps it back
						// through the "1" check in init.
						LocalUserInfo.getInstance(UserMangeActivity.this.getApplicationContext()).setUserInfo("sex",xingbie);
					}
				});
				
	}
	/**
	 * The price is captured in a final local variable, so a success stores exactly the value that
	 * was sent. This endpoint and update_techang key the account by phone instead of usertel.
	 */
	public void update_guahao(){
		http = new HttpUtils();
		final String guahao=username_et_guahao.getText().toString().trim();
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("price", guahao);
		rp.addQueryStringParameter("phone", userphone);
		http.send(HttpRequest.HttpMethod.POST,
				"http://app.host.example/nlwl_doctorLi/yishengSQ-guahaoPrice.do", rp,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						
						// Unlike the other updates, this failure shows the message passed in by
						// the HTTP library instead of a fixed text.
						Toast.makeText(UserMangeActivity.this, arg1,
								Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						LocalUserInfo.getInstance(UserMangeActivity.this).setUserInfo("guahaoPrice",guahao);
					}
				});
				
	
	}
	public void update_techang(){
		http = new HttpUtils();
		// Not trimmed, unlike the other inputs, so surrounding spaces are both sent and stored.
		// This matches the untrimmed comparison in the save handler.
		String newTechang=username_et_techang.getText().toString();
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("techang", newTechang);
		rp.addQueryStringParameter("phone", userphone);
		http.send(HttpRequest.HttpMethod.POST,
				"http://app.host.example/nlwl_doctorLi/yishengSQ-updateTc.do", rp,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(UserMangeActivity.this, "更新特长失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Reads the input again when the reply arrives, so an edit made in the
						// meantime would be stored in place of the value that was sent.
						LocalUserInfo.getInstance(UserMangeActivity.this.getApplicationContext()).setUserInfo("techang",username_et_techang.getText().toString());
					}
				});
				
	}

}
