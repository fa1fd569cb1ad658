/*
 * Posts and removes one ongoing, low-importance notification that opens the given activity when
 * tapped. Both methods use the same fixed notification id, so showing it again replaces the posted
 * one and removal cancels exactly that one. On Android 8 and later the channel is registered
 * before posting, and registering an existing channel again does no harm.
 */
package com.brilelin.helpers

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.brilelin.vpn.R

/**
 * The persistent notification that keeps the app one tap away.
 */
object NotificationHelper {
    private const val CHANNEL_ID = "persistent"
    private const val NOTIFICATION_ID = 1

    fun showNotification(context: Context, activityClass: Class<out Activity>) {
        val manager = NotificationManagerCompat.from(context)
        // Notification channels exist only from API 26; on older versions the builder ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW),
            )
        }
        // Immutable pending intents are required when targeting Android 12 or later; request code
        // 0 with an equal intent reuses the same pending intent.
        val open = PendingIntent.getActivity(context, 0, Intent(context, activityClass), PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_lock_lock)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(R.string.notification_text))
            .setContentIntent(open)
            .setOngoing(true)
            .build()
        manager.notify(NOTIFICATION_ID, notification)
    }

    fun removeNotification(context: Context) {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
    }
}
