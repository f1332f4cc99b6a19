/*
 * Handles a password change screen. One tap target sends the typed phone number to
 * ApiUrlBuilder.updateTelUrl, and a button sends the new password, old password, phone number and
 * session token to ApiUrlBuilder.updatePasswordUrl. Each request runs on its own background
 * thread, reads a gzip-compressed JSON reply and posts it to messageHandler as a Message whose
 * what field picks the handling: 0 for a failure text, 11 for the phone reply and 12 for the
 * password reply. The handler is created with the activity, so toasts and finishing happen on the
 * main thread. encodedPhone and newPassword are set on the main thread before the password thread
 * starts, and that thread reads them.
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

import app.net.api.ApiUrlBuilder;
import app.user.action.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AppModifyPassActivity extends Activity {
	public MyApplication myApp;
	//用户名
	public String encodedPhone="";
	//密码
	public String newPassword="";

	/**
	 * Receives results from both worker threads; every message carries its text under the "json"
	 * key of its data Bundle.
	 */
	public Handler messageHandler=new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle b=null;
			switch(msg.what) {
				case 0: {
					//网络连接失败
					b=msg.getData();
					// For what 0 the text is a ready-made failure message, not JSON, so it is
					// shown as it is.
					String msgstr=b.getString("json");
					Toast.makeText(AppModifyPassActivity.this,msgstr,Toast.LENGTH_SHORT).show();
					break;
				}
				// Reply to the phone request; showResultToast only shows its "msg" field.
				case 11: {
					b=msg.getData();
					String msgstr=b.getString("json");
					showResultToast(AppModifyPassActivity.this,msgstr);
					break;
				}
				case 12:
					//提交密码
					try {
						b=msg.getData();
						String msgstr=b.getString("json");
						// A reply that is not JSON or lacks "status" or "msg" throws JSONException
						// and nothing is shown.
						JSONObject jobj=new JSONObject(msgstr);
						int result=jobj.getInt("status");
						String info=jobj.getString("msg");
						Toast.makeText(AppModifyPassActivity.this,info,Toast.LENGTH_LONG).show();
						// Only status 1 closes the screen; any other status leaves the form open
						// after the toast, so the user can try again.
						if (result==1) {
							AppModifyPassActivity.this.onBackPressed();
							AppModifyPassActivity.this.finish();
						}
					} catch(JSONException ex) {
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override  
   public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_alilogin_modifypass);

		myApp=(MyApplication)this.getApplication();

		ImageView imageView=(ImageView) findViewById(R.id.left);
       	imageView.setOnClickListener(new View.OnClickListener() {  
    		@Override  
    		public void onClick(View v) {  
    			onBackPressed();
				AppModifyPassActivity.this.finish();
    		}  
    	});
		
		final TextView getCodeButton=(TextView)this.findViewById(R.id.getCode);
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone field is read on each tap, so the current text is always used.
				EditText phoneNumber=(EditText)AppModifyPassActivity.this.findViewById(R.id.username);
				final String phone=phoneNumber.getText().toString();
				if (phone==null || "".equals(phone)) {
					Toast.makeText(AppModifyPassActivity.this,"手机号不能为空",Toast.LENGTH_SHORT).show();
					return;
				}
				// The length is counted after trimming, but the untrimmed text is sent, so "
				// 12345678901 " passes this check with its spaces.
				if (phone.trim().length()!=11) {
					Toast.makeText(AppModifyPassActivity.this,"错误的手机号",Toast.LENGTH_SHORT).show();
					return;
				}
				// The color change happens before the request is sent, whatever the result.
				getCodeButton.setTextColor(AppModifyPassActivity.this.getResources().getColor(R.color.AliRed));
				new Thread(new Runnable() {
					@Override
					public void run() {
						HttpURLConnection con=null;
						URL url;
						String urlstr="";
						Message msg=null;
						try {
							urlstr=ApiUrlBuilder.updateTelUrl(phone,UserSession.loginInfo.getToken(),2);
							try {
								url=new URL(urlstr);
								con=(HttpURLConnection)url.openConnection();
								//gzip压缩
								con.addRequestProperty("Accept-Encoding","gzip");
								// Connecting gives up after 5000 ms; the exception that follows is
								// reported through the catch below.
								con.setConnectTimeout(5000);
								con.setRequestMethod("GET");
								con.connect();
								int responseCode=con.getResponseCode();
								// Any status other than 200 is reported as the same failure text
								// as an exception.
								if (responseCode==HttpURLConnection.HTTP_OK) {
									InputStream inputstream=con.getInputStream();
									//gzip压缩
									GZIPInputStream gzipInputStream=new GZIPInputStream(inputstream);
									ByteArrayOutputStream bos=new ByteArrayOutputStream();
									byte[] bytes=new byte[1024];
									// Copies up to 1024 bytes per read until read returns -1 at
									// the end of the stream.
									while(true) {
										int n=gzipInputStream.read(bytes);
										if (n==-1) {
											break;
										}
										bos.write(bytes,0,n);
									}
									gzipInputStream.close();
									bos.close();
									// The whole body is collected first and only then decoded as
									// UTF-8, so no multibyte character is split across reads.
									String jsonstr=new String(bos.toByteArray(),"utf-8");
									Bundle b=new Bundle();
									msg=new Message();
									b.putString("json",jsonstr);
									b.putInt("type",1);
									msg.setData(b);
									// what 11 sends the reply to showResultToast in the handler.
									msg.what=11;
									messageHandler.sendMessage(msg);
								} else {
									msg=new Message();
									Bundle b=new Bundle();
									b.putString("json","网络不给力，请检查网络环境");
									msg.setData(b);
									msg.what=0;
									messageHandler.sendMessage(msg);
								}
							} catch(Exception ex) {
								msg=new Message();
								Bundle b=new Bundle();
								b.putString("json","网络不给力，请检查网络环境");
								msg.setData(b);
								msg.what=0;
								messageHandler.sendMessage(msg);
							}
						} finally {
							// Runs on every path, so the connection is released after either a
							// success or a failure.
							if (con!=null) {
								con.disconnect();
							}
						}
					}
				}).start();
			}
		});

		final Button updateButton=(Button)this.findViewById(R.id.update);
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText phoneEdit=(EditText)AppModifyPassActivity.this.findViewById(R.id.username);
				final EditText passwordEdit=(EditText)AppModifyPassActivity.this.findViewById(R.id.password);
				final EditText oldPasswordEdit=(EditText)AppModifyPassActivity.this.findViewById(R.id.oldPassword);

				final String phone=phoneEdit.getText().toString();
				final String password=passwordEdit.getText().toString();
				final String oldPassword=oldPasswordEdit.getText().toString();

				// Only the phone number and new password must be non-empty; an empty old password
				// is still sent.
				if (phone==null || "".equals(phone)) {
					Toast.makeText(AppModifyPassActivity.this,"用户名不能为空",Toast.LENGTH_SHORT).show();
					return;
				}
				if (password==null || "".equals(password)) {
					Toast.makeText(AppModifyPassActivity.this,"密码不能为空",Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					// URL-encodes the phone number, so a space becomes "+" and "+" becomes "%2B";
					// if encoding failed, encodedPhone would keep its earlier value.
					encodedPhone=URLEncoder.encode(phone,"utf-8");
				} catch(UnsupportedEncodingException ex) {

				}
				// Stored in the field, and the thread reads it from there when it runs.
				AppModifyPassActivity.this.newPassword=password;
				new Thread(new Runnable() {
					@Override
					public void run() {
						HttpURLConnection con=null;
						URL url;
						String urlstr="";
						Message msg=null;
						try {
							// The old password comes from the final local, while the new password
							// and phone number come from the fields set just above.
							urlstr=ApiUrlBuilder.updatePasswordUrl(
									AppModifyPassActivity.this.newPassword,
									oldPassword,
									AppModifyPassActivity.this.encodedPhone,
									UserSession.loginInfo.getToken()
							);
							try {
								url=new URL(urlstr);
								con=(HttpURLConnection)url.openConnection();
								//gzip压缩
								con.addRequestProperty("Accept-Encoding","gzip");
								con.setConnectTimeout(5000);
								con.setRequestMethod("GET");
								con.connect();
								int responseCode=con.getResponseCode();
								if (responseCode==HttpURLConnection.HTTP_OK) {
									InputStream inputstream=con.getInputStream();
									//gzip压缩
									GZIPInputStream gzipInputStream=new GZIPInputStream(inputstream);
									ByteArrayOutputStream bos=new ByteArrayOutputStream();
									byte[] bytes=new byte[1024];
									while(true) {
										int n=gzipInputStream.read(bytes);
										if (n==-1) {
											break;
										}
										bos.write(bytes,0,n);
									}
									gzipInputStream.close();
									bos.close();
									String jsonstr=new String(bos.toByteArray(),"utf-8");
									Bundle b=new Bundle();
									msg=new Message();
									b.putString("json",jsonstr);
									b.putInt("type",1);
									msg.setData(b);
									// what 12 sends the reply to the handler branch that checks
									// "status" and may close the screen.
									msg.what=12;
									messageHandler.sendMessage(msg);
								} else {
									msg=new Message();
									Bundle b=new Bundle();
									b.putString("json","网络不给力，请检查网络环境");
									msg.setData(b);
									msg.what=0;
									messageHandler.sendMessage(msg);
								}
							} catch(Exception ex) {
								msg=new Message();
								Bundle b=new Bundle();
								b.putString("json","网络不给力，请检查网络环境");
								msg.setData(b);
								msg.what=0;
								messageHandler.sendMessage(msg);
							}
						} finally {
							if (con!=null) {
								con.disconnect();
							}
						}
					}
				}).start();
			}
		});
	}

   /**
    * Does not call super, so the activity writes nothing into the bundle.
    */
   @Override  
   public void onSaveInstanceState(final Bundle bundle) {

   }  
     
	/**
	 * Only forwards to the default handling.
	 */
	@Override  
   public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);
    }  

	@Override  
   public final boolean onOptionsItemSelected(final MenuItem item) {  
		return super.onOptionsItemSelected(item); 
   }  
     
   /**
    * Called by both close paths before finish().
    */
   @Override  
   public void onBackPressed() {  
        super.onBackPressed();
    } 

	/**
	 * Reads "status" and "msg" so that a reply missing either throws and shows no toast; only
	 * "msg" is displayed.
	 */
	public static void showResultToast(AppModifyPassActivity eo,String result) {
		try {
			JSONObject jobj=new JSONObject(result);
			int code=jobj.getInt("status");
			String info=jobj.getString("msg");
			Toast.makeText(eo,info,Toast.LENGTH_SHORT).show();
		} catch(JSONException ex) {
			;
		}
	}
}
