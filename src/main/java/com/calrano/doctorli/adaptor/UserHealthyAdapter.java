/*
 * Binds BingLi records to rows that each show only the record's getCreateTimeStr text, reusing
 * recycled rows.
 */
package com.calrano.doctorli.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrano.doctorli.R;
import com.calrano.doctorli.model.BingLi;

import java.util.List;

/**
 * 健康档案列表，每行显示档案的创建时间
 */
public class UserHealthyAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<BingLi> list = null;

	public UserHealthyAdapter(Context mContext, List<BingLi> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are drawn.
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
		TextView creattime;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_user_healthy_list, null);
			creattime = (TextView) convertView
					.findViewById(R.id.tv_healthy_file_creattime);
			// The single TextView is the tag itself, since no other view in the row is bound.
			convertView.setTag(creattime);
		} else {
			creattime = (TextView) convertView.getTag();
		}
		BingLi bl = (BingLi) getItem(position);
		// The string comes already formatted from BingLi, so nothing is parsed or formatted here.
		creattime.setText(bl.getCreateTimeStr());
		return convertView;
	}

}
