/*
 * Shows one hospital's home page. onCreate builds the screen and calls initView, which binds the
 * views, the back button and the find-doctor link. It then calls initData, which reads the
 * hospital id from the launching intent and requests that hospital's record over HTTP. The
 * asynchronous success callback fills the image, name, level, address and description views from
 * the response's "model" object, so initView must run first for those view fields to be set. The
 * same id is forwarded when the user opens the doctor search.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctorli.R;
import com.calrano.doctorli.model.Hospital;

import java.util.Objects;

/**
 * 医院主页
 */
public class HospitalHomeActivity extends Activity {
	
	
	private TextView hos_home_findDoc;
	
	/**
	 * Hospital id from the intent extra "id", or 0 when the extra is absent. It is sent as the
	 * appID query value and forwarded to the doctor search as the string extra hsId.
	 */
	private int id;
	private HttpUtils http;
	private BitmapUtils bitmapUtils;
	private Hospital hs;
	private TextView hos_home_hosAddress;
	private TextView hos_home_hosLevel;
	private TextView hos_home_hosName;
	private ImageView hos_home_imageview;
	private TextView hos_home_findDesc;
	/**
	 * Fallback image, decoded once in onCreate. It is shown when the hospital has no image path or
	 * when display throws.
	 */
	Bitmap default_hos_portrait = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_home);
		default_hos_portrait = BitmapFactory.decodeResource(getResources(),
				R.drawable.hospital_default);
		initView();
		initData();
	}

	private void initData() {
		id = getIntent().getIntExtra("id", 0);
		http = new HttpUtils();
		bitmapUtils = new BitmapUtils(this);
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("appID", id+"");
		http.send(HttpRequest.HttpMethod.GET, "http://app.example/doctor/h-getHosById.do", rp, 
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(HospitalHomeActivity.this, "网络不给力，请重试.", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> data) {
						// Only the "model" object is read. When it is missing, the callback leaves
						// every view unchanged.
						JSONObject model =JSONObject.parseObject(data.result).getJSONObject("model");
						if(model!=null){
							String imgPath = model.getString("imgPath");
							if (!TextUtils.isEmpty(imgPath)) {
								imgPath = "http://app.example/doctor/" + imgPath;
								try {
									bitmapUtils.display(hos_home_imageview, imgPath);
								} catch (Exception e) {
									e.printStackTrace();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											hos_home_imageview
													.setImageBitmap(default_hos_portrait);
										}
									});
								}
							} else {
								hos_home_imageview
										.setImageBitmap(default_hos_portrait);
							}
							hos_home_hosName.setText(model.getString("name"));
							hos_home_hosLevel.setText(model.getString("levelStr"));
							// Each null address part becomes an empty string. For example,
							// province "A", city null, county "C" and street null give "AC" rather
							// than "AnullCnull".
							hos_home_hosAddress.setText(Objects.toString(model.getString("province"), "")
									+Objects.toString(model.getString("city"), "")
									+Objects.toString(model.getString("county"), "")
									+Objects.toString(model.getString("street"), ""));
							// Scrolling is enabled only when there is description text. Otherwise
							// a fixed placeholder saying there is no introduction yet is shown.
							if(!TextUtils.isEmpty(model.getString("desc"))){
								hos_home_findDesc.setText(model.getString("desc"));
								hos_home_findDesc.setMovementMethod(ScrollingMovementMethod.getInstance());
							}else{
								hos_home_findDesc.setText("暂无简介");
							}
						}
					}
				});
	}

	private ImageView iv_hos_back;
	
	private void initView() {
		// 初始化信息
		hs=(Hospital) getIntent().getSerializableExtra("hs");
		iv_hos_back = (ImageView) findViewById(R.id.iv_hos_back);
		iv_hos_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		hos_home_findDoc = (TextView) findViewById(R.id.hos_home_findDoc);
		hos_home_findDoc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HospitalHomeActivity.this, QuickFindDoctorActivity.class);
				// The flag extra tells the search screen it was opened from a hospital, and the id
				// travels as a string.
				intent.putExtra("flag", "fromHospital");
				intent.putExtra("hsId", id+"");
				startActivity(intent);
			}
		});
		
		
		hos_home_imageview = (ImageView) findViewById(R.id.hos_home_imageview);
		hos_home_hosName =(TextView) findViewById(R.id.hos_home_hosName);
		hos_home_hosLevel =(TextView) findViewById(R.id. hos_home_hosLevel);
		hos_home_hosAddress = (TextView) findViewById(R.id.hos_home_hosAddress);
		hos_home_findDesc =(TextView) findViewById(R.id.hos_home_findDesc);
		// Adds 5 pixels and a 1.5 multiplier to each line's height in the description text.
		hos_home_findDesc.setLineSpacing(5.0f, 1.5f);
	}
}
