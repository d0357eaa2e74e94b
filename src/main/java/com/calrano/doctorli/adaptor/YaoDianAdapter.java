/*
 * Binds a list of YaoDian records to list rows, each showing the name, the phone and a joined
 * address. A row layout is inflated only when no recycled view is offered, and its three TextViews
 * are cached in a ViewHolder stored as the view's tag. A null list counts as empty.
 */
package com.calrano.doctorli.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrano.doctorli.R;
import com.calrano.doctorli.model.YaoDian;

import java.util.List;

public class YaoDianAdapter extends BaseAdapter {
	private Context mcontext = null;
	private List<YaoDian> list = null;

	public YaoDianAdapter(Context mContext, List<YaoDian> list) {
		this.mcontext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list simply shows nothing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so an id follows the position rather than the record
		// when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewh = null;
		// Only a fresh row is inflated and searched; a recycled convertView already carries the
		// ViewHolder set as its tag on that earlier pass.
		if (convertView == null) {
			viewh = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.item_yaodian_list, null);
			viewh.name = (TextView) convertView
					.findViewById(R.id.tv_yaodian_name);
			viewh.phone = (TextView) convertView
					.findViewById(R.id.tv_yaodian_phone);
			viewh.address = (TextView) convertView
					.findViewById(R.id.tv_yaodian_address);
			convertView.setTag(viewh);
		} else {
			viewh = (ViewHolder) convertView.getTag();
		}
		YaoDian yd = (YaoDian) getItem(position);
		viewh.name.setText(yd.getDrugstoreName());
		viewh.phone.setText(yd.getDrugstorePhone());
		// The four address parts are joined with no separator, and Java string concatenation
		// renders a null part as the text "null".
		viewh.address.setText(yd.getProvince() + yd.getCity() + yd.getCounty()
				+ yd.getStreet());
		return convertView;
	}

	public final class ViewHolder {
		public TextView name;
		public TextView phone;
		public TextView address;
	}

}
