/*
 * End-to-end account tests under Robolectric that talk to stub endpoints over the network.
 * UserFlow makes accounts straight through the server's signed API and reads the verification
 * codes the stub records for each phone. It also drives the app from launch through the user
 * centre to the login and profile screens. Each test walks one flow, checks toasts, finished
 * screens and the session, then asks a separate login screen whether the server accepts the old or
 * new credentials.
 */
package com.jaldevex.install

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.core.main.wechat.WxApiHelper
import app.imageutil.Md5Util
import app.user.action.UserCenterFragment
import app.user.action.UserSession
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.user.ChangeNicknameActivity
import com.jaldevex.install.ui.user.ChangePasswordActivity
import com.jaldevex.install.ui.user.ChangeUsernameActivity
import com.jaldevex.install.ui.user.LoginActivity
import com.jaldevex.install.ui.user.RecoverPasswordActivity
import com.jaldevex.install.ui.user.RecoverPasswordStep2Activity
import com.jaldevex.install.ui.user.UserInfoActivity
import com.jaldevex.install.ui.user.alilogon.AppBindPhoneActivity
import com.jaldevex.install.ui.user.alilogon.AppRegisterActivity
import com.jaldevex.install.wxapi.WXEntryActivity
import com.suixininstall.tool.R
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.GZIPInputStream
import kotlin.random.Random

/** Test helpers: accounts made straight on the stub server, and the user centre driven from the start. */
internal object UserFlow {
    /**
     * The whole body is read as UTF-8; only a response whose Content-Encoding is gzip is unpacked.
     * A status of 400 or more makes inputStream throw, so a failed stub call fails the test.
     */
    fun get(url: String): String {
        val con = URL(url).openConnection() as HttpURLConnection
        val body = if (con.contentEncoding == "gzip") GZIPInputStream(con.inputStream) else con.inputStream
        return body.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    /**
     * lastCode reads the code field of the array's final element. An empty array makes last()
     * throw.
     */
    fun sms(phone: String): JsonArray = JsonParser.parseString(get("https://api3.gamehub.example/stub/sms?phone=$phone")).asJsonArray

    fun lastCode(phone: String): String = sms(phone).last().asJsonObject["code"].asString

    /**
     * The result is always 11 digits: the random part runs from 0 to 99999999 and is zero-padded
     * to 8, so 4217 gives 13900004217.
     */
    fun newPhone() = "139%08d".format(Random.nextInt(100000000))

    /** Registers a new account (name, password, phone) through the server's SMS-code registration. */
    fun newUser(): List<String> {
        // Name and password come from the phone's tail, so each is unique with it: 13912345678
        // gives t12345678 and pw345678. One t serves both calls' URLs and signatures.
        val phone = newPhone(); val name = "t${phone.takeLast(8)}"; val pwd = "pw${phone.takeLast(6)}"
        val t = System.currentTimeMillis() / 1000
        // Each signature is the MD5 of that call's parameters, written as key-value pairs in a
        // fixed order with the same trailing text appended. The order differs between the two
        // calls, so each string is spelled out.
        val api = "https://i.gamesite.example/api.html?from=feedearn&way=1&time=$t&identity=$phone"
        get("$api&action=mobileEmailInterface&operate=create&type=1&signature=" + Md5Util.md5(
            "way-1-type-1-time-$t-operate-create-identity-$phone-from-feedearn-action-mobileEmailInterfaceYOUR_SIGN_SECRET"))
        // The create call makes the stub send a code to the phone. Here it is read back from the
        // stub and passed as yzm.
        val code = lastCode(phone)
        get("$api&action=registerWithYzmAndUserName&username=$name&passwd=$pwd&yzm=$code&signature=" + Md5Util.md5(
            "yzm-$code-way-1-username-$name-time-$t-passwd-$pwd-identity-$phone-from-feedearn-action-registerWithYzmAndUserNameYOUR_SIGN_SECRET"))
        // Order matters: tests destructure the list as name, password, phone.
        return listOf(name, pwd, phone)
    }

    /** Starts the app; the storage permission request the main screen makes on start is set aside. */
    fun start(): MainActivity = AppDriver.launch().also { while (shadowOf(it).nextStartedActivity != null) Unit }

    /**
     * The double-bang throws if tapping the tab did not set mineFragment within the settle.
     */
    fun mine(main: MainActivity): UserCenterFragment {
        main.findViewById<View>(R.id.tv_tab_mine).performClick()
        AppDriver.settle(300)
        return main.mineFragment!!
    }

    fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    /**
     * showedToast matches any toast shown so far, not only the latest, so a later toast does not
     * hide the awaited one. The waitFor result is returned so callers can assert it.
     */
    fun toast(text: String) = AppDriver.waitFor { ShadowToast.showedToast(text) }

    /** Hands a finished screen's result back to the one that started it. */
    fun back(to: Activity, done: Activity) = shadowOf(to).receiveResult(done.intent, shadowOf(done).resultCode, shadowOf(done).resultIntent)

    /** Fills in and sends the login form; true once the screen has closed signed in. */
    fun submit(login: LoginActivity, name: String, pwd: String): Boolean {
        type(login, R.id.et_username, name)
        type(login, R.id.et_password, pwd)
        click(login, R.id.tv_login_button)
        // The wait ends when the screen is finishing or its login button is enabled. Only
        // finishing counts as signed in.
        AppDriver.waitFor { login.isFinishing || login.findViewById<View>(R.id.tv_login_button).isEnabled }
        return login.isFinishing
    }

    /** Logs in from the user centre's login screen, as a user does. */
    fun logIn(main: MainActivity, name: String, pwd: String): LoginActivity {
        // While signed out, the user centre's name view opens the login screen. submit's result is
        // left for the caller to check.
        mine(main).requireView().findViewById<View>(R.id.tv_username).performClick()
        return AppDriver.follow(main, LoginActivity::class.java).also { submit(it, name, pwd) }
    }

    fun signIn(name: String, pwd: String): MainActivity {
        val main = start()
        // check throws IllegalStateException when the login was refused. back then hands the login
        // screen's result to main, as a real return would.
        back(main, logIn(main, name, pwd).also { check(it.isFinishing) })
        return main
    }

    fun profile(main: MainActivity): ActivityController<UserInfoActivity> {
        // Once signed in, the same view opens the profile. The controller is returned so a test
        // can later deliver new intents to the screen.
        main.mineFragment!!.requireView().findViewById<View>(R.id.tv_username).performClick()
        return AppDriver.followController(main, UserInfoActivity::class.java)
    }

    /** Whether the server takes these credentials (on a login screen of its own). */
    fun canLogIn(name: String, pwd: String) = submit(Robolectric.buildActivity(LoginActivity::class.java).setup().get(), name, pwd)
}

/**
 * Tests that call newUser each work on a fresh account. Two tests sign in with fixed accounts that
 * must already exist on the stub server in the state they expect.
 */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    // Job 42
    @Test
    fun registerWithAnSmsCodeThenLogIn() {
        val main = UserFlow.start()
        // Registration is reached from the login screen, which stays open beneath it.
        UserFlow.mine(main).requireView().findViewById<View>(R.id.tv_username).performClick()
        val login = AppDriver.follow(main, LoginActivity::class.java)
        UserFlow.click(login, R.id.tv_register)
        val reg = AppDriver.follow(login, AppRegisterActivity::class.java)
        val phone = UserFlow.newPhone(); val name = "r${phone.takeLast(8)}"
        UserFlow.type(reg, R.id.activityappregisterEditiText3, phone)
        UserFlow.click(reg, R.id.activityappregisterTextView2)
        // A fresh phone has no codes, so exactly one shows that this tap sent one. The send button
        // is then disabled.
        assertTrue(AppDriver.waitFor { UserFlow.sms(phone).size() == 1 })
        assertFalse(reg.findViewById<View>(R.id.activityappregisterTextView2).isEnabled)
        UserFlow.type(reg, R.id.activityappregisterEditiText8, UserFlow.lastCode(phone))
        UserFlow.type(reg, R.id.activityappregisterEditiText4, name)
        UserFlow.type(reg, R.id.activityappregisterEditiText2, "secret1")
        UserFlow.type(reg, R.id.activityappregisterEditiText9, "secret1")
        UserFlow.click(reg, R.id.activityappregisterButton)
        assertTrue(UserFlow.toast("注册成功"))
        assertTrue(reg.isFinishing)
        // The new account signs in on the login screen left beneath registration.
        assertTrue(UserFlow.submit(login, name, "secret1"))
        // Afterwards the session carries the phone used at registration.
        assertEquals(phone, UserSession.loginInfo.userInfo.mobile)
    }

    @Test
    fun registerChecksItsFieldsAndTheServerChecksTheCode() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        UserFlow.click(login, R.id.tv_register)
        val reg = AppDriver.follow(login, AppRegisterActivity::class.java)
        // Seven digits, so the phone check refuses it before any code is sent.
        UserFlow.type(reg, R.id.activityappregisterEditiText3, "1390000")
        UserFlow.click(reg, R.id.activityappregisterTextView2)
        assertEquals("错误的手机号", ShadowToast.getTextOfLatestToast())
        // With the name still empty, the submit check stops at the name.
        UserFlow.click(reg, R.id.activityappregisterButton)
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast())
        val phone = UserFlow.newPhone()
        // Every field is filled but the confirmation differs, so the mismatch is reported locally.
        // Only once both passwords agree does the code 000000 reach the server, which refuses it
        // and leaves the screen open.
        listOf(R.id.activityappregisterEditiText3 to phone, R.id.activityappregisterEditiText4 to "r${phone.takeLast(8)}",
            R.id.activityappregisterEditiText2 to "secret1", R.id.activityappregisterEditiText9 to "secret2",
            R.id.activityappregisterEditiText8 to "000000").forEach { UserFlow.type(reg, it.first, it.second) }
        UserFlow.click(reg, R.id.activityappregisterButton)
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast())
        UserFlow.type(reg, R.id.activityappregisterEditiText9, "secret1")
        UserFlow.click(reg, R.id.activityappregisterButton)
        assertTrue(UserFlow.toast("验证码错误"))
        assertFalse(reg.isFinishing)
    }

    // Jobs 43 and 44
    @Test
    fun recoverThePasswordFromTheLoginScreenInTwoSteps() {
        // The account made here already has its phone bound, which recovery needs.
        val (name, pwd, phone) = UserFlow.newUser()
        val main = UserFlow.start()
        UserFlow.mine(main).requireView().findViewById<View>(R.id.tv_username).performClick()
        val login = AppDriver.follow(main, LoginActivity::class.java)
        UserFlow.click(login, R.id.tv_recover_password)
        val step1 = AppDriver.follow(login, RecoverPasswordActivity::class.java)
        UserFlow.type(step1, R.id.et_phone, phone)
        UserFlow.click(step1, R.id.tv_get_verification_code)
        // Asking for a code moves straight to step two, whose token is the code the stub recorded
        // for that phone.
        val step2 = AppDriver.follow(step1, RecoverPasswordStep2Activity::class.java)
        assertEquals(UserFlow.lastCode(phone), step2.token)
        UserFlow.type(step2, R.id.et_new_password, "renewed1")
        UserFlow.click(step2, R.id.tv_confirm_button)
        assertTrue(UserFlow.toast("密码已重置，请重新登录"))
        // After the reset the old password is refused and the new one is accepted.
        assertFalse(UserFlow.canLogIn(name, pwd))
        assertTrue(UserFlow.canLogIn(name, "renewed1"))
    }

    @Test
    fun recoveryRefusesABadPhoneAnUnknownPhoneAndAShortPassword() {
        val step1 = Robolectric.buildActivity(RecoverPasswordActivity::class.java).setup().get()
        // With no code asked for yet, Next is refused first.
        UserFlow.click(step1, R.id.tv_next_button)
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast())
        // Ten digits, one short of eleven, so the number is refused locally.
        UserFlow.type(step1, R.id.et_phone, "1380000000")
        UserFlow.click(step1, R.id.tv_get_verification_code)
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        // A fresh random number belongs to no account, so the server refuses it. After settling,
        // no step-two screen has been started.
        UserFlow.type(step1, R.id.et_phone, UserFlow.newPhone())
        UserFlow.click(step1, R.id.tv_get_verification_code)
        assertTrue(UserFlow.toast("该手机号未绑定账号"))
        AppDriver.settle(300)
        assertNull(shadowOf(step1).nextStartedActivity)
        // Step two is built directly with a token the server does not know. Five characters fail
        // the local length check; six pass it and reach the server, which rejects the token.
        val step2 = Robolectric.buildActivity(RecoverPasswordStep2Activity::class.java,
            Intent().putExtra("token", "no-such-token")).setup().get()
        UserFlow.type(step2, R.id.et_new_password, "12345")
        UserFlow.click(step2, R.id.tv_confirm_button)
        assertEquals("新密码长度至少为6位", ShadowToast.getTextOfLatestToast())
        UserFlow.type(step2, R.id.et_new_password, "123456")
        UserFlow.click(step2, R.id.tv_confirm_button)
        assertTrue(UserFlow.toast("重置口令无效"))
    }

    // Job 45
    @Test
    fun profileRowsOpenTheirScreens() {
        val (name, pwd) = UserFlow.newUser()
        val main = UserFlow.signIn(name, pwd)
        val profile = UserFlow.profile(main).get()
        // nextStartedActivity takes the intent off the queue, so each check sees only the start
        // caused by its own row.
        mapOf(R.id.rl_username to ChangeUsernameActivity::class.java, R.id.rl_nickname to ChangeNicknameActivity::class.java,
            R.id.rl_phone to AppBindPhoneActivity::class.java, R.id.rl_change_password to ChangePasswordActivity::class.java
        ).forEach { (id, cls) ->
            UserFlow.click(profile, id)
            assertEquals(cls.name, shadowOf(profile).nextStartedActivity.component!!.className)
        }
        UserFlow.click(profile, R.id.iv_back)
        assertTrue(profile.isFinishing)
    }

    @Test
    fun changingThePasswordNeedsABoundPhone() {
        // The fixed account used here has no phone bound, so the row refuses with a toast and
        // starts nothing.
        val main = UserFlow.signIn("bob", "bob12345")
        val profile = UserFlow.profile(main).get()
        UserFlow.click(profile, R.id.rl_change_password)
        assertEquals("请绑定手机号", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(profile).nextStartedActivity)
    }

    // Job 46
    @Test
    fun unbindThenBindAPhoneWithSmsCodes() {
        val (name, pwd, phone) = UserFlow.newUser()
        val main = UserFlow.signIn(name, pwd)
        val profile = UserFlow.profile(main).get()
        val newPhone = UserFlow.newPhone()
        // Unbinding empties the session's phone, so the same row then opens the screen in bind mode.
        for ((number, title, done) in listOf(Triple(phone, "解绑手机号", "解绑成功"), Triple(newPhone, "手机绑定", "绑定成功"))) {
            UserFlow.click(profile, R.id.rl_phone)
            val bind = AppDriver.follow(profile, AppBindPhoneActivity::class.java)
            assertEquals(title, text(bind, R.id.pageTitle))
            UserFlow.type(bind, R.id.editTextPhone, number)
            UserFlow.click(bind, R.id.btnSendCode)
            // The old phone already holds the registration code, so a new code makes more than
            // one; the new phone starts with none.
            assertTrue(AppDriver.waitFor { UserFlow.sms(number).size() > if (number == phone) 1 else 0 })
            UserFlow.type(bind, R.id.editTextCode, UserFlow.lastCode(number))
            UserFlow.click(bind, R.id.btnLogin)
            assertTrue(UserFlow.toast(done))
            assertTrue(bind.isFinishing)
        }
        // The phone also works as a login name, so after the swap the old number must fail and the
        // new one pass with the same password.
        assertFalse(UserFlow.canLogIn(phone, pwd))
        assertTrue(UserFlow.canLogIn(newPhone, pwd))
    }

    // Job 47
    @Test
    fun changeUsername() {
        val (name, pwd) = UserFlow.newUser()
        val main = UserFlow.signIn(name, pwd)
        val profile = UserFlow.profile(main).get()
        UserFlow.click(profile, R.id.rl_username)
        val screen = AppDriver.follow(profile, ChangeUsernameActivity::class.java)
        // Prefixing N keeps the name to letters and digits within 20 characters: t plus 8 digits
        // is 9 characters, so N makes 10.
        UserFlow.type(screen, R.id.et_change_username, "N$name")
        UserFlow.click(screen, R.id.tv_confirm_button)
        assertTrue(UserFlow.toast("用户名修改成功"))
        assertTrue(UserFlow.canLogIn("N$name", pwd))
    }

    // Job 48
    @Test
    fun changeNickname() {
        val (name, pwd) = UserFlow.newUser()
        val main = UserFlow.signIn(name, pwd)
        val profile = UserFlow.profile(main).get()
        UserFlow.click(profile, R.id.rl_nickname)
        val screen = AppDriver.follow(profile, ChangeNicknameActivity::class.java)
        assertEquals("修改昵称", text(screen, R.id.tv_title))
        // Seven characters mixing Chinese, Latin letters and a digit, inside the 2 to 20 range.
        UserFlow.type(screen, R.id.et_change_username, "星河Star7")
        UserFlow.click(screen, R.id.tv_confirm_button)
        assertTrue(UserFlow.toast("昵称修改成功"))
    }

    @Test
    fun usernameAndNicknameRulesAreCheckedBeforeSending() {
        val user = Robolectric.buildActivity(ChangeUsernameActivity::class.java).setup().get()
        val nick = Robolectric.buildActivity(ChangeNicknameActivity::class.java).setup().get()
        // Each bad input is refused locally: 1 and 21 characters fall outside 2 to 20, and the
        // underscore, the Chinese characters and the space break the character rules. The button
        // stays enabled after each refusal, and the input serves as the failure message.
        for ((screen, input, message) in listOf(
            Triple(user, "a", "用户名长度不得小于2个字符"), Triple(user, "a".repeat(21), "用户名长度不得大于20个字符"),
            Triple(user, "ab_c", "用户名只允许大小写字母和数字"), Triple(user, "名字", "用户名只允许大小写字母和数字"),
            Triple(nick, "星", "昵称长度不得小于2个字符"), Triple(nick, "星".repeat(21), "昵称长度不得大于20个字符"),
            Triple(nick, "星 河", "昵称只允许中英文和数字"))) {
            UserFlow.type(screen, R.id.et_change_username, input)
            UserFlow.click(screen, R.id.tv_confirm_button)
            assertEquals(input, message, ShadowToast.getTextOfLatestToast())
            assertTrue(screen.findViewById<View>(R.id.tv_confirm_button).isEnabled)
        }
    }

    // Job 49
    @Test
    fun changePasswordThenLogInWithTheNewOne() {
        val (name, pwd) = UserFlow.newUser()
        val main = UserFlow.signIn(name, pwd)
        val profile = UserFlow.profile(main).get()
        UserFlow.click(profile, R.id.rl_change_password)
        val screen = AppDriver.follow(profile, ChangePasswordActivity::class.java)
        UserFlow.type(screen, R.id.et_old_password, pwd)
        UserFlow.type(screen, R.id.et_new_password, "changed1")
        UserFlow.click(screen, R.id.tv_confirm_button)
        assertTrue(UserFlow.toast("密码修改成功"))
        assertTrue(UserFlow.canLogIn(name, "changed1"))
    }

    @Test
    fun changePasswordChecksBothPasswordsAndLeadsToRecovery() {
        val (name, pwd) = UserFlow.newUser()
        UserFlow.signIn(name, pwd)
        // Built directly, since the session from signIn is already in place.
        val screen = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        UserFlow.click(screen, R.id.tv_confirm_button)
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast())
        // With an old password but no new one, the check stops at the new password; five
        // characters then fail the length rule.
        UserFlow.type(screen, R.id.et_old_password, "wrong-old")
        UserFlow.click(screen, R.id.tv_confirm_button)
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast())
        UserFlow.type(screen, R.id.et_new_password, "12345")
        UserFlow.click(screen, R.id.tv_confirm_button)
        assertEquals("新密码长度至少为6位", ShadowToast.getTextOfLatestToast())
        UserFlow.type(screen, R.id.et_new_password, "123456")
        UserFlow.click(screen, R.id.tv_confirm_button)
        // Only the server knows the old password is wrong, so this toast is awaited, and the
        // original password still works.
        assertTrue(UserFlow.toast("原密码错误"))
        assertTrue(UserFlow.canLogIn(name, pwd))
        // Forgot-password opens recovery and closes this screen.
        UserFlow.click(screen, R.id.tv_forgot_password)
        assertEquals(RecoverPasswordActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
    }

    // Job 50
    @Test
    fun bindingRowsStartTheSignInAndAGrantedWeChatAnswerIsBound() {
        val (name, pwd) = UserFlow.newUser()
        val main = UserFlow.signIn(name, pwd)
        val controller = UserFlow.profile(main)
        val profile = controller.get()
        val helper = WxApiHelper.getInstance()
        // Cleared first, so the click is seen to set it to the profile screen, which
        // WXEntryActivity returns to.
        helper.activityClass = null
        UserFlow.click(profile, R.id.rl_wx)
        assertEquals(UserInfoActivity::class.java, helper.activityClass)
        // None of the three binding rows starts a screen, and the third reports a failed
        // authorisation.
        UserFlow.click(profile, R.id.rl_qq)
        UserFlow.click(profile, R.id.rl_wb)
        assertTrue(UserFlow.toast("微博授权失败"))
        assertNull(shadowOf(profile).nextStartedActivity)
        // No WeChat app here: its answers are handed to WXEntryActivity as that app would hand them.
        fun answer(resp: SendAuth.Resp) {
            // onResp is called directly. For a granted answer, the way back is posted from a
            // worker thread, so the test waits for the started intent and then delivers it to the
            // profile, as the single-top return would.
            val entry = Robolectric.buildActivity(WXEntryActivity::class.java, Intent()).setup().get()
            entry.onResp(resp)
            assertTrue(AppDriver.waitFor { shadowOf(entry).peekNextStartedActivity() != null })
            controller.newIntent(shadowOf(entry).nextStartedActivity)
        }
        // A denied answer goes back at once without binding, so the row stays enabled.
        answer(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_AUTH_DENIED })
        AppDriver.settle(300)
        assertTrue(profile.findViewById<View>(R.id.rl_wx).isEnabled)
        // The code is unique to this account. After binding, the helper's userInfo is expected to
        // be cleared and the row disabled.
        answer(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "code-$name" })
        assertTrue(UserFlow.toast("绑定成功"))
        assertNull(helper.userInfo)
        assertFalse(profile.findViewById<View>(R.id.rl_wx).isEnabled)
    }

    // Job 51
    @Test
    fun logoutClearsTheSessionAndTheUserCentreShowsTheGuest() {
        val main = UserFlow.signIn("alice", "alice123")
        val profile = UserFlow.profile(main).get()
        UserFlow.click(profile, R.id.tv_logout)
        // Logout finishes the profile, leaves a guest session and empties the sp0 preferences.
        // back then lets the user centre show the login prompt.
        assertTrue(profile.isFinishing && UserSession.isGuest())
        assertTrue(main.getSharedPreferences("sp0", 0).all.isEmpty())
        UserFlow.back(main, profile)
        assertEquals("立即登录", main.mineFragment!!.requireView().findViewById<TextView>(R.id.tv_username).text.toString())
    }

    // Job 52
    @Test
    fun cancelTheAccountAfterConfirming() {
        val (name, pwd) = UserFlow.newUser()
        val main = UserFlow.signIn(name, pwd)
        val profile = UserFlow.profile(main).get()
        UserFlow.click(profile, R.id.tv_cancel_user)
        // The negative button only closes the dialog, and the account still logs in. The positive
        // one cancels the account for good.
        var dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        AppDriver.settle(300)
        assertFalse(dialog.isShowing)
        assertTrue(UserFlow.canLogIn(name, pwd))
        UserFlow.click(profile, R.id.tv_cancel_user)
        dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(UserFlow.toast("账号已注销"))
        assertFalse(profile.findViewById<View>(R.id.tv_cancel_user).isEnabled)
        assertFalse(UserFlow.canLogIn(name, pwd))
    }
}
