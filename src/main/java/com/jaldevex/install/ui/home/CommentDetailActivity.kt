/*
 * Shows one comment, held in the shared COMMENT_DATA, with its header and a flat list of its
 * replies, and lets the user reply or refresh. COMMENT_DATA must be set before the activity
 * starts, because onCreate reads it straight away. populateReplies only adds rows, so reload
 * clears the container first. The swipe refresh and a sent reply both go through
 * CommentDetailRefresh. Tapping a reply row goes through CommentItemClickListener back to
 * showReplyDialog with that reply's user name.
 */
package com.jaldevex.install.ui.home

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.base.ScopedActivity
import app.api.CommentDetailRefresh
import app.api.LikeClickListener
import app.widget.CommentReplyPopup
import com.jaldevex.install.data.GameCommentData
import com.jaldevex.install.widget.CornerImageView
import com.bumptech.glide.Glide
import com.suixininstall.tool.R
import app.util.DisplayUtils

import unnamed.CommentClickListener

class CommentDetailActivity : ScopedActivity() {
    companion object {
        /**
         * Being lateinit, reading it before any assignment throws
         * UninitializedPropertyAccessException. Being in the companion, one value is shared by
         * every instance.
         */
        lateinit var COMMENT_DATA: GameCommentData

        @JvmStatic
        fun showReplyDialog(activity: CommentDetailActivity, replyTo: String?) {
            // With replyTo null the popup gets no comment data. With a name it gets COMMENT_DATA,
            // so only replies aimed at a user carry the comment.
            var data: GameCommentData? = null
            if (replyTo != null) data = COMMENT_DATA
            CommentReplyPopup(activity, data, replyTo, activity).apply {
                showAtLocation(activity.findViewById<RelativeLayout>(R.id.rl_root), Gravity.BOTTOM, 0, 0)
                // Set just after the popup is shown. Once a reply is sent, it runs the same
                // refresh type as the swipe gesture.
                onSent = CommentDetailRefresh(activity)
            }
        }

        /** Builds the reply rows again; the old rows go first, so no reply shows twice. */
        @JvmStatic
        fun reload(activity: CommentDetailActivity) = clearAndReload(activity)

        /**
         * populateReplies never removes views from ll_reply_preview, so this removal must run
         * before it.
         */
        fun clearAndReload(activity: CommentDetailActivity) {
            activity.findViewById<LinearLayout>(R.id.ll_reply_preview).removeAllViews()
            activity.populateReplies()
        }
    }

    /**
     * Pixel size for 8 dp, set in onCreate. Until then it is 0, so a separator built earlier would
     * have no height.
     */
    var margin = 0

    fun populateReplies() {
        val replies = COMMENT_DATA.replyList
        // A null or empty list adds no separator and no rows, but the refresh spinner below is
        // still stopped.
        if (!replies.isNullOrEmpty()) {
            val container = findViewById<LinearLayout>(R.id.ll_reply_preview)
            val separator = ImageView(this)
            // margin serves both as the separator's height and as its top gap.
            separator.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, margin).apply { topMargin = margin }
            separator.setImageResource(2131034182)
            container.addView(separator)
            for (data in replies) {
                val itemContainer = findViewById<LinearLayout>(R.id.ll_reply_preview)
                val item = View.inflate(this, 2131427427, null)
                item.findViewById<CornerImageView>(R.id.iv_avatar).let { Glide.with(it).load(data.avatar).into(it) }
                item.findViewById<TextView>(R.id.tv_name).text = data.userName
                item.findViewById<TextView>(R.id.tv_time).text = data.addTime
                item.findViewById<TextView>(R.id.tv_content).text = data.comment
                item.findViewById<TextView>(R.id.tv_like_count).visibility = View.GONE
                item.findViewById<ImageView>(R.id.iv_like).visibility = View.GONE
                item.findViewById<TextView>(R.id.tv_reply_count).visibility = View.GONE
                item.findViewById<ImageView>(R.id.iv_reply).visibility = View.GONE
                // This looks inside the inflated row, not the activity. It hides the row's own
                // reply area so that replies never nest.
                item.findViewById<LinearLayout>(R.id.ll_reply_preview).visibility = View.GONE
                item.setOnClickListener(CommentItemClickListener(data, this))
                itemContainer.addView(item)
            }
        }
        // Runs on every call, whether or not rows were added, so a pull-to-refresh always ends.
        findViewById<SwipeRefreshLayout>(R.id.srl_comment).isRefreshing = false
    }

    override fun finish() {
        super.finish()
        // Applied after finish: there is no enter animation for the screen below, and a resource
        // animation plays for this one leaving.
        overridePendingTransition(0, 2130772000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427360)
        margin = DisplayUtils.dpToPx(this, 8.0f).toInt()
        findViewById<CornerImageView>(R.id.iv_avatar).let { Glide.with(it).load(COMMENT_DATA.avatar).into(it) }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(CommentClickListener(0, this))
        findViewById<TextView>(R.id.tv_name).text = COMMENT_DATA.userName
        findViewById<TextView>(R.id.tv_time).text = COMMENT_DATA.addTime
        findViewById<TextView>(R.id.tv_content).text = COMMENT_DATA.comment
        findViewById<ImageView>(R.id.iv_like).setImageResource(if (COMMENT_DATA.isLiked) 2131492892 else 2131492891)
        findViewById<TextView>(R.id.tv_like_count).text = COMMENT_DATA.likeCount.toString()
        // A null reply list counts as 0.
        findViewById<TextView>(R.id.tv_reply_count).text = (COMMENT_DATA.replyList?.size ?: 0).toString()
        findViewById<TextView>(R.id.tv_see_more).setOnClickListener(CommentClickListener(1, this))
        findViewById<ImageView>(R.id.iv_reply).setOnClickListener(CommentClickListener(2, this))
        findViewById<ImageView>(R.id.iv_like).setOnClickListener(LikeClickListener(this))
        findViewById<SwipeRefreshLayout>(R.id.srl_comment).setOnRefreshListener(CommentDetailRefresh(this))
        // Runs after margin is set above, so the separator gets its 8 dp size.
        populateReplies()
    }
}
