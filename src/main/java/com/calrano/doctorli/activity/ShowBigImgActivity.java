/*
 * Shows one image full screen and closes on a tap. A local file from the "uri" extra is decoded
 * directly; otherwise the "cachePath" address goes through LoadUserAvatar, with a progress
 * indicator shown until a bitmap is set.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calrano.doctorli.R;
import com.calrano.doctorli.util.LoadUserAvatar;

/*
 * 查看大图："uri" 为本地图片，"cachePath" 为网络图片地址
 */
public class ShowBigImgActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_img);
		ImageView images = (ImageView) findViewById(R.id.images);
		final View pb_load_local = findViewById(R.id.pb_load_local);
		images.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Uri uri = getIntent().getParcelableExtra("uri");
		String cachePath = getIntent().getStringExtra("cachePath");
		// uri wins when both extras are given, and with neither the view stays empty.
		if (uri != null) {
			images.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
		} else if (cachePath != null) {
			pb_load_local.setVisibility(View.VISIBLE);
			Bitmap bitmap = new LoadUserAvatar(this).loadImage(images, cachePath,
					new LoadUserAvatar.ImageDownloadedCallBack() {
						@Override
						public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
							pb_load_local.setVisibility(View.GONE);
							imageView.setImageBitmap(bitmap);
						}
					});
			// A non-null return is shown at once and the spinner hidden; a null one leaves both to
			// the download callback.
			if (bitmap != null) {
				pb_load_local.setVisibility(View.GONE);
				images.setImageBitmap(bitmap);
			}
		}
	}
}
