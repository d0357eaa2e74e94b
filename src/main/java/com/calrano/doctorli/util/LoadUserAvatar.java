/*
 * Fetches bitmaps by URL through two caches: a HashMap of soft references in memory, and one file
 * per URL in a directory the constructor creates. loadImage answers at once from either cache.
 * Otherwise it starts a thread that downloads and decodes the bytes, writes them to disk, and
 * posts to the main looper, where the memory cache is filled and the optional callback runs. After
 * any failure, the null that loadImage already returned is the only result.
 */
package com.calrano.doctorli.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 头像等网络图片的加载：先查内存和本地缓存目录，没有时在后台线程下载、存入缓存目录，
 * 再在主线程交给回调。
 */
public class LoadUserAvatar {
	private Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private String path;
	private Handler handler = new Handler(Looper.getMainLooper());

	public LoadUserAvatar(Context context) {
		this(context, context.getCacheDir().getPath() + "/avatar/");
	}

	public LoadUserAvatar(Context context, String path) {
		this.path = path;
		// The mkdirs result is ignored; if the folder is missing, the later write fails inside
		// download's inner try, and only disk caching is lost.
		new File(path).mkdirs();
	}

	/**
	 * 已缓存时直接返回图片；否则返回 null，下载完成后调用 callBack。
	 */
	public Bitmap loadImage(final ImageView imageView, final String imageUrl,
			final ImageDownloadedCallBack callBack) {
		SoftReference<Bitmap> ref = imageCache.get(imageUrl);
		if (ref != null && ref.get() != null) {
			return ref.get();
		}
		// Lookup order is memory, then disk, then network; a file that exists but does not decode
		// falls through to a download, which overwrites it.
		final File file = new File(path, fileName(imageUrl));
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				return bitmap;
			}
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = download(imageUrl, file);
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
						if (callBack != null) {
							// imageView is only handed to the callback; this class never sets the
							// bitmap on it.
							callBack.onImageDownloaded(imageView, bitmap);
						}
					}
				});
			}
		}.start();
		return null;
	}

	private static String fileName(String url) {
		// Names come from the URL's hashCode in hex, e.g. 255 gives "ff.img" and -1 gives
		// "ffffffff.img"; distinct URLs with equal hash codes map to the same file.
		return Integer.toHexString(url.hashCode()) + ".img";
	}

	private Bitmap download(String imageUrl, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200, such as 404 or 204, returns null without reading the
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			byte[] data = bytes.toByteArray();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Only bytes that decoded are saved, so a failed decode leaves no file on disk to be
			// tried again.
			if (bitmap != null) {
				// 写缓存失败不影响显示
				try {
					OutputStream out = new FileOutputStream(file);
					out.write(data);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public interface ImageDownloadedCallBack {
		void onImageDownloaded(ImageView imageView, Bitmap bitmap);
	}
}
