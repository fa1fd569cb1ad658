package com.brilelin.vpn.services

import android.content.Intent
import android.net.VpnService

/**
 * Stands in for the VPN connection: the tunnel needs a VPN server, which this host lacks, so the
 * service keeps the server and the auto connect flag it was started for.
 */
class VPNService : VpnService() {

    /**
     * Stays -1 until a start_vpn intent arrives, or when the intent lacks the extra.
     */
    var serverId = -1
        private set

    var isAutoConnect = false
        private set

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or any other action leaves the stored values as they are.
        if (intent?.action == "start_vpn") {
            serverId = intent.getIntExtra("selected_server_id", -1)
            isAutoConnect = intent.getBooleanExtra("is_auto_connect", false)
        }
        // The service is not restarted with a null intent after being killed.
        return START_NOT_STICKY
    }
}
