package com.jaldevex.install.ui.user

import android.os.Bundle
import android.widget.Toast
import app.base.ScopedActivity
import app.user.action.SendCheckCodeAction
import kotlinx.android.synthetic.main.activity_register.*
import kotlinx.coroutines.launch
import unnamed.RegisterClickListener

class RegisterActivity : ScopedActivity() {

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

    fun showGetCodeFirstToast() {
        Toast.makeText(this, "请先获取验证码", Toast.LENGTH_LONG).show()
    }

    fun requestVerificationCode() {
        val phone = et_phone.text
        if (phone.length != 11) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show()
            return
        }
        tv_get_verification_code.isEnabled = false
        launch(block = SendCheckCodeAction(phone))
    }
}
