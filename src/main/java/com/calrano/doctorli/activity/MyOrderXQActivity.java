/*
 * Shows the details of one order that the list screen passes as a Serializable extra under
 * "dingdan", and closes at once if the extra is absent. For account type "U" it shows the doctor's
 * name and phone. For any other type it relabels the name row and shows the user's name and phone.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrano.doctorli.LocalUserInfo;
import com.calrano.doctorli.R;
import com.calrano.doctorli.model.Order;

public class MyOrderXQActivity extends Activity{
private ImageView iv_myorder_xq_back;
private Order or;
private TextView myorder_xq_tv_dingdan;
private TextView myorder_xq_tv_xingming;
private TextView myorder_xq_tv_phone;
private TextView myorder_xq_tv_guahao;
private TextView myorder_xq_tv_shijian;
private TextView myorder_xq_xingming;
private String utype;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder_xiangqing);
		init();
	}
	
	public void init(){
		   iv_myorder_xq_back=(ImageView) findViewById(R.id.iv_myorder_xq_back);
		   iv_myorder_xq_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		   
		   or=(Order) getIntent().getSerializableExtra("dingdan");
		   utype = LocalUserInfo.getInstance(this).getUserInfo("uType");
		   // The back listener is attached before this check, but no text fields are filled when
		   // the screen closes here.
		   if (or==null) {
			 finish();
			 return;
		}
		   myorder_xq_xingming=(TextView) findViewById(R.id.myorder_xq_xingming);
		   myorder_xq_tv_dingdan=(TextView) findViewById(R.id.myorder_xq_tv_dingdan);
		   myorder_xq_tv_dingdan.setText(or.getOrderCode());
		   myorder_xq_tv_xingming=(TextView) findViewById(R.id.myorder_xq_tv_xingming);
		   myorder_xq_tv_phone=(TextView) findViewById(R.id.myorder_xq_tv_phone);
		   // The counterpart's details are shown: a "U" account sees the doctor, any other account
		   // sees the user.
		   if (utype.equals("U")) {
			   myorder_xq_tv_xingming.setText(or.getDname());
			   myorder_xq_tv_phone.setText(or.getDphone()); 
		}else{
			myorder_xq_xingming.setText("用户姓名：");
			myorder_xq_tv_xingming.setText(or.getUname());
			myorder_xq_tv_phone.setText(or.getUphone());
			}
		   myorder_xq_tv_guahao=(TextView) findViewById(R.id.myorder_xq_tv_guahao);
		   // sumPrice is a double, so a price of 50 is displayed as "50.0¥".
		   myorder_xq_tv_guahao.setText(or.getSumPrice()+"¥");
		   myorder_xq_tv_shijian=(TextView) findViewById(R.id.myorder_xq_tv_shijian);
		   myorder_xq_tv_shijian.setText(or.getCreateTimeStr());
		   
	}
}
