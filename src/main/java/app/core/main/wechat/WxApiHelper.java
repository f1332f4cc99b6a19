package app.core.main.wechat;

import android.app.Activity;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.net.api.HttpClient;
import okhttp3.Response;

/**
 * The shared WeChat sign-in state: the registered API, the screen that asked (it gets WeChat's
 * answer through onNewIntent), the request state, the last answer and the signed-in user's ids.
 */
public class WxApiHelper {
    public IWXAPI api;
    public Class<? extends Activity> activityClass;
    public String state = "jaldevex_wx_login";
    public Object callback;
    public UserInfo userInfo;

    public static class UserInfo {
        public String openid;
        public String unionid;
    }

    public static class Holder {
        public static final WxApiHelper INSTANCE = new WxApiHelper();
    }

    public static WxApiHelper getInstance() {
        return Holder.INSTANCE;
    }

    /** Asks WeChat to sign the user in; its answer goes back to the asking screen. */
    public void sendAuth(Activity asker) {
        // Create and register the WeChat API only once
        if (api == null) {
            api = WXAPIFactory.createWXAPI(asker.getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
            api.registerApp("YOUR_WECHAT_APP_ID");
        }
        activityClass = asker.getClass();
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        api.sendReq(req);
    }

    /** Trades a granted sign-in's code for the user's ids at WeChat's sign-in API; a refused code sets nothing. */
    public void fetchUserInfo(String code) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID"
                + "&secret=YOUR_WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code";
        try (Response response = HttpClient.getInstance().get2(url)) {
            UserInfo info = new Gson().fromJson(response.body().string(), UserInfo.class);
            if (info != null && info.openid != null) {
                userInfo = info;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
