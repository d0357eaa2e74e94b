/*
 * Lets a logged-in user write a question with up to four images and submit it through a chain of
 * requests. Tapping next calls getCaseID, which fetches a uuid into caseID, then uploadFiles posts
 * each selected image with that uuid, and once the upload callbacks have counted through the list,
 * sumbitData posts the phone, text and uuid. The mSelectPath list is shared by the picker result,
 * the long-click removal on thumbnails and the upload loop. A progress dialog opened in
 * uploadFiles is dismissed on every outcome of the chain.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChat;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctorli.LocalUserInfo;
import com.calrano.doctorli.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class StartAskActivity extends Activity {
	private EditText start_ask_edit_content;
	private TextView tv_start_ask_next;
	private RadioButton start_ask_rb_voice;
	private RadioButton start_ask_rb_keyboard;
	private RadioButton start_ask_rb_picture;
	/**
	 * Request code that ties the picker launch to its handling in onActivityResult.
	 */
	private static final int REQUEST_IMAGE = 2;
	/**
	 * Paths of the chosen images: replaced on each picker result, shrunk by long-clicks, and
	 * iterated by uploadFiles.
	 */
	private ArrayList<String> mSelectPath = new ArrayList<String>();
	
	/**
	 * The same toggleSoftInput call is used to show and to hide the keyboard, so this flag decides
	 * whether the keyboard button is shown as checked.
	 */
	private boolean  isKeyboardOn = false;
	private ImageView iv_start_ask_back;
	/**
	 * Overwritten in sumbitData with the stored login_name.
	 */
	private String phone = "12345678900";
	private LinearLayout lv_ask_imgs;
	private HttpUtils http;
	private String caseID;
	private ProgressDialog dialog;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_ask);
		init();
		initdata();
		start_ask_rb_voice.setVisibility(View.GONE);
	}

	public void init() {
		start_ask_edit_content = (EditText) findViewById(R.id.start_ask_edit_content);
		tv_start_ask_next = (TextView) findViewById(R.id.tv_start_ask_next);

		start_ask_rb_voice = (RadioButton) findViewById(R.id.start_ask_rb_voice);
		start_ask_rb_keyboard = (RadioButton) findViewById(R.id.start_ask_rb_keyboard);
		start_ask_rb_picture = (RadioButton) findViewById(R.id.start_ask_rb_picture);
		iv_start_ask_back = (ImageView) findViewById(R.id.iv_start_ask__result_back);
		lv_ask_imgs = (LinearLayout) findViewById(R.id.lv_ask_imgs);
	}

	@SuppressWarnings("static-access")
	public void initdata() {
		http = new HttpUtils();

		// 设置点击事件
		start_ask_rb_keyboard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isKeyboardOn){
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// Both branches call the same toggle; only the checked state and the flag
					// differ.
					imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
					start_ask_rb_keyboard.setChecked(true);
					isKeyboardOn=true;
				}else{
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
					start_ask_rb_keyboard.setChecked(false);
					isKeyboardOn=false;
				}
			}
		});
		start_ask_rb_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotoDialog();
			}
		});
		iv_start_ask_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_start_ask_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//是否是登陆状态，如果不是，不让提交信息。
				if(EMChat.getInstance().isLoggedIn()){
					// The submit chain starts only with a logged-in chat session; otherwise the
					// user just sees a toast.
					getCaseID();
				}else{
					Toast.makeText(StartAskActivity.this, "您只有登录后才可以使用此功能。", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	protected void uploadFiles() {
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.show();
		dialog.setMessage("正在连接服务器请稍候...");
		// Text is checked after the dialog opens, so an empty or whitespace-only description
		// dismisses it and stops the chain before any upload.
		content = start_ask_edit_content.getText().toString().trim();
		if("".equals(content)){
			Toast.makeText(this, "请输入必要的文字描述，以便医生更好的了解您的病情。", Toast.LENGTH_SHORT).show();
			dialog.dismiss();
		}else{
			if(mSelectPath.size()>0){
				// Each successful upload raises count until it equals size-1, and the next success
				// submits. With three images, successes raise count 0 to 1 to 2, and the third
				// sees 2 and calls sumbitData. A failed upload only dismisses the dialog and shows
				// a toast.
				count = 0;
				for(String filePath:mSelectPath){
					RequestParams params = new RequestParams();
					params.addQueryStringParameter("uuid", caseID);
					File upFile = new File(filePath);
					// A path whose file no longer exists still sends a request, carrying only the
					// uuid.
					if(upFile.exists()){
						params.addBodyParameter("file",upFile);
					}
					// All uploads are started inside the loop without waiting for earlier ones to
					// finish.
					http.send(HttpRequest.HttpMethod.POST, "http://server.example/nlwl_doctorLi/bl-uploadImgs.do", params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if(count!=mSelectPath.size()-1){
								count++;
							}else{
								sumbitData();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dialog.dismiss();
							Toast.makeText(StartAskActivity.this, "上传图片出错！", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}else{
				sumbitData();
			}
		}
	}
	
	/**
	 * Counter shared by all upload callbacks of one submission.
	 */
	private int count = 0;

	
	private void sumbitData() {
		RequestParams rp = new RequestParams();
		// If the stored value is null, phone+"" sends the text "null".
		phone = LocalUserInfo.getInstance(this).getUserInfo("login_name");
		rp.addQueryStringParameter("phone", phone+"");
		rp.addQueryStringParameter("content", content);
		rp.addQueryStringParameter("uuid", caseID);
		
		http.send(HttpRequest.HttpMethod.POST, "http://server.example/nlwl_doctorLi/zx-addZixun.do", rp, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(StartAskActivity.this, "网络出错了，请重试。", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				JSONObject ret = JSONObject.parseObject(data.result);
				String code = ret.getString("code");
				// Only code "1" counts as success and closes the screen; the dialog is dismissed
				// in both branches.
				if("1".equals(code)){
					dialog.dismiss();
					Toast.makeText(StartAskActivity.this, "问题已经提交成功。", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					dialog.dismiss();
					Toast.makeText(StartAskActivity.this, "问题提交失败，请重试。", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void getCaseID() {
		// GET with no parameters; the returned uuid links the image uploads and the final
		// submission.
		http.send(HttpRequest.HttpMethod.GET, "http://server.example/nlwl_doctorLi/zx-newZiXunUUID.do", null,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					};

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					};

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject json = JSONObject.parseObject(responseInfo.result);
						caseID = json.getString("uuid");
						Log.i("123", "caseID:"+caseID);
						uploadFiles();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(StartAskActivity.this, "获取信息失败！", Toast.LENGTH_SHORT).show();
					}
				});

	}
	
	private void showPhotoDialog() {
		Intent intent = new Intent(StartAskActivity.this, MultiImageSelectorActivity.class);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
		// Picker allows multiple images with the camera option, up to four, and starts from the
		// current selection when there is one.
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 4);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
		if (mSelectPath != null && mSelectPath.size() > 0) {
			intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mSelectPath);
		}
		startActivityForResult(intent, REQUEST_IMAGE);
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMAGE) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> newSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
				// 按新的选择重排缩略图，去掉取消选择的
				lv_ask_imgs.removeAllViews();
				mSelectPath = new ArrayList<String>();
				for(final String img:newSelectPath){
					if(!mSelectPath.contains(img)){
						ImageView imageView = new ImageView(StartAskActivity.this);
						// Thumbnails are 110 by 110 px with a 10 px left margin; Picasso loads
						// only files that exist, resized to the same size.
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(110, 110);
						lp.setMargins(10, 0, 0, 0);
						imageView.setLayoutParams(lp);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						lv_ask_imgs.addView(imageView);
						final  File cardImFile = new File(img);
						if(cardImFile.exists()){
							Picasso.with(StartAskActivity.this).
									load(cardImFile)
									.resize(110, 110)
									.into(imageView);
						}
							
						// A long press hides the thumbnail and drops its path; a tap opens
						// ShowBigImgActivity, passing the file Uri under "uri" when the file
						// exists.
						imageView.setOnLongClickListener(new ImgLongClick(imageView,img));
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(StartAskActivity.this, ShowBigImgActivity.class);
								if(cardImFile.exists()){
									Uri uri=Uri.fromFile(cardImFile);
									intent.putExtra("uri", uri);
									System.err.println("here need to check why download everytime");
								}
								startActivity(intent);
							}
						});
					}
				}
				// The picker's own list becomes the selection used by later uploads and long-click
				// removals.
				mSelectPath = newSelectPath;
			}
		}
	}

	/**
	 * Long-click handler that removes one image from the selection. It keeps the view and its path
	 * because the listener is created per thumbnail.
	 */
	private class ImgLongClick implements View.OnLongClickListener{

		private ImageView imageView;
		private String img;

		public ImgLongClick(ImageView imageView,String img){
			this.imageView=imageView;
			this.img=img;
		};
		
		@Override
		public boolean onLongClick(View v) {
			imageView.setVisibility(View.GONE);
			if(mSelectPath.contains(img)){
				// Removes only the first matching path; the contains check means a path already
				// removed is ignored.
				mSelectPath.remove(img);
			}
			// Returning true consumes the long press, so the tap listener does not also fire.
			return true;
		}
	}
}
