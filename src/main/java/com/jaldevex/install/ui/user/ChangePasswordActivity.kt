/*
 * Password change screen. Three views go to ChangePasswordClickListener by codes 0 to 2. The
 * companion's submitPasswordChange validates the input, then runs changePasswordTask in the
 * activity's coroutine scope.
 */
package com.jaldevex.install.ui.user

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import app.base.ScopedActivity
import app.user.action.changePasswordTask
import app.user.action.UserSession
import com.suixininstall.tool.R

import kotlinx.coroutines.launch

import unnamed.ChangePasswordClickListener

class ChangePasswordActivity : ScopedActivity() {
    companion object {
        @JvmStatic
        fun submitPasswordChange(activity: ChangePasswordActivity) {
            val oldPassword = activity.findViewById<EditText>(R.id.et_old_password).text
            val newPassword = activity.findViewById<EditText>(R.id.et_new_password).text
            // The checks run in order, and only the first failure shows a toast. A missing bound
            // mobile number is reported before empty fields, so with the old field empty and new
            // "abc", only the old-password toast appears.
            when {
                UserSession.loginInfo.userInfo.mobile.isNullOrEmpty() -> Toast.makeText(activity, "请先绑定手机号", Toast.LENGTH_LONG).show()
                oldPassword.isNullOrEmpty() -> Toast.makeText(activity, "请输入原密码", Toast.LENGTH_LONG).show()
                newPassword.isNullOrEmpty() -> Toast.makeText(activity, "请输入新密码", Toast.LENGTH_LONG).show()
                // "12345" fails here; "123456" passes.
                newPassword.length < 6 -> Toast.makeText(activity, "新密码长度至少为6位", Toast.LENGTH_LONG).show()
                else -> {
                    // Disabled before launching, so a second tap cannot start a second request.
                    activity.findViewById<TextView>(R.id.tv_confirm_button).isEnabled = false
                    // launch is called on the ScopedActivity as a coroutine scope, so the task
                    // belongs to that activity's scope.
                    activity.launch { changePasswordTask(activity, oldPassword, newPassword) }
                }
            }
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 2130772000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427358)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(ChangePasswordClickListener(0, this))
        findViewById<TextView>(R.id.tv_forgot_password).setOnClickListener(ChangePasswordClickListener(1, this))
        findViewById<TextView>(R.id.tv_confirm_button).setOnClickListener(ChangePasswordClickListener(2, this))
    }
}
