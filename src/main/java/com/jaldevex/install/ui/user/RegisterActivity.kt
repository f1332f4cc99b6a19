/*
 * Sets up the registration screen. onCreate routes back, get-code, next and privacy clicks to
 * RegisterClickListener by index 0 to 3 and passes it this activity. requestVerificationCode
 * checks that the phone field holds exactly 11 characters. It then disables the get-code button
 * and runs SendCheckCodeAction in the activity's coroutine scope.
 */
package com.jaldevex.install.ui.user

import android.os.Bundle
import android.widget.Toast
import app.base.ScopedActivity
import app.user.action.SendCheckCodeAction
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.suixininstall.tool.R
import kotlinx.coroutines.launch
import unnamed.RegisterClickListener

class RegisterActivity : ScopedActivity() {
    /**
     * Each getter calls findViewById on every access, so they are valid only after setContentView.
     */
    private val iv_back get() = findViewById<View>(R.id.iv_back)
    private val tv_get_verification_code get() = findViewById<TextView>(R.id.tv_get_verification_code)
    private val tv_next_button get() = findViewById<View>(R.id.tv_next_button)
    private val tv_privacy get() = findViewById<View>(R.id.tv_privacy)
    private val et_phone get() = findViewById<EditText>(R.id.et_phone)

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 2130772000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427375)

        iv_back.setOnClickListener(RegisterClickListener(0, this))
        tv_get_verification_code.setOnClickListener(RegisterClickListener(1, this))
        tv_next_button.setOnClickListener(RegisterClickListener(2, this))
        tv_privacy.setOnClickListener(RegisterClickListener(3, this))
    }

    /**
     * Shows a long toast; Java code reaches it through the static wrapper below.
     */
    fun showGetCodeFirstToast() {
        Toast.makeText(this, "请先获取验证码", Toast.LENGTH_LONG).show()
    }

    fun requestVerificationCode() {
        val phone = et_phone.text
        // Only the length is checked: any 11 characters pass, and 10 or 12 show a toast and
        // return.
        if (phone.length != 11) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show()
            return
        }
        // Disabled before the action starts so repeated taps cannot send a second request; it is
        // not enabled again in this class.
        tv_get_verification_code.isEnabled = false
        // execute receives the launched coroutine's scope.
        launch { SendCheckCodeAction(phone).execute(this) }
    }

    companion object {
        @JvmStatic
        fun showGetCodeFirstToast(activity: RegisterActivity) = activity.showGetCodeFirstToast()

        @JvmStatic
        fun requestVerificationCode(activity: RegisterActivity) = activity.requestVerificationCode()
    }
}
