/*
 * Username edit screen. It uses the same layout resource as ChangeNicknameActivity but keeps the
 * layout's own texts. Back and confirm go to ChangeUsernameClickListener with codes 0 and 1.
 */
package com.jaldevex.install.ui.user

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import app.base.ScopedActivity
import com.suixininstall.tool.R

import java.util.regex.Pattern

import unnamed.ChangeUsernameClickListener

class ChangeUsernameActivity : ScopedActivity() {
    @JvmField
    val invalidCharPattern: Pattern = Pattern.compile("[^a-zA-Z0-9]")

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 2130772000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427359)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(ChangeUsernameClickListener(0, this))
        findViewById<TextView>(R.id.tv_confirm_button).setOnClickListener(ChangeUsernameClickListener(1, this))
    }
}
