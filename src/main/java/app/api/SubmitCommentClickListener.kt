/*
 * Posts a comment from PostCommentActivity. Blank text shows a toast and stops. Otherwise
 * submitComment runs on Dispatchers.IO inside a coroutine launched on the activity, and its result
 * decides whether to finish or show a message.
 */
package app.api

import android.app.Activity
import android.view.View
import android.view.View.OnClickListener
import android.widget.EditText
import android.widget.Toast
import com.jaldevex.install.ui.home.PostCommentActivity
import com.suixininstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class SubmitCommentClickListener(val activity: PostCommentActivity) : OnClickListener {
    override fun onClick(v: View?) {
        val content = activity.findViewById<EditText>(R.id.et_content).text
        // Blank covers both empty and whitespace-only input; for example, three spaces are
        // rejected.
        if (content.isNullOrBlank()) {
            Toast.makeText(activity, "请输入评论内容", Toast.LENGTH_LONG).show()
            return
        }
        activity.launch {
            val result = async(Dispatchers.IO) {
                // Null draft fields are sent as empty strings.
                submitComment(
                    PostCommentActivity.draftContent.orEmpty(), PostCommentActivity.draftTarget.orEmpty(), content.toString(),
                    null
                )
            }.await()
            // Code 0 is success: RESULT_OK is set before finish so the caller can tell. Any other
            // code shows result.msg and leaves the screen open.
            if (result.code == 0) {
                Toast.makeText(activity, "发表评论成功", Toast.LENGTH_LONG).show()
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            } else {
                Toast.makeText(activity, result.msg, Toast.LENGTH_LONG).show()
            }
        }
    }
}
