// Stand-in for the xUtils HTTP library: runs a request over HttpURLConnection on a background thread and answers on the main thread.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Nothing is returned here, unlike xUtils, whose send returns an HttpHandler for cancelling
	 * the request; onLoading is also never called, while xUtils reports progress through it.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		final String u = params == null ? url : params.url(url);
		// 拷贝一份, 调用方可能接着往同一个 params 里加文件
		final List<String> names = new ArrayList<String>();
		final List<File> files = new ArrayList<File>();
		if (params != null) {
			names.addAll(params.fileNames);
			files.addAll(params.files);
		}
		callBack.onStart();
		new Thread() {
			@Override
			public void run() {
				String body = null, msg = null;
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(u).openConnection();
					c.setRequestMethod(method.name());
					if (method == HttpRequest.HttpMethod.POST) {
						c.setDoOutput(true);
						String boundary = "----xutils" + System.nanoTime();
						if (!files.isEmpty()) {
							c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
						}
						OutputStream out = c.getOutputStream();
						for (int i = 0; i < files.size(); i++) {
							File f = files.get(i);
							out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + names.get(i)
									+ "\"; filename=\"" + f.getName()
									+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
							InputStream in = new FileInputStream(f);
							copy(in, out);
							out.write("\r\n".getBytes("UTF-8"));
						}
						if (!files.isEmpty()) {
							out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
						}
						out.close();
					}
					int code = c.getResponseCode();
					if (code / 100 == 2) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						copy(c.getInputStream(), out);
						body = out.toString("UTF-8");
					} else {
						msg = code + " " + c.getResponseMessage();
					}
					c.disconnect();
				} catch (Exception e) {
					msg = e.toString();
				}
				final String result = body, error = msg;
				main.post(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						if (error == null) {
							ResponseInfo<T> info = new ResponseInfo<T>();
							info.result = (T) result;
							callBack.onSuccess(info);
						} else {
							callBack.onFailure(new HttpException(error), error);
						}
					}
				});
			}
		}.start();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
	}
}
