/*
 * Shows three buttons, each opening ExpertDocterActivity with its own pair of string extras under
 * the keys "级别" and "医生", plus a back arrow that finishes the screen. init must run before the
 * listeners are attached, because it assigns the fields they use.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.calrano.doctorli.R;

public class ExpertActivity extends Activity {
	Button expert_state, expert_province, expert_city;
	ImageView expert_iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert);
		init();
		expert_state.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExpertActivity.this,
						ExpertDocterActivity.class);
				// The three buttons differ only in these two values: 75/4 here, 76/5 and 77/6
				// below.
				intent.putExtra("级别", "75");
				intent.putExtra("医生", "4");
				startActivity(intent);
			}
		});
		expert_province.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExpertActivity.this,
						ExpertDocterActivity.class);
				intent.putExtra("级别", "76");
				intent.putExtra("医生", "5");
				startActivity(intent);
			}
		});
		expert_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExpertActivity.this,
						ExpertDocterActivity.class);
				intent.putExtra("级别", "77");
				intent.putExtra("医生", "6");
				startActivity(intent);
			}
		});
		expert_iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void init() {
		expert_state = (Button) findViewById(R.id.expert_state);
		expert_province = (Button) findViewById(R.id.expert_province);
		expert_city = (Button) findViewById(R.id.expert_city);
		expert_iv_back = (ImageView)findViewById(R.id.expert_iv_back);
	}
}
