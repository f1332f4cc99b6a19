/*
 * Hosts the comment posting screen, whose back and post views hand off to separate listeners. If
 * the user is a guest or the login has expired, the session is cleared and login is launched for a
 * result. Any result other than RESULT_OK closes this screen, so posting stays behind a login.
 */
package com.jaldevex.install.ui.home

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import app.base.ScopedActivity
import app.api.PostCommentCloseListener
import app.api.SubmitCommentClickListener
import app.user.action.UserSession
import com.jaldevex.install.ui.user.LoginActivity
import com.suixininstall.tool.R

class PostCommentActivity : ScopedActivity() {
    companion object {
        /**
         * These are companion fields, so both values outlive any one instance and are shared by
         * every instance.
         */
        @JvmField
        var draftTarget: String? = null
        @JvmField
        var draftContent: String? = null
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 2130772000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 10000 must match the request code used when login is started in onCreate.
        if (requestCode == 10000 && resultCode != RESULT_OK) finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427371)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(PostCommentCloseListener(this))
        findViewById<TextView>(R.id.tv_post).setOnClickListener(SubmitCommentClickListener(this))
        if (UserSession.isGuest() || UserSession.isLoginExpired()) {
            UserSession.clearSession(this)
            startActivityForResult(Intent(this, LoginActivity::class.java), 10000)
            // Listeners are set above before this check, so they are already in place when login
            // returns RESULT_OK.
            overridePendingTransition(2130771999, 2130771996)
        }
    }
}
