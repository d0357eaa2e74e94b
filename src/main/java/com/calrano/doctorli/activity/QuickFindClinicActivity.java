/*
 * Shows a list of drugstores and opens a drugstore's detail screen when one is tapped. onCreate
 * also raises a dialog whose only button finishes the activity. initView binds YaoDianAdapter to
 * the list field, and a tap passes the tapped YaoDian to ClinicHomeActivity as a Serializable
 * extra under "yd". initData builds sample YaoDian entries from a loop counter and appends them to
 * the same list.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.calrano.doctorli.R;
import com.calrano.doctorli.adaptor.YaoDianAdapter;
import com.calrano.doctorli.model.YaoDian;

import java.util.ArrayList;

// 快速查找药店
public class QuickFindClinicActivity extends Activity {


    // 输入框
    private EditText et_quick_find_clinic;
    private ImageView iv_clinic_back;

    /**
     * The adapter is constructed with this list instance in initView.
     */
    private ArrayList<YaoDian> list = new ArrayList<YaoDian>();
    private YaoDianAdapter adapter;
    private ListView lv_clinic_listview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinic_quick_find);
        initView();
        Mydialog();
    }


    private void initData() {
        // The counter runs from 1 to 9, giving nine entries. For example, i = 3 puts 3 into the
        // name, the street number and the description, and makes it the last digit of the phone.
        for (int i = 1; i < 10; i++) {
            YaoDian yd = new YaoDian();
            yd.setDrugstoreName("神威第" + i + "大药房");
            yd.setProvince("河北省");
            yd.setCity("石家庄市");
            yd.setCounty("裕华区");
            yd.setStreet("裕华路" + i + "号");
            yd.setDescription("这是神威第" + i + "大药房的介绍！！");
            yd.setDrugstorePhone("0311-000000" + i);
            list.add(yd);
        }
    }

    private void initView() {
        iv_clinic_back = (ImageView) findViewById(R.id.iv_clinic_back);
        iv_clinic_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 返回
                finish();
            }
        });
        et_quick_find_clinic = (EditText) findViewById(R.id.et_quick_find_clinic);
        lv_clinic_listview = (ListView) findViewById(R.id.lv_clinic_listview);

        adapter = new YaoDianAdapter(this, list);

        lv_clinic_listview.setAdapter(adapter);
        lv_clinic_listview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // 获取到药店对象
                YaoDian yd = (YaoDian) parent.getItemAtPosition(position);

                Bundle bundle = new Bundle();
                // putSerializable requires YaoDian to implement Serializable, and the object
                // travels under the key "yd".
                bundle.putSerializable("yd", yd);
                Intent intent = new Intent();
                intent.setClass(QuickFindClinicActivity.this, ClinicHomeActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
    }

    /**
     * 此功能接口尚未开放
     */
    public void Mydialog() {
        // The dialog is shown on every creation, after the views are set up. Pressing 确定 closes
        // the whole activity, not just the dialog.
        new android.app.AlertDialog.Builder(this).setTitle("此功能尚未开放")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

}
