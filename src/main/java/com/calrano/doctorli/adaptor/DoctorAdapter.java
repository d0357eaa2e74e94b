/*
 * Backs a list of doctors, each row showing text details, a round avatar and a recommendation
 * count fetched for that row. getView reuses row views through a ViewHolder kept in the view tag,
 * starts an HTTP GET keyed by the doctor's phone, and passes the avatar address to LoadUserAvatar
 * with a callback. Each async result is applied only if the target view's tag still points at this
 * row's data, and every avatar goes through toRoundBitmap before display.
 */
package com.calrano.doctorli.adaptor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctorli.R;
import com.calrano.doctorli.model.Doctor;
import com.calrano.doctorli.util.LoadUserAvatar;

import java.util.List;

public class DoctorAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<Doctor> list = null;
	private LoadUserAvatar avatarLoader;
	/**
	 * Decoded and rounded once in the constructor, then shared by every row whose doctor has no
	 * avatar.
	 */
	Bitmap default_doc_portrait = null;
	private HttpUtils http;
	private String url;
	
	public DoctorAdapter(Context mContext,List<Doctor> list) {
		this.mContext = mContext;
		this.list = list;
		// LoadUserAvatar is given a doctorli folder on external storage as its cache path.
		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		avatarLoader = new LoadUserAvatar(mContext, sdcardPath+"/doctorli/");
		default_doc_portrait = BitmapFactory.decodeResource(mContext.getResources(), 
			R.drawable.default_doc_portrait);
		default_doc_portrait = toRoundBitmap(default_doc_portrait );
	}

	@Override
	public int getCount() {
		int count = 0;
		if (list != null)
			count = list.size();
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		if (list != null)
			obj = list.get(position);
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Child views are found once at inflation and kept as the row view's tag, so recycled rows
	 * skip findViewById.
	 */
	public final class ViewHolder {
		public TextView name;
		public ImageView icon;
		public TextView zhuanke;
		public TextView zhicheng;
		public TextView recommend;
		public TextView hospital;
		public TextView goodat;
	}

	// Clips the bitmap into a circle whose diameter is the shorter side, drawn at the top-left corner
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int r;
		if (width > height) {
			r = height;
		} else {
			r = width;
		}

		// The output keeps the source size in ARGB_8888, so pixels outside the circle stay
		// transparent; a 200×100 bitmap gives r = 100, a circle over the left 100×100 square, and
		// an empty right half.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final RectF rectF = new RectF(0, 0, r, r);

		paint.setColor(Color.GRAY);
		paint.setAntiAlias(true);
		// Corner radii of r/2 on an r×r square make a full circle of diameter r.
		canvas.drawRoundRect(rectF, r / 2, r / 2, paint);

		// SRC_IN keeps the drawn bitmap only where the gray circle is already opaque, replacing
		// the gray and masking everything outside it.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// A null source rect scales the whole bitmap into the r×r square, so a non-square source
		// is squeezed rather than cropped.
		canvas.drawBitmap(bitmap, null, rectF, paint);
		return output;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_doctor_list, null);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.doctor_textview_name);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.doctor_webimageview_portrait);
			viewHolder.zhuanke = (TextView) convertView
					.findViewById(R.id.doctor_textview_zhuanke);
			viewHolder.zhicheng = (TextView) convertView
					.findViewById(R.id.doctor_textview_zhicheng);
			viewHolder.recommend = (TextView) convertView
					.findViewById(R.id.doctor_textview_recommend);
			viewHolder.hospital = (TextView) convertView
					.findViewById(R.id.doctor_textview_hospital);
			viewHolder.goodat = (TextView) convertView
					.findViewById(R.id.doctor_textview_goodat);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Doctor doctor = (Doctor) getItem(position);
		final ViewHolder holder = viewHolder;
		// The recommend text is tagged with this row's doctor, so a late reply meant for an earlier
		// doctor of a recycled view is skipped.
		holder.recommend.setTag(doctor);
		// Cleared first so a recycled row does not show the previous doctor's count while the
		// request is pending.
		holder.recommend.setText("");
		// Each getView call makes a new HttpUtils, so the field holds only the most recent one.
		http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("dphone", doctor.getPhone());
		http.send(HttpRequest.HttpMethod.GET, "http://doctor.example/app/order-getAllCount.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Only tuijianCount is read from the reply. On failure the recommend text
						// stays empty.
						if (holder.recommend.getTag() != doctor) {
							return;
						}
						JSONObject json = JSONObject
								.parseObject(responseInfo.result);
						holder.recommend.setText(json
								.getString("tuijianCount"));
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
		viewHolder.name.setText(doctor.getName());
		viewHolder.zhuanke.setText(doctor.getZhuankeStr());
		viewHolder.zhicheng.setText(doctor.getZhichengStr());
		viewHolder.hospital.setText(doctor.getAtHospitalStr());
		// The lazy pattern removes each tag from < to the nearest > and every newline;
		// "<p>Heart\nsurgery</p>" becomes "Heartsurgery".
		viewHolder.goodat.setText(doctor.getTechang().replaceAll("\\<.*?>|\\n", ""));
		
		String avatar = doctor.getTouxiang();
		if (TextUtils.isEmpty(avatar)) {
			// No tag, so a pending avatar of the view's earlier row is skipped.
			viewHolder.icon.setTag(null);
			viewHolder.icon.setImageBitmap(default_doc_portrait);
		} else {
			showUserAvatar(viewHolder.icon, avatar);
		}

		return convertView;
	}

	private void showUserAvatar(final ImageView icon, String avatar) {
	
		final String url_avatar = "http://doctor.example/app/" + avatar;

		// The callback compares this exact String object by identity, so any later setTag on the
		// view, whether a newer URL or the null for an empty avatar, discards this image.
		icon.setTag(url_avatar);
		if (url_avatar != null && !(url_avatar.equals(""))) {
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
			// A non-null return is shown at once; both this path and the callback round the bitmap
			// first.
			if (bitmap != null) {
				icon.setImageBitmap(toRoundBitmap(bitmap));
			}
		}
	}

}
