/*
 * Takes a phone number, checks it on the device, and asks the server whether it is already
 * registered before moving on to RegisterVerifyActivity. One screen serves two flows, chosen by
 * the isChangePassword intent extra: registration goes ahead only for an unknown number, and
 * password change only for a known one. checkPhone posts the number through LoadDataFromServer.
 * Its callback reads the integer code to decide whether to navigate, warn, or report a server
 * error, and it closes the progress dialog once the reply is handled.
 */
package com.calrano.doctorli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calrano.doctorli.R;
import com.calrano.doctorli.util.LoadDataFromServer;
import com.calrano.doctorli.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/*
 * 手机号注册Activity
 */
public class RegisterActivity extends Activity {
    private EditText register_et_phone;
    private Button register_btn_get_captcha;
    private ImageView regist_iv_back;
    /**
     * True when started for a password change; read once from the intent in onCreate, defaulting
     * to false, which means registration.
     */
    private boolean isChangePassword;
    private ProgressDialog dialog;
    private TextView tv_optiontype;
    private TextView tv_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        dialog = new ProgressDialog(this);
        // Must be read before init, which relabels the page based on it.
        isChangePassword=getIntent().getBooleanExtra("isChangePassword", false);
        init();
    }

    /*
     * 初始化控件
     */
    public void init(){
        register_et_phone=(EditText) findViewById(R.id.register_et_phone);
        register_btn_get_captcha=(Button)findViewById(R.id.register_btn_get_captcha);
        regist_iv_back=(ImageView)findViewById(R.id.regist_iv_back);
        tv_optiontype=(TextView) findViewById(R.id.tv_optiontype);
        tv_title=(TextView) findViewById(R.id.tv_title);
        //根据注册类型加载页面
        if(isChangePassword){
        	// Password-change mode swaps the labels and the hint; registration keeps the layout's
        	// own text.
        	tv_optiontype.setText("修改密码");
        	tv_title.setText("");
        	register_et_phone.setHint("输入登录时所用手机号码");
        }
        //验证码按钮的监听事件
        register_btn_get_captcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Trimmed so surrounding spaces don't fail the checks; the empty check runs first,
                // then StringUtils.isMobileNO, and only a number that passes both reaches the
                // server.
                String phoneno=register_et_phone.getText().toString().trim();
                if(StringUtils.isEmpty(phoneno)){
                    Toast.makeText(RegisterActivity.this, "请填写手机号！", Toast.LENGTH_SHORT).show();
                }else if(!StringUtils.isMobileNO(phoneno)){
                    Toast.makeText(RegisterActivity.this, "请填写正确的手机号！", Toast.LENGTH_SHORT).show();
                }else{
                    //检验手机号是否存在
                    checkPhone(phoneno);
                }
            }
        });
        //返回响应事件
        regist_iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

    }

  /*
   * 检验手机号是否可用
   */
    private void checkPhone(final String  phoneno) {
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Shown before the request and dismissed inside the callback.
        dialog.show();
        dialog.setMessage("正在连接服务器请稍候...");
        Map<String,String> map=new HashMap<String,String>();
        // The server expects the number under the key usertel.
        map.put("usertel", phoneno);
        LoadDataFromServer registerTask=new LoadDataFromServer(RegisterActivity.this, "http://app.example/api/checkPhone.do", map);
        registerTask.getData(new LoadDataFromServer.DataCallBack() {
            @SuppressLint("ShowToast") @Override
            public void onDataCallBack(JSONObject data) {
                try {
                    // 1 means the number is not registered and 2 means it already is; any other
                    // value is reported as a server error.
                    int code=data.getInteger("code");
                    System.out.println(code);
                    if(code==1){//手机号码不存在
                        if(isChangePassword){
                            Toast.makeText(RegisterActivity.this,"此手机号码尚未注册",Toast.LENGTH_SHORT).show();
                            // Dismissed here because the return skips the shared dismiss below.
                            dialog.dismiss();
                            return;
                        }else{
                        Intent intent=new Intent(RegisterActivity.this,RegisterVerifyActivity.class);
                        intent.putExtra("phone", phoneno);
                        startActivity(intent);
                        // Finishing removes this screen, so going back from the verify step does
                        // not return here.
                        finish();
                        }
                    }else if(code==2){//手机号码已经存在
                        if(isChangePassword){
                            Intent intent=new Intent(RegisterActivity.this,RegisterVerifyActivity.class);
                            intent.putExtra("phone", phoneno);
                            // The flag is passed on so the verify screen continues the
                            // password-change flow.
                            intent.putExtra("isChangePassword", true);
                            startActivity(intent);
                            finish();
                        }else{
                            Toast.makeText(RegisterActivity.this, "该手机号码已存在！", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(RegisterActivity.this, "服务端异常！", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                } catch (JSONException e) {
                    // A malformed reply still closes the dialog before the error toast.
                    dialog.dismiss();
                    Toast.makeText(RegisterActivity.this, "数据解析错误...", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

    }
}
