/*
 * Answers two questions from system state: whether any current network carries the VPN transport,
 * and whether the secure setting for the always-on VPN names this package.
 */
package utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings

object VpnHelper {
    /**
     * Whether a VPN network is up.
     */
    fun isVpnActive(activity: Activity): Boolean {
        val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // any is false when there are no networks.
        return manager.allNetworks.any {
            // Capabilities can be null for a network that has gone away; that counts as not a VPN.
            manager.getNetworkCapabilities(it)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        }
    }

    /**
     * Whether this app is the always-on VPN.
     */
    fun isAlwaysOnEnabled(context: Context): Boolean =
        Settings.Secure.getString(context.contentResolver, "always_on_vpn_app") == context.packageName
}
