package app.core.main.wechat;

import android.app.Activity;

import com.tencent.mm.opensdk.openapi.IWXAPI;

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
}
