package com.jaldevex.install.ui.user

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import app.base.ScopedActivity
import app.user.action.ChangePasswordAction
import kotlinx.android.synthetic.main.activity_recover_password_step2.*
import kotlinx.coroutines.launch
import unnamed.RecoverPasswordStep2ClickListener

class RecoverPasswordStep2Activity : ScopedActivity() {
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
        if (newPwd.length < 6) {
            Toast.makeText(this, "新密码长度至少为6位", Toast.LENGTH_LONG).show()
            return
        }
        tv_confirm_button.isEnabled = false
        launch(block = ChangePasswordAction(this, newPwd))
    }
}
