/*
 * Runs a login request and applies the result to the login screen. ApiClient performs the call on
 * the IO dispatcher, parsing LoginInfo with the reflective adapter that a plain Gson builds. The
 * caller's context then resumes to show the message toast. It either re-enables the login
 * controls, opens the main screen, or saves the session and finishes with RESULT_OK.
 * startLoginRequest launches it in the activity's own scope.
 */
package app.user.action

import com.jaldevex.install.data.LoginInfo
import com.jaldevex.install.ui.user.LoginActivity
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.suixininstall.tool.R
import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * 登录请求协程
 */
suspend fun CoroutineScope.loginRequest(activity: LoginActivity, params: HashMap<String, String>) {
    //记录请求开始时间
    val requestTime = System.currentTimeMillis()
    //LoginInfo 使用反射生成的类型适配器解析
    val gson = GsonBuilder().registerTypeAdapter(
        LoginInfo::class.java, Gson().getAdapter(LoginInfoTypeToken())
    ).create()

    val loginDeferred = async(Dispatchers.IO) {
        ApiClient.requestApi(params, LoginInfo::class.java, gson)
    }
    val loginInfo = loginDeferred.await()

    //记录登录时间
    if (loginInfo.data != null) {
        // The timestamp is taken before the call, so lastLogin records when the request started,
        // not when the reply arrived.
        loginInfo.data!!.lastLogin = requestTime
    }

    Toast.makeText(activity, loginInfo.msg, Toast.LENGTH_LONG).show()

    // Branch order matters: status 0 is checked first, then 3, and only other statuses with
    // non-null data count as success. Any other status with null data changes nothing beyond the
    // toast.
    when {
        //登录请求失败，恢复操作按钮，方便用户重新登录
        loginInfo.status == 0 -> {
            // These controls are re-enabled here, so a retry is possible after a failure.
            activity.findViewById<TextView>(R.id.tv_login_button).isEnabled = true
            activity.findViewById<TextView>(R.id.tv_qq_login).isEnabled = true
            activity.findViewById<ImageView>(R.id.iv_qq_login).isEnabled = true
            activity.findViewById<TextView>(R.id.tv_wx_login).isEnabled = true
            activity.findViewById<ImageView>(R.id.iv_wx_login).isEnabled = true
            activity.findViewById<TextView>(R.id.tv_wb_login).isEnabled = true
            activity.findViewById<ImageView>(R.id.iv_wb_login).isEnabled = true
        }
        loginInfo.status == 3 -> {
            //打开主界面
            UserSession.openMain(activity)
        }
        //登录成功请求
        loginInfo.data != null -> {
            val account = loginInfo.data!!.token
            //保存用户信息
            UserSession.saveSession(activity, loginInfo.data!!)
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }
}

/** Starts loginRequest on the login screen's scope; for Java callers. */
fun startLoginRequest(activity: LoginActivity, params: HashMap<String, String>) = activity.launch { loginRequest(activity, params) }
