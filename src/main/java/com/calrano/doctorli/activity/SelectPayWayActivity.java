/*
 * Shows the doctor passed in the Intent with a price, and lets the user mark one of two payment
 * choices. Tapping either row stores its code in payWay and gives only that row's image the
 * selected state. The submit button only shows a message, and the back image closes the page.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrano.doctorli.R;
import com.calrano.doctorli.model.Doctor;

public class SelectPayWayActivity extends Activity implements View.OnClickListener {

	
	private TextView tv_guahao_doc_name,
					tv_guahao_doc_feiyong;
	private ImageView iv_pay_ali_selector,// 支付宝选择器
					iv_pay_kuaijie_selector;// 快捷支付选择器
	private ImageView iv_guahao_payway_back;// 返回按钮
	private Button bt_guahao_pay_go;// 提交按钮
	private RelativeLayout rl_ali_pay,rl_kuaijie_pay;// 支付方式选项的RelativeLayout
	private Doctor doctor;
	private String payWay;// 支付方式
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pay_way);
		initView();
		initData();
	}

	private void initView() {
		tv_guahao_doc_name = (TextView) findViewById(R.id.tv_guahao_doc_name);
		tv_guahao_doc_feiyong  = (TextView) findViewById(R.id.tv_guahao_doc_feiyong);
		iv_pay_ali_selector = (ImageView) findViewById(R.id.iv_pay_ali_selector);
		iv_pay_kuaijie_selector = (ImageView) findViewById(R.id.iv_pay_kuaijie_selector);
		iv_guahao_payway_back = (ImageView) findViewById(R.id.iv_guahao_payway_back);
		bt_guahao_pay_go = (Button) findViewById(R.id.bt_guahao_pay_go);
		rl_ali_pay = (RelativeLayout) findViewById(R.id.rl_ali_pay);
		rl_kuaijie_pay = (RelativeLayout) findViewById(R.id.rl_kuaijie_pay);
		rl_ali_pay.setOnClickListener(this);
		rl_kuaijie_pay.setOnClickListener(this);
		bt_guahao_pay_go.setOnClickListener(this);
		iv_guahao_payway_back.setOnClickListener(this);
	}
	
	
	private void initData() {
		// The extra must be a Doctor under "doctor"; a missing extra yields null.
		doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		if (doctor == null) {
			finish();
			// finish does not end this method, so the return keeps getName from running on a null
			// doctor.
			return;
		}
		tv_guahao_doc_name.setText(doctor.getName());
		// The double price is concatenated before the currency sign, e.g. 15.0 shows as "15.0￥".
		tv_guahao_doc_feiyong.setText(doctor.getGuahaoPrice()+"￥");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_guahao_payway_back:
			finish();
			break;
		case R.id.rl_ali_pay:
			// 点击了支付宝支付
			// 首先将payWay设置字符"ali",并且将支付宝的选择按钮设置为选中状态,同时将快捷支付按钮样式恢复默认
			payWay = "ali";
			// Setting one selector and clearing the other keeps exactly one choice marked after
			// any tap.
			iv_pay_ali_selector.setSelected(true);
			iv_pay_kuaijie_selector.setSelected(false);
			break;
			
		case R.id.rl_kuaijie_pay:
			//点击了快捷支付 首先将payWay设置为"kuaijie",并且将快捷支付按钮设置为选中状态，同时将支付宝的样式恢复默认
			payWay = "kuaijie";
			iv_pay_ali_selector.setSelected(false);
			iv_pay_kuaijie_selector.setSelected(true);
			break;
		case R.id.bt_guahao_pay_go:
			// Shown whatever payWay holds, including when no choice was made.
			Toast.makeText(this, "此功能尚未开通。", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	
	
	

}
