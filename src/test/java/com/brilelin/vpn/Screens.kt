package com.brilelin.vpn

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.brilelin.vpn.activities.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import settings.SettingsFragment

/** Starts MainActivity as the launcher does. */
fun launchMain(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

/** The settings screen MainActivity shows. */
val ActivityController<MainActivity>.settings: SettingsFragment
    get() = get().supportFragmentManager.findFragmentByTag("PreferencesFragment") as SettingsFragment

/** The preferences the settings screen stores. */
fun appPrefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

/** Runs what is posted to the main thread until [done] holds, for work that ends on another thread. */
fun idleUntil(done: () -> Boolean) {
    // The ten-second cap ends the loop even when done never holds. idleUntil returns nothing, so
    // the caller must check the condition again.
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        // Sleeping gives the other thread time to post its work before the looper is idled.
        Thread.sleep(10)
        ShadowLooper.idleMainLooper()
    }
}
