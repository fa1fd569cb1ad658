/*
 * Launches MainActivity and walks its settings screen depth first. It prints each preference's
 * key, title, summary and state, and collects the keyed ones. Then it checks the activity title
 * and three default summaries.
 */
package com.brilelin.vpn

import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.brilelin.vpn.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import settings.SettingsFragment

/**
 * The start: MainActivity shows the settings screen, printed as the user sees it.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startsAndShowsSettings() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentByTag("PreferencesFragment") as SettingsFragment
        val shown = mutableMapOf<String, Preference>()
        fun print(group: PreferenceGroup) {
            for (i in 0 until group.preferenceCount) {
                val p = group.getPreference(i)
                println("${p.key} | ${p.title} | ${p.summary} | enabled=${p.isEnabled} | visible=${p.isVisible}")
                // Preferences without a key are printed but not collected; getValue below throws
                // if an expected key never appeared.
                p.key?.let { shown[it] = p }
                // Categories are groups themselves, so their children are printed right after
                // them.
                if (p is PreferenceGroup) print(p)
            }
        }
        println("== ${activity.title}")
        print(fragment.preferenceScreen)
        assertEquals("Settings", activity.title)
        // These are the summaries the screen fills from stored or default values on first start.
        assertEquals("8 seconds", shown.getValue("reconnect_timeout").summary)
        assertEquals("5 retries", shown.getValue("reconnect_retries").summary)
        assertEquals("System language", shown.getValue("lang").summary)
    }
}
