/*
 * Binds User items to rows showing a numbered label and the user's phone, caching the row's two
 * TextViews in a ViewHolder tag.
 */
package com.calrano.doctorli.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrano.doctorli.R;
import com.calrano.doctorli.model.User;

import java.util.List;

/**
 * 客服列表，每行显示客服序号和手机号
 */
public class KeFuAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<User> list = null;

	public KeFuAdapter(Context mContext, List<User> list) {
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
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_kefu_list, null);
			vh.name = (TextView) convertView.findViewById(R.id.kefu_textview_name);
			vh.phone = (TextView) convertView
					.findViewById(R.id.kefu_textview_phone);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		User user = (User) getItem(position);
		// The label comes from the row position, not from the User: position 0 shows "客服1" and
		// position 2 shows "客服3", so numbering follows list order.
		vh.name.setText("客服" + (position + 1));
		vh.phone.setText(user.getPhone());
		return convertView;
	}

	/**
	 * One holder exists per inflated row; it is stored as the row's tag and read back when the row
	 * is recycled.
	 */
	public final class ViewHolder {
		public TextView name;
		public TextView phone;
	}

}
