package utils

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher

/**
 * Opens this app's overlay permission screen through the launcher that receives its result.
 */
class OverlaySettingsClickListener(
    private val activity: Activity,
    val kind: Int,
    private val launcher: ActivityResultLauncher<Intent>,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The package URI opens this app's own entry. The result arrives at the launcher's
        // callback.
        launcher.launch(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName)))
    }
}
