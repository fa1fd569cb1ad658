/*
 * Lists display modes with their label strings in a fixed order and turns a stored key into the
 * process-wide night mode: "light" and "dark" force one, while any other key, null or unknown
 * included, follows the system.
 */
package utils

import androidx.appcompat.app.AppCompatDelegate
import com.brilelin.vpn.R

object DisplayModes {
    /**
     * Display mode keys and their labels, the system's own mode first.
     */
    val modes: Map<String?, Int> = linkedMapOf(
        "default" to R.string.default_mode,
        "light" to R.string.light_mode,
        "dark" to R.string.dark_mode,
    )

    fun applyMode(key: String?) {
        AppCompatDelegate.setDefaultNightMode(
            when (key) {
                "light" -> AppCompatDelegate.MODE_NIGHT_NO
                "dark" -> AppCompatDelegate.MODE_NIGHT_YES
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            },
        )
    }
}
