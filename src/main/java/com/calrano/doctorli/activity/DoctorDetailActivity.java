/*
 * Shows a doctor's profile from the serializable "doctor" extra: name, specialty, title, hospital,
 * strengths and a scrollable description. The photo is loaded through LoadUserAvatar, which caches
 * under a doctorli folder on external storage, and is clipped to a circle by toRoundBitmap; when
 * the doctor has no image path a rounded default portrait is shown instead. onCreate must set up
 * the default portrait, the loader and the doctor before initView, which uses all three.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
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
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrano.doctorli.R;
import com.calrano.doctorli.model.Doctor;
import com.calrano.doctorli.util.BitmapUtils;
import com.calrano.doctorli.util.LoadUserAvatar;

public class DoctorDetailActivity extends Activity {

	private ImageView iv_doc_detail_back, doctor_detail_img;
	private TextView doctor_detail_name, doctor_detail_zhuanke,
			doctor_detail_zhicheng, doctor_detail_hospital,
			doctor_detail_info_techang, tv_doc_personal_desc;
	private Doctor doctor;
	Bitmap default_doc_portrait = null;
	private LoadUserAvatar avatarLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_detail);
		default_doc_portrait = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_doc_portrait);
		// The default portrait is rounded once here via BitmapUtils, while downloaded avatars go
		// through this class's own toRoundBitmap.
		default_doc_portrait = BitmapUtils.toRoundBitmap(default_doc_portrait);
		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		avatarLoader = new LoadUserAvatar(this, sdcardPath + "/doctorli/");
		doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		initView();
	}

	private void initView() {
		iv_doc_detail_back = (ImageView) findViewById(R.id.iv_doc_detail_back);
		doctor_detail_img = (ImageView) findViewById(R.id.doctor_detail_img);
		doctor_detail_name = (TextView) findViewById(R.id.doctor_detail_name);
		doctor_detail_zhuanke = (TextView) findViewById(R.id.doctor_detail_zhuanke);
		doctor_detail_zhicheng = (TextView) findViewById(R.id.doctor_detail_zhicheng);
		doctor_detail_hospital = (TextView) findViewById(R.id.doctor_detail_hospital);
		doctor_detail_info_techang = (TextView) findViewById(R.id.doctor_detail_info_techang);
		// Scrolling movement lets long strength and description texts scroll inside their
		// fixed-size views.
		doctor_detail_info_techang.setMovementMethod(ScrollingMovementMethod.getInstance());
		// description
		tv_doc_personal_desc = (TextView) findViewById(R.id.tv_doc_personal_desc);
		tv_doc_personal_desc.setMovementMethod(ScrollingMovementMethod.getInstance());
		iv_doc_detail_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		doctor_detail_name.setText(doctor.getName());
		doctor_detail_zhuanke.setText(doctor.getZhuankeStr());
		doctor_detail_zhicheng.setText(doctor.getZhichengStr());
		doctor_detail_hospital.setText(doctor.getAtHospitalStr());
		doctor_detail_info_techang.setText(doctor.getTechang());
		tv_doc_personal_desc.setText(doctor.getDescription());
		String imgPath = doctor.getTouxiang();
		if (TextUtils.isEmpty(imgPath)) {
			doctor_detail_img.setImageBitmap(default_doc_portrait);
		} else {
			showUserAvatar(doctor_detail_img, imgPath);
		}
	}

	private void showUserAvatar(ImageView icon, String avatar) {
		final String url_avatar = "http://app.example/nlwl_doctorLi/"
				+ avatar;
		// Tagging the view with this exact String lets the callback tell whether the view still
		// expects this image; the == check below matches only that same instance, so a late
		// download for an older request is dropped.
		icon.setTag(url_avatar);
		if (url_avatar != null && !url_avatar.equals("")) {
			// A non-null return is drawn right away below; the callback path handles images that
			// arrive later.
			Bitmap bitmap = avatarLoader.loadImage(icon, url_avatar,
					new LoadUserAvatar.ImageDownloadedCallBack() {
						@Override
						public void onImageDownloaded(ImageView imageView,
								Bitmap bitmap) {
							if (imageView.getTag() == url_avatar) {
								imageView.setImageBitmap(toRoundBitmap(bitmap));
							}
						}
					});
			if (bitmap != null) {
				icon.setImageBitmap(toRoundBitmap(bitmap));
			}
		}
	}

	/**
	 * Clips the bitmap to a circle whose diameter r is the shorter side, placed in the top-left
	 * corner of an output of the original size. A gray disc is drawn first, and SRC_IN then keeps
	 * the source bitmap only where the disc is opaque. The whole source is scaled into the r by r
	 * square, so a 200 by 100 image gives r = 100, a squeezed 100-pixel circle and a transparent
	 * 100 by 100 area on the right.
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {    
        int width = bitmap.getWidth();    
        int height = bitmap.getHeight();    
        int r;    
        if (width > height) {    
            r = height;    
        } else {    
            r = width;    
        }    
            
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);    
        Canvas canvas = new Canvas(output);    
        Paint paint = new Paint();    
        paint.setColor(Color.GRAY);    
        paint.setAntiAlias(true);    
        final RectF rectF = new RectF(0, 0, r, r);    
            
        canvas.drawRoundRect(rectF, r / 2, r / 2, paint);    
            
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));    
        canvas.drawBitmap(bitmap, null, rectF, paint);    
        
        return output;    
    }   
}
