/*
 * Performs one blocking GET on a background thread and reports the body to a Handler as a Message.
 * The caller sets url, type, what and keyword before start(); the Bundle carries "json", "type"
 * and "keyword", with what copied to the Message.
 */
package app.net.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class JsonFetchThread extends Thread{

	public String url="";
	public int type=0;
	public int what=0;
	public String keyword="";
	public Handler handler;

	public JsonFetchThread(Handler handler){
		this.handler=handler;
	}
	
	@Override
	public void run() {
		try {
			// A new client is built on each run rather than reusing HttpClient's shared instance.
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).build();				
			Call call=client.newCall(request);
			Response response=call.execute();			
			// A non-2xx response sends no message at all.
			if(response.isSuccessful()){				
				Message message=new Message();
				Bundle bundle=new Bundle();
				bundle.putString("json", response.body().string());
				bundle.putInt("type", type);
				bundle.putString("keyword", keyword);
				message.setData(bundle);
				message.what=what;
				if(handler!=null)
					handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any exception the handler still receives a message, with empty json and no
			// keyword, so the receiver can tell the request failed.
			Message message=new Message();
			Bundle bundle=new Bundle();
			bundle.putString("json", "");
			bundle.putInt("type", type);
			message.setData(bundle);
			message.what=what;
			if(handler!=null)
				handler.sendMessage(message);
		}
	}

}
