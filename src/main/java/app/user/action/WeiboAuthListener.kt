/*
 * Shows a short toast for each of the three callbacks it implements, reporting authorization
 * success, failure or cancellation; the passed arguments are not read.
 */
package app.user.action

import android.app.Activity
import android.widget.Toast
import m.i.a.a.d.b
import m.i.a.a.d.c
import m.i.a.a.g.a

class WeiboAuthListener(
    private val activity: Activity
) : c {
    override fun a(bundle: b) {
        Toast.makeText(activity, "微博授权成功", Toast.LENGTH_SHORT).show()
    }

    override fun b(e: a) {
        Toast.makeText(activity, "微博授权失败", Toast.LENGTH_SHORT).show()
    }

    override fun onCancel() {
        Toast.makeText(activity, "微博授权取消", Toast.LENGTH_SHORT).show()
    }
}
