/*
 * Phone binding screen. The back, get-code and confirm views share one listener type, told apart
 * by the codes 0, 1 and 2. The companion holds a toast and a code-request check that can be called
 * with the activity.
 */
package com.jaldevex.install.ui.user

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import app.base.ScopedActivity
import com.suixininstall.tool.R

import unnamed.BindingPhoneClickListener

class BindingPhoneActivity : ScopedActivity() {
    companion object {
        @JvmStatic
        fun showGetCodeFirstToast(activity: BindingPhoneActivity) = Toast.makeText(activity, "请先获取验证码", Toast.LENGTH_LONG).show()
        @JvmStatic
        fun requestVerificationCode(activity: BindingPhoneActivity) {
            val phoneNo = activity.findViewById<EditText>(R.id.et_phone).text.toString()
            if (phoneNo.length != 11) Toast.makeText(activity, "请输入正确的手机号", Toast.LENGTH_LONG).show()
            else activity.findViewById<TextView>(R.id.tv_get_verification_code).isEnabled = false
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 2130772000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427357)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(BindingPhoneClickListener(0, this))
        findViewById<TextView>(R.id.tv_get_verification_code).setOnClickListener(BindingPhoneClickListener(1, this))
        findViewById<TextView>(R.id.tv_confirm_button).setOnClickListener(BindingPhoneClickListener(2, this))
    }
}
