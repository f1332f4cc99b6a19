package app.base.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * Collects a title, a message and up to two buttons, then builds an AlertDialog from them.
 */
class DialogBuilder(private val context: Context) {
    var title: String? = null
    var message: String? = null
    var positiveText: String? = null
    var positiveListener: DialogInterface.OnClickListener? = null
    var negativeText: String? = null
    var negativeListener: DialogInterface.OnClickListener? = null

    fun create(): Dialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveText, positiveListener)
        .setNegativeButton(negativeText, negativeListener)
        .create()
}
