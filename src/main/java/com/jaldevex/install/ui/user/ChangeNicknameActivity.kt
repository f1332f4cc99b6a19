/*
 * Nickname edit screen. It reuses the same layout resource as ChangeUsernameActivity but overrides
 * its title, tips and hint text. Back and confirm go to NicknameClickListener with codes 0 and 1.
 */
package com.jaldevex.install.ui.user

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import app.base.ScopedActivity
import com.suixininstall.tool.R

import java.util.regex.Pattern

import unnamed.NicknameClickListener

class ChangeNicknameActivity : ScopedActivity() {
    @JvmField
    val invalidCharPattern: Pattern = Pattern.compile("[^a-zA-Z0-9\\u4e00-\\u9fa5]")

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 2130772000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427359)
        findViewById<TextView>(R.id.tv_title).setText(2131558482)
        findViewById<TextView>(R.id.tv_tips).setText(2131558483)
        findViewById<EditText>(R.id.et_change_username).setHint(2131558525)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(NicknameClickListener(0, this))
        findViewById<TextView>(R.id.tv_confirm_button).setOnClickListener(NicknameClickListener(1, this))
    }
}
