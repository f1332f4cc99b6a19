package app.core.main.wechat;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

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
}
