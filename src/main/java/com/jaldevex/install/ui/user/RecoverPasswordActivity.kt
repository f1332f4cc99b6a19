package com.jaldevex.install.ui.user

import android.os.Bundle
import android.widget.Toast
import app.base.ScopedActivity
import kotlinx.android.synthetic.main.activity_recover_password.*
import unnamed.RecoverPasswordClickListener

class RecoverPasswordActivity : ScopedActivity() {

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 2130772000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427373)

        iv_back.setOnClickListener(RecoverPasswordClickListener(0, this))
        tv_get_verification_code.setOnClickListener(RecoverPasswordClickListener(1, this))
        tv_next_button.setOnClickListener(RecoverPasswordClickListener(2, this))
    }

    fun showGetCodeFirstToast() {
        Toast.makeText(this, "请先获取验证码", Toast.LENGTH_LONG).show()
    }
}
