/*
 * Backs a list of article rows, each a map read by fixed keys: title, summary, type, likes and
 * shares as text, plus an image loaded from the server prefix joined with imgPath. The constructor
 * stores the caller's list itself, so the adapter sees the caller's changes to it. Rows are
 * recycled through a ViewHolder kept in the view tag.
 */
package com.calrano.doctorli.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.calrano.doctorli.R;

import java.util.ArrayList;
import java.util.Map;

public  class MyMsgAdapter extends BaseAdapter {
    private ArrayList<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
    private Context mContext;
    private BitmapUtils bitmapUtils;

    public MyMsgAdapter(Context context, ArrayList<Map<String, Object>> mlistItems){
        mContext = context;
        // Replaces the empty list from the field initializer; a null argument makes getCount
        // report zero rows.
        data = mlistItems;
    }

    @Override
    public int getCount(){
        int count=0;
        if (data != null)
            count = data.size();
        return count;
    }
    @Override
    public Object getItem(int position){
        Object obj = null;
        if (data != null)
            obj = data.get(position);
        return obj;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    public final class ViewHolder {
        public TextView tv_biaoti;
        public TextView tv_zhaiyao;
        public TextView tv_chuchu;
        public TextView tv_dianzan;
        public TextView tv_fenxiang;
        public ImageView iv_img;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if(view==null){
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.knowledgelist_item,null);
            viewHolder=new ViewHolder();
            viewHolder.tv_biaoti=(TextView)view.findViewById(R.id.tv_biaoti);
            viewHolder.tv_zhaiyao=(TextView)view.findViewById(R.id.tv_zhaiyao);
            viewHolder.tv_chuchu=(TextView)view.findViewById(R.id.tv_chuchu);
            viewHolder.tv_dianzan=(TextView)view.findViewById(R.id.tv_dianzan);
            viewHolder.tv_fenxiang=(TextView)view.findViewById(R.id.tv_fenxiang);
            viewHolder.iv_img = (ImageView) view.findViewById(R.id.iv_img);
            view.setTag(viewHolder);

        }else{
            viewHolder=(ViewHolder)view.getTag();
        }

        // Each of the six keys read below must be present with a non-null value, since toString is
        // called on every value.
        Map<String, Object> item = data.get(position);
        viewHolder.tv_biaoti.setText(item.get("title").toString());
        viewHolder.tv_zhaiyao.setText(item.get("zhaiyao").toString());
        viewHolder.tv_chuchu.setText(item.get("typeStr").toString());
        viewHolder.tv_dianzan.setText(item.get("haoping").toString());
        // Sets a 10-pixel gap between the text and its compound drawable, applied to both the like
        // and share counts.
        viewHolder.tv_dianzan.setCompoundDrawablePadding(10);
        viewHolder.tv_fenxiang.setText(item.get("fenxiang").toString());
        viewHolder.tv_fenxiang.setCompoundDrawablePadding(10);
        String pre = "http://doctor.example/app/";
        // The stored path is relative; e.g. an imgPath of "img/a.jpg" is requested under the fixed
        // app prefix.
        String imgPath = pre+item.get("imgPath").toString();
        // A new BitmapUtils is made on every getView call and handed the image view and address to
        // load into.
        bitmapUtils = new BitmapUtils(mContext);
        bitmapUtils.display(viewHolder.iv_img , imgPath);
        return view;
    }

}
