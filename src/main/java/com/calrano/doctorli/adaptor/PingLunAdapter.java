/*
 * Binds Pinglun items to rows showing the reviewer's phone, the rating text and the comment
 * content. A ViewHolder in each row's tag lets recycled rows skip findViewById.
 */
package com.calrano.doctorli.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrano.doctorli.R;
import com.calrano.doctorli.model.Pinglun;

import java.util.List;

/**
 * 医生的评论列表，每行显示评论者、好评/差评和内容
 */
public class PingLunAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<Pinglun> list = null;

	public PingLunAdapter(Context mContext, List<Pinglun> list) {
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
					R.layout.item_pinglun_list, null);
			vh.pinglunzhe = (TextView) convertView.findViewById(R.id.pinglunzhe);
			vh.haoping = (TextView) convertView.findViewById(R.id.haoping);
			vh.neirong = (TextView) convertView
					.findViewById(R.id.pinglunneirong);
			// Tagging the holder is what lets the else branch recover it from a recycled row.
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Pinglun pl = (Pinglun) getItem(position);
		// The reviewer column shows getUphone and the rating column shows the ready-made string
		// from getPjTypeStr, so no formatting happens here.
		vh.pinglunzhe.setText(pl.getUphone());
		vh.haoping.setText(pl.getPjTypeStr());
		vh.neirong.setText(pl.getContent());
		return convertView;
	}

	/**
	 * These fields are filled once when a row is inflated; later binds only set their text.
	 */
	public final class ViewHolder {
		public TextView pinglunzhe;
		public TextView haoping;
		public TextView neirong;
	}

}
