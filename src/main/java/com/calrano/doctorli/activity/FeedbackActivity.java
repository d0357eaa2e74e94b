/*
 * Collects feedback text and a phone number, checks them, and submits them to the server, closing
 * the screen once the submission succeeds. tijiao checks three things in order: the feedback is
 * not empty, the phone is not empty, and the phone passes StringUtils.isMobileNO. The first check
 * that fails shows its message and nothing is sent.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctorli.R;
import com.calrano.doctorli.util.StringUtils;

public class FeedbackActivity extends Activity {
	EditText feedback_editText_feedback;
	EditText feedback_editText_phone;
	Button feedback_button;
	private ImageView feedback_iv_back;
	private HttpUtils http;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//弹出键盘时，不遮住输入框
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_feedback);
		// Binds the views and attaches the back and submit handlers.
		init();

	}

	public void init()
	{
		feedback_editText_feedback=(EditText) findViewById(R.id.feedback_editText_feedback);
		feedback_editText_phone=(EditText) findViewById(R.id.feedback_editText_phone);
		feedback_button=(Button) findViewById(R.id.feedback_button);
		feedback_iv_back=(ImageView) findViewById(R.id.feedback_iv_back);
		feedback_iv_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		feedback_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tijiao();
			}
		});
	}

	public void tijiao()
	{
		// Both inputs are trimmed, so text made only of spaces counts as empty.
		String fankui=feedback_editText_feedback.getText().toString().trim();
		String phone=feedback_editText_phone.getText().toString().trim();
		if(TextUtils.isEmpty(fankui)){
			Toast.makeText(this, "请输入您的宝贵意见。", Toast.LENGTH_SHORT).show();
		}else{
			if(TextUtils.isEmpty(phone)){
				Toast.makeText(this, "请输入您的手机号码，以便我们能及时与您取得联系。", Toast.LENGTH_SHORT).show();
			}
			else if(!StringUtils.isMobileNO(phone))
			{
				Toast.makeText(this, "请输入正确的手机号码，以便我们能及时与您取得联系。", Toast.LENGTH_SHORT).show();
			}
			else{
				http=new HttpUtils();
				RequestParams rp=new RequestParams();
				// The values are added as query-string parameters even though the request method
				// is POST.
				rp.addQueryStringParameter("phone", phone);
				rp.addQueryStringParameter("content", fankui);
				http.send(HttpRequest.HttpMethod.POST, "http://api.service.example/app/zx-addYjfkui.do", rp, new RequestCallBack<String>()
				{

					@Override
					public void onFailure(HttpException arg0, String arg1)
					{
						// On failure the screen stays open with its input intact, so the user can
						// submit again.
						Toast.makeText(FeedbackActivity.this, "网络不给力，提交失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0)
					{
						// Any success response counts as submitted; the body is not read.
						Toast.makeText(FeedbackActivity.this,"提交成功", Toast.LENGTH_SHORT).show();
						FeedbackActivity.this.finish();
					}
				});
			}
			}
	}
}
