/*
 * Binds Hospital items to rows showing the name, the level and an address built from four parts. A
 * ViewHolder kept in each row's tag lets recycled rows skip the view lookups.
 */
package com.calrano.doctorli.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrano.doctorli.R;
import com.calrano.doctorli.model.Hospital;

import java.util.List;
import java.util.Objects;

/**
 * 医院列表，每行显示名称、等级和地址
 */
public class HospitalAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<Hospital> list = null;

	public HospitalAdapter(Context mContext, List<Hospital> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_hospital_list, null);
			vh.name = (TextView) convertView.findViewById(R.id.tv_hospital_name);
			vh.level = (TextView) convertView.findViewById(R.id.tv_hospital_level);
			vh.address = (TextView) convertView
					.findViewById(R.id.tv_hospital_address);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Hospital hs = (Hospital) getItem(position);
		vh.name.setText(hs.getName());
		vh.level.setText(hs.getLevel());
		// Objects.toString turns each missing part into "", and the parts are joined with no
		// separator; for example, province "A", city null, county "B" and street "C" give "ABC".
		vh.address.setText(Objects.toString(hs.getProvince(), "") + Objects.toString(hs.getCity(), "")
				+ Objects.toString(hs.getCounty(), "") + Objects.toString(hs.getStreet(), ""));
		return convertView;
	}

	/**
	 * Holds the three TextViews of one row; it is made once per inflated row and reused through
	 * the tag.
	 */
	public final class ViewHolder {
		public TextView name;
		public TextView level;
		public TextView address;
	}

}
