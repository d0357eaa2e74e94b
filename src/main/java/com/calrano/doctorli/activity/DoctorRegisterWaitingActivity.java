/*
 * Uploads credential photos for a doctor awaiting review. The add button opens a multi-image
 * selector (camera allowed, up to 9 images), preselecting the current choices. onActivityResult
 * rebuilds the thumbnail row and mSelectPath from the selector's result, and a long press hides a
 * thumbnail and drops its path. The submit button calls uploadImage, which sends one POST per path
 * and uses the shared counter currtNum to finish the screen once every request has succeeded.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctorli.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 第二步身份验证 上传资料
 */
public class DoctorRegisterWaitingActivity extends Activity {
	private Button register_btn_add_zhengjian;
	private Button register_btn_add_zhengjian_ok;
	private ImageView regist_doctor_addzj_iv_back;
	private LinearLayout added_imgs;
	/**
	 * Request code that onActivityResult matches to recognise the image selector's result.
	 */
	private static final int REQUEST_IMAGE = 2;
	private HttpUtils http;
	/**
	 * Selected file paths; the selector receives them as its defaults, the upload loop reads them,
	 * the selector result replaces them and long presses shrink them.
	 */
	private ArrayList<String> mSelectPath = new ArrayList<String>();
	private ProgressDialog dialog;
	/**
	 * Number of successful uploads in the current batch; uploadImage resets it and each onSuccess
	 * adds one.
	 */
	private int currtNum = 0;
	private String phoneno;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_doctor_waiting);
		added_imgs = (LinearLayout) findViewById(R.id.added_imgs);
		phoneno = getIntent().getStringExtra("phone");
		regist_doctor_addzj_iv_back = (ImageView) findViewById(R.id.regist_doctor_addzj_iv_back);
		regist_doctor_addzj_iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		register_btn_add_zhengjian = (Button) findViewById(R.id.register_btn_add_zhengjian);
		register_btn_add_zhengjian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选择图片
				Intent intent = new Intent(DoctorRegisterWaitingActivity.this,
						MultiImageSelectorActivity.class);
				// 是否显示拍摄图片
				intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA,
						true);
				// 最大可选择图片数量
				intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT,
						9);
				// 选择模式
				intent.putExtra(
						MultiImageSelectorActivity.EXTRA_SELECT_MODE,
						MultiImageSelectorActivity.MODE_MULTI);
				// 如果为多选模式，则根据情况是否传是默认列表
				if (mSelectPath != null && mSelectPath.size() > 0) {
					// The selector's result replaces this list instead of adding to it, so passing
					// the current paths keeps them chosen.
					intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST,
									mSelectPath);
				}
				startActivityForResult(intent, REQUEST_IMAGE);
			}
		});
		register_btn_add_zhengjian_ok = (Button) findViewById(R.id.register_btn_add_zhengjian_ok);
		register_btn_add_zhengjian_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Submitting needs at least one selected path.
				if (mSelectPath != null && mSelectPath.size() > 0) {
					uploadImage();
				} else {
					Toast.makeText(DoctorRegisterWaitingActivity.this,
							"请选择图片，再提交。", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	protected void uploadImage() {

		// A new dialog and HttpUtils are created on each call.
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.show();
		dialog.setMessage("数据正在提交...");
		http = new HttpUtils();

		phoneno = getIntent().getStringExtra("phone");
		// 进行上传图片
		if (mSelectPath.size() > 0) {
			// Resetting here lets a retry count the whole batch again from zero.
			currtNum = 0;
			for (String filePath : mSelectPath) {
				if (currtNum <= mSelectPath.size()) {
					RequestParams params = new RequestParams();
					params.addQueryStringParameter("phone", phoneno);
					File upFile = new File(filePath);
					// If the file is missing, the request is still sent, carrying only the phone
					// parameter.
					if (upFile.exists()) {
						params.addBodyParameter("file", upFile);
					}
					// Requests start one after another without waiting, so they run at the same
					// time and can finish in any order; only the counter decides when all are
					// done.
					http.send(HttpRequest.HttpMethod.POST,
							"http://api.doctor-app.example/nlwl_doctorLi/yishengSQ-uploadImgs.do",
							params, new RequestCallBack<String>() {
								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									// 全部上传完成后才提示成功
									if (++currtNum == mSelectPath.size()) {
										dialog.dismiss();
										Toast.makeText(DoctorRegisterWaitingActivity.this,
												"提交成功，我们会尽快审核您的资料。", Toast.LENGTH_LONG).show();
										finish();
									}
								}

								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									// A failure closes the dialog and leaves the screen open;
									// submitting again resends every path.
									dialog.dismiss();
									Toast.makeText(
											DoctorRegisterWaitingActivity.this,
											"网络不给力，请重试。", Toast.LENGTH_SHORT).show();
								}
							});
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
			// The selector returns the complete new selection, including any paths that were
			// preselected.
			ArrayList<String> newSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
			// 按新的选择重排缩略图，去掉取消选择的
			added_imgs.removeAllViews();
			mSelectPath = new ArrayList<String>();
			for (String img : newSelectPath) {
				// 是否已选
				if (!mSelectPath.contains(img)) {
					ImageView imageView = new ImageView(this);
					// Thumbnails are 110 by 110 pixels with a 10-pixel left margin.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(110, 110);
					lp.setMargins(10, 0, 0, 0);
					imageView.setLayoutParams(lp);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					added_imgs.addView(imageView);

					File cardImFile = new File(img);
					if (cardImFile.exists()) {
						// Picasso loads only files that exist; a missing file leaves an empty
						// thumbnail that still responds to a long press.
						Picasso.with(this).load(cardImFile).resize(110, 110).into(imageView);
					}
					imageView.setOnLongClickListener(new ImgLongClick(imageView,img));
				}
			}
			// The selector's list becomes the current selection, which uploads and long presses
			// then use.
			mSelectPath = newSelectPath;
		}
	}

	// 长按隐藏图片并从已选列表中移除
	private class ImgLongClick implements View.OnLongClickListener{

		private ImageView imageView;
		private String img;
		
		public ImgLongClick(ImageView imageView, String img) {
			super();
			this.imageView = imageView;
			this.img = img;
		}

		/**
		 * Hides the view rather than removing it from the row, and removes the path so uploads and
		 * the next selector launch skip it. Returning true consumes the long press.
		 */
		@Override
		public boolean onLongClick(View arg0) {
			imageView.setVisibility(View.GONE);
			if (mSelectPath.contains(img)) {
				mSelectPath.remove(img);
			}
			return true;
		}
	}
}
