/*
 * Shows a connecting toast, forwards the launching intent's server id to VPNService as a
 * "start_vpn" request marked not auto-connect, then closes at once, so all work happens in
 * onCreate.
 */
package com.brilelin.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.brilelin.vpn.R
import com.brilelin.vpn.services.VPNService

class ShortcutToServiceActivity : AppCompatActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Toast.makeText(this, R.string.connecting, Toast.LENGTH_SHORT).show()

        // If the extra is missing, -1 is forwarded to the service unchanged.
        val serverID = intent.getIntExtra("selected_server_id", -1)
        val serviceIntent = Intent(this, VPNService::class.java)
        serviceIntent.action = "start_vpn"
        serviceIntent.putExtra("selected_server_id", serverID)
        serviceIntent.putExtra("is_auto_connect", false)
        startService(serviceIntent)
        // Finishing right after startService leaves no screen behind.
        finish()
    }
}
