/*
 * Shows the profile of the doctor passed in the "doctor" intent extra, fills static details from
 * that object and loads reviews and service counters from the server. onCreate prepares the round
 * placeholder portrait and the shared progress dialog, then initView binds views and reads the
 * doctor; if it is absent the activity finishes and no requests are sent. initDate fills the
 * review list and initFuwu fills three counters, each through an asynchronous GET whose callback
 * updates views. Click handlers open a registration-fee dialog leading to payment, send a follow
 * request, open the review screen, or open the full doctor detail page.
 */
package com.calrano.doctorli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChat;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctorli.App;
import com.calrano.doctorli.LocalUserInfo;
import com.calrano.doctorli.MainActivity;
import com.calrano.doctorli.R;
import com.calrano.doctorli.adaptor.PingLunAdapter;
import com.calrano.doctorli.model.Doctor;
import com.calrano.doctorli.model.Pinglun;
import com.calrano.doctorli.util.BitmapUtils;
import com.calrano.doctorli.util.LoadDataFromServer;
import com.calrano.doctorli.util.LoadUserAvatar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads avatars through avatarLoader into the sdcard "doctorli" folder and passes the same Doctor
 * object on to the payment and detail screens.
 */
public class DoctorHomeActivity extends Activity implements OnClickListener {
	private RelativeLayout rl_title;
	private RelativeLayout rl_doc_desc;
	private TextView tv_title;
	private RelativeLayout doctor_yonghupingjia;
	private ImageView iv_doc_back;
	private Doctor doctor;
	private ImageView doctor_home_webimageview_avatar;
	private TextView doctor_home_textview_name;
	private TextView doctor_home_textview_zhuanke;
	private TextView doctor_home_textview_zhicheng;
	private TextView doctor_home_textview_hospital;
	private TextView doctor_home_button_guahao;
	private TextView doctor_home_button_follow;
	private TextView doctor_detail_info_techang;
	private ListView doctor_list_lv;
	private TextView doctor_home_is_arbiter;
	private HttpUtils http;
	private TextView doctor_home_tv_fsnum;
	private TextView doctor_home_tv_fwnum;
	private TextView doctor_home_tv_tjnum;
	private LoadUserAvatar avatarLoader;
	/**
	 * Rounded placeholder shared by the header avatar and the registration dialog whenever the
	 * doctor has no avatar path; it is built once in onCreate.
	 */
	Bitmap default_doc_portrait = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_home);
		// The dialog is created before initView so the follow handler can use it. The placeholder
		// is decoded before initView because initView puts it on the header avatar at once.
		progressDialog = new ProgressDialog(this);
		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		avatarLoader = new LoadUserAvatar(this,
				sdcardPath + "/doctorli/");
		default_doc_portrait = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_doc_portrait);
		default_doc_portrait = BitmapUtils.toRoundBitmap(default_doc_portrait);
		initView();
		// initView has already called finish() in this case; returning here stops initDate and
		// initFuwu, which read the doctor's phone.
		if (doctor == null) {
			return;
		}
		initDate();
		initFuwu();
	}

	private void initView() {
		doctor_list_lv = (ListView) findViewById(R.id.doctor_list_lv);
		rl_title = (RelativeLayout) findViewById(R.id.doc_home_title);
		rl_title.setOnClickListener(this);
		iv_doc_back = (ImageView) findViewById(R.id.iv_doc_back);
		iv_doc_back.setOnClickListener(this);
		rl_doc_desc = (RelativeLayout) findViewById(R.id.rl_doc_desc);
		rl_doc_desc.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// The doctor arrives as a Serializable extra. Every later use of the doctor field depends
		// on this assignment, so the field must be read before any listener can fire.
		doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		if (doctor == null) {
			finish();
			return;
		}
		tv_title.setText(doctor.getName());

		doctor_home_webimageview_avatar = (ImageView) findViewById(R.id.doctor_home_webimageview_avatar);
		doctor_home_webimageview_avatar.setImageBitmap(default_doc_portrait);
		doctor_home_textview_name = (TextView) findViewById(R.id.doctor_home_textview_name);
		doctor_home_textview_name.setText(doctor.getName());
		doctor_home_textview_zhuanke = (TextView) findViewById(R.id.doctor_home_textview_zhuanke);
		doctor_home_textview_zhuanke.setText(doctor.getZhuankeStr());
		doctor_home_textview_zhicheng = (TextView) findViewById(R.id.doctor_home_textview_zhicheng);
		doctor_home_textview_zhicheng.setText(doctor.getZhichengStr());
		doctor_home_textview_hospital = (TextView) findViewById(R.id.doctor_home_textview_hospital);
		doctor_home_textview_hospital.setText(doctor.getAtHospitalStr());
		doctor_detail_info_techang = (TextView) findViewById(R.id.doctor_detail_info_techang);

		doctor_home_tv_fsnum = (TextView) findViewById(R.id.doctor_home_tv_fsnum);
		doctor_home_tv_fwnum = (TextView) findViewById(R.id.doctor_home_tv_fwnum);
		doctor_home_tv_tjnum = (TextView) findViewById(R.id.doctor_home_tv_tjnum);

		doctor_home_button_guahao = (TextView) findViewById(R.id.doctor_home_button_guahao);
		doctor_home_button_guahao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The custom layout is set after show() so it replaces the content the AlertDialog
				// installs when it is shown; findViewById is then called on the window, not the
				// activity.
				AlertDialog dialog = new AlertDialog.Builder(
						DoctorHomeActivity.this).create();
				dialog.show();
				Window window = dialog.getWindow();
				window.setContentView(R.layout.guahao_alertdialog);
				TextView tv_doc_name_zhicheng = (TextView) window
						.findViewById(R.id.tv_doc_name_zhicheng);
				TextView tv_guahao_feiyong = (TextView) window
						.findViewById(R.id.tv_guahao_feiyong);
				ImageView doctor_webimageview_avatar = (ImageView) window
						.findViewById(R.id.doctor_webimageview_avatar);
				Button bt_guahao_go = (Button) window
						.findViewById(R.id.bt_guahao_go);
				tv_doc_name_zhicheng.setText(doctor.getName() + " "
						+ doctor.getZhichengStr());
				// Shows the registration price followed by "/次", for example a price of 20 reads
				// "20/次".
				tv_guahao_feiyong.setText(doctor.getGuahaoPrice() + "/次");
				/**
				 * 使用加载的头像
				 */
				String imgPath = doctor.getTouxiang();
				if (TextUtils.isEmpty(imgPath)) {
					doctor_webimageview_avatar
							.setImageBitmap(default_doc_portrait);
				} else {
					showUserAvatar(doctor_webimageview_avatar, imgPath);
				}
				bt_guahao_go.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Confirming hands the same doctor to SelectPayWayActivity and cancels the
						// dialog so it is gone when the user comes back.
						Intent intent = new Intent(DoctorHomeActivity.this,
								SelectPayWayActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("doctor", doctor);
						intent.putExtras(bundle);
						startActivity(intent);
						dialog.cancel();

					}
				});
			}
		});

		doctor_home_button_follow = (TextView) findViewById(R.id.doctor_home_button_follow);
		doctor_home_button_follow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Following needs a logged-in chat session. It also stops a user following their
				// own number, compared with login_name, and skips doctors already in the contacts
				// map, keyed by phone.
				if (EMChat.getInstance().isLoggedIn()) {

					String myPhone = LocalUserInfo.getInstance(
							DoctorHomeActivity.this).getUserInfo("login_name");
					String docPhone = doctor.getPhone();
					if (TextUtils.equals(docPhone, myPhone)) {
						Toast.makeText(DoctorHomeActivity.this, "自己不允许添加自己关注",
								Toast.LENGTH_SHORT).show();
					} else if (App.getInstance().getContactsMap() != null
							&& App.getInstance().getContactsMap()
									.containsKey(docPhone)) {
						Toast.makeText(DoctorHomeActivity.this,
								"该医生已经在您的关注列表里",
								Toast.LENGTH_SHORT).show();
					} else {
						String sendingText = getResources().getString(
								R.string.Is_sending_a_request);
						progressDialog.setMessage(sendingText);
						progressDialog.setCanceledOnTouchOutside(false);
						// The button stays disabled and the progress dialog visible until the
						// server callback or the catch block restores them, so one follow request
						// runs at a time.
						doctor_home_button_follow.setEnabled(false);
						progressDialog.show();

						try {
							runOnUiThread(new Runnable() {
								public void run() {
									Map<String, String> map = new HashMap<String, String>();
									// Sends the app's login name as usertel and the doctor's phone
									// as friendtel.
									map.put("usertel", App
											.getInstance()
											.getLoginName());
									map.put("friendtel",
											doctor.getPhone());
									LoadDataFromServer task = new LoadDataFromServer(
											DoctorHomeActivity.this,
											"http://doctor-api.example/nlwl_doctorLi/addFriendSingle.do",
											map);
									task.getData(new LoadDataFromServer.DataCallBack() {

										@Override
										@SuppressLint("ShowToast")
										public void onDataCallBack(
												JSONObject data) {
											// The server's code decides the outcome: 1 means sent,
											// and the main screen refreshes its contact data; 2
											// means the user is not logged in or the doctor does
											// not exist; any other value is a generic error. All
											// three branches then dismiss the dialog and re-enable
											// the button.
											int code = data
													.getInteger("code");
											System.out.println(code);
											if (code == 1) {
												String successText = getResources()
														.getString(
																R.string.send_successful);
												Toast.makeText(
														getApplicationContext(),
														successText,
														Toast.LENGTH_LONG)
														.show();
												MainActivity.instance
														.refresh();// 刷新界面
											} else if (code == 2) {
												Toast.makeText(
														getApplicationContext(),
														"用户未登录或医生不存在！",
														Toast.LENGTH_LONG)
														.show();
											} else {
												Toast.makeText(
														getApplicationContext(),
														"加关注出错",
														Toast.LENGTH_LONG)
														.show();
											}
											progressDialog.dismiss();
											doctor_home_button_follow.setEnabled(true);
										}
									});
								}
							});
						} catch (final Exception e) {
							// Restores the dialog and button in the same way as the callback, and
							// appends the exception message to the failure text.
							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									doctor_home_button_follow.setEnabled(true);
									String failureText = getResources()
											.getString(
													R.string.Request_add_buddy_failure);
									Toast.makeText(
											getApplicationContext(),
											failureText + e.getMessage(),
											Toast.LENGTH_LONG).show();
								}
							});
						}
					}

				} else {
					Toast.makeText(DoctorHomeActivity.this.getApplicationContext(),
							"您还没有登陆请登陆后再进行操作！", Toast.LENGTH_LONG)
							.show();
				}

			}
		});
		// Removes everything from a "<" to the nearest following ">" and every newline, so
		// "<p>Heart\ndisease</p>" becomes "Heartdisease".
		doctor_detail_info_techang.setText(doctor.getTechang().replaceAll(
				"\\<.*?>|\\n", ""));

		doctor_yonghupingjia = (RelativeLayout) findViewById(R.id.doctor_yonghupingjia);
		doctor_yonghupingjia.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reviews need a login; the review screen gets only the doctor's phone, as
				// "dphone".
				if (EMChat.getInstance().isLoggedIn()) {
					Intent intent = new Intent(DoctorHomeActivity.this,
							PingJiaActivity.class);
					intent.putExtra("dphone", doctor.getPhone());
					startActivity(intent);
				} else {
					Toast.makeText(DoctorHomeActivity.this.getApplicationContext(),
							"您还没有登陆请登陆后再进行操作！", Toast.LENGTH_LONG)
							.show();
				}

			}
		});

		/**
		 * 使用加载的头像
		 */
		String imgPath = doctor.getTouxiang();
		// Uses the placeholder when there is no avatar path, otherwise a download that may first
		// show a cached image.
		if (TextUtils.isEmpty(imgPath)) {
			doctor_home_webimageview_avatar
					.setImageBitmap(default_doc_portrait);
		} else {
			showUserAvatar(doctor_home_webimageview_avatar, imgPath);
		}

	}

	/**
	 * Turns the relative avatar path into a full URL and tags the ImageView with it. The download
	 * callback compares the view's tag with that exact String object, so an image that arrives
	 * after the view was tagged with another URL is dropped.
	 */
	private void showUserAvatar(ImageView icon, String avatar) {
		final String url_avatar = "http://doctor-api.example/nlwl_doctorLi/" + avatar;
		icon.setTag(url_avatar);

		if (url_avatar != null && !url_avatar.equals("")) {
			Bitmap bitmap = avatarLoader.loadImage(icon, url_avatar,
					new LoadUserAvatar.ImageDownloadedCallBack() {

						@Override
						public void onImageDownloaded(ImageView imageView,
								Bitmap bitmap) {
							if (imageView.getTag() == url_avatar) {
								imageView
										.setImageBitmap(toRoundBitmap(bitmap));
							}

						}
					});
			// A non-null return means the loader already had the image, so it is shown round at
			// once without waiting for the callback.
			if (bitmap != null) {
				icon.setImageBitmap(toRoundBitmap(bitmap));
			}
		}

	}

	/**
	 * Draws a gray circle with diameter equal to the shorter side, then draws the source over it
	 * with SRC_IN, which keeps source pixels only where the circle is opaque. For a 200x100 bitmap
	 * r is 100, the whole image is scaled into the 100x100 square at the top-left, and the rest of
	 * the 200x100 result stays transparent.
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int r = 0;
		if (width > height) {
			r = height;
		} else {
			r = width;
		}
		Bitmap backgroundBmp = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(backgroundBmp);
		Paint paint = new Paint();
		paint.setColor(Color.GRAY);
		paint.setAntiAlias(true);
		RectF rect = new RectF(0, 0, r, r);
		// A corner radius of half the side turns the square into a circle; r / 2 is integer
		// division, so for r = 101 the radius is 50.
		canvas.drawRoundRect(rect, r / 2, r / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(bitmap, null, rect, paint);
		return backgroundBmp;
	}

	@Override
	public void onClick(View v) {
		// The title bar and the back arrow both close the screen; the description row opens
		// DoctorDetailActivity with the same doctor.
		switch (v.getId()) {
		case R.id.rl_doc_desc:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("doctor", doctor);
			intent.setClass(this, DoctorDetailActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.doc_home_title:
			this.finish();
			break;
		case R.id.iv_doc_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by the follow handler and its callbacks; created in onCreate.
	 */
	ProgressDialog progressDialog;

	/**
	 * Requests all reviews for the doctor's phone and sets a new PingLunAdapter on the list each
	 * time. If the response has no "rows" array, the list keeps its current adapter. On network
	 * failure only a toast is shown.
	 */
	public void initDate() {

		http = new HttpUtils();
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("dphone", doctor.getPhone());
		http.send(HttpRequest.HttpMethod.GET,
				"http://doctor-api.example/nlwl_doctorLi/yishengSQ-getAllPinglun.do", rp,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String msg) {
						Toast.makeText(DoctorHomeActivity.this, "网络不给力，请重试.",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						JSONObject jo = JSONObject.parseObject(arg0.result);
						JSONArray jsonlist = jo.getJSONArray("rows");
						List<Pinglun> result = new ArrayList<Pinglun>();
						if (jsonlist != null) {
							// Each row becomes a Pinglun holding its id, reviewer phone, review
							// type text, content and doctor phone, in server order.
							for (int i = 0; i < jsonlist.size(); i++) {
								JSONObject jo1 = jsonlist.getJSONObject(i);
								Pinglun pl = new Pinglun();
								pl.setId(jo1.getIntValue("id"));
								pl.setUphone(jo1.getString("uphone"));
								pl.setPjTypeStr(jo1.getString("pjTypeStr"));
								pl.setContent(jo1.getString("content"));
								pl.setDphone(jo1.getString("dphone"));
								result.add(pl);
							}
							if (result != null) {
								PingLunAdapter adapter = new PingLunAdapter(
										DoctorHomeActivity.this, result);
								doctor_list_lv.setAdapter(adapter);
							}
						}
					}

				});

	}

	/**
	 * Fetches the doctor's totals and shows haoyouCount, fuwuCount and tuijianCount in the fsnum,
	 * fwnum and tjnum views. It shares the http field with initDate, and each call replaces that
	 * field.
	 */
	public void initFuwu() {

		http = new HttpUtils();
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("dphone", doctor.getPhone());
		http.send(HttpRequest.HttpMethod.GET,
				"http://doctor-api.example/nlwl_doctorLi/order-getAllCount.do", rp,
				new RequestCallBack<String>() {
					// On failure the counters keep whatever text the layout gives them.
					@Override
					public void onFailure(HttpException arg0, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						JSONObject js = JSONObject.parseObject(arg0.result);
						doctor_home_tv_fsnum.setText(js
								.getString("haoyouCount"));
						doctor_home_tv_fwnum.setText(js.getString("fuwuCount"));
						doctor_home_tv_tjnum
								.setText(js.getString("tuijianCount"));
					}

				});

	}

	/**
	 * With the call in onCreate, the reviews are requested twice when the screen first starts, and
	 * again each time it returns to the foreground, for example after leaving the review screen.
	 */
	@Override
	protected void onResume() {
		initDate();
		super.onResume();
	}
}
