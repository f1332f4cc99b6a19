/*
 * Adapts a Kotlin lambda to View.OnClickListener, forwarding the clicked view unchanged.
 */
package app.user.action

import android.view.View

/**
 * 将函数包装为点击事件监听器
 */
class FunctionClickListener(
    private val clickAction: (v: View) -> Unit
) : View.OnClickListener {

    override fun onClick(view: View) {
        clickAction(view)
    }
}
