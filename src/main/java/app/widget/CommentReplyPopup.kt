/*
 * Popup with a text field for replying to a game comment. It is shown over a dimmed activity
 * window and opens the keyboard. Send posts the text to the server, using the game in
 * DetailPageActivity.itemData and the target comment's id. It then shows the server's message and
 * calls onSent only on success. Dismissing restores full window opacity.
 */
package app.widget

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import app.api.submitComment
import com.jaldevex.install.data.GameCommentData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.suixininstall.tool.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class CommentReplyPopup(
    private val activity: Activity,
    private val comment: GameCommentData?,
    replyName: String?,
    private val scope: CoroutineScope
) :
    PopupWindow(
        View.inflate(activity, R.layout.widget_comment_reply, null),
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        true
    ) {
    /** Told after the server has taken the text. */
    var onSent: (() -> Unit)? = null

    init {
        //设置可以获取焦点
        isFocusable = true
        // Resize mode lets the popup move up above the soft keyboard instead of being covered by
        // it.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        // A null replyName leaves that slot in the hint empty.
        contentView.findViewById<EditText>(R.id.et_reply).hint =
            activity.getString(R.string.comment_reply_tips, replyName ?: "")

        contentView.findViewById<TextView>(R.id.tv_send).setOnClickListener {


            val editText = contentView.findViewById<EditText>(R.id.et_reply)
            // Blank or whitespace-only text is refused with a toast and nothing is sent.
            if (editText.text.isNullOrBlank()) {
                Toast.makeText(activity, "请输入回复内容", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            scope.launch {
                // The request runs on the IO dispatcher. The toast and callback then run back in
                // the scope's own context.
                val ret = async(Dispatchers.IO) {
                    submitComment(
                        gameId = DetailPageActivity.itemData.id,
                        title = DetailPageActivity.itemData.name,
                        content = editText.text.toString(),
                        hfId = this@CommentReplyPopup.comment?.id
                    )
                }.await()

                Toast.makeText(activity, ret.msg, Toast.LENGTH_LONG).show()
                // Only code 0 counts as success; any other code just shows its message.
                if (ret.code == 0) {
                    onSent?.invoke()
                }

            }
        }
    }


    fun setWindowAlpha(alpha: Float) {
        // A finishing activity's window is left alone.
        if (activity.isFinishing) {
            return
        }
        activity.window.attributes.let {
            it.alpha = alpha
            // The attributes must be reassigned for the window to apply the new alpha.
            activity.window.attributes = it
        }
    }

    override fun dismiss() {
        setWindowAlpha(1f)
        super.dismiss()
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {

        setWindowAlpha(0.7f)
        super.showAtLocation(parent, gravity, x, y)
        // Posting waits until the popup's views are attached, so the focus and keyboard requests
        // reach a live field.
        contentView.post {
            contentView.findViewById<EditText>(R.id.et_reply).requestFocus()
            val m = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            m.showSoftInput(contentView.findViewById<EditText>(R.id.et_reply), InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
