/*
 * Keeps the current login in memory and mirrors it in the sp0 preferences file. A session counts
 * as missing when it equals EMPTY_LOGIN, and as expired once thirty days have passed since its
 * lastLogin time. In either case, both require methods wipe both stores, open the login screen for
 * a result and return false. saveSession fills both stores at once, and clearSession resets them.
 */
package app.user.action

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.jaldevex.install.data.LoginInfo
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.user.LoginActivity

object UserSession {
    val EMPTY_LOGIN = LoginInfo("", "", LoginInfo.UserInfo("", "", "", "", "", "", 0, true))
    @JvmField
    var loginInfo: LoginInfo = EMPTY_LOGIN

    fun requireLogin(activity: Activity): Boolean {
        if (isGuest() || isLoginExpired()) {
            clearSession(activity)
            // Request code 0x8235 lets the calling screen pick out the login result in
            // onActivityResult.
            activity.startActivityForResult(Intent(activity, LoginActivity::class.java), 0x8235)
            activity.overridePendingTransition(2130771999, 2130771996)
            return false
        }
        return true
    }

    fun requireLoginFragment(fragment: Fragment): Boolean {
        if (isGuest() || isLoginExpired()) {
            // A detached fragment has no context, so nothing is cleared or started, yet false is
            // still returned.
            fragment.context?.let {
                clearSession(it)
                fragment.startActivityForResult(Intent(it, LoginActivity::class.java), 0x8235)
                if (it is Activity) {
                    it.overridePendingTransition(2130771999, 2130771996)
                }
            }
            return false
        }
        return true
    }

    /**
     * Signs out, then either switches an existing MainActivity to tab 2 in place, or starts
     * MainActivity and finishes the current screen.
     */
    fun openMain(activity: Activity) {
        clearSession(activity)
        if (activity is MainActivity) {
            activity.showTab(2)
        } else {
            activity.startActivity(Intent(activity, MainActivity::class.java))
            activity.finish()
        }
    }

    fun clearSession(context: Context) {
        // This wipes every key in sp0, not only the login keys; apply writes to disk in the
        // background.
        context.getSharedPreferences("sp0", Context.MODE_PRIVATE).edit().clear().apply()
        loginInfo = EMPTY_LOGIN
    }

    fun isGuest(): Boolean {
        return loginInfo == EMPTY_LOGIN
    }

    fun isLoginExpired(): Boolean {
        val deltaTime = System.currentTimeMillis() - loginInfo.lastLogin
        // The 1000L makes the product a Long: 86,400,000 ms a day times 30 is 2,592,000,000,
        // beyond the Int range. A lastLogin of 0 is therefore always expired.
        return deltaTime > 1000L * 60 * 60 * 24 * 30
    }

    fun saveSession(context: Context, loginInfo: LoginInfo) {
        context.getSharedPreferences("sp0", Context.MODE_PRIVATE).edit()
            .putString("script", loginInfo.script)
            .putString("token", loginInfo.token)
            .putString("uid", loginInfo.userInfo.uid)
            .putString("username", loginInfo.userInfo.username)
            .putString("nickname", loginInfo.userInfo.nickname)
            .putString("mobile", loginInfo.userInfo.mobile)
            .putString("birth", loginInfo.userInfo.birth)
            .putString("avatar", loginInfo.userInfo.avatar)
            .putInt("sex", loginInfo.userInfo.sex)
            .putBoolean("couldRename", loginInfo.userInfo.couldRename)
            .putLong("lastLogin", loginInfo.lastLogin)
            .apply()
        // The in-memory session is replaced right after the asynchronous apply, so isGuest and
        // isLoginExpired see the new login at once.
        this.loginInfo = loginInfo
    }
}
