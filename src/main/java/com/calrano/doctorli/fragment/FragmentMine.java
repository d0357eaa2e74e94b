/*
 * Shows either the signed-in user or a login button, based on values saved in LocalUserInfo, and
 * routes each menu row to its screen. refresh may run before or after the view exists, since
 * MainActivity can call it, and the user-management screen reports a new nickname back through
 * onActivityResult. The settings row fetches an XML file, compares its version number with the
 * installed versionCode, and offers to start UpdateService with the download address.
 */
package com.calrano.doctorli.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctorli.Constants;
import com.calrano.doctorli.LocalUserInfo;
import com.calrano.doctorli.R;
import com.calrano.doctorli.activity.FeedbackActivity;
import com.calrano.doctorli.activity.LoginActivity;
import com.calrano.doctorli.activity.MyOrderActivity;
import com.calrano.doctorli.activity.StartAskActivity;
import com.calrano.doctorli.activity.UserHealthyFilesActivity;
import com.calrano.doctorli.activity.UserMangeActivity;
import com.calrano.doctorli.service.UpdateService;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/*
 * “我的”页面
 */
public class FragmentMine extends Fragment implements View.OnClickListener {
	/**
	 * This is the request code for the user-management screen, matched in onActivityResult.
	 */
	private static final int USER_MANAGE = 1;
	private View btn_login;
	private View rl_user;
	private TextView tv_username;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine, container, false);
		btn_login = view.findViewById(R.id.main_menu_login_button_logout_btn);
		rl_user = view.findViewById(R.id.main_menu_login_portrait_rl);
		tv_username = (TextView) view.findViewById(R.id.user_drawer_username_tv);
		int[] ids = { R.id.main_menu_login_button_logout_btn, R.id.main_menu_login_portrait_rl,
				R.id.tv_usercenter_heathy_files, R.id.tv_usercenter_bqgs, R.id.tv_usercenter_dingdan,
				R.id.main_menu_suggest_tv, R.id.main_menu_setting_tv };
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
		refresh();
		return view;
	}

	/*
	 * 按本地保存的登录信息显示用户
	 */
	public void refresh() {
		// The views are set only in onCreateView, so an earlier call from MainActivity.refresh
		// returns here instead of failing.
		if (tv_username == null) {
			return;
		}
		LocalUserInfo info = LocalUserInfo.getInstance(getActivity());
		String phone = info.getUserInfo("login_name");
		// A saved login_name is the only sign of being logged in; an empty value, which is also
		// what an unsaved key reads as, shows the login button instead.
		boolean signedIn = !TextUtils.isEmpty(phone);
		btn_login.setVisibility(signedIn ? View.GONE : View.VISIBLE);
		rl_user.setVisibility(signedIn ? View.VISIBLE : View.GONE);
		if (signedIn) {
			showUser(info.getUserInfo("user_name"), phone);
		}
	}

	private void showUser(String name, String phone) {
		// With no name, only the phone shows; otherwise the text has two lines, the name and then
		// the phone.
		tv_username.setText(TextUtils.isEmpty(name) ? phone : name + "\n" + phone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_menu_login_button_logout_btn:
			Intent login = new Intent(getActivity(), LoginActivity.class);
			login.putExtra("needRefresh", true);
			startActivity(login);
			break;
		case R.id.main_menu_login_portrait_rl:
			startActivityForResult(new Intent(getActivity(), UserMangeActivity.class), USER_MANAGE);
			break;
		case R.id.tv_usercenter_heathy_files:
			startActivity(new Intent(getActivity(), UserHealthyFilesActivity.class));
			break;
		case R.id.tv_usercenter_bqgs:
			startActivity(new Intent(getActivity(), StartAskActivity.class));
			break;
		case R.id.tv_usercenter_dingdan:
			startActivity(new Intent(getActivity(), MyOrderActivity.class));
			break;
		case R.id.main_menu_suggest_tv:
			startActivity(new Intent(getActivity(), FeedbackActivity.class));
			break;
		case R.id.main_menu_setting_tv:
			checkUpdate();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result with data updates the name, and the phone is read again from local
		// storage rather than from the result.
		if (requestCode == USER_MANAGE && resultCode == Activity.RESULT_OK && data != null) {
			showUser(data.getStringExtra("Nick"),
					LocalUserInfo.getInstance(getActivity()).getUserInfo("login_name"));
		}
	}

	/*
	 * 检查更新：服务器的 xml 给出最新版本号和下载地址
	 */
	private void checkUpdate() {
		new HttpUtils().send(HttpRequest.HttpMethod.GET, Constants.URL_GENGXIN,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getActivity(), "网络不给力，请重试.", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// version starts at 0, so a reply without a version tag reads as already
						// current for any non-negative versionCode.
						int version = 0;
						String url = null;
						int current;
						try {
							XmlPullParser parser = Xml.newPullParser();
							parser.setInput(new StringReader(info.result));
							// The loop walks every start tag, and a repeated version or url tag
							// overwrites the earlier value, so the last one counts.
							for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
								if (type != XmlPullParser.START_TAG) {
									continue;
								}
								if ("version".equals(parser.getName())) {
									// nextText reads the element's text, and a non-number here
									// throws and ends in the parse-error toast.
									version = Integer.parseInt(parser.nextText().trim());
								} else if ("url".equals(parser.getName())) {
									url = parser.nextText().trim();
								}
							}
							current = getActivity().getPackageManager()
									.getPackageInfo(getActivity().getPackageName(), 0).versionCode;
						} catch (Exception e) {
							Toast.makeText(getActivity(), "数据解析错误...", Toast.LENGTH_SHORT).show();
							// Returning here also keeps current, which is set only inside the try,
							// from being read while unassigned.
							return;
						}
						// For example, server version 12 against an installed versionCode of 11
						// opens the update dialog, while a server version of 11 or less reports
						// that the app is already up to date.
						if (version > current) {
							showUpdateDialog(url);
						} else {
							Toast.makeText(getActivity(), "已是最新版本", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void showUpdateDialog(final String url) {
		new AlertDialog.Builder(getActivity()).setTitle("软件更新")
				.setMessage("发现新版本，是否更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The download address and the app-name string id go to UpdateService as
						// extras, and url is null if the XML had no url tag.
						Intent intent = new Intent(getActivity(), UpdateService.class);
						intent.putExtra("titleId", R.string.app_name);
						intent.putExtra("downloadPath", url);
						getActivity().startService(intent);
					}
				}).setNegativeButton("取消", null).show();
	}
}
