/*
 * Final registration step: takes the phone number passed in the phone extra, a password, and an
 * optional referrer name and phone, and submits them to the registration endpoint. The submit
 * listener checks the inputs, hashes the password with MD5 and calls regist. The callback in
 * regist maps the server's code either to navigation to LoginActivity on success or to an error
 * toast.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.cplatform.util2.security.MD5;
import com.calrano.doctorli.R;
import com.calrano.doctorli.util.LoadDataFromServer;
import com.calrano.doctorli.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/*
 * 完成注册设置密码
 */
public class RegisterPassActivity extends Activity {
    /**
     * Password field plus the referrer (tjr) phone and name fields; the referrer pair is optional,
     * but a name needs a phone.
     */
    private EditText register_et_pwd,register_et_tjrphone,register_et_tjrname;
    private Button register_btn_submit;
    ProgressDialog dialog;
    String phoneno;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_pass);
        dialog=new ProgressDialog(this);
        // Phone number carried over from the earlier step; when it is empty finish() is called,
        // since the request sends it as usertel.
        phoneno=getIntent().getStringExtra("phone");
        if(StringUtils.isEmpty(phoneno)){
            this.finish();// activity跳转Activity未带参数,注册手机号丢失
        }
        register_et_pwd=(EditText) findViewById(R.id.register_et_pwd);
        register_et_tjrphone= (EditText) findViewById(R.id.register_et_tjrphone);
        register_et_tjrname= (EditText) findViewById(R.id.register_et_tjrname);
        register_btn_submit=(Button)findViewById(R.id.register_btn_submit);

        //提交按钮的监听事件
        register_btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	
                String pass=register_et_pwd.getText().toString();
                //先判断一下用户填写的信息是否符合规范，
                if(!register_et_tjrname.getText().toString().equals("")&&register_et_tjrphone.getText().toString().equals("")){

                    Toast.makeText(getApplicationContext(), "推荐人手机号不能为空", Toast.LENGTH_SHORT).show();
                }else if(StringUtils.isEmpty(pass)){
                    Toast.makeText(getApplicationContext(), "密码不能为空！", Toast.LENGTH_SHORT).show();
                }else if(!StringUtils.checkPasswdRule(pass)){
                    // StringUtils.checkPasswdRule decides which characters are allowed; the toast
                    // describes them as digits, letters or underscore.
                    Toast.makeText(getApplicationContext(), "密码必须为数字、字母、或_组成！", Toast.LENGTH_SHORT).show();
                }else{
                    // regist receives only the MD5 digest string, and that digest is what it sends
                    // as password.
                    regist(MD5.digest2Str(pass));
                }
            }

        });
    }
    private void regist(String passwd5){
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.show();
        dialog.setMessage("正在与服务器交互请稍候...");

        Map<String,String> map=new HashMap<String,String>();
        map.put("usertel", phoneno);
        //密码的MD5摘要
        map.put("password", passwd5);
        
        // Referrer fields are sent even when empty, as empty strings.
        map.put("tjrName",  register_et_tjrname.getText().toString());
        map.put("tjrPhone",  register_et_tjrphone.getText().toString());
        
        LoadDataFromServer registerTask=new LoadDataFromServer(RegisterPassActivity.this,"http://app.example/api/registUser.do", map);
        registerTask.getData(new LoadDataFromServer.DataCallBack() {
            @SuppressLint("ShowToast") @Override
            public void onDataCallBack(JSONObject data) {
                try {
                    // 1 is success, 2 means the number is already registered, 4 means chat server
                    // registration failed, and anything else is a general server error.
                    int code=data.getInteger("code");
                    System.out.println(code);
                    //解析注册返回数据
                    if(code==1){
                        //成功
                        Toast.makeText(RegisterPassActivity.this, "用户注册成功！", Toast.LENGTH_SHORT).show();
                        //跳转到登录页面
                        Intent intent=new Intent(RegisterPassActivity.this,LoginActivity.class);
                        intent.putExtra("phone", phoneno);
                        // The login screen receives the registered number and needRefresh=true.
                        intent.putExtra("needRefresh", true);
                        startActivity(intent);
                        // Finishing means going back from login does not reopen the password form.
                        finish();
                    }else if(code==2){
                        //手机号已经存在了!
                        Toast.makeText(RegisterPassActivity.this, "该手机号码已存在！", Toast.LENGTH_SHORT).show();
                    }else if(code==4){
                        //聊天服务器注册异常
                    	Toast.makeText(RegisterPassActivity.this, "聊天服务器用户注册异常！", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(RegisterPassActivity.this, "服务端用户注册异常！", Toast.LENGTH_SHORT).show();
                    }
                    // Dismissed after every code branch, including the error ones, so the user can
                    // submit again.
                    dialog.dismiss();
                } catch (JSONException e) {
                    // A reply that fails to parse still closes the dialog before the error toast.
                    dialog.dismiss();
                    Toast.makeText(RegisterPassActivity.this, "数据解析错误...", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

    }
}
