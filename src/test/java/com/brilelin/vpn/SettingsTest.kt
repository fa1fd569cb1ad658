/*
 * Checks the settings screen MainActivity shows: the entries and summaries it fills, and what it
 * hides or disables depending on subscription and stored ad consent. It also checks what each
 * click or value change starts, stores or shows. Each test seeds secure settings, default
 * preferences, consent preferences or Billing before it launches a fresh MainActivity, because the
 * screen reads them while it sets up. Cleanup cancels the test subscription and restores the
 * default locale, since both are process-wide and the language test changes the locale.
 */
package com.brilelin.vpn

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.provider.Settings
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SeekBarPreference
import androidx.preference.SwitchPreferenceCompat
import billing.Billing
import com.brilelin.helpers.PremiumHelper
import com.brilelin.vpn.activities.MainActivity
import com.zeugmasolutions.localehelper.LocaleHelper
import consent.ConsentInformation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import settings.SettingsFragment
import java.util.Locale
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use builds a new ConsentInformation; all of them read the same named
     * preferences file.
     */
    private val consent get() = ConsentInformation.getInstance(app).preferences

    @After
    fun restore() {
        Billing.cancel("vpn_month")
        // The language test sets the default locale to German, which would leak into later tests
        // without this reset.
        Locale.setDefault(Locale.US)
    }

    /**
     * Fails the test with a NullPointerException if the key is not on the screen.
     */
    private fun SettingsFragment.pref(key: String): Preference = findPreference(key)!!

    @Test
    fun screenFillsEntriesAndKeepsPremiumAndAdsHidden() {
        // a lapsed subscriber: auto connect still stored on, always-on still set
        Settings.Secure.putString(app.contentResolver, "always_on_vpn_app", app.packageName)
        // commit writes synchronously, so the value is stored before launchMain builds the screen.
        appPrefs().edit().putBoolean("auto_connect", true).commit()
        val screen = launchMain().settings
        val lang = screen.pref("lang") as ListPreference
        // The first language entry stores "default" and shows as the system language; the other
        // entries show each language's own name.
        assertEquals("default", lang.entryValues[0])
        assertEquals("System language", lang.entries[0])
        assertEquals("Deutsch", lang.entries[lang.findIndexOfValue("de")])
        assertEquals(listOf("System default", "Light", "Dark"), (screen.pref("display_mode") as ListPreference).entries.map { it.toString() })
        assertEquals("random", (screen.pref("quick_tile_connect_mode") as ListPreference).entryValues[2])
        // unpaid: auto connect is closed; API 24 and up hides it and the VPN settings entry
        assertFalse(screen.pref("auto_connect").isEnabled)
        assertEquals("Premium only", screen.pref("auto_connect_server").summary)
        assertFalse(screen.pref("auto_connect_server").isEnabled)
        assertFalse(screen.pref("auto_connect_server").isVisible)
        assertFalse(screen.pref("go_to_vpn_settings").isVisible)
        // With no stored consent status, both ad items stay hidden, while the subscription link
        // shows for this unpaid user.
        assertFalse(screen.pref("ads_category").isVisible)
        assertFalse(screen.pref("reset_gdpr").isVisible)
        assertTrue(screen.pref("go_to_subs_page").isVisible)
    }

    @Test
    fun storedConsentShowsAdsCategory() {
        // Storing status 1 in the consent preferences before launch is enough to show the ad
        // category and its reset entry.
        consent.edit().putInt("consent_status", 1).commit()
        val screen = launchMain().settings
        assertTrue(screen.pref("ads_category").isVisible)
        assertTrue(screen.pref("reset_gdpr").isVisible)
    }

    @Test
    fun choosingLanguageStoresAndAppliesIt() {
        val main = launchMain()
        (main.settings.pref("lang") as ListPreference).value = "de"
        // LocaleHelper keeps the choice in preferences named after its class, under its own key,
        // and it also changes the process default locale and the activity's locale state.
        val stored = app.getSharedPreferences(LocaleHelper::class.java.name, Context.MODE_PRIVATE)
        assertEquals("de", stored.getString("Locale.Helper.Selected.Language", null))
        assertEquals(Locale("de"), Locale.getDefault())
        assertEquals(Locale("de"), main.get().localeState.currentLocale)
        // Idling runs the pending main-thread work before the summary is read. main.settings looks
        // the fragment up again on each use, so it finds the current screen.
        ShadowLooper.idleMainLooper()
        // only a recreated screen fills its summaries again
        assertEquals("Deutsch", main.settings.pref("lang").summary)
    }

    @Test
    fun choosingDisplayModeUpdatesSummaryAndNightMode() {
        val screen = launchMain().settings
        (screen.pref("display_mode") as ListPreference).value = "dark"
        assertEquals("Dark", screen.pref("display_mode").summary)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The night mode default is process-wide AppCompat state, so the test puts it back to
        // follow the system.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    @Test
    fun changedValuesUpdateTheirSummaries() {
        val screen = launchMain().settings
        (screen.pref("auto_mode") as ListPreference).value = "random"
        // Each list summary puts the chosen entry's label after a fixed prefix: "random" shows as
        // "Random server", and "ping" as "Lowest ping".
        assertEquals("Picks the server with: Random server", screen.pref("auto_mode").summary)
        (screen.pref("auto_connect_server") as ListPreference).value = "ping"
        assertEquals("Server: Lowest ping", screen.pref("auto_connect_server").summary)
        (screen.pref("reconnect_timeout") as SeekBarPreference).value = 12
        // Seek bar summaries are built from the number: 12 gives "12 seconds" and 3 gives "3
        // retries".
        assertEquals("12 seconds", screen.pref("reconnect_timeout").summary)
        (screen.pref("reconnect_retries") as SeekBarPreference).value = 3
        assertEquals("3 retries", screen.pref("reconnect_retries").summary)
    }

    @Test
    fun persistentNotificationFollowsSwitch() {
        val screen = launchMain().settings
        val switch = screen.pref("persistent_notif") as SwitchPreferenceCompat
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Switching off and then on makes the screen post the notification again, whatever was
        // stored. single() fails unless exactly one notification is left.
        switch.isChecked = false
        switch.isChecked = true
        val shown = notifications.allNotifications.single()
        assertTrue(shown.flags and android.app.Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(MainActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
        switch.isChecked = false
        // Turning the switch off must cancel the notification, not just stop updating it.
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun clicksOpenTheirPages() {
        consent.edit().putInt("consent_status", 1).commit()
        val main = launchMain()
        val screen = main.settings
        val started = shadowOf(main.get())

        screen.onPreferenceTreeClick(screen.pref("reset_gdpr"))
        // Clicking reset removes the stored consent status.
        assertFalse(consent.contains("consent_status"))

        assertTrue(screen.onPreferenceTreeClick(screen.pref("go_to_subs_page")))
        // With no current_subs stored, the click is still reported as handled but starts nothing.
        assertNull(started.nextStartedActivity)
        appPrefs().edit().putString("current_subs", "vpn_month").commit()
        // Once a current subscription is stored, the click opens the store's subscription page
        // with that sku and this package in its query.
        screen.onPreferenceTreeClick(screen.pref("go_to_subs_page"))
        assertEquals(
            "https://play.google.com/store/account/subscriptions?sku=vpn_month&package=com.brilelin.vpn",
            started.nextStartedActivity.dataString,
        )

        screen.onPreferenceTreeClick(screen.pref("go_to_info_page_key"))
        assertEquals("package:com.brilelin.vpn", started.nextStartedActivity.dataString)
        screen.onPreferenceTreeClick(screen.pref("go_to_vpn_settings"))
        assertEquals("android.settings.VPN_SETTINGS", started.nextStartedActivity.action)
    }

    @Test
    fun clicksWithNoAppToOpenFallBack() {
        val main = launchMain()
        val screen = main.settings
        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // and the screen answers that with its toast.
        shadowOf(app).checkActivities(true)
        appPrefs().edit().putString("current_subs", "vpn_month").commit()
        screen.onPreferenceTreeClick(screen.pref("go_to_subs_page"))
        assertEquals("No app can open this", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        screen.onPreferenceTreeClick(screen.pref("go_to_vpn_settings"))
        assertEquals("No app can open this", ShadowToast.getTextOfLatestToast())

        // Only the app list intent resolves here, so the info page click falls back from this
        // app's details page to that list.
        val appList = Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
        shadowOf(app.packageManager).addResolveInfoForIntent(
            appList,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "android"; name = "AppList" } },
        )
        screen.onPreferenceTreeClick(screen.pref("go_to_info_page_key"))
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, shadowOf(main.get()).nextStartedActivity.action)
    }

    @Test
    fun subscriberGetsAutoConnectWithoutAdsOrSubscriptionLink() {
        Settings.Secure.putString(app.contentResolver, "always_on_vpn_app", app.packageName)
        appPrefs().edit().putBoolean("auto_connect", true).commit()
        consent.edit().putInt("consent_status", 1).commit()
        Billing.subscribe("vpn_month")
        val screen = launchMain().settings
        assertTrue(screen.pref("auto_connect").isEnabled)
        assertTrue(screen.pref("auto_connect_server").isEnabled)
        assertFalse(screen.pref("ads_category").isVisible)
        assertFalse(screen.pref("go_to_subs_page").isVisible)
        // Setting up the screen for a subscriber stores the active sku as current_subs.
        assertEquals("vpn_month", appPrefs().getString("current_subs", null))
    }

    @Test
    fun refreshOffMainThreadTurnsAutoConnectOffOncePremiumIsGone() {
        Settings.Secure.putString(app.contentResolver, "always_on_vpn_app", app.packageName)
        appPrefs().edit().putBoolean("auto_connect", true).commit()
        Billing.subscribe("vpn_month")
        val screen = launchMain().settings
        assertTrue((screen.pref("auto_connect") as SwitchPreferenceCompat).isChecked)
        Billing.cancel("vpn_month")
        // The refresh runs on a background thread and join waits for it. Idling then runs what it
        // posted to the main thread, so the switch is read only after that.
        thread { PremiumHelper.getInstance().refreshSubscriptionState(screen) }.join()
        ShadowLooper.idleMainLooper()
        assertFalse((screen.pref("auto_connect") as SwitchPreferenceCompat).isChecked)
        // With the subscription gone, the stored current subscription is cleared as well as the
        // switch.
        assertNull(appPrefs().getString("current_subs", null))
    }
}
