/*
 * A screen that either shows one stored health record read-only or lets the user create a new one,
 * depending on the "flag" string in the intent's "bundle" extra. With "show", the BingLi passed in
 * the bundle fills the text box and each of its image paths becomes a thumbnail loaded from the
 * server. With any other flag, the screen first requests a uuid from the server and lets the user
 * pick up to 4 images. On confirm, it uploads each image with the phone and that uuid, then posts
 * the text content under the same uuid. The fields id, mSelectPath, count and content carry state
 * between these asynchronous steps.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctorli.LocalUserInfo;
import com.calrano.doctorli.R;
import com.calrano.doctorli.model.BingLi;
import com.calrano.doctorli.util.LoadUserAvatar;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/*用户新增健康文档界面*/
public class UserAddNewHealthyFileActivity extends Activity implements View.OnClickListener{
	/**
	 * Request code for the image selector; onActivityResult only handles results carrying this
	 * code.
	 */
	private static final int REQUEST_IMAGE = 2;
	private ImageView iv_user_add_healthy_back;
	private TextView healthy_addpic,healthy_add_ok,healthy_add_cancel,add_help_tishi;
	/**
	 * Counts successful image uploads in the current submit round; uploadJiankangFiles resets it
	 * to 0 before sending.
	 */
	private int count = 0;
	/**
	 * Local file paths of the chosen images. The selector result replaces it, a long press removes
	 * entries, and fetchImgs sends it back as the default selection.
	 */
	private ArrayList<String> mSelectPath = new ArrayList<String>();
	private String phone;
	private HttpUtils http;
	private EditText healthy_add_content;
	/**
	 * Server-issued uuid that ties the image uploads to the record post; it stays null until
	 * getNewId's request succeeds.
	 */
	private String id;
	private String flag;
	private Bundle bundle;
	
	private String content;
	private ProgressDialog dialog;
	private LinearLayout lv_healthy_imgs;
	/**
	 * Static, so one loader is shared by every instance of this screen; it is created only in show
	 * mode, which is the only mode that calls loadImg.
	 */
	public static LoadUserAvatar avatarLoader;
	private BingLi bl;
	/**
	 * Relative image paths of the record being shown; null when the record came without an image
	 * list.
	 */
	private List<String> imgPath = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter_addnew_healthy_files);
		initView();
		initData();
	}
	private void initView() {
		dialog = new ProgressDialog(UserAddNewHealthyFileActivity.this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		lv_healthy_imgs = (LinearLayout)findViewById(R.id.lv_healthy_imgs);
		
		iv_user_add_healthy_back = (ImageView) findViewById(R.id.iv_user_add_healthy_back);
		healthy_add_content = (EditText) findViewById(R.id.healthy_add_content);
		healthy_addpic = (TextView) findViewById(R.id.healthy_addpic);
		healthy_add_ok = (TextView) findViewById(R.id.healthy_add_ok);
		healthy_add_cancel=(TextView) findViewById(R.id.healthy_add_cancel);
		add_help_tishi = (TextView)findViewById(R.id.add_help_tishi);
		
		iv_user_add_healthy_back.setOnClickListener(this);
		healthy_addpic.setOnClickListener(this);
		healthy_add_ok.setOnClickListener(this);
		healthy_add_cancel.setOnClickListener(this);
	}
	
	private void initData() {
		http = new HttpUtils(); 
		// Callers must supply this extra: the list screen passes "show" with a record, or "add"
		// for a new one.
		bundle = getIntent().getBundleExtra("bundle");
		
		flag =bundle.getString("flag") ;
		if(!TextUtils.isEmpty(flag) && "show".equals(flag)){
			if(avatarLoader == null){
				avatarLoader = new LoadUserAvatar(this);
			}
			healthy_addpic.setVisibility(View.GONE);
			healthy_add_ok.setVisibility(View.GONE);
			healthy_add_cancel.setVisibility(View.GONE);
			add_help_tishi.setVisibility(View.GONE);
			// The record was serialized into the bundle by the list screen's item click.
			bl = (BingLi) bundle.getSerializable("bl");
			healthy_add_content.setText(bl.getContent());
			healthy_add_content.setEnabled(false);
			//有图片 也有内容
			imgPath = bl.getImgList();
			dialog.setMessage("数据加载中...");
			dialog.show();
			if(imgPath!=null){
				for (final String img : imgPath) {
					ImageView imageView = new ImageView(UserAddNewHealthyFileActivity.this);
					
					// Each thumbnail is 160x160 pixels with a 10-pixel left margin, added in order
					// to the horizontal container.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(160, 160);
					lp.setMargins(10, 0, 0, 0);
					imageView.setLayoutParams(lp);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					lv_healthy_imgs.addView(imageView);
					// Stored paths are relative, so each is prefixed with the server base address;
					// the same full address is what the big-image screen receives.
					loadImg("http://app.example/nlwl_doctorLi/"+img, imageView);
					dialog.dismiss();
					final String cachePath = "http://app.example/nlwl_doctorLi/"+img;
					
					imageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(UserAddNewHealthyFileActivity.this,ShowBigImgActivity.class);
							intent.putExtra("cachePath", cachePath);
							startActivity(intent);
						}
					});
				}
			}
			dialog.dismiss();
		}else{
		
			healthy_addpic.setVisibility(View.VISIBLE);
			healthy_add_ok.setVisibility(View.VISIBLE);
			healthy_add_cancel.setVisibility(View.VISIBLE);
			add_help_tishi.setVisibility(View.VISIBLE);
			healthy_add_content.setEnabled(true);
			// The login name from local user info is the account key sent with every upload and
			// with the record post.
			phone = LocalUserInfo.getInstance(UserAddNewHealthyFileActivity.this).getUserInfo("login_name");
			// id is never set before this point, so opening the add screen always requests a fresh
			// uuid.
			if(id==null || "".equals(id)){
				getNewId();
			}
		}
		
		
	}
	//加载图片
	private void loadImg(final String imagePath,ImageView imgview){
		// The tag marks which address this view currently wants, so a late download callback can
		// be ignored if the view was reused.
		imgview.setTag(imagePath);
		if(imagePath!=null&&!imagePath.equals("")){
			 // loadImage may return a cached bitmap at once; otherwise the callback sets it after
			 // the download. The callback compares the tag by reference, and that matches because
			 // the same String object was stored.
			 Bitmap bitmap = avatarLoader.loadImage(imgview, imagePath, new LoadUserAvatar.ImageDownloadedCallBack() {
				@Override
				public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
					if(imageView.getTag() == imagePath){
						imageView.setImageBitmap(bitmap);
					}
				}
			});
			 if(bitmap != null)
				 imgview.setImageBitmap(bitmap);
		 }
	}
	//获取根据服务器返回id 创建健康档案
	private void getNewId(){
		// The request is asynchronous: id only gets the "uuid" field of the JSON response later,
		// which is why uploadJiankangFiles checks id again before sending.
		http.send(HttpRequest.HttpMethod.GET, "http://app.example/nlwl_doctorLi/zx-newZiXunUUID.do", new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject json = JSONObject.parseObject(responseInfo.result);
				
				id = json.getString("uuid");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(UserAddNewHealthyFileActivity.this, "网络不给力，请 重试。", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back and cancel both close the screen without saving anything.
		case R.id.iv_user_add_healthy_back:
			finish();
			break;
		case R.id.healthy_addpic:
			fetchImgs();
			break;
		
		case R.id.healthy_add_ok:
			uploadJiankangFiles();
			break;
		case R.id.healthy_add_cancel:
			finish();
			break;
		}
	}
	//处理健康信息上传
	private void uploadJiankangFiles() {
		
		// Trimming makes text that is only whitespace count as empty.
		content = healthy_add_content.getText().toString().trim();
		if("".equals(content)){
			Toast.makeText(UserAddNewHealthyFileActivity.this, "请输入必要的文字描述，以便您日后查阅该健康文档。", Toast.LENGTH_SHORT).show();
		}else if(id==null || "".equals(id)){
			// 档案 id 还没取到（请求未答或失败）：再取一次，稍后重试
			getNewId();
			Toast.makeText(UserAddNewHealthyFileActivity.this, "网络不给力，请 重试。", Toast.LENGTH_SHORT).show();
		}else{
			dialog.setMessage("数据提交中...");
			dialog.show();
			// With images selected, the text is posted only from the callback of the last
			// successful upload; without images, it is posted at once.
			if(mSelectPath.size() > 0){
				// Resetting here makes a repeated confirm count from zero again.
				count = 0;
				File upFile;
				for(String filePath : mSelectPath){
					RequestParams params = new RequestParams();
					// phone and uuid go in the query string and the image goes as the multipart
					// "file" body part; a path that no longer exists is sent without a file part.
					params.addQueryStringParameter("phone", phone);
					params.addQueryStringParameter("uuid", id);
					upFile = new File(filePath);
					if(upFile.exists()){
						params.addBodyParameter("file", upFile);
					}
					http.send(HttpRequest.HttpMethod.POST, "http://app.example/nlwl_doctorLi/bl-uploadImgs.do",params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							//最后一张图片上传完成后再提交文字内容
							if(count != mSelectPath.size()-1){
								count++;
							}else{
								sumbitData();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A failed upload does not advance count, so the text is not posted in
							// this round; confirming again re-sends every selected image.
							Toast.makeText(UserAddNewHealthyFileActivity.this, "上传图片出错！", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					});
				}
			}else{
				sumbitData();
			}
		}
	}
	/*数据提交*/
	protected void sumbitData() {
		
		RequestParams params = new RequestParams();
		// Type "1" is the same type the list screen queries with, so the new record appears there.
		params.addQueryStringParameter("type", "1");
		params.addQueryStringParameter("phone", phone);
		params.addQueryStringParameter("content", content);
		params.addQueryStringParameter("uuid",id);
		http.send(HttpRequest.HttpMethod.POST, "http://app.example/nlwl_doctorLi/bl-addBingLi.do", params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(UserAddNewHealthyFileActivity.this, "网络出错了，请重试。", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						JSONObject ret = JSONObject.parseObject(data.result);

						String code = ret.getString("code");
						// The server reports success as code "1"; only then does the screen close.
						if ("1".equals(code)) {
							Toast.makeText(UserAddNewHealthyFileActivity.this, "保存成功。", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
							finish();
						}else{
							Toast.makeText(UserAddNewHealthyFileActivity.this, "保存失败，请重试。", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					}
				});
	}

	//图片选择
	private void fetchImgs() { 
		Intent intent = new Intent(UserAddNewHealthyFileActivity.this, MultiImageSelectorActivity.class);
		// The selector offers the camera, allows up to 4 images and runs in multi-select mode.
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 4);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE,MultiImageSelectorActivity.MODE_MULTI);
		if (mSelectPath != null && mSelectPath.size() > 0) {
			// 选择的图片默认标记为已选中
			intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mSelectPath);
		}
		startActivityForResult(intent, REQUEST_IMAGE);
	}
	/* 图片选择回调 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // 获取返回的图片
        	ArrayList<String> newSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
        	// 按新的选择重排缩略图，去掉取消选择的
        	lv_healthy_imgs.removeAllViews();
        	mSelectPath = new ArrayList<String>();
        	for(final String img:newSelectPath){
        		if(mSelectPath.contains(img)){
        			continue;
        		}
        		ImageView imageView = new ImageView(UserAddNewHealthyFileActivity.this);
        		// Each thumbnail is tagged with its local path.
        		imageView.setTag(img);
        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(160, 160);
				lp.setMargins(10, 0, 0, 0);
				imageView.setLayoutParams(lp);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				lv_healthy_imgs.addView(imageView);
	            final File cardImFile = new File(img);
	            if(cardImFile.exists()){
	            	// Picasso decodes the local file scaled to the 160x160 thumbnail size; a
	            	// missing file leaves an empty view.
	            	Picasso.with(UserAddNewHealthyFileActivity.this).load(cardImFile).resize(160,160).into(imageView);
	            }
	            // A long press drops the image from the selection (see ImgLongClick).
	            imageView.setOnLongClickListener(new ImgLongClick(imageView, img));
	            imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(UserAddNewHealthyFileActivity.this,ShowBigImgActivity.class);
						// The big-image screen gets a file Uri only when the file still exists;
						// otherwise it opens without one.
						if(cardImFile.exists()){
							Uri uri = Uri.fromFile(cardImFile);
							intent.putExtra("uri",uri);
							System.err.println("here need to check why download everytime");
						}
						startActivity(intent);
					}
				});
        	}
        	// The selector's result becomes the new selection that uploads and the next fetchImgs
        	// will use.
        	mSelectPath = newSelectPath;
        	
        	
        }
    }
	/**
	 * Long-press handler for a selected thumbnail. It hides the view rather than removing it, and
	 * deletes the path so the image is neither uploaded nor preselected again. Returning true
	 * consumes the event, so the regular click does not also open the big-image screen.
	 */
	private class ImgLongClick implements View.OnLongClickListener{
		private ImageView image;
		private String img;
		public ImgLongClick(ImageView imageView, String img) {
			image = imageView;
			this.img = img;
		}
		@Override
		public boolean onLongClick(View v) {
			image.setVisibility(View.GONE);
			if(mSelectPath.contains(img)){
				mSelectPath.remove(img);
			}
			return true;
		}
		
	}
	
}
