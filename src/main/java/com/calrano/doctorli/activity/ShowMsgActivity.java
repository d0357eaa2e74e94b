/*
 * Shows one article fetched by the msgId intent extra: initView binds the views and, when isAdv is
 * set, hides the like, share and summary views; initData then posts the id and fills the title,
 * date, summary, HTML content, counts and a header image sized to the screen width. Tapping like
 * posts the id to the like endpoint and then re-fetches the detail to refresh the count. Sharing
 * reuses the title, content and imgPath stored by the detail request. Leaving through the back
 * icon or the back key returns RESULT_OK with a hasDianzan flag saying whether a like succeeded
 * here.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctorli.MainActivity;
import com.calrano.doctorli.R;
import com.calrano.doctorli.util.AsyncImageLoader;

public class ShowMsgActivity extends Activity implements View.OnClickListener {
	private ImageView hea_list_back1;
	private ImageView article_detail_peitu;
	private TextView tv_article_detail_title;
	private TextView tv_article_detail_summary;
	private TextView tv_article_detail_date;
	private TextView tv_article_detail_content;
	private TextView tv_detail_dianzan;
	private TextView tv_detail_fenxiang;
	private String msgId;
	private AsyncImageLoader asyncImageLoader;
	private HttpUtils http;
	private String title;
	private String summary;
	private String content;
	private String imgPath;
	private boolean hasDianzan;
	private LinearLayout msg_detail_progressbar;
	private boolean isAdv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showmessage);
		// isAdv must be read before initView, which hides views based on it and attaches click
		// listeners only to the views left visible.
		isAdv = getIntent().getBooleanExtra("isAdv", false);
		initView();
		initData();
	}

	private void initData() {
		// Kept in a field because the like request and updateDianzanNum send it again as appID.
		msgId = getIntent().getStringExtra("msgId");
		Log.i("123", "id:" + msgId);
		// 获取数据。
		final RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("appID", msgId);

		// This instance is reused by the like request and updateDianzanNum.
		http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://server.example/nlwl_doctorLi/m-getDetailForAPP.do", rp,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ShowMsgActivity.this, "网络不给力，请重试.",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						JSONObject msg = JSONObject
								.parseObject(data.result);
						String code = msg.getString("code");
						// A code of "0" closes the screen; any other code, including a missing
						// one, falls through to reading the model.
						if (!TextUtils.isEmpty(code) && TextUtils.equals("0", code)) {
							finish();
						}else{
							JSONObject jsonModel = msg.getJSONObject("model");
					
							// Without a model nothing is filled in and the progress overlay stays
							// visible.
							if(jsonModel!=null){
								dianzanNum = jsonModel.getIntValue("dianzanNum");
								Log.i("123", "点赞数:" + dianzanNum);
								tv_detail_dianzan.setText(dianzanNum+"");
								tv_detail_fenxiang.setText(jsonModel
										.getIntValue("fenxiangNum") + "");
								title = jsonModel.getString("title");
								tv_article_detail_title.setText(title);
								// The date line is the type text, a middle dot, then only the
								// first ten characters of createTimeStr.
								tv_article_detail_date.setText(jsonModel
										.getString("typeStr")
										+ " · "
										+ jsonModel.getString("createTimeStr")
												.substring(0, 10));
								summary = jsonModel.getString("summary");
								tv_article_detail_summary.setText(summary);
								// The decoded markup is kept raw in content for the share text,
								// while the view gets it rendered by Html.fromHtml.
								content=htmlspecialcharsDecode(jsonModel.getString("content"));
								tv_article_detail_content.setText(Html
										.fromHtml(htmlspecialcharsDecode(jsonModel.getString("content"))));
								// imgPath is relative to the server base; the full URL is also
								// used as the share image.
								imgPath = "http://server.example/nlwl_doctorLi/"
										+ jsonModel.getString("imgPath");
								
								DisplayMetrics dm = new DisplayMetrics();
								WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
						        wm.getDefaultDisplay().getMetrics(dm);
						        int screenWidth = dm.widthPixels;
						        // The image height is 56% of the screen width, e.g. 1080 px gives
						        // (int) 604.8 = 604.
						        final int imgHeight = (int) (screenWidth * 0.56);
								loadImg(imgPath, screenWidth, imgHeight);
								// The overlay is hidden once the image load has started, not when
								// it finishes.
								msg_detail_progressbar.setVisibility(View.GONE);
							}
						}
					}

					private void loadImg(String imgPath, final int screenWidth,
							final int imgHeight) {
						// If loadDrawable returns a drawable it is applied at once without
						// resizing the view; otherwise the callback applies the drawable later and
						// sizes the view to screenWidth by imgHeight.
						Drawable cacheImg = asyncImageLoader.loadDrawable(
								imgPath, new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(Drawable imageDrawable) {
										article_detail_peitu.setImageDrawable(imageDrawable);
										final ViewGroup.LayoutParams params = article_detail_peitu
												.getLayoutParams();
										params.width = screenWidth;
										params.height = imgHeight;
										article_detail_peitu.setLayoutParams(params);
										article_detail_peitu.setScaleType(ImageView.ScaleType.FIT_XY);
									}
								});
						if (cacheImg != null) {
							article_detail_peitu.setImageDrawable(cacheImg);
							article_detail_peitu.setScaleType(ImageView.ScaleType.FIT_XY);
						}
					}
				});
	}

	private void initView() {
		asyncImageLoader = new AsyncImageLoader(this);
		msg_detail_progressbar = (LinearLayout) findViewById(R.id.msg_detail_progressbar);
		hea_list_back1 = (ImageView) findViewById(R.id.hea_list_back1);
		article_detail_peitu = (ImageView) findViewById(R.id.article_detail_peitu);
		tv_detail_dianzan = (TextView) findViewById(R.id.tv_detail_dianzan);
		tv_detail_fenxiang = (TextView) findViewById(R.id.tv_detail_fenxiang);
		tv_article_detail_summary= (TextView) findViewById(R.id.tv_article_detail_summary);
		if(isAdv){
			tv_detail_dianzan.setVisibility(View.GONE);
			tv_detail_fenxiang.setVisibility(View.GONE);
			tv_article_detail_summary.setVisibility(View.GONE);
		}
		tv_article_detail_title = (TextView) findViewById(R.id.tv_article_detail_title);
		tv_article_detail_date = (TextView) findViewById(R.id.tv_article_detail_date);
		tv_article_detail_content = (TextView) findViewById(R.id.tv_article_detail_content);
		hea_list_back1.setOnClickListener(this);		
		// For ad content these views are gone, so they never get a click listener.
		if (tv_detail_dianzan.getVisibility() == View.VISIBLE) {
			tv_detail_dianzan.setOnClickListener(this);
		}
		if (tv_detail_fenxiang.getVisibility() == View.VISIBLE) {
			tv_detail_fenxiang.setOnClickListener(this);
		}
	}

	/**
	 * Uses the title, content and imgPath fields, which stay null until the detail request has
	 * succeeded.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);
		oks.setTitleUrl("http://www.baidu.com");
		oks.setText(content);
		oks.setImageUrl(imgPath);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://sharesdk.cn");
		oks.show(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hea_list_back1:
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			// Tells the caller whether a like succeeded during this visit.
			intent.putExtra("hasDianzan", hasDianzan);
			setResult(Activity.RESULT_OK,intent);
			finish();
			break;
		case R.id.tv_detail_dianzan:
			final RequestParams rp = new RequestParams();
			rp.addQueryStringParameter("appID", msgId);
			http.send(HttpRequest.HttpMethod.POST, "http://server.example/nlwl_doctorLi/m-dianzan.do", rp,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(ShowMsgActivity.this, "网络不给力，稍后再试。",
									Toast.LENGTH_SHORT).show();
						}

						public void onSuccess(ResponseInfo<String> responseInfo) {
							Toast.makeText(ShowMsgActivity.this, "点赞成功，感谢您的认同！",
									Toast.LENGTH_SHORT).show();
							// The count is not incremented locally; updateDianzanNum re-reads it
							// from the server.
							tv_detail_dianzan.setSelected(true);
							updateDianzanNum();
							hasDianzan=true;
						}
					});
			break;
		case R.id.tv_detail_fenxiang:
			showShare();
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Routes the back key through the same path, so the hasDianzan result is set there too.
		onClick(hea_list_back1);
	}
	/**
	 * Holds the count from the first load; updateDianzanNum writes only the view, not this field.
	 */
	private int dianzanNum;
	private void updateDianzanNum() {
		final RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("appID", msgId);

		http.send(HttpRequest.HttpMethod.POST, "http://server.example/nlwl_doctorLi/m-getDetailForAPP.do", rp,
				new RequestCallBack<String>() {
			
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ShowMsgActivity.this, "网络不给力，请重试.",
								Toast.LENGTH_SHORT).show();
					}
	
					@Override
					public void onSuccess(ResponseInfo<String> data) {
						JSONObject msg = JSONObject
								.parseObject(data.result);
						String code = msg.getString("code");
						// Same code handling as the initial load: "0" closes the screen.
						if (!TextUtils.isEmpty(code) && TextUtils.equals("0", code)) {
							finish();
						}else{
							final JSONObject jsonModel = msg.getJSONObject("model");
					
							if(jsonModel!=null){
								// The new count is posted to the UI thread through runOnUiThread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										tv_detail_dianzan.setText(jsonModel.getIntValue("dianzanNum")+"");
									}
								});	
							}
						}
					}
				});
	}
	
	/**
	 * Turns four escaped entities back into characters. Because &amp; is replaced first,
	 * "&amp;lt;" becomes "&lt;" and then "<". These patterns contain no regex metacharacters, so
	 * replaceAll matches them literally.
	 */
	private String htmlspecialcharsDecode(String str)
	{
	str=str.replaceAll("&amp;", "&");
	str=str.replaceAll("&lt;", "<");
	str=str.replaceAll("&gt;", ">");
	str=str.replaceAll("&quot;", "\"");
	return str;
	}
	
	}
