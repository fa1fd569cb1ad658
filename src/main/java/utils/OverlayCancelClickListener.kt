/*
 * A dialog button handler that runs the stored action on every click, whichever button.
 */
package utils

import android.content.DialogInterface

/**
 * Runs the dialog's cancel action.
 */
open class OverlayCancelClickListener(val kind: Int, private val action: () -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) = action()
}
