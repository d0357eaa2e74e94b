/*
 * Backs a list of orders whose rows change with the current user's type, which is read from
 * LocalUserInfo under "uType" on every getView call. For type "U" a row shows the doctor's name,
 * or the doctor's phone when the name is empty; for any other type it shows the user's name. Both
 * branches inflate the same layout and fill the same three views, but tag the row with different
 * holder classes.
 */
package com.calrano.doctorli.adaptor;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrano.doctorli.LocalUserInfo;
import com.calrano.doctorli.R;
import com.calrano.doctorli.model.Order;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<Order> list = null;
	private String utype;

	public OrderAdapter(Context mContext, List<Order> list) {
		this.mContext = mContext;
		this.list = list;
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

	public final class ViewHolder {
		public TextView dname;
		public TextView sumPrice;
		public TextView createTime;
	}
	public final class ViewHolder_f {
		public TextView uname;
		public TextView sumPrice;
		public TextView createTime;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Fetched per call rather than once, so the branch follows the stored value at display
		// time; the value must be non-null for equals.
		utype = LocalUserInfo.getInstance(mContext).getUserInfo(
				"uType");
		if(utype.equals("U")){
		ViewHolder vh;
		if(convertView==null){
			vh=new ViewHolder();
			LayoutInflater mInflater=LayoutInflater.from(mContext);
			convertView=mInflater.inflate(R.layout.item_myorder_list, null);
			vh.dname=(TextView)convertView.findViewById(R.id.item_order_phone);
			vh.sumPrice=(TextView)convertView.findViewById(R.id.item_order_guahao);
			vh.createTime=(TextView)convertView.findViewById(R.id.item_order_shijian);
			convertView.setTag(vh);
		}else{
			// The cast assumes the recycled view was built under the same user type, since the
			// other branch tags its views with ViewHolder_f.
			vh=(ViewHolder)convertView.getTag();
		}
			Order od= (Order) getItem(position);
			// An empty or null doctor name falls back to the doctor's phone.
			if (!(TextUtils.isEmpty(od.getDname())))
			{ vh.dname.setText(od.getDname());
			}else{
			vh.dname.setText(od.getDphone());
			}
			// The amount comes first and the ¥ sign follows; a sum of 25 shows as "25¥".
			vh.sumPrice.setText(od.getSumPrice()+"¥");
			vh.createTime.setText(od.getCreateTimeStr());
		}else{
			ViewHolder_f vh;
			if(convertView==null){
				vh=new ViewHolder_f();
				LayoutInflater mInflater=LayoutInflater.from(mContext);
				convertView=mInflater.inflate(R.layout.item_myorder_list, null);
				vh.uname=(TextView)convertView.findViewById(R.id.item_order_phone);
				vh.sumPrice=(TextView)convertView.findViewById(R.id.item_order_guahao);
				vh.createTime=(TextView)convertView.findViewById(R.id.item_order_shijian);
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder_f)convertView.getTag();
			}
				Order od= (Order) getItem(position);
				vh.uname.setText(od.getUname());
				vh.sumPrice.setText(od.getSumPrice()+"¥");
				vh.createTime.setText(od.getCreateTimeStr());
			}
		return convertView;
	}
}
