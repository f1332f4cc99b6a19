/*
 * Runs the second password-recovery step. It keeps a token read from the launching intent and any
 * later one. It routes back and confirm clicks to RecoverPasswordStep2ClickListener by index 0 or
 * 1. It checks the new password length before starting ChangePasswordAction in the activity's
 * coroutine scope.
 */
package com.jaldevex.install.ui.user

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import app.base.ScopedActivity
import app.user.action.ChangePasswordAction
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.suixininstall.tool.R
import kotlinx.coroutines.launch
import unnamed.RecoverPasswordStep2ClickListener

class RecoverPasswordStep2Activity : ScopedActivity() {
    private val iv_back get() = findViewById<View>(R.id.iv_back)
    private val tv_confirm_button get() = findViewById<TextView>(R.id.tv_confirm_button)
    private val et_new_password get() = findViewById<EditText>(R.id.et_new_password)
    /**
     * Set only from a non-null "token" extra; stays null if no intent carried one.
     */
    var token: String? = null

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 2130772000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427374)

        iv_back.setOnClickListener(RecoverPasswordStep2ClickListener(0, this))
        tv_confirm_button.setOnClickListener(RecoverPasswordStep2ClickListener(1, this))

        intent?.let {
            it.getStringExtra("token")?.let { t ->
                token = t
            }
        }
    }

    /**
     * A null or missing extra leaves the earlier token in place instead of clearing it.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            it.getStringExtra("token")?.let { t ->
                token = t
            }
        }
    }

    fun submitNewPassword() {
        val newPwd = et_new_password.text
        // Fewer than 6 characters stops here with a toast, and the button stays enabled.
        if (newPwd.length < 6) {
            Toast.makeText(this, "新密码长度至少为6位", Toast.LENGTH_LONG).show()
            return
        }
        // Disabled before launching so further taps cannot start a second action; nothing in this
        // class enables it again.
        tv_confirm_button.isEnabled = false
        // Inside launch, this is the new coroutine's scope, which is passed to execute.
        launch { ChangePasswordAction(this@RecoverPasswordStep2Activity, newPwd).execute(this) }
    }

    companion object {
        /**
         * Static entry point for Java callers; it forwards to the instance method.
         */
        @JvmStatic
        fun submitNewPassword(activity: RecoverPasswordStep2Activity) = activity.submitNewPassword()
    }
}
