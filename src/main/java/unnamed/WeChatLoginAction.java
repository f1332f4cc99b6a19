package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.jaldevex.install.ui.user.LoginActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.user.action.WeiboAuthListener;
import app.core.main.wechat.WxApiHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class WeChatLoginAction extends Lambda<Unit> implements Function1<View, Unit> {
    // Selects which third-party login this action starts
    public final int action;

    public final Object target;

    public WeChatLoginAction(int action, Object target) {
        super(1);
        this.action = action;
        this.target = target;
    }

    @Override
    public final Unit invoke(View view) {
        switch (this.action) {
            default: {
                throw null;
            }
            case 0: {
                LoginActivity loginActivity = (LoginActivity)this.target;
                ((m.i.a.a.i.a)loginActivity.weiboAuth.getValue()).a(new WeiboAuthListener(loginActivity));
                return Unit.INSTANCE;
            }
            case 1: 
        }
        WxApiHelper wxApiHelper = WxApiHelper.Holder.INSTANCE;
        Context applicationContext = ((LoginActivity)this.target).getApplicationContext();
        // Create and register the WeChat API only once
        if (wxApiHelper.api == null) {
            wxApiHelper.api = WXAPIFactory.createWXAPI(applicationContext, "YOUR_WECHAT_APP_ID", true);
            wxApiHelper.api.registerApp("YOUR_WECHAT_APP_ID");
        }
        wxApiHelper = WxApiHelper.Holder.INSTANCE;
        wxApiHelper.activityClass = ((LoginActivity)this.target).getClass();
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = wxApiHelper.state;
        wxApiHelper.api.sendReq(req);
        return Unit.INSTANCE;
    }
}
