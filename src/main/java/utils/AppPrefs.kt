/*
 * Holds the application context once init has run and reads the default shared preferences through
 * it; any reader throws until init is called.
 */
package utils

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * The app's settings, as the settings screen stores them.
 */
object AppPrefs {
    private lateinit var context: Context

    fun init(context: Context) {
        // The application context keeps no activity referenced.
        this.context = context.applicationContext
    }

    fun preferences(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Falls back to "default" only when the key is absent.
     */
    fun currentLanguage(): String? = preferences().getString("lang", "default")

    fun quickTileConnectMode(): String? = preferences().getString("quick_tile_connect_mode", "load")
}
