/*
 * Builds and posts one high-priority, expandable notification per call. Callers take the id from
 * nextId so each notification stays separate; posting again with an id already in use replaces the
 * notification shown under it.
 */
package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import java.util.concurrent.atomic.AtomicInteger
import com.bravovel.freshstore.R

/**
 * Posts the app's notifications (a push message's title and text) on the app's channel; a tap
 * sends the given intent. Each notification gets its own id, so several stand side by side.
 */
class NotificationHelper(private val context: Context) {

    fun showNotification(title: String, content: String, intent: PendingIntent, id: Int) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from Android O on. Creating a channel whose id already
        // exists leaves that channel in place, so running this on every call is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
            )
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(title)
            .setContentText(content)
            .setStyle(NotificationCompat.BigTextStyle().bigText(content))
            .setContentIntent(intent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()
        manager.notify(id, notification)
    }

    companion object {
        const val CHANNEL_ID = "push"
        /**
         * Seeded from the current time in seconds. The remainder by Int.MAX_VALUE keeps the seed
         * within Int, and the atomic increment gives distinct ids across threads: a seed of 1700
         * yields 1701, then 1702.
         */
        private val lastId = AtomicInteger((System.currentTimeMillis() / 1000 % Int.MAX_VALUE).toInt())

        /** A notification id not given before in this process. */
        fun nextId(): Int = lastId.incrementAndGet()
    }
}
