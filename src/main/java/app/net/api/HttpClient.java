/*
 * Wraps one shared OkHttpClient with a raised per-host request limit and 10-second connect, write
 * and read timeouts, and offers blocking GET, ranged GET, form POST and JSON POST helpers.
 * getInstance creates the shared wrapper lazily, and every helper builds a Request and sends it
 * through execute2. Callers receive the raw Response and must read and close it themselves.
 */
package app.net.api;

import com.jaldevex.install.data.KeyValue;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {
	public OkHttpClient client;
	public static HttpClient instance;
	
	public HttpClient() {
		Dispatcher dispatcher=new Dispatcher();
		// OkHttp's default limit is 5 concurrent requests per host; 24 allows more parallel
		// requests to one server.
		dispatcher.setMaxRequestsPerHost(24);
		client=new OkHttpClient.Builder()
				.dispatcher(dispatcher)
				.connectTimeout(10,TimeUnit.SECONDS)
				.writeTimeout(10,TimeUnit.SECONDS)
				.readTimeout(10,TimeUnit.SECONDS)
					   .build();
	}
	
	/**
	 * Checks for null again inside the class lock so two threads racing on first use do not both
	 * construct a client.
	 */
	public static HttpClient getInstance(){
		if(instance==null){
			synchronized(HttpClient.class){
				if(instance==null){
					instance=new HttpClient();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Runs synchronously on the calling thread and throws IOException on network failure.
	 */
	public Response execute2(Request request) throws IOException{
		Call call=client.newCall(request);
		return call.execute();
	}
	
	
	public Response fetchRange(String url,long startPos,long endPos) throws IOException{
		Request request=new Request.Builder()
				.header("RANGE", "bytes="+startPos+"-"+endPos)
				.url(url)
				.build();
		return execute2(request);
	}
	
	public Response get2(String url) throws IOException{
		Request request=new Request.Builder().url(url).get().build();
		return execute2(request);
	}
	
	/**
	 * Each map entry becomes one form field in the map's iteration order.
	 */
	public Response post2(String url,Map<String,String> params) throws IOException{
		FormBody.Builder builder=new FormBody.Builder();
		Set<Map.Entry<String, String>> entrys=params.entrySet();
		Iterator<Map.Entry<String, String>> iterator=entrys.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry=iterator.next();
			builder.add(entry.getKey(), entry.getValue());
		}
		FormBody formBody=builder.build();
		Request request=new Request.Builder().url(url).post(formBody).build();
		return execute2(request);
	}
	
	public Response postJson(String url,String json,KeyValue...headers) throws IOException{
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json")
				, json);
		Request.Builder builder = new Request.Builder().url(url).post(requestBody);
		// addHeader keeps repeated names rather than replacing them; an empty headers array adds
		// nothing.
		for (KeyValue keyValue : headers) {
			builder.addHeader(keyValue.getKey(), keyValue.getValue());
		}
		return execute2(builder.build());
	}
	
	
}
