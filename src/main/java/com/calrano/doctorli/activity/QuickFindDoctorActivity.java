/*
 * Presents a grid of sixteen clinical departments and starts QuickFindDoctorGuoDuActivity for the
 * tapped one, passing the department's position in iconName as zkType. whoStartMe runs first in
 * onCreate and reads the launch "flag". When the flag is "fromHospital", the hospital id is kept
 * and the search bar is hidden. Both values are forwarded with every grid tap. getData turns the
 * parallel icon and iconName arrays into the row maps that SimpleAdapter binds to the image and
 * text views. The back views finish the activity, and the search field opens SearchInputActivity
 * for a doctor search.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.calrano.doctorli.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 快速查找医生界面
public class QuickFindDoctorActivity extends Activity implements
        OnClickListener, OnItemClickListener {

    private GridView gview;
    private List<Map<String, Object>> data_list;
    private SimpleAdapter sim_adapter;
    private ImageView tv_find_doctor_back;
    /**
     * Launch source from the "flag" extra, forwarded unchanged to the next screen.
     */
    private String flag;
    /**
     * Hospital id. It is set only when flag is "fromHospital"; otherwise it stays null and is
     * still forwarded.
     */
    private String hsId;
    private RelativeLayout rl_search_back;
    private EditText quick_find_text_content;
    private RelativeLayout rl_search_doc;

    // 科室图标
    private int[] icon = {R.drawable.clinic_21_color_icon,
            R.drawable.clinic_02_color_icon, R.drawable.clinic_04_color_icon,
            R.drawable.clinic_03_color_icon, R.drawable.clinic_19_color_icon,
            R.drawable.clinic_10_icon, R.drawable.clinic_09_color_icon,
            R.drawable.clinic_12_color_icon, R.drawable.clinic_07_color_icon,
            R.drawable.clinic_17_color_icon, R.drawable.clinic_14_color_icon,
            R.drawable.clinic_15_color_icon, R.drawable.clinic_08_color_icon,
            R.drawable.clinic_18_icon, R.drawable.clinic_11_color_icon,
            R.drawable.clinic_16_color_icon};
    // 科室名字
    private String[] iconName = {"妇产科", "儿科", "皮肤性病科", "内科", "传染科",
            "麻醉科", "外科", "中医科", "骨外科", "精神心理科", "耳鼻喉科", "眼科", "口腔科",
            "医学影像科", "肿瘤科", "其他科室"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_quick_find);
        // 判断从哪里点击的跳进来的
        whoStartMe();

        // 显示科室多样的GridView
        gview = (GridView) findViewById(R.id.gview_department);
        rl_search_back = (RelativeLayout) findViewById(R.id.rl_search_back);
        tv_find_doctor_back = (ImageView) findViewById(R.id.tv_find_doctor_back);
        quick_find_text_content = (EditText) findViewById(R.id.quick_find_text_content);
        tv_find_doctor_back.setOnClickListener(this);
        rl_search_back.setOnClickListener(this);

        // 所有数据
        data_list = new ArrayList<Map<String, Object>>();
        // 获取数据
        getData();
        // new 适配器
        String[] from = {"image", "text"};
        // Keys in from map to view ids in to by position: "image" fills department_image and
        // "text" fills department_text.
        int[] to = {R.id.department_image, R.id.department_text};
        sim_adapter = new SimpleAdapter(this, data_list,
                R.layout.cell_quick_find_item, from, to);
        // 配置适配器
        gview.setAdapter(sim_adapter);
        // 给GridView施加对应条目事件监听器
        gview.setOnItemClickListener(this);
        // The search field's listener is attached only if the field itself reports VISIBLE at this
        // point.
        if (quick_find_text_content.getVisibility() == View.VISIBLE) {
            quick_find_text_content.setOnClickListener(this);
        }

    }

    // 判断是从哪里开始的
    public void whoStartMe() {

        flag = getIntent().getStringExtra("flag");
        // This lookup is why whoStartMe must run after setContentView.
        rl_search_doc = (RelativeLayout) findViewById(R.id.rl_search_doc);

        // Any flag other than exactly "fromHospital", including null, shows the search bar and
        // leaves hsId null.
        if (!TextUtils.isEmpty(flag) && TextUtils.equals("fromHospital", flag)) {
            hsId = getIntent().getStringExtra("hsId");
            rl_search_doc.setVisibility(View.GONE);
        } else {
            rl_search_doc.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 获取数据的方法
     *
     * @return 子条目集合
     */
    public List<Map<String, Object>> getData() {
        // Appends one map per department to data_list, so data_list must exist before the call,
        // and a second call would duplicate every entry. icon.length drives the loop, so iconName
        // must hold at least as many names in the same order.
        for (int i = 0; i < icon.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", icon[i]);// 添加图片
            map.put("text", iconName[i]);// 按序号添加名称
            data_list.add(map);
        }
        return data_list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_search_back:
                // 返回
                finish();
                break;
            case R.id.tv_find_doctor_back:
                // 返回
                finish();
                break;
            case R.id.quick_find_text_content:
                // 搜索界面
                Intent intent = new Intent();
                intent.setClass(QuickFindDoctorActivity.this,
                        SearchInputActivity.class);
                intent.putExtra("searchType", "doctor");
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Stays empty if the tapped name is not found in iconName.
        String zkType = "";

        @SuppressWarnings("unchecked")
        HashMap<String, Object> item = (HashMap<String, Object>) parent
                .getItemAtPosition(position);// 获取当前选中的item内容
        if (item != null) {

            String value = (String) item.get("text");
            // zkType is the department's index as text. For example, tapping 皮肤性病科, the third
            // name, gives "2".
            for (int i = 0; i < iconName.length; i++) {
                if (TextUtils.equals(value, iconName[i])) {
                    zkType = (i + "");
                    break;
                }
            }

            Intent intent = new Intent(this,
                    QuickFindDoctorGuoDuActivity.class);
            intent.putExtra("flag", flag);
            intent.putExtra("zkType", zkType);
            intent.putExtra("hsId", hsId);
            // biaoshi "doc" tells the next screen to go on to the doctor list rather than return a
            // result.
            intent.putExtra("biaoshi", "doc");
            startActivity(intent);
        }
    }

}
