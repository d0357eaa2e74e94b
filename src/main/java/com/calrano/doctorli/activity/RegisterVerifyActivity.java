/*
 * Sends an SMS code to the phone from the Intent as soon as the screen opens. It then checks what
 * the user types against that code with SmsCodeService and, on a match, routes on to the next
 * registration or password screen chosen by the Intent's flags. Resending is locked for 60 seconds
 * by a CountDownTimer that relabels the button each second and re-enables it at the end.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calrano.doctorli.R;
import com.calrano.doctorli.util.StringUtils;

import sms.SmsCodeService;

/*
 * 短信验证码验证（用户注册、找回密码、医生注册共用）
 */
public class RegisterVerifyActivity extends Activity {
	private String phone;
	private EditText register_et_captcha;
	private Button register_password_send_again;
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_verify);
		phone = getIntent().getStringExtra("phone");
		((TextView) findViewById(R.id.tv_regist_verify_title)).setText("验证码已发送至：" + phone);
		register_et_captcha = (EditText) findViewById(R.id.register_et_captcha);
		register_password_send_again = (Button) findViewById(R.id.register_password_send_again);
		// The timer runs 60000 ms in total with a tick every 1000 ms; onTick shows whole seconds
		// left, so 45500 ms remaining reads "重新发送(45)".
		timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				register_password_send_again.setText("重新发送(" + millisUntilFinished / 1000 + ")");
			}

			@Override
			public void onFinish() {
				register_password_send_again.setText("重新发送");
				register_password_send_again.setEnabled(true);
			}
		};
		register_password_send_again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCode();
			}
		});
		findViewById(R.id.regist_verify_iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.register_btn_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verify();
			}
		});
		sendCode();
	}

	private void sendCode() {
		SmsCodeService.send(phone);
		// The button stays disabled until the timer's onFinish, which blocks repeated sends during
		// the countdown.
		register_password_send_again.setEnabled(false);
		timer.start();
	}

	private void verify() {
		String code = register_et_captcha.getText().toString().trim();
		if (StringUtils.isEmpty(code)) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!SmsCodeService.check(phone, code)) {
			Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent in = getIntent();
		Intent intent = new Intent();
		intent.putExtra("phone", phone);
		// isDoctor is checked first, so it wins if both flags are set. Only the doctor route
		// carries the password and referrer extras, while every route carries the phone.
		if (in.getBooleanExtra("isDoctor", false)) {
			intent.setClass(this, DoctorRegisterVerifyPassActivity.class);
			intent.putExtra("password", in.getStringExtra("password"));
			intent.putExtra("tjrname", in.getStringExtra("tjrname"));
			intent.putExtra("tjrphone", in.getStringExtra("tjrphone"));
		} else if (in.getBooleanExtra("isChangePassword", false)) {
			intent.setClass(this, ChangePasswordActivity.class);
		} else {
			intent.setClass(this, RegisterPassActivity.class);
		}
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the ticks from updating the button after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}
}
