/*
 * Sets up the first password-recovery screen. onCreate inflates the layout and sends clicks on
 * back, get-code and next to RecoverPasswordClickListener, which tells the buttons apart by the
 * index 0, 1 or 2 and is given this activity.
 */
package com.jaldevex.install.ui.user

import android.os.Bundle
import android.widget.Toast
import app.base.ScopedActivity
import android.view.View
import com.suixininstall.tool.R
import unnamed.RecoverPasswordClickListener

class RecoverPasswordActivity : ScopedActivity() {
    private val iv_back get() = findViewById<View>(R.id.iv_back)
    private val tv_get_verification_code get() = findViewById<View>(R.id.tv_get_verification_code)
    private val tv_next_button get() = findViewById<View>(R.id.tv_next_button)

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

    /**
     * Shows a long toast and does nothing else.
     */
    fun showGetCodeFirstToast() {
        Toast.makeText(this, "请先获取验证码", Toast.LENGTH_LONG).show()
    }

    companion object {
        @JvmStatic
        fun showGetCodeFirstToast(activity: RecoverPasswordActivity) = activity.showGetCodeFirstToast()
    }
}
