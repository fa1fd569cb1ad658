/*
 * Checks that launching the shortcut activity finishes it at once and starts the VPN service with
 * a manual start. The helper builds the activity from a shortcut intent and takes the next service
 * start the application recorded. It then feeds that intent to a newly created VPN service and
 * returns the server id the service took, so each check compares ids end to end.
 */
package com.brilelin.activities

import android.content.Intent
import com.brilelin.vpn.services.VPNService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShortcutToServiceActivityTest {
    private fun startedServerId(shortcut: Intent): Int {
        val activity = Robolectric.buildActivity(ShortcutToServiceActivity::class.java, shortcut).setup().get()
        assertTrue(activity.isFinishing)
        // nextStartedService removes the start it returns from the queue, so each call to this
        // helper sees only its own launch.
        val start = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals("start_vpn", start.action)
        assertFalse(start.getBooleanExtra("is_auto_connect", true))
        // Flags 0 and start id 1 make the service handle the recorded intent as one fresh start.
        val service = Robolectric.buildService(VPNService::class.java, start).create().startCommand(0, 1).get()
        assertFalse(service.isAutoConnect)
        return service.serverId
    }

    @Test
    fun shortcutStartsVpnServiceForItsServer() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(7, startedServerId(Intent(app, ShortcutToServiceActivity::class.java).putExtra("selected_server_id", 7)))
        assertEquals("Connecting…", ShadowToast.getTextOfLatestToast())
        // A shortcut with no server extra must reach the service as -1.
        assertEquals(-1, startedServerId(Intent(app, ShortcutToServiceActivity::class.java)))
    }
}
