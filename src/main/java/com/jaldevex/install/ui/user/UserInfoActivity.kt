/*
 * Shows the signed-in user's account screen and gives every row a UserInfoClickListener built with
 * an action code from the companion constants and this activity. Third-party binding starts in
 * onOptionSelected. For WeChat the answer comes back later through onNewIntent, which takes the
 * pending user info from WxApiHelper's holder and runs BindThirdPartyAction in a coroutine on the
 * activity's scope. Account cancellation is confirmed through showCancelDialog and sent by
 * cancelUser, while logout clears UserSession and closes the screen. The companion exposes these
 * three entry points as static methods for callers that hold only the activity.
 */
package com.jaldevex.install.ui.user

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.ScopedActivity
import app.user.action.BindThirdPartyAction
import app.user.action.cancelUserTask
import app.user.action.ConfirmLogoutListener
import app.user.action.DismissClickListener
import app.user.action.UserSession
import app.user.action.WeiboAuthListener
import app.core.main.wechat.WxApiHelper
import app.base.widget.dialog.DialogBuilder
import com.suixininstall.tool.R
import kotlinx.coroutines.launch
import unnamed.UserInfoClickListener

class UserInfoActivity : ScopedActivity() {
  init {
    lazy { }
  }

  private val weiboAuth = lazy {
    val authInfo = m.i.a.a.d.a(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "")
    m.i.a.a.i.b(this).apply {
      b(this@UserInfoActivity.applicationContext, authInfo)
    }
  }

  /**
   * The exit animation is set after super.finish(): no enter animation (0), and this screen slides
   * out to the bottom.
   */
  override fun finish() {
    super.finish()
    overridePendingTransition(0, R.anim.slide_out_bottom)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_user_info)
    // All rows share UserInfoClickListener, and only the action code passed with it differs, so
    // the code chosen here alone decides what a row does.
    findViewById<ImageView>(R.id.iv_back).setOnClickListener(UserInfoClickListener(BACK, this))
    findViewById<RelativeLayout>(R.id.rl_phone).setOnClickListener(UserInfoClickListener(CHANGE_PHONE, this))
    findViewById<RelativeLayout>(R.id.rl_username).setOnClickListener(UserInfoClickListener(CHANGE_USERNAME, this))
    findViewById<RelativeLayout>(R.id.rl_change_password).setOnClickListener(UserInfoClickListener(CHANGE_PASSWORD, this))
    findViewById<RelativeLayout>(R.id.rl_nickname).setOnClickListener(UserInfoClickListener(CHANGE_NICKNAME, this))
    findViewById<RelativeLayout>(R.id.rl_wx).setOnClickListener(UserInfoClickListener(BIND_WX, this))
    findViewById<RelativeLayout>(R.id.rl_qq).setOnClickListener(UserInfoClickListener(BIND_QQ, this))
    findViewById<RelativeLayout>(R.id.rl_wb).setOnClickListener(UserInfoClickListener(BIND_WEIBO, this))
    findViewById<TextView>(R.id.tv_logout).setOnClickListener(UserInfoClickListener(LOGOUT, this))
    findViewById<TextView>(R.id.tv_cancel_user).setOnClickListener(UserInfoClickListener(CANCEL_USER, this))
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    // Take the pending WeChat user info and clear it so it is handled only once
    val helper = WxApiHelper.Holder.INSTANCE
    val userInfo = helper.userInfo
    helper.userInfo = null
    // A null here, which includes any second delivery after the clear above, ends the method
    // without sending a request.
    if (userInfo == null) return
    val unionid = userInfo.unionid
    val map = hashMapOf<String, String>()
    map["action"] = "binding"
    map["token"] = UserSession.loginInfo.token
    // The type value 2 is the same id that onOptionSelected uses for WeChat.
    map["type"] = 2.toString()
    map["untie"] = "0"
    // If unionid is null, the request goes out without a "unique" entry.
    unionid?.let {
      map["unique"] = it
    }
    // All three binding rows are disabled before the request starts, so no other binding can be
    // started from this screen while it runs.
    val button = findViewById<RelativeLayout>(R.id.rl_qq)
    button.isEnabled = false
    val button1 = findViewById<RelativeLayout>(R.id.rl_wx)
    button1.isEnabled = false
    val button2 = findViewById<RelativeLayout>(R.id.rl_wb)
    button2.isEnabled = false
    // launch runs on the activity's own coroutine scope, and the action is given the request map
    // and that scope to execute in.
    launch { BindThirdPartyAction(this@UserInfoActivity, map).execute(this) }
  }

  override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
    super.startActivityForResult(intent, requestCode, options)
    // Activity.startActivity routes through this method, so every screen opened from here slides
    // in from the bottom while this one zooms out.
    overridePendingTransition(R.anim.slide_in_bottom, R.anim.zoom_out)
  }

  /**
   * Sends the cancel_user request with the session token; the cancel row is disabled first so the
   * request cannot be sent twice.
   */
  fun cancelUser() {
    val map = hashMapOf<String, String>()
    map["action"] = "cancel_user"
    map["token"] = UserSession.loginInfo.token
    val button = findViewById<TextView>(R.id.tv_cancel_user)
    button.isEnabled = false
    launch { cancelUserTask(this@UserInfoActivity, map) }
  }

  fun logout() {
    // Clears the stored session first, then closes the screen with the slide-out animation from
    // finish.
    UserSession.clearSession(this)
    finish()
  }

  /** Starts the sign-in to bind: 2 WeChat (its answer comes back through onNewIntent), 3 Weibo; QQ (4) has none. */
  fun onOptionSelected(id: Int) {
    when (id) {
      2 -> WxApiHelper.getInstance().sendAuth(this)
      // The lazy value creates the Weibo client on first use and reuses it on later calls.
      3 -> weiboAuth.value.a(WeiboAuthListener(this))
    }
  }

  fun showCancelDialog() {
    val dialog = DialogBuilder(this).apply {
      title = "注销账号"
      message = "请确认是否永久注销账号"
      positiveText = "确定"
      positiveListener = ConfirmLogoutListener(this@UserInfoActivity)
      negativeText = "取消"
      negativeListener = DismissClickListener
    }.create()
    // Back presses and touches outside the dialog do not close it, so one of the two buttons must
    // be used.
    dialog.setCancelable(false)
    dialog.show()
  }

  companion object {
    /**
     * These are action codes handed to UserInfoClickListener; they cover 0 to 9 with no value
     * repeated.
     */
    private const val CANCEL_USER = 0
    private const val BIND_QQ = 7
    private const val BIND_WEIBO = 8
    private const val BIND_WX = 6
    private const val BACK = 1
    private const val CHANGE_PHONE = 2
    private const val CHANGE_NICKNAME = 5
    private const val LOGOUT = 9
    private const val CHANGE_USERNAME = 3
    private const val CHANGE_PASSWORD = 4

    /**
     * Static forms of the instance methods, callable from Java as
     * UserInfoActivity.logout(activity) and the like.
     */
    @JvmStatic
    fun showCancelDialog(activity: UserInfoActivity) = activity.showCancelDialog()

    @JvmStatic
    fun onOptionSelected(activity: UserInfoActivity, id: Int) = activity.onOptionSelected(id)

    @JvmStatic
    fun logout(activity: UserInfoActivity) = activity.logout()
  }
}
