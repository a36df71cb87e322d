/*
 * The whole flow is in checkUpdates. It throttles itself through a timestamp in the private
 * "updates" preferences, then posts one notification whose tap opens Brand.SOURCE_URL in a viewer.
 */
package im.actor.sdk.util

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import im.actor.sdk.R
import im.actor.sdk.core.AndroidNotifications
import im.actor.sdk.util.brand.Brand

/**
 * Tells the user that a newer version of the app is out (the server announces it by push), with a
 * notification that opens the app's site; unforced, at most once a day.
 */
class UpdateManager(private val context: Context) {

    fun checkUpdates(force: Boolean) {
        val prefs = context.getSharedPreferences("updates", Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        // An unforced call within a day of the stored time returns at once; with no stored time
        // the default 0 lets the first call through.
        if (!force && now - prefs.getLong("last_check", 0) < DAY) return
        // The time is saved before the permission check, so a call made without notification
        // permission still uses up the day.
        prefs.edit().putLong("last_check", now).apply()
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return
        val open = PendingIntent.getActivity(context, 0, Intent(Intent.ACTION_VIEW, Uri.parse(Brand.SOURCE_URL)), PendingIntent.FLAG_IMMUTABLE)
        // The fixed id makes a later notice replace an earlier one instead of stacking, and
        // auto-cancel removes it once tapped.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID,
            NotificationCompat.Builder(context, AndroidNotifications.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_app_notify)
                .setContentTitle(context.getString(R.string.update_available))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build())
    }

    companion object {
        private const val DAY = 24 * 60 * 60 * 1000L
        private const val NOTIFICATION_ID = 0x75

        /**
         * The installed version's name.
         */
        @JvmStatic
        fun getAppVersion(context: Context): String =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
