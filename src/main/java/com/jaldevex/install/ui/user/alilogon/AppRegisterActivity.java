/*
 * Runs a phone-number registration screen: one tap requests an SMS code for the typed number, and
 * the main button checks the form and submits the registration. Both actions build a fixed-order
 * string of their fields plus signSecret, hash it with md5Hex, and fetch the resulting URL with a
 * gzip-decoded GET on a new thread. Each worker thread reports back only by posting to
 * messageHandler with what codes 0x0b, 0x0c or 0, so toasts and finishing run on the thread that
 * created the activity. The fields timestamp, aliuser and passwordpar are written and read across
 * the click handlers and these threads.
 */
package com.jaldevex.install.ui.user.alilogon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevex.install.R;

import com.jaldevex.install.ui.user.PrivacyPolicyActivity;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import app.net.api.ApiUrlBuilder;
import app.core.base.user.action.timer.SendCodeTimer;
import app.util.text.builder.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRegisterActivity extends Activity {
    /**
     * Created in onCreate and cancelled in onBackPressed, so onBackPressed depends on onCreate
     * having run first.
     */
    public SendCodeTimer smsTimer;

    /**
     * Set by the register click just before its worker starts: aliuser holds the URL-encoded
     * username and passwordpar the raw password, both read by that worker when building the URL.
     */
    public String aliuser = "";
    public String passwordpar = "";

    //timestamp
    public String timestamp = "";
    //sign_secret
    public String signSecret = "YOUR_SIGN_SECRET";


    /**
     * Both flags start false, so the first tap on each eye icon switches its field to plain text.
     */
    public boolean passwordVisible = false; // 用于跟踪密码可见性状态
    public boolean confirmPasswordVisible = false; // 用于跟踪密码可见性状态

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById below, since each lookup searches this layout.
        setContentView(2131427384);


        ImageView tleft = (ImageView) findViewById(R.id.left);
        tleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View p1) {
                // onBackPressed also cancels smsTimer, so the countdown stops when leaving through
                // this arrow.
                onBackPressed();
                finish();
            }
        });

        final TextView tvyanzheng = (TextView) findViewById(R.id.activityappregisterTextView2);
        // The timer is given the code button, 60 000 ms and 1 000 ms, and is only started once a
        // phone number passes the checks below.
        smsTimer = new SendCodeTimer(tvyanzheng, 60 * 1000, 1000);
        tvyanzheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = (EditText) findViewById(R.id.activityappregisterEditiText3);
                String phone = editText.getText().toString();
                // getText().toString() does not return null, so the empty check is what rejects
                // blank input; the length check trims first, so "12345678901 " passes, yet the
                // untrimmed text with its space is what gets signed and sent.
                if (phone == null || "".equals(phone)) {
                    Toast.makeText(AppRegisterActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else if (phone.trim().length() != 11) {
                    Toast.makeText(AppRegisterActivity.this, "错误的手机号", Toast.LENGTH_SHORT).show();
                } else {
                    // Started before the request runs, so the countdown begins on every valid tap
                    // whether or not the request later succeeds.
                    smsTimer.start();
                    tvyanzheng.setTextColor(getResources().getColor(2131034157));

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Whole seconds since the epoch, e.g. 12345678 ms gives "12345"; the
                            // same string goes into both the signed text and the URL.
                            long seconds = System.currentTimeMillis() / 1000;
                            timestamp = String.valueOf(seconds);

                            // The order and literal text of these pieces feed the hash, so
                            // reordering any append or changing a separator produces a different
                            // sign for the same inputs.
                            String sign = StringUtils.buildParams("way-", 1, "-type-", 1, "-time-")
                                    .append(timestamp)
                                    .append("-operate-create-identity-")
                                    .append(phone)
                                    .append("-from-feedearn-action-mobileEmailInterface")
                                    .append(signSecret)
                                    .toString();

                            sign = md5Hex(AppRegisterActivity.this, sign);

                            // The sign and timestamp computed above travel as URL parameters
                            // alongside the phone and fixed values.
                            String url = ApiUrlBuilder.mobileEmailInterfaceUrl(timestamp, phone, 1, "create", "feedearn", 1, sign);
                            HttpURLConnection connection = null;
                            try {
                                URL u = new URL(url);
                                connection = (HttpURLConnection) u.openConnection();
                                // Gzip is requested, and the body below is always read through
                                // GZIPInputStream.
                                connection.addRequestProperty("Accept-Encoding", "gzip");
                                connection.setConnectTimeout(5000);
                                connection.setRequestMethod("GET");
                                connection.connect();
                                // Any status other than 200 skips reading and posts the generic
                                // network message under code 0.
                                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                    // If the body is not gzip data this constructor throws an
                                    // IOException, which lands in the catch and posts the same
                                    // network message.
                                    GZIPInputStream gstream = new GZIPInputStream(connection.getInputStream());
                                    ByteArrayOutputStream outStr = new ByteArrayOutputStream();
                                    //这里实例化字节out输出流
                                    byte[] buffer = new byte[1024];
                                    int len = 0;
                                    // Copies 1024 bytes at a time until read returns -1 at end of
                                    // stream.
                                    while ((len = gstream.read(buffer)) != -1) {
                                        outStr.write(buffer, 0, len);
                                    }
                                    gstream.close();
                                    //关闭输入流对象释放系统资源
                                    outStr.close();
                                    //关闭输出流对象释放系统资源
                                    byte[] data = outStr.toByteArray();
                                    // The whole body is decoded as UTF-8 only after every byte is
                                    // collected, so multi-byte characters split across buffers
                                    // decode correctly.
                                    String retJson = new String(data, "utf-8");
                                    Message msg = new Message();
                                    Bundle data2 = new Bundle();
                                    data2.putString("json", retJson);
                                    data2.putInt("type", 1);
                                    msg.setData(data2);
                                    // Code 0x0b routes this body to showResponseMessage on the
                                    // handler's thread.
                                    msg.what = 0x0b;
                                    messageHandler.sendMessage(msg);
                                } else {
                                    Message msg = new Message();
                                    Bundle data = new Bundle();
                                    data.putString("json", "网络不给力，请检查网络环境");
                                    msg.setData(data);
                                    msg.what = 0;
                                    messageHandler.sendMessage(msg);
                                }

                            } catch (Exception e) {
                                // Reached on a malformed URL, a connect timeout after 5000 ms, a
                                // failed read or a non-gzip body; all give the same toast text.
                                Message msg = new Message();
                                Bundle data = new Bundle();
                                data.putString("json", "网络不给力，请检查网络环境");
                                msg.setData(data);
                                msg.what = 0;
                                messageHandler.sendMessage(msg);
                            } finally {
                                // Runs on success and failure alike; connection stays null only if
                                // the URL or openConnection failed.
                                if (connection != null) {
                                    connection.disconnect();
                                }
                            }
                        }
                    }).start();


                }
            }

        });


        final ImageView showPasswordButton = (ImageView) findViewById(R.id.activityappregisterImageView2);
        showPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HideReturnsTransformationMethod shows the characters and
                // PasswordTransformationMethod masks them; the flag flips on each tap to pick the
                // next state.
                if (!passwordVisible) {
                    // Show password
                    EditText etPwd = (EditText) findViewById(R.id.activityappregisterEditiText2);
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordVisible = true;
                } else {
                    // Hide password
                    EditText etPwd = (EditText) findViewById(R.id.activityappregisterEditiText2);
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordVisible = false;
                }
            }
        });

        final ImageView showRePasswordButton = (ImageView) findViewById(R.id.activityappregisterImageView3);
        showRePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as above, for the confirm-password field with its own flag.
                if (!confirmPasswordVisible) {
                    // Show password
                    EditText etPwd = (EditText) findViewById(R.id.activityappregisterEditiText9);
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmPasswordVisible = true;
                } else {
                    // Hide password
                    EditText etPwd = (EditText) findViewById(R.id.activityappregisterEditiText9);
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPasswordVisible = false;
                }
            }
        });

        final TextView tvServiceAgreement = (TextView) findViewById(R.id.activityappregisterTextView);

        // Html.fromHtml renders the font tag, so only the terms words are coloured while the whole
        // TextView handles the click.
        String text = "注册即视为同意<font size=\"13\" color=#000cff> 服务条款</font>";
        tvServiceAgreement.setText(Html.fromHtml(text));

        tvServiceAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Opens PrivacyPolicyActivity on top of this screen, which stays in place
                // underneath.
                intent.setClass(AppRegisterActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });

        final TextView tvLogin = (TextView) findViewById(R.id.activityappregisterTextView5);

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to whatever started it.
                finish();
            }
        });


        final Button button = (Button) findViewById(R.id.activityappregisterButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fields are read fresh on each tap, so edits made after an earlier failed attempt
                // are used.
                final EditText etPhone = (EditText) findViewById(R.id.activityappregisterEditiText3);
                final EditText etPwd = (EditText) findViewById(R.id.activityappregisterEditiText2);
                final EditText etRePwd = (EditText) findViewById(R.id.activityappregisterEditiText9);
                final EditText etCaptcha = (EditText) findViewById(R.id.activityappregisterEditiText8);
                final EditText etUserName = (EditText) findViewById(R.id.activityappregisterEditiText4);
                String phone = etPhone.getText().toString();
                final String password = etPwd.getText().toString();
                String rePassword = etRePwd.getText().toString();
                String username = etUserName.getText().toString();
                final String captcha = etCaptcha.getText().toString();
                // Checks run in this order and stop at the first failure; the phone and captcha
                // fields are not checked here.
                if (username == null || "".equals(username)) {
                    Toast.makeText(AppRegisterActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (password == null || "".equals(password)) {
                    Toast.makeText(AppRegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (rePassword == null || "".equals(rePassword)) {
                    Toast.makeText(AppRegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reached only when both fields are non-empty; comparison is exact, so a trailing
                // space makes them differ.
                if (!rePassword.equals(password)) {
                    Toast.makeText(AppRegisterActivity.this, "密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // The catch is empty, so if encoding threw, aliuser would keep its earlier
                    // value ("" at first).
                    aliuser = URLEncoder.encode(username, "utf-8");
                } catch (UnsupportedEncodingException e) {
                }
                // Copied into a field because the worker thread below reads passwordpar rather
                // than the local.
                passwordpar = password;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long seconds = System.currentTimeMillis() / 1000;
                        timestamp = String.valueOf(seconds);

                        // The signed text uses the raw username, while the URL below carries the
                        // URL-encoded aliuser; field order and separators must stay as written or
                        // the hash changes.
                        String sign = StringUtils.startParams("yzm-")
                                .append(captcha)
                                .append("-way-")
                                .append(1)
                                .append("-username-")
                                .append(username)
                                .append("-time-")
                                .append(timestamp)
                                .append("-passwd-")
                                .append(passwordpar)
                                .append("-identity-")
                                .append(phone)
                                .append("-from-feedearn-action-registerWithYzmAndUserName")
                                .append(signSecret)
                                .toString();

                        sign = md5Hex(AppRegisterActivity.this, sign);

                        // Unlike the SMS request, this one also sets a custom User-agent header.
                        String url = ApiUrlBuilder.registerUrl(timestamp, phone, aliuser, passwordpar, 1, captcha, "feedearn", sign);
                        HttpURLConnection connection = null;
                        try {
                            URL u = new URL(url);
                            connection = (HttpURLConnection) u.openConnection();
                            connection.addRequestProperty("Accept-Encoding", "gzip");
                            connection.setRequestProperty("User-agent", "ali213app");
                            connection.setConnectTimeout(5000);
                            connection.setRequestMethod("GET");
                            connection.connect();
                            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                GZIPInputStream gstream = new GZIPInputStream(connection.getInputStream());
                                ByteArrayOutputStream outStr = new ByteArrayOutputStream();
                                //这里实例化字节out输出流
                                byte[] buffer = new byte[1024];
                                int len = 0;
                                while ((len = gstream.read(buffer)) != -1) {
                                    outStr.write(buffer, 0, len);
                                }
                                gstream.close();
                                //关闭输入流对象释放系统资源
                                outStr.close();
                                //关闭输出流对象释放系统资源
                                byte[] data = outStr.toByteArray();
                                String retJson = new String(data, "utf-8");
                                Message msg = new Message();
                                Bundle data2 = new Bundle();
                                data2.putString("json", retJson);
                                data2.putInt("type", 1);
                                msg.setData(data2);
                                // Code 0x0c sends this body to the handler branch that may close
                                // the screen.
                                msg.what = 0x0c;
                                messageHandler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                Bundle data = new Bundle();
                                data.putString("json", "网络不给力，请检查网络环境");
                                msg.setData(data);
                                msg.what = 0;
                                messageHandler.sendMessage(msg);
                            }

                        } catch (Exception e) {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("json", "网络不给力，请检查网络环境");
                            msg.setData(data);
                            msg.what = 0;
                            messageHandler.sendMessage(msg);
                        } finally {
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                    }
                }).start();

            }
        });


    }



    @Override
    public void onBackPressed() {
        // Let the system handle the Back button behavior
        super.onBackPressed();
        // Cancelled after super, so every exit that goes through here, including the top-left
        // arrow and a successful registration, stops the countdown.
        smsTimer.cancel();
    }

    /**
     * Does not call super, so nothing is written into the bundle from this screen.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Created with the no-argument constructor during field setup, so it is bound to the looper of
     * the thread building the activity, and the worker threads' messages are handled there.
     */
    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            String resultJson = "";
            // Codes other than 0x0b, 0x0c and 0 fall through to super.handleMessage only.
            switch (msg.what) {
                case 0x0b://SMS
                    resultJson = msg.getData().getString("json");
                    showResponseMessage(AppRegisterActivity.this, resultJson);
                    break;
                case 0x0c:
                    resultJson = msg.getData().getString("json");
                    try {
                        // The msg toast is shown before status is read, so a reply with msg but no
                        // int status still shows its text, then the JSONException is swallowed.
                        JSONObject json = new JSONObject(resultJson);
                        String str = json.getString("msg");
                        Toast.makeText(AppRegisterActivity.this, str, Toast.LENGTH_LONG).show();
                        int status = json.getInt("status");
                        // Only status 1 closes the screen; onBackPressed cancels the timer and
                        // finish ends the activity.
                        if (status == 1) {
                            onBackPressed();
                            finish();
                        }

                    } catch (JSONException e) {
                    }
                    break;
                case 0:
                    resultJson = msg.getData().getString("json");
                    // For code 0 the "json" entry holds plain message text, not JSON, so it is
                    // shown directly.
                    Toast.makeText(AppRegisterActivity.this, resultJson, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };



    /**
     * Reads status as a boolean, unlike the int read for 0x0c; org.json getBoolean accepts
     * true/false or those words as strings, so a numeric status throws and nothing is shown. Only
     * a false status produces a toast, and a true one is silent.
     */
    public static void showResponseMessage(AppRegisterActivity app, String jsonString) {

        try {
            JSONObject json = new JSONObject(jsonString);
            boolean status = json.getBoolean("status");
            String message = json.getString("msg");
            if(!status){

                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters, or null if either
     * exception is caught.
     */
    public static String md5Hex(AppRegisterActivity activity, String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(message.getBytes("UTF-8"));

            // An MD5 digest is 16 bytes, so the builder is sized for 32 characters.
            StringBuilder hexString = new StringBuilder(2 * digest.length);
            for (byte b : digest) {
                // Masking removes sign extension: byte -1 becomes 255 and prints as "ff" instead
                // of a long negative hex string.
                int i = (b & 0xFF);
                // toHexString drops leading zeros, so byte 0x0A gives "a" and the padding makes it
                // "0a", keeping every byte at two characters.
                if (i < 0x10) {
                    hexString.append('0');
                }
                hexString.append(Integer.toHexString(i));
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reached only after a caught exception; callers append or send the result without
        // checking for null.
        return null;
    }
}
