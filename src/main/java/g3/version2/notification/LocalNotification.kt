/*
 * startAlarm schedules one alarm that later broadcasts to AlarmReceiver. The receiver posts a
 * notification built from the title, text and icon ids carried in the intent's extras. Tapping it
 * opens the app's launch activity. The two sides share only the extra keys, the channel, and the
 * request and notification ids in the companion object.
 */
package g3.version2.notification

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat

/**
 * The daily reminder: an alarm at the given time that posts one notification opening the app.
 */
class LocalNotification(private val context: Context) {

    fun startAlarm(timeMs: Long, title: String, text: String, smallIcon: Int, largeIcon: Int) {
        val intent = Intent(context, AlarmReceiver::class.java)
            .putExtra(KEY_TITLE, title)
            .putExtra(KEY_TEXT, text)
            .putExtra(KEY_SMALL_ICON, smallIcon)
            .putExtra(KEY_LARGE_ICON, largeIcon)
        // The request code is fixed, and FLAG_UPDATE_CURRENT updates the extras of a matching
        // PendingIntent, so a later call reuses it. The alarm set with it then replaces the
        // earlier one instead of adding a second.
        val pendingIntent = PendingIntent.getBroadcast(
            context, REQUEST_CODE, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC_WAKEUP reads timeMs as wall-clock milliseconds and may wake the device. set can
        // deliver later than the exact time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeMs, pendingIntent)
    }

    class AlarmReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Recreating a channel with the same id does not add a second one, so this runs on
                // every alarm.
                manager.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, "Reminder", NotificationManager.IMPORTANCE_DEFAULT)
                )
            }
            val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
            // With no launch intent, contentIntent is null and the notification has no tap action.
            val contentIntent = launch?.let {
                PendingIntent.getActivity(context, REQUEST_CODE, it,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            }
            val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(intent.getIntExtra(KEY_SMALL_ICON, android.R.drawable.ic_dialog_info))
                .setContentTitle(intent.getStringExtra(KEY_TITLE))
                .setContentText(intent.getStringExtra(KEY_TEXT))
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
            // 0 is the default when no large icon was passed, and that case skips the decode.
            val largeIcon = intent.getIntExtra(KEY_LARGE_ICON, 0)
            if (largeIcon != 0) {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, largeIcon))
            }
            // The fixed id means each new reminder replaces the previous one instead of stacking.
            manager.notify(NOTIFICATION_ID, builder.build())
        }
    }

    companion object {
        private const val CHANNEL_ID = "daily_reminder"
        private const val REQUEST_CODE = 7001
        private const val NOTIFICATION_ID = 7001
        private const val KEY_TITLE = "KEY_TITLE"
        private const val KEY_TEXT = "KEY_TEXT"
        private const val KEY_SMALL_ICON = "KEY_SMALL_ICON"
        private const val KEY_LARGE_ICON = "KEY_LARGE_ICON"
    }
}
