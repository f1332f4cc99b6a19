/*
 * Login screen that routes its back, register, recover-password and login views to
 * LoginClickListener by codes 0 to 3. Each third-party icon and its label share one click action.
 * weiboAuth is built only when its value is first read. finish and onNewIntent clear state on the
 * shared WxApiHelper singleton, so this screen leaves no api or callback there.
 */
package com.jaldevex.install.ui.user

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import app.base.ScopedActivity
import app.user.action.FunctionClickListener
import app.user.action.NoOpViewHandler
import app.core.main.wechat.WxApiHelper
import com.suixininstall.tool.R
import com.tencent.mm.opensdk.openapi.IWXAPI

import unnamed.LoginClickListener
import unnamed.WeChatLoginAction

class LoginActivity : ScopedActivity() {
    init {
        lazy { }
    }

    @JvmField
    val weiboAuth: Lazy<m.i.a.a.i.a> = lazy {
        val authInfo = m.i.a.a.d.a(this, "WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "")
        val ssoHandler = m.i.a.a.i.b(this)
        ssoHandler.b(applicationContext, authInfo)
        ssoHandler
    }

    override fun finish() {
        // The api is detached and the field set to null before super.finish, so the singleton
        // holds no api once this screen closes.
        val wxApiHelper = WxApiHelper.getInstance()
        val wxApi: IWXAPI? = wxApiHelper.api
        if (wxApi != null) {
            wxApi.detach()
            wxApiHelper.api = null
        }
        super.finish()
        overridePendingTransition(0, 2130772000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427364)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(LoginClickListener(0, this))
        findViewById<TextView>(R.id.tv_register).setOnClickListener(LoginClickListener(1, this))
        findViewById<TextView>(R.id.tv_recover_password).setOnClickListener(LoginClickListener(2, this))
        findViewById<TextView>(R.id.tv_login_button).setOnClickListener(LoginClickListener(3, this))
        // One action instance serves both the icon and the label, so either view triggers the same
        // handler.
        WeChatLoginAction(1, this).let {
            findViewById<ImageView>(R.id.iv_wx_login).setOnClickListener(FunctionClickListener(it))
            findViewById<TextView>(R.id.tv_wx_login).setOnClickListener(FunctionClickListener(it))
        }
        NoOpViewHandler.let {
            // If NoOpViewHandler were null, these views would get a null listener, which removes
            // click handling.
            findViewById<ImageView>(R.id.iv_qq_login).setOnClickListener(it?.let(::FunctionClickListener))
            findViewById<TextView>(R.id.tv_qq_login).setOnClickListener(it?.let(::FunctionClickListener))
        }
        // The wb views get their own action built with 0, while the wx views above use 1.
        WeChatLoginAction(0, this).let {
            findViewById<ImageView>(R.id.iv_wb_login).setOnClickListener(FunctionClickListener(it))
            findViewById<TextView>(R.id.tv_wb_login).setOnClickListener(FunctionClickListener(it))
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        WxApiHelper.getInstance().callback = null
    }
}
