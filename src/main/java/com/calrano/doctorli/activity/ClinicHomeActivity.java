/*
 * Shows a drugstore's details, taken from the serializable "yd" extra, in the layout shared with
 * the hospital home screen. initView reads the extra first, then repurposes that layout's views:
 * the find-doctor link becomes a call button, the level line shows the phone number, and the
 * picture is hidden.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrano.doctorli.R;
import com.calrano.doctorli.model.YaoDian;

public class ClinicHomeActivity extends Activity {

	private ImageView hos_home_imageview, iv_hos_back;
	private TextView hos_home_hosName, hos_home_hosLevel, hos_home_hosAddress,
			hos_home_findDesc, hos_home_findDoc, hos_home_title;
	private LinearLayout YaoDian_img;
	private YaoDian yd;
	Bitmap default_doc_portrait = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_home);
		default_doc_portrait = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_doc_portrait);
		initView();
	}

	private void initView() {
		// Read before any view is filled because every setText below and the call handler use it.
		yd = (YaoDian) getIntent().getSerializableExtra("yd");

		iv_hos_back = (ImageView) findViewById(R.id.iv_hos_back);
		hos_home_findDoc = (TextView) findViewById(R.id.hos_home_findDoc);
		iv_hos_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		hos_home_findDoc.setText("打电话");
		hos_home_findDoc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				String phone = yd.getDrugstorePhone();
				Intent intent = new Intent(Intent.ACTION_DIAL);  
				intent.setData(Uri.parse("tel:" + phone));     
				startActivity(intent); 
			}
		});

		hos_home_imageview = (ImageView) findViewById(R.id.hos_home_imageview);
		// The layout's image slot has no drugstore picture to show, so it is removed from the
		// layout.
		hos_home_imageview.setVisibility(View.GONE);
		hos_home_hosName = (TextView) findViewById(R.id.hos_home_hosName);
		hos_home_hosName.setText(yd.getDrugstoreName());
		hos_home_hosLevel = (TextView) findViewById(R.id.hos_home_hosLevel);
		hos_home_hosLevel.setText(yd.getDrugstorePhone());
		hos_home_hosAddress = (TextView) findViewById(R.id.hos_home_hosAddress);
		// The four address parts are joined with no separators, so province A, city B, county C
		// and street D show as ABCD.
		hos_home_hosAddress.setText(yd.getProvince() + yd.getCity() + yd.getCounty() + yd.getStreet());
		hos_home_findDesc = (TextView) findViewById(R.id.hos_home_findDesc);
		hos_home_findDesc.setText(yd.getDescription());
		hos_home_title = (TextView) findViewById(R.id.hos_home_title);
		hos_home_title.setText("药店介绍");
	}
}
