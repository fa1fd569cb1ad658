package utils

import android.content.DialogInterface

/**
 * Runs the always-on dialog's cancel action.
 */
class AlwaysOnCancelClickListener(private val action: () -> Unit, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) = action()
}
