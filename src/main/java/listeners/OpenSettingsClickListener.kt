/*
 * A dialog button handler that starts the system VPN settings activity from the stored context,
 * whichever button was pressed.
 */
package listeners

import android.content.Context
import android.content.DialogInterface
import android.content.Intent

/**
 * Opens the system VPN settings.
 */
open class OpenSettingsClickListener(private val context: Context, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        context.startActivity(Intent("android.settings.VPN_SETTINGS"))
    }
}
