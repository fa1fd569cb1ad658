package utils

import android.content.Context
import listeners.OpenSettingsClickListener

/**
 * Opens the system VPN settings, where the app is made the always-on VPN.
 */
class AlwaysOnSettingsClickListener(context: Context, kind: Int) : OpenSettingsClickListener(context, kind)
