/*
 * Shows the about screen with the current version text and a back button. It also creates an
 * update checker whose listener is tied to this screen.
 */
package com.jaldevex.install.ui.user

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import app.base.BaseActivity
import app.user.action.AboutUpdateListener
import app.user.action.FinishClickListener
import app.update.UpdateChecker
import com.suixininstall.tool.R

class AboutActivity : BaseActivity() {
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 2130772000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427356)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(FinishClickListener(this))
        // Formats the string resource with "v" as its argument.
        findViewById<TextView>(R.id.tv_current_version).text = getString(2131558496, "v")
        UpdateChecker(AboutUpdateListener(this))
    }
}
