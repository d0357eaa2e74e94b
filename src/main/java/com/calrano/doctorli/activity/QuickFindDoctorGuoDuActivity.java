/*
 * Loads the second-level departments under the first-level department zkType with one GET request
 * and lets the user pick one. The request callback turns the "list" array into DoctorGuodu items,
 * and what happens on a pick depends on biaoshi. With "doc", it opens DoctorListActivity with the
 * first-level and chosen second-level codes plus the forwarded flag and hsId. With any other
 * value, it returns the chosen code to the caller through setResult and closes. When the server
 * sends no second-level entries, the screen skips the choice and takes the same route without a
 * chosen code.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctorli.R;
import com.calrano.doctorli.adaptor.DoctorGuoduAdapter;
import com.calrano.doctorli.model.DoctorGuodu;

import java.util.ArrayList;

public class QuickFindDoctorGuoDuActivity extends Activity {

    private ImageView iv_doc_guodu_back;
    private HttpUtils http;

    private ListView list;
    private DoctorGuoduAdapter adapter;
    /**
     * Replaced by the parsed list on each successful response; initJsonArray may set it to null.
     */
    private ArrayList<DoctorGuodu> glist = new ArrayList<DoctorGuodu>();
    private String zkType;
    // 医院id
    private String hsId;
    private String flag;
    private String biaoshi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_guodu);
        init();
        // Read before initDate sends the request; the click and empty-list branches in its
        // callback depend on it.
        biaoshi = getIntent().getStringExtra("biaoshi");
        initDate();

    }

    public void init() {
        iv_doc_guodu_back = (ImageView) findViewById(R.id.iv_doc_guodu_back);
        iv_doc_guodu_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        list = (ListView) findViewById(R.id.doctor_guodu_lv);

    }

    public void initDate() {


        // flag and hsId are used here only to be passed on to DoctorListActivity.
        flag = getIntent().getStringExtra("flag");
        hsId = getIntent().getStringExtra("hsId");
        zkType = getIntent().getStringExtra("zkType");

        http = new HttpUtils();

        RequestParams rp = new RequestParams();
        // The first-level department code from the previous screen is sent as the zhuanke query
        // parameter.
        rp.addQueryStringParameter("zhuanke", zkType);
        http.send(HttpRequest.HttpMethod.GET,
                "http://api.app.example/app/yishengSQ-findZhunke.do", rp,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Toast.makeText(QuickFindDoctorGuoDuActivity.this, "网络异常",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        // A JSON body whose "code" equals "1" counts as success. Any other code
                        // shows the retry toast.
                        JSONObject json = JSONObject.parseObject(arg0.result);
                        if (json.getString("code").equals("1")) {

                            JSONArray jsa = json.getJSONArray("list");
                            // initJsonArray returns null for a missing or empty array, which the
                            // null check below covers.
                            glist = initJsonArray(jsa);

                            if (glist != null && glist.size() > 0) {
                                adapter = new DoctorGuoduAdapter(
                                        QuickFindDoctorGuoDuActivity.this, glist);
                                // The adapter and item listener are set only after data arrives,
                                // so the list is blank until then.
                                list.setAdapter(adapter);
                                list.setOnItemClickListener(new OnItemClickListener() {

                                    @Override
                                    public void onItemClick(
                                            AdapterView<?> av,
                                            View v,
                                            int position,
                                            long row) {
                                        DoctorGuodu gd = (DoctorGuodu) av
                                                .getItemAtPosition(position);

                                        if (biaoshi.equals("doc")) {
                                            Intent intent = new Intent();
                                            intent.setClass(
                                                    QuickFindDoctorGuoDuActivity.this,
                                                    DoctorListActivity.class);

                                            intent.putExtra(
                                                    "zkType", zkType);
                                            // zkType keeps the first-level code, while zhuanke
                                            // carries the chosen entry's value.
                                            intent.putExtra("zhuanke", gd.getValue());
                                            intent.putExtra("flag", flag);
                                            intent.putExtra("hsId", hsId);
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(QuickFindDoctorGuoDuActivity.this,
                                                    "您当前选择的二级科室为：" + gd.getKeshi(),
                                                    Toast.LENGTH_LONG).show();
                                            Intent intent = new Intent();
                                            // The caller receives the chosen entry's value under
                                            // "zkType" with RESULT_OK.
                                            intent.putExtra("zkType", gd.getValue());
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    }
                                });
                            } else {
                                // With no second-level entries, the selection step is skipped.
                                if (biaoshi.equals("doc")) {
                                    Intent intent = new Intent();
                                    intent.setClass(
                                            QuickFindDoctorGuoDuActivity.this,
                                            DoctorListActivity.class);

                                    intent.putExtra(
                                            "zkType", zkType);
                                    intent.putExtra("flag", flag);
                                    intent.putExtra("hsId", hsId);
                                    // Calling finish() before startActivity keeps this screen out
                                    // of the back stack, so pressing back on the doctor list
                                    // returns to the screen before this one. No zhuanke extra is
                                    // added on this path.
                                    finish();
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent();
                                    // Returns RESULT_OK with no zkType extra, so the caller gets
                                    // no chosen code.
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }

                        } else {
                            Toast.makeText(QuickFindDoctorGuoDuActivity.this,
                                    "网络不给力，请重试.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * 将json数组转化为list集合，以方便listView加载数据
     */
    protected ArrayList<DoctorGuodu> initJsonArray(JSONArray jsonlist) {
        ArrayList<DoctorGuodu> result = new ArrayList<DoctorGuodu>();
        // A null or empty array yields null rather than an empty list.
        if (jsonlist != null && jsonlist.size() > 0) {
            for (int i = 0; i < jsonlist.size(); i++) {
                // Each element is cast to a JSON object; its "name" becomes keshi and its "value"
                // becomes value.
                JSONObject jd = (JSONObject) jsonlist.get(i);
                DoctorGuodu d = new DoctorGuodu();
                d.setKeshi(jd.getString("name"));
                d.setValue(jd.getString("value"));
                result.add(d);

            }
            return result;
        } else {
            return null;
        }

    }

}
