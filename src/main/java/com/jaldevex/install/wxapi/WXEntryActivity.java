package com.jaldevex.install.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.core.main.wechat.WxApiHelper;
import app.util.ExecutorHolder;

/**
 * The entry the WeChat SDK calls back into. It hands WeChat's answer to the screen that asked,
 * through that screen's onNewIntent, and closes; a granted sign-in sets WxApiHelper.userInfo first.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        WxApiHelper helper = WxApiHelper.getInstance();
        if (helper.api == null || !helper.api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    /** A sign-in that WeChat granted is first traded for the user's ids, off the main thread. */
    @Override
    public void onResp(BaseResp resp) {
        WxApiHelper helper = WxApiHelper.getInstance();
        helper.callback = resp;
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            ExecutorHolder.newThread(() -> {
                helper.fetchUserInfo(((SendAuth.Resp) resp).code);
                ExecutorHolder.postToMain(this::goBack);
            }).start();
        } else {
            goBack();
        }
    }

    private void goBack() {
        WxApiHelper helper = WxApiHelper.getInstance();
        if (helper.activityClass != null) {
            Intent back = new Intent(this, helper.activityClass);
            back.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(back);
        }
        finish();
    }
}
