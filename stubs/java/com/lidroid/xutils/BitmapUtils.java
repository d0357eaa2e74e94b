// Stand-in for xUtils' BitmapUtils: downloads a picture on a background thread and shows it in an ImageView.
package com.lidroid.xutils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class BitmapUtils {

	public BitmapUtils(Context context) {
	}

	public void display(final ImageView view, final String url) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bm = BitmapFactory.decodeStream(in);
					in.close();
					if (bm != null) {
						main.post(new Runnable() {
							@Override
							public void run() {
								view.setImageBitmap(bm);
							}
						});
					}
				} catch (IOException e) {
					// 图片加载失败, 保持原图
				}
			}
		}.start();
	}
}
