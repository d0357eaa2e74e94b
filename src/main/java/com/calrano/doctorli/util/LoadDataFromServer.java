/*
 * Sends one POST through xUtils HttpUtils and parses the response text as a fastjson JSONObject.
 * Only a parsed, non-null object reaches DataCallBack; a transport failure or an unreadable body
 * shows a Toast instead. The callback therefore runs at most once per getData call and may never
 * run, and the context is used only for those toasts.
 */
package com.calrano.doctorli.util;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;

/**
 * 把参数 POST 到服务端，返回的 JSON 在主线程交给回调；出错时只提示，不回调。
 */
public class LoadDataFromServer {
	private Context context;
	private String url;
	private Map<String, String> map;

	public LoadDataFromServer(Context context, String url, Map<String, String> map) {
		this.context = context;
		this.url = url;
		this.map = map;
	}

	public void getData(final DataCallBack dataCallBack) {
		RequestParams params = new RequestParams();
		// A null map sends no parameters; otherwise each entry goes into the query string, not the
		// request body, even though the method is POST.
		if (map != null) {
			for (Map.Entry<String, String> e : map.entrySet()) {
				params.addQueryStringParameter(e.getKey(), e.getValue());
			}
		}
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject data = null;
						try {
							// A parse exception is only logged and leaves data null, so malformed
							// text ends in the error toast.
							data = JSONObject.parseObject(responseInfo.result);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (data != null) {
							dataCallBack.onDataCallBack(data);
						} else {
							Toast.makeText(context, "服务器返回数据有误！", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, "访问服务器出错，请检查网络！", Toast.LENGTH_SHORT).show();
					}
				});
	}

	public interface DataCallBack {
		void onDataCallBack(JSONObject data);
	}
}
