/*
 * Binds a list of DoctorGuodu items to rows that each show the item's keshi text, reusing recycled
 * rows.
 */
package com.calrano.doctorli.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrano.doctorli.R;
import com.calrano.doctorli.model.DoctorGuodu;

import java.util.List;

/**
 * 二级科室列表，每行显示科室名
 */
public class DoctorGuoduAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<DoctorGuodu> list = null;

	public DoctorGuoduAdapter(Context mContext, List<DoctorGuodu> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView zhuanke;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_doctor_guodu_list, null);
			zhuanke = (TextView) convertView
					.findViewById(R.id.item_doctor_guodu_zhuanke);
			// The row's TextView itself is stored as the tag, so a recycled row skips the
			// findViewById lookup.
			convertView.setTag(zhuanke);
		} else {
			zhuanke = (TextView) convertView.getTag();
		}
		DoctorGuodu gd = (DoctorGuodu) getItem(position);
		zhuanke.setText(gd.getKeshi());
		return convertView;
	}

}
