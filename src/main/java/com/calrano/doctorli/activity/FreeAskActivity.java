/*
 * Lists customer service accounts fetched from the server, and tapping one sends a friend request
 * so the user can chat with that account. initData shows the progress dialog, fetches the "rows"
 * array, turns it into User objects through initUserList, and binds them to a KeFuAdapter. The
 * click listener goes ahead only if the chat client is logged in, the account is not the user's
 * own, and it is not already a contact. It then posts both phone numbers through
 * LoadDataFromServer and acts on the returned code. The one ProgressDialog is reused by the list
 * load and the friend request, and each callback dismisses it.
 */
package com.calrano.doctorli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChat;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctorli.App;
import com.calrano.doctorli.LocalUserInfo;
import com.calrano.doctorli.MainActivity;
import com.calrano.doctorli.R;
import com.calrano.doctorli.adaptor.KeFuAdapter;
import com.calrano.doctorli.model.User;
import com.calrano.doctorli.util.LoadDataFromServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//客服列表界面
public class FreeAskActivity extends Activity {
	private ImageView iv_kefu_listview_back;
	private ListView kefu_listview;
	private HttpUtils http;
	private KeFuAdapter adapter;
	private ProgressDialog dialog;
	/**
	 * The users currently bound to the list adapter.
	 */
	private List<User> ulist;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_ask);
		// The dialog is created before initData because initData shows it right away.
		dialog = new ProgressDialog(this);
		initView();
		// 初始化数据
		initData();

	}

	private void initView()
	{
		kefu_listview = (ListView) findViewById(R.id.kefu_listview);
		kefu_listview.setOnItemClickListener(new KefuClickListener());
		iv_kefu_listview_back = (ImageView) findViewById(R.id.iv_kefu_listview_back);
		iv_kefu_listview_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	public void initData()
	{
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("数据加载中...");
		dialog.show();
		http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, "http://api.service.example/app/uba-kefuMap.do", new RequestCallBack<String>()
		{

			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				Toast.makeText(FreeAskActivity.this, "数据获取失败，请检查网络。", Toast.LENGTH_SHORT).show();
				// Dismissed on failure as well, so the spinner never stays up.
				dialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0)
			{
				JSONObject data = JSON.parseObject(arg0.result);
				if (data != null)
				{
					JSONArray list = data.getJSONArray("rows");
					if (list != null)
					{
						ulist = initUserList(list);
						adapter = new KeFuAdapter(FreeAskActivity.this, ulist);
						kefu_listview.setAdapter(adapter);
					}
				}
				// Runs after every success path, including a null body or a missing "rows" array.
				dialog.dismiss();
			}
		});
	}

	/**
	 * Copies id, phone and uType from each entry; a missing id becomes 0. A null array returns
	 * null.
	 */
	protected List<User> initUserList(JSONArray list)
	{
		if (list != null)
		{
			List<User> result = new ArrayList<User>();
			for (int i = 0; i < list.size(); i++)
			{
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

	// 客服列表Item点击事件
	class KefuClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (EMChat.getInstance().isLoggedIn())
			{
				// The self-check compares the locally stored login_name with the account's phone;
				// TextUtils.equals treats two nulls as equal.
				String myPhone = LocalUserInfo.getInstance(FreeAskActivity.this).getUserInfo("login_name");
				final User user = (User) parent.getItemAtPosition(position);
				final String kefuPhone = user.getPhone();
				if (TextUtils.equals(kefuPhone, myPhone))
				{
					Toast.makeText(FreeAskActivity.this, "自己不允许咨询自己", Toast.LENGTH_SHORT).show();
				}
				else 
				{
					// Contacts are keyed by phone number; a null contacts map is treated as having
					// no contacts, so the request goes ahead.
					if (App.getInstance().getContactsMap() ==null || !App.getInstance().getContactsMap().containsKey(kefuPhone))
					{
						String sendingText = getResources().getString(R.string.Is_sending_a_request);
						dialog.setMessage(sendingText);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
						try
						{
							// 请求将该客服添加为好友
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									Map<String, String> map = new HashMap<String, String>();
									// The requester is identified by App's login name, while the
									// self-check above uses LocalUserInfo.
									map.put("usertel", App.getInstance().getLoginName());
									map.put("friendtel", user.getPhone());
									LoadDataFromServer task = new LoadDataFromServer(FreeAskActivity.this,
											"http://api.service.example/app/addFriendSingle.do", map);
									task.getData(new LoadDataFromServer.DataCallBack()
									{
										@SuppressLint("ShowToast")
										@Override
										public void onDataCallBack(JSONObject data)
										{
											int code = data.getInteger("code");
											System.out.println(code);
											// Code 1 means added, 2 means the account does not
											// exist, and any other code is shown as a request
											// error.
											if (code == 1)
											{
												Toast.makeText(getApplicationContext(), "连线成功，前往<好友>页面与该客服进行咨询", Toast.LENGTH_LONG).show();
												// Refreshes the main screen so the new contact shows
												// up, then closes this list.
												MainActivity.instance.refresh();
												finish();
											}
											else if (code == 2)
											{
												Toast.makeText(getApplicationContext(), "该客服不存在！", Toast.LENGTH_LONG).show();
											}
											else
											{
												Toast.makeText(getApplicationContext(), "请求出错", Toast.LENGTH_LONG).show();
											}
											// Dismissed after every code, so the dialog closes
											// whatever the outcome.
											dialog.dismiss();
										}
									});
								}
							});
						}
						catch (Exception e)
						{
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									dialog.dismiss();
									Toast.makeText(getApplicationContext(), "连线失败，请稍后再试", Toast.LENGTH_SHORT).show();
								}
							});
						}

					}
					else
					{
						Toast.makeText(FreeAskActivity.this, "该客服已经在您的好友列表里，可直接前往咨询。", Toast.LENGTH_SHORT).show();
					}
				}
			}
			else {
				// Without a chat login no request is sent; only this message is shown.
				Toast.makeText(getApplicationContext(), "您还没有登陆请登陆后再进行操作！", Toast.LENGTH_LONG).show();
			}
		}
	}

}
