/*
 * Lets a signed-in user bind a phone number to the account, or unbind the one already bound, by
 * requesting an SMS code and then submitting it. The mode is fixed in onCreate from the mobile in
 * UserSession.loginInfo: empty means bind and anything else means unbind, and every later branch
 * checks that same field. Each button click starts a new thread that sends a GET request, reads
 * the gzip body as UTF-8 JSON and hands it to handler in a Message whose what is 0 for a failure
 * text, 11 for the code reply and 12 for the bind or unbind reply. The handler runs on the main
 * thread and shows toasts. For a successful bind or unbind reply it also sets the activity result,
 * saves the updated session in unbind mode, and finishes.
 */
package com.jaldevex.install.ui.user.alilogon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevex.install.MyApplication;
import com.jaldevex.install.R;
import com.jaldevex.install.data.LoginInfo;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import app.user.action.UserSession;
import app.core.base.user.action.timer.SendCodeTimer;
import app.net.api.ApiUrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class AppBindPhoneActivity extends Activity {
    /**
     * Phone number bound when the screen opened, read once in onCreate; the empty string selects
     * bind mode and any other value selects unbind mode.
     */
    public String mobile;
    /**
     * URL-encoded copy of the typed phone, written on the main thread in the submit click before
     * its worker starts, then read by that worker; it keeps its last value, initially empty, if
     * encoding fails.
     */
    public String encodedPhone = "";
    public MyApplication app;

    /**
     * Countdown for the send-code button, built in onCreate with 60000 ms total and 1000 ms steps,
     * started before each code request and cancelled in onBackPressed.
     */
    public SendCodeTimer countDownTimer;
    /**
     * Shows the msg field of a JSON reply as a short toast. getInt throws when status is missing
     * or not a number, and the empty catch swallows it, so such replies, bad JSON and replies
     * without msg show nothing. The status value itself is never compared.
     */
    public static void showJsonMessage(AppBindPhoneActivity activity, String json) {
        // 显示返回json中的msg提示信息
        try {
            JSONObject jsonObject = new JSONObject(json);
            jsonObject.getInt("status");
            String msg = jsonObject.getString("msg");
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
        }

    }
    /**
     * The field is created on the main thread while the activity is constructed, so the
     * no-argument Handler is tied to the main Looper and handleMessage runs there; worker threads
     * reach the UI only through sendMessage.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //网络错误提示
                    Bundle bundle0 = msg.getData();
                    // For what 0 the json key holds a ready failure sentence rather than JSON, so
                    // it is shown as is.
                    String string0 = bundle0.getString("json");
                    Toast.makeText(AppBindPhoneActivity.this, string0, Toast.LENGTH_SHORT).show();
                    break;
                case 11:
                    //获取验证码后 ，回调

                    Bundle bundle = msg.getData();
                    String string = bundle.getString("json");
                    // The code request reply only shows its msg; the countdown started in the
                    // click handler keeps running whatever the status.
                    showJsonMessage(AppBindPhoneActivity.this, string);
                    break;
                case 12:
                    // 绑定/解绑结果 status为0 失败，否则成功，msg为返回信息
                    int status;
                    String msgInfo;
                    Bundle bundle1 = msg.getData();
                    String string1 = bundle1.getString("json");

                    // Any JSONException, such as a missing status or msg, leaves the screen open
                    // with no toast.
                    try {
                        JSONObject jsonObject = new JSONObject(string1);
                        status = jsonObject.getInt("status");
                        msgInfo = jsonObject.getString("msg");
                        // Status 0 means failure: the message is shown, and the return keeps the
                        // screen open for another try and also skips super.handleMessage.
                        if(status==0){
                            Toast.makeText(AppBindPhoneActivity.this, msgInfo, Toast.LENGTH_SHORT).show();
                            return;
                        }else{
                            Toast.makeText(AppBindPhoneActivity.this, msgInfo, Toast.LENGTH_SHORT).show();
                            // Bind mode: result code 1 tells the caller that a number was bound.
                            if (mobile.equals("")) {
                                Intent intent = new Intent();//创建一个Intent对象
                                Bundle bundle2 = new Bundle();
                                if (jsonObject.has("coin")) {//如果有对应的key值
                                    String coins = jsonObject.getString("coin");//获取相应的Value
                                    bundle2.putString("coins", coins);//将数据放到Bundle里面
                                }
                                // The extras come from bundle1, the message data, so the caller
                                // receives the json string under key json and type 1.
                                intent.putExtras(bundle1);//添加Bundle到Intent中
                                setResult(1, intent);//设置跳转Activity返回所对应的Code值
                            }
                            // Unbind mode: the user info is rebuilt with copy, keeping every field
                            // except the fifth argument, which becomes an empty string, and script
                            // and token are kept. The session is saved so later screens see the
                            // change, and result code 2 reports the unbind.
                            if(!mobile.equals("")){
                                LoginInfo loginInfo = UserSession.loginInfo;
                                LoginInfo.UserInfo userInfo = loginInfo.getUserInfo();
                                userInfo = userInfo.copy(
                                         userInfo.getUsername(),
                                         userInfo.getNickname(),
                                         userInfo.getUid(),
                                         userInfo.getAvatar(),
                                    "",
                                    userInfo.getBirth(),
                                         userInfo.getSex(),
                                        userInfo.getCouldRename()
                                );
                                loginInfo = loginInfo.copy(
                                         loginInfo.getScript(),
                                         loginInfo.getToken(),
                                         userInfo
                                        );
                                UserSession.INSTANCE.saveSession(AppBindPhoneActivity.this, loginInfo);
                                setResult(2);//设置跳转Activity返回所对应的Code值
                            }
                            // Reached in both modes after a nonzero status, so the caller gets the
                            // result set just above.
                            finish();
                        }
                    } catch (JSONException e) {

                    }


                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_mobile);

        LoginInfo loginInfo = UserSession.loginInfo;
        // Needs UserSession.loginInfo set, and a non-null mobile, before this screen opens,
        // because equals is called on it throughout.
        mobile = loginInfo.getUserInfo().getMobile();
        // The title names the action the screen will perform and uses the same empty-mobile test
        // as the requests.
        TextView pageTitle = findViewById(R.id.pageTitle);
        if (mobile.equals("")) {
            pageTitle.setText("手机绑定");
        } else {
            pageTitle.setText("解绑手机号");
        }

        app = (MyApplication) this.getApplication();

        ImageView left = (ImageView) findViewById(R.id.left);
        // onBackPressed cancels the countdown as the screen closes, so the back arrow and the
        // system back key both stop it.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();//调用父类方法
                AppBindPhoneActivity.this.finish();
            }
        });
        //获取验证码按钮
        TextView btnSendCode = (TextView) findViewById(R.id.btnSendCode);

        //倒计时60秒
        countDownTimer = new SendCodeTimer(btnSendCode, 60000, 1000);

        //获取验证码按钮监听
        btnSendCode.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        //判断手机号是否为空
                        EditText editTextPhone = (EditText) findViewById(R.id.editTextPhone);
                        final String phone = editTextPhone.getText().toString();

                        if (phone == null || "".equals(phone)) {
                            Toast.makeText(AppBindPhoneActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            //手机号不是11位时不发送验证码
                            if ( phone.trim().length() != 11  ) {
                                Toast.makeText(AppBindPhoneActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                            } else {
                                //其他程序处理 这里才发送验证码
                                countDownTimer.start();
                                btnSendCode.setTextColor(getResources().getColor(R.color.app_color_item_gray));
                                // Network work runs on a plain new thread because the main thread
                                // must not block on I/O; results come back only through handler.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String usernameUrl;
                                        // The last argument to mobileCodeUrl is 3 in bind mode and
                                        // 6 in unbind mode; both use the session token and the
                                        // typed phone without URL encoding.
                                        if (mobile.equals("")) {
                                            usernameUrl = ApiUrlBuilder.mobileCodeUrl(
                                                    UserSession.loginInfo.getToken(),
                                                    phone,
                                                    3
                                            );
                                        } else {
                                            usernameUrl = ApiUrlBuilder.mobileCodeUrl(
                                                    UserSession.loginInfo.getToken(),
                                                    phone,
                                                    6
                                            );
                                        }
                                        HttpURLConnection con = null;
                                        try {

                                            URL url = (new URL(usernameUrl));
                                            con = (HttpURLConnection) url.openConnection();
                                            // The body is always read through GZIPInputStream
                                            // below, so a reply that is not gzip-encoded makes
                                            // that constructor throw, which ends in the catch with
                                            // the network failure text.
                                            con.addRequestProperty("Accept-Encoding", "gzip");//压缩流
                                            //设置请求方式
                                            con.setConnectTimeout(5000);
                                            con.setRequestMethod("GET");

                                            con.connect();
                                            int responsecode = con.getResponseCode();
                                            // Any status other than 200 is reported with the same
                                            // failure text as an exception, and the body is not
                                            // read.
                                            if (responsecode == HttpURLConnection.HTTP_OK) {

                                                GZIPInputStream gzipInputStream = new GZIPInputStream(con.getInputStream());

                                                //定义一个ByteArrayOutputStream用于写数据
                                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                                //接收数据
                                                byte[] buffer = new byte[1024];
                                                int len = 0;
                                                // Reads in 1024-byte chunks until read returns -1,
                                                // then decodes all collected bytes as UTF-8 at once,
                                                // so multibyte characters split across chunks stay
                                                // intact.
                                                while ((len = gzipInputStream.read(buffer)) != -1) {
                                                    baos.write(buffer, 0, len);
                                                }
                                                gzipInputStream.close();
                                                baos.close();
                                                String json = new String(baos.toByteArray(), "utf-8");

                                                Message msg = new Message();
                                                Bundle bundle = new Bundle();
                                                bundle.putString("json", json);
                                                bundle.putInt("type", 1);
                                                msg.setData(bundle);
                                                msg.what = 11;
                                                // sendMessage only queues the message; it is handled
                                                // later on the main thread, possibly after this
                                                // thread has ended.
                                                handler.sendMessage(msg);
                                            } else {
                                                Message msg = new Message();
                                                Bundle bundle = new Bundle();
                                                String json = "网络不给力，请检查网络环境";
                                                bundle.putString("json", json);
                                                msg.setData(bundle);
                                                msg.what = 0;
                                                handler.sendMessage(msg);
                                            }
                                        } catch (Exception e) {
                                            // Malformed URLs, connection failures and gzip or read
                                            // errors all end here with the same text.
                                            Message msg = new Message();
                                            Bundle bundle = new Bundle();
                                            String json = "网络不给力，请检查网络环境";
                                            bundle.putString("json", json);
                                            msg.setData(bundle);
                                            msg.what = 0;
                                            handler.sendMessage(msg);
                                        } finally {
                                            // con stays null if URL parsing or openConnection
                                            // fails, hence the check before disconnect.
                                            if (con != null) {
                                                con.disconnect();
                                            }
                                        }
                                    }
                                }).start();
                            }
                        }
                    }
                }
        );
        //登录按钮
        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final EditText editTextPhone = (EditText) findViewById(R.id.editTextPhone);
                        final EditText editTextCode = (EditText) findViewById(R.id.editTextCode);
                        final String phone = editTextPhone.getText().toString();
                        final String code = editTextCode.getText().toString();

                        // Only emptiness is checked before submitting: there is no length check,
                        // and an empty code is sent as is.
                        if (phone == null || "".equals(phone)) {
                            Toast.makeText(AppBindPhoneActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                // UTF-8 is always supported, so the catch should not run; if it
                                // did, encodedPhone would keep its earlier value.
                                encodedPhone = URLEncoder.encode(phone, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String usernameUrl;
                                    // Bind sends the encoded phone and the code; unbind sends only
                                    // the token and the code, and the phone is not part of that
                                    // URL.
                                    if (mobile.equals("")) {
                                        usernameUrl = ApiUrlBuilder.bindMobileUrl(
                                                UserSession.loginInfo.getToken(),
                                                encodedPhone,
                                                code
                                        );
                                    } else {
                                        final String phone = encodedPhone;
                                        usernameUrl = ApiUrlBuilder.untieMobileUrl(
                                                UserSession.loginInfo.getToken(),
                                                code
                                        );
                                    }
                                    HttpURLConnection con = null;
                                    try {

                                        URL url = (new URL(usernameUrl));
                                        con = (HttpURLConnection) url.openConnection();
                                        con.addRequestProperty("Accept-Encoding", "gzip");//压缩流
                                        //设置请求方式
                                        con.setConnectTimeout(5000);
                                        con.setRequestMethod("GET");

                                        con.connect();
                                        int responsecode = con.getResponseCode();
                                        if (responsecode == HttpURLConnection.HTTP_OK) {

                                            GZIPInputStream gzipInputStream = new GZIPInputStream(con.getInputStream());

                                            //定义一个ByteArrayOutputStream用于写数据
                                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                            //接收数据
                                            byte[] buffer = new byte[1024];
                                            int len = 0;
                                            while ((len = gzipInputStream.read(buffer)) != -1) {
                                                baos.write(buffer, 0, len);
                                            }
                                            gzipInputStream.close();
                                            baos.close();
                                            String json = new String(baos.toByteArray(), "utf-8");

                                            Message msg = new Message();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("json", json);
                                            bundle.putInt("type", 1);
                                            msg.setData(bundle);
                                            // The reply goes to case 12, where a nonzero status
                                            // sets the result and closes the screen, and in unbind
                                            // mode also updates the session.
                                            msg.what = 12;
                                            handler.sendMessage(msg);
                                        } else {
                                            Message msg = new Message();
                                            Bundle bundle = new Bundle();
                                            String json = "网络不给力，请检查网络环境";
                                            bundle.putString("json", json);
                                            msg.setData(bundle);
                                            msg.what = 0;
                                            handler.sendMessage(msg);
                                        }
                                    } catch (Exception e) {
                                        Message msg = new Message();
                                        Bundle bundle = new Bundle();
                                        String json = "网络不给力，请检查网络环境";
                                        bundle.putString("json", json);
                                        msg.setData(bundle);
                                        msg.what = 0;
                                        handler.sendMessage(msg);
                                    } finally {
                                        if (con != null) {
                                            con.disconnect();
                                        }
                                    }
                                }
                            }).start();
                        }


                    }
                }
        );
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The countdown is cancelled along with the default back handling, so it stops when the
        // screen closes.
        countDownTimer.cancel();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates; the shown code starts no activity for a result.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
