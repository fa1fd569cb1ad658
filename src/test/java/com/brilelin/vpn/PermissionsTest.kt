/*
 * Drives the auto start and auto connect switches on the settings screen and checks the permission
 * flows each one starts. Auto start leads through a dialog to the overlay permission page. Auto
 * connect leads to the VPN consent screen and an always-on prompt. Each test gets its own
 * MainActivity through the fields. Its shadow replays dialogs and started activities in the order
 * the switch changes produced them. Tests then answer those requests with receiveResult.
 */
package com.brilelin.vpn

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import billing.Billing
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class PermissionsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test launches and works on its own
     * MainActivity.
     */
    private val main = launchMain()
    private val screen = main.settings
    private val autoStart = screen.findPreference<SwitchPreferenceCompat>("auto_start")!!
    private val autoConnect = screen.findPreference<SwitchPreferenceCompat>("auto_connect")!!
    /**
     * The shadow records plain and for-result starts and passes results back to the activity
     * through receiveResult.
     */
    private val started = shadowOf(main.get())

    @After
    fun restore() {
        // Billing keeps subscriptions in one shared object, so a subscription left behind would
        // unlock auto connect in later tests.
        Billing.cancel("vpn_month")
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun AlertDialog.click(button: Int) {
        getButton(button).performClick()
        // Button handlers may post work to the main looper; idling runs it before the test reads
        // the outcome.
        ShadowLooper.idleMainLooper()
    }

    /**
     * Subscribing unlocks auto connect. A non-null prepare result means consent is still missing,
     * so checking the switch launches that intent for a result. The intent is returned so the test
     * can answer it.
     */
    private fun consentScreen(): Intent {
        Billing.subscribe("vpn_month")
        ShadowVpnService.setPrepareResult(Intent("com.android.vpndialogs.ConfirmDialog"))
        autoConnect.isChecked = true
        return started.nextStartedActivityForResult.intent
    }

    @Test
    fun autoStartAsksForOverlayAndTurnsOffWhenStillMissing() {
        autoStart.isChecked = true
        latestDialog().click(DialogInterface.BUTTON_POSITIVE)
        val request = started.nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.action)
        assertEquals("package:com.brilelin.vpn", request.dataString)
        // A canceled result while overlays are still not allowed must turn the switch back off.
        started.receiveResult(request, Activity.RESULT_CANCELED, null)
        assertFalse(autoStart.isChecked)
    }

    @Test
    fun autoStartStaysOnOnceOverlayIsGranted() {
        autoStart.isChecked = true
        latestDialog().click(DialogInterface.BUTTON_POSITIVE)
        // Allowing overlays before the result arrives keeps the switch on even with a canceled
        // result code.
        ShadowSettings.setCanDrawOverlays(true)
        started.receiveResult(started.nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertTrue(autoStart.isChecked)
    }

    @Test
    fun autoStartCancelTurnsOffAndBusyAsksNothing() {
        autoStart.isChecked = true
        latestDialog().click(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(autoStart.isChecked)

        ShadowDialog.reset()
        // While the activity is busy, turning auto start on shows no dialog and leaves the switch
        // on.
        main.get().isBusy = true
        autoStart.isChecked = true
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(autoStart.isChecked)
    }

    @Test
    fun autoConnectWithoutConsentLaunchesConsentScreen() {
        val request = consentScreen()
        assertEquals("com.android.vpndialogs.ConfirmDialog", request.action)
        assertTrue(screen.findPreference<Preference>("auto_connect_server")!!.isEnabled)
    }

    @Test
    fun autoConnectWithConsentAsksForAlwaysOnAndCancelTurnsOff() {
        Billing.subscribe("vpn_month")
        // A null prepare result means consent is already given, so the always-on prompt appears at
        // once with no consent screen.
        ShadowVpnService.setPrepareResult(null)
        autoConnect.isChecked = true
        val dialog = latestDialog()
        assertEquals(app.getString(R.string.prompt_vpn_always_on), dialog.message())
        dialog.click(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(autoConnect.isChecked)
        assertFalse(screen.findPreference<Preference>("auto_connect_server")!!.isEnabled)
    }

    @Test
    fun acceptedConsentPromptsForAlwaysOn() {
        // Accepting consent leads straight to the always-on prompt, whose positive button opens
        // the VPN settings page.
        started.receiveResult(consentScreen(), Activity.RESULT_OK, null)
        val dialog = latestDialog()
        assertEquals(app.getString(R.string.prompt_vpn_always_on), dialog.message())
        dialog.click(DialogInterface.BUTTON_POSITIVE)
        assertEquals("android.settings.VPN_SETTINGS", started.nextStartedActivity.action)
        assertTrue(autoConnect.isChecked)
    }

    @Test
    fun refusedConsentTurnsAutoConnectOffAndWarns() {
        // Refusing consent turns the switch off and shows a warning instead, whose button also
        // opens the VPN settings page.
        started.receiveResult(consentScreen(), Activity.RESULT_CANCELED, null)
        assertFalse(autoConnect.isChecked)
        val dialog = latestDialog()
        assertEquals(app.getString(R.string.nought_alwayson_warning), dialog.message())
        dialog.click(DialogInterface.BUTTON_POSITIVE)
        assertEquals("android.settings.VPN_SETTINGS", started.nextStartedActivity.action)
    }

    @Test
    fun resumeKeepsAutoConnectOnlyAsAlwaysOnOrRightAfterConsent() {
        consentScreen()
        // The first resume right after consent keeps the switch on. The second, with no always-on
        // app set, turns it off.
        main.pause().resume()
        assertTrue(autoConnect.isChecked)
        main.pause().resume()
        assertFalse(autoConnect.isChecked)

        // Naming this package as the always-on VPN app in secure settings keeps the switch on
        // across resumes.
        Settings.Secure.putString(app.contentResolver, "always_on_vpn_app", app.packageName)
        autoConnect.isChecked = true
        main.pause().resume()
        assertTrue(autoConnect.isChecked)
    }
}
