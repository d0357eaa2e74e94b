/*
 * Home screen fragment that builds a banner pager sized to the screen width and fills it from a
 * server reply, or from bundled pictures when the reply parses to nothing. Each entry becomes an
 * ImageView whose id is the entry id and whose image loads asynchronously. Once pages exist,
 * ViewPager's private scroller is swapped for a FixedSpeedScroller and a timer starts. The timer
 * thread advances currentIndex and posts to a handler that moves the pager on the main thread.
 * Page-change callbacks keep currentIndex in step with swipes, and a tap opens the entry at
 * currentIndex. Service tiles open other activities or switch to the "knowledge" fragment.
 */
package com.calrano.doctorli.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctorli.MainActivity;
import com.calrano.doctorli.R;
import com.calrano.doctorli.activity.ExpertActivity;
import com.calrano.doctorli.activity.FreeAskActivity;
import com.calrano.doctorli.activity.QuickFindDoctorActivity;
import com.calrano.doctorli.activity.QuickFindHospitalActivity;
import com.calrano.doctorli.activity.SearchInputActivity;
import com.calrano.doctorli.activity.ShowMsgActivity;
import com.calrano.doctorli.adaptor.ViewPagerAdapter;
import com.calrano.doctorli.anim.DepthPageTransformer;
import com.calrano.doctorli.anim.FixedSpeedScroller;
import com.calrano.doctorli.model.MessageModel;
import com.calrano.doctorli.model.User;
import com.calrano.doctorli.util.AsyncImageLoader;
import com.calrano.doctorli.util.BitmapUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint("HandlerLeak")
public class FragmentHome extends Fragment implements ViewPager.OnPageChangeListener {
	
	/**
	 * Index of the page now shown. The timer task, the handler, onPageSelected and the tap
	 * listener all read or write it.
	 */
	private int currentIndex;
	private View view;
	private HttpUtils http;
	private ProgressDialog dialog;
	
	private RelativeLayout doc_service_ask_layout;
	private RelativeLayout doc_service_personal_doctor_layout;
	private RelativeLayout doc_service_find_doc_layout;
	private RelativeLayout doc_service_offlineclinic_layout;
	private RelativeLayout doc_service_yangsheng_layout;
	private RelativeLayout doc_service_meirong_layout;
	private RelativeLayout doc_service_knowledge_layout;
	private RelativeLayout doc_service_professionaldoc_layout;
	
	/**
	 * Bundled banners, used only when the reply parses to no JSON object; their count also bounds
	 * setCurDot and setCurView.
	 */
	private static final int[] pics = {R.drawable.home1,
			R.drawable.home2,
			R.drawable.home3,
			R.drawable.home4,
			R.drawable.home5,
			R.drawable.home6
	};
	private int width;
	private int height;
	private RelativeLayout relativeLayout;
	private FragmentManager fm;

	private AsyncImageLoader asyncImageLoader;
	
	/**
	 * Replaced wholesale by initMsgList on a successful reply.
	 */
	ArrayList<MessageModel> mlist = new ArrayList<MessageModel>();
	private List<User> ulist;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home, container,
				false);
		
		asyncImageLoader = new AsyncImageLoader(getActivity());
		// The banner keeps a fixed aspect ratio with integer division; for example, width 1080
		// gives 1080 * 308 / 556 = 598.
		width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		height = width * 308 / 556;
		relativeLayout = (RelativeLayout)view.findViewById(R.id.relative);
		
		// The cast requires the container's parent layout to be a LinearLayout; any other parent
		// would throw ClassCastException here.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		relativeLayout.setLayoutParams(layoutParams);
		
		// The list must exist before getPicData, because the reply callback appends pages to it.
		views = new ArrayList<View>();

		vp = (ViewPager) view.findViewById(R.id.viewpager);
		vp.addOnPageChangeListener(this);
		// The pager gets the full banner size plus 10-pixel margins on the left, top and right.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);
		params.leftMargin = 10;
		params.topMargin = 10;
		params.rightMargin = 10;
		vp.setLayoutParams(params);
		// This only starts the request; initView runs at once, and the pager is filled later
		// inside the callback.
		getPicData();
		initView();
		return view;
	}
	/**
	 * 加载异步图片
	 * @param iv
	 * @param imgPath
	 * @param width
	 * @param height
	 */
	private void addBitmap(final ImageView iv, String imgPath,final int width,final int height) {
		// The image is set from the return value when that is non-null and from the callback when
		// it fires; both paths scale the bitmap to the given width and height.
		Drawable cacheImg = asyncImageLoader.loadDrawable(
				imgPath, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable) {
						BitmapDrawable bd = (BitmapDrawable) imageDrawable;
						Bitmap bitmap = bd.getBitmap();
						iv.setImageBitmap(BitmapUtils.zoomImage(bitmap,  width,height));
					}
				});
		if (cacheImg != null) {
			BitmapDrawable bd = (BitmapDrawable) cacheImg;
			Bitmap bitmap = bd.getBitmap();
			iv.setImageBitmap(BitmapUtils.zoomImage(bitmap,  width,height));
		}
	}
	
	/**
	 * 请求图片数据
	 */
	private void getPicData(){
		// The dialog is kept in a field so every callback branch below can dismiss it.
		dialog = new ProgressDialog(this.getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("数据加载中...");
		dialog.show();
		
		final LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, "http://app.example/nlwl_doctorLi/m-getMainImg.do",
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// The reply can come after the screen was closed and the fragment left it.
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), "数据获取失败，请检查网络。",
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// Same guard as onFailure: without an activity, no view is built from the
						// reply.
						if (getActivity() == null) {
							return;
						}
						JSONObject data;
						// A malformed body shows a toast and returns before any page is built, so
						// the pager is left without an adapter.
						try {
							data = JSON.parseObject(info.result);
						} catch (JSONException e) {
							Toast.makeText(getActivity(), "数据解析错误...", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
							return;
						}
						// A reply object without a "rows" array leaves views empty, which keeps
						// the timer from starting; only a null parse result falls back to the
						// bundled pictures.
						if (data != null) {
							JSONArray list = data.getJSONArray("rows");
							if (list != null) {

								mlist = FragmentHome.this.initMsgList(list);
								for (int i = 0; i < mlist.size(); i++) {
									ImageView iv = new ImageView(getActivity());
									// The entry id is stored as the view id so
									// PagerItemClickListener can read it back and pass it to
									// showAdv.
									iv.setId(mlist.get(i).getId());
									iv.setLayoutParams(mParams);
									String imgPath = "http://app.example/nlwl_doctorLi/"
											+ mlist.get(i).getImgPath();
									addBitmap(iv, imgPath,width, height);
									
									iv.setOnClickListener(new PagerItemClickListener());
									
									views.add(iv);
								}
							}
						}else{
							for(int i = 0;i<pics.length;i++){
								ImageView iv = new ImageView(getActivity());
								iv.setLayoutParams(mParams);
								iv.setImageBitmap(BitmapUtils.zoomImage(BitmapFactory.decodeResource(getResources(), pics[i]), width, height));
								views.add(iv);
							}
						}
						vpAdapter = new ViewPagerAdapter(views);
						vp.setAdapter(vpAdapter);
						vp.setPageTransformer(true, new DepthPageTransformer());
						
						try {
							// Replaces ViewPager's private mScroller field so the scroll duration
							// can be changed later. A lookup or access failure is only printed.
							Field mField = ViewPager.class
									.getDeclaredField("mScroller");
							mField.setAccessible(true);
							mScroller = new FixedSpeedScroller(vp.getContext(),
									new AccelerateInterpolator());
							mField.set(vp, mScroller);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Starts only after the adapter is set and only with pages, so the timer
						// never advances an empty pager.
						if (!views.isEmpty()) {
							FragmentHome.this.startPlay();
						}
						dialog.dismiss();
					}
				});
	}
	
	/**
	 * Maps each array element to a MessageModel holding only its id and imgPath; a null array
	 * yields null.
	 */
	protected ArrayList<MessageModel> initMsgList(JSONArray list) {
		if (list != null) {
			ArrayList<MessageModel> result = new ArrayList<MessageModel>();
			for (int i = 0; i < list.size(); i++) {
				MessageModel msg = new MessageModel();
				JSONObject json = list.getJSONObject(i);
				msg.setId(json.getIntValue("id"));
				msg.setImgPath(json.getString("imgPath"));
				result.add(msg);
			}
			return result;
		}
		return null;
	}

	/**
	 * Wires the service tiles: most start an activity, and the knowledge tile swaps fragments
	 * inside the host.
	 */
	private void initView(){
		doc_service_ask_layout = (RelativeLayout)view.findViewById(R.id.doc_service_ask_layout);
		doc_service_ask_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),FreeAskActivity.class);
				startActivity(intent);
			}
		});
		doc_service_personal_doctor_layout = (RelativeLayout)view.findViewById(R.id.doc_service_personal_doctor_layout);
		doc_service_personal_doctor_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),QuickFindDoctorActivity.class);
				startActivity(intent);
			}
		});
		doc_service_find_doc_layout = (RelativeLayout)view.findViewById(R.id.doc_service_find_doc_layout);
		doc_service_find_doc_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),QuickFindHospitalActivity.class);
				startActivity(intent);
			}
		});
		doc_service_offlineclinic_layout = (RelativeLayout)view.findViewById(R.id.doc_service_offlineclinic_layout);
		doc_service_offlineclinic_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The offline-clinic tile reuses the search screen, marked by the "pharmacy"
				// search type.
				Intent intent = new Intent(getActivity(),SearchInputActivity.class);
				intent.putExtra("searchType", "pharmacy");
				startActivity(intent);
			}
		});
		doc_service_knowledge_layout = (RelativeLayout)view.findViewById(R.id.doc_service_knowledge_layout);
		doc_service_knowledge_layout.setOnClickListener(new View.OnClickListener() {
			private FragmentTransaction ft;

			@Override
			public void onClick(View v) {
				Activity currentActivity = getActivity();
				// Only when hosted by MainActivity, this hides this fragment and shows the one
				// tagged "knowledge" in one transaction. The activity is then told its index is 1.
				if (currentActivity instanceof MainActivity) {
					fm = getFragmentManager();
					ft = fm.beginTransaction();
					ft.hide(FragmentHome.this);
					ft.show(fm.findFragmentByTag("knowledge"));
					ft.commit();
					((MainActivity)currentActivity).setIndex(1);
				}
			}
		});
		doc_service_professionaldoc_layout = (RelativeLayout)view.findViewById(R.id.doc_service_professionaldoc_layout);
		doc_service_professionaldoc_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),ExpertActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 请求网络获得客服列表.
	 */
	protected void getKeFuList(){
		// Sends the same request as getPicData but maps "rows" into users stored in ulist,
		// building no views.
		dialog = new ProgressDialog(this.getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("数据加载中...");
		dialog.show();
		
		http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, "http://app.example/nlwl_doctorLi/m-getMainImg.do",
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(getActivity(), "数据获取失败，请检查网络。",
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						JSONObject data = JSON.parseObject(info.result);
						if (data != null) {
							JSONArray list = data.getJSONArray("rows");
							if (list != null) {
								ulist = FragmentHome.this.initUserList(list);
								
							}
						}
						dialog.dismiss();
					}
				});
	}
	
	/**
	 * Maps each element's id, phone and uType into a User; a null array yields null.
	 */
	protected List<User> initUserList(JSONArray list) {
		if (list != null) {
			ArrayList<User> result = new ArrayList<User>();
			for (int i = 0; i < list.size(); i++) {
				User user = new User();
				JSONObject json = list.getJSONObject(i);
				user.setId(json.getIntValue("id"));
				user.setPhone(json.getString("phone"));
				user.setuType(json.getString("uType"));
				result.add(user);
			}
			return result;
		}
		return null;
	}
	
	class PagerItemClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			// Opens the page at currentIndex rather than the tapped view; the two match because
			// onPageSelected keeps currentIndex on the visible page.
			ImageView imgview = (ImageView) views.get(currentIndex);
			int advid = imgview.getId();
			showAdv(advid);
		}
		
	}
	
	private void showAdv(int id) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ShowMsgActivity.class);
		// The id travels as a string extra, with isAdv marking it as a banner entry.
		intent.putExtra("msgId", id + "");
		intent.putExtra("isAdv", true);
		startActivity(intent);
	}

	/** 页卡内容 */
	private ViewPager vp;
	/** 页卡视图集合 */
	private List<View> views;
	/** viewpager适配器 */
	private ViewPagerAdapter vpAdapter;
	private FixedSpeedScroller mScroller;
	/** 滚动定时器 */
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * 滚动图片
	 */
	private class SlideShowTask implements Runnable {
		@Override
		public void run() {
			// Runs on the executor thread, so it only updates the index and posts a message; the
			// pager itself is moved on the handler's thread.
			synchronized (vp) {
				// Wraps around at the end; with 3 pages, index 2 advances to 0.
				currentIndex = (currentIndex + 1) % views.size();
				handler.obtainMessage().sendToTarget();
			}
		}

	}

	private void startPlay() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first advance comes after 2 seconds, then one every 4 seconds.
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 2, 4,
				TimeUnit.SECONDS);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The slideshow timer only moves this view's pager.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
	}

	/**
	 * Created with the fragment on the main thread, so handleMessage runs where the pager may be
	 * touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The 2000 ms duration makes the timed move slow; onPageScrolled sets 200 ms while a
			// page is moving.
			mScroller.setmDuration(2000);
			vp.setCurrentItem(currentIndex);
			setCurDot(currentIndex);
		};
	};

	private void setCurView(int position) {
		// Positions outside the bundled-picture range are ignored.
		if (position < 0 || position >= pics.length) {
			return;
		}
		vp.setCurrentItem(position);
		mScroller.setmDuration(2000);
	}

	/**
	 * 选择点
	 * 
	 * @param positon
	 */
	private void setCurDot(int positon) {
		// Out-of-range or unchanged positions are ignored; for example, with 6 pictures, position
		// 6 is rejected.
		if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
			return;
		}
		currentIndex = positon;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// While any scroll is in progress, parents are asked not to take the touch stream, and the
		// scroll duration drops to 200 ms.
		vp.requestDisallowInterceptTouchEvent(true);
		mScroller.setmDuration(200);
	}

	@Override
	public void onPageSelected(int positon) {
		setCurDot(positon);
		// Set here even when setCurDot rejected the position, so the next timer tick always
		// continues from the page actually shown.
		currentIndex = positon;
	}

}
