/*
 * Posts a notification for each incoming data message. The builder defaults are set first. Only
 * when both category keys are present does a second pair of keys, app_link and app_title, pick one
 * of two content setups. The richer setup passes the full set of article fields to MainActivity.
 * The other passes only the content text. setupNotificationChannels reads the notificationManager
 * field, so it must run after onMessageReceived assigns it. New tokens are only logged.
 */
package com.app.newsapp

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.squareup.picasso.Picasso
import java.io.IOException
import java.util.Random

/**
 * Turns each data message into one notification on the ADMIN_CHANNEL_ID channel, unless its image
 * can't be downloaded. Messages lacking app_category or app_category_name are still posted, with
 * only the builder defaults.
 */
class MyFirebaseMessagingService: FirebaseMessagingService(){
    private val TAG = "MyFirebaseToken"
    /**
     * Both the builder and the channel use this ID. On Android O and later, a notification aimed
     * at a channel that was never created is not shown, so the two must match.
     */
    private val ADMIN_CHANNEL_ID = "APP_NEWS"
    /**
     * Reassigned at the start of every onMessageReceived, before setupNotificationChannels reads
     * it.
     */
    private lateinit var notificationManager: NotificationManager
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Only the event is logged. The token value is neither logged nor sent anywhere.
        Log.i(TAG, "New FCM token received")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every message. Re-creating a channel with an existing ID only updates
            // its name and description, so the user's settings for it are kept.
            setupNotificationChannels()
        }
        // Picked from 0 to 59999 so that notifications usually don't replace each other. If two
        // messages draw the same number, the later notification replaces the earlier one.
        val myNotificationID = Random().nextInt(60000)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // These defaults are all a message gets when it lacks either category key. The priority
        // matters only below Android O. From O on, the channel's importance applies instead.
        val notificationBuilder = NotificationCompat.Builder(this, ADMIN_CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setPriority(Notification.PRIORITY_DEFAULT)
            .setSound(defaultSoundUri)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        if (remoteMessage.data.containsKey("app_category") && remoteMessage.data.containsKey("app_category_name")) {
            // When app_link and app_title are both present, the full article fields are forwarded.
            // Otherwise only app_content is passed on.
            if(remoteMessage.data.containsKey("app_link") && remoteMessage.data.containsKey("app_title")){
                val notificationIntent = Intent(this, MainActivity::class.java)
                // If MainActivity is already on top, it receives this intent instead of a new
                // instance being stacked.
                notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                notificationIntent.putExtra("app_category", remoteMessage.data.get("app_category"))
                notificationIntent.putExtra("app_category_name", remoteMessage.data.get("app_category_name"))
                notificationIntent.putExtra("app_title", remoteMessage.data.get("app_title"))
                notificationIntent.putExtra("app_link", remoteMessage.data.get("app_link"))
                // Stored as a Boolean. Only the exact string "true" gives true. "True", "1" or a
                // missing key all give false.
                notificationIntent.putExtra("app_isvideo", remoteMessage.data.get("app_isvideo") == "true")
                notificationIntent.putExtra("app_link_image", remoteMessage.data.get("app_link_image"))
                notificationIntent.putExtra("app_subcat", remoteMessage.data.get("app_subcat"))
                notificationIntent.putExtra("app_date", remoteMessage.data.get("app_date"))
                notificationIntent.putExtra("app_shortdes", remoteMessage.data.get("app_shortdes"))

                // A random request code keeps each PendingIntent distinct. A matching one would be
                // reused, and FLAG_UPDATE_CURRENT would overwrite its extras with this message's.
                val intent = PendingIntent.getActivity(this, Random().nextInt(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)

                // Picasso's get() blocks until the image loads. It is allowed here because
                // onMessageReceived runs off the main thread. A failed download throws IOException,
                // and then no notification is posted.
                val icon = try {
                    Picasso.get().load(remoteMessage.data.get("app_link_image")).get()
                } catch (e: IOException) {
                    return
                }

                // Only this branch swaps the small icon for the status-bar drawable. The other
                // branch keeps the launcher icon.
                notificationBuilder.setShowWhen(false)
                    .setContentTitle(remoteMessage.data.get("app_title"))
                    .setContentText(remoteMessage.data.get("app_content"))
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setLargeIcon(icon)
                    .setContentIntent(intent)
                    .setAutoCancel(true)
            }else{
                val notificationIntent = Intent(this, MainActivity::class.java)
                // Starts MainActivity in a fresh task, clearing any existing one.
                notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                // Only the message text is forwarded, under the key "A".
                notificationIntent.putExtra("A", remoteMessage.data.get("app_content"))

                val intent = PendingIntent.getActivity(this, Random().nextInt(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)

                val icon = try {
                    // This branch downloads the image named by app_image, not app_link_image.
                    Picasso.get().load(remoteMessage.data.get("app_image")).get()
                } catch (e: IOException) {
                    return
                }

                notificationBuilder.setShowWhen(false)
                    .setContentTitle(remoteMessage.data.get("app_title"))
                    .setContentText(remoteMessage.data.get("app_content"))
                    .setLargeIcon(icon)
                    .setContentIntent(intent)
                    .setAutoCancel(true)
            }
        }
        // Reached by messages without both category keys, and by either branch once its image has
        // downloaded.
        notificationManager.notify(myNotificationID, notificationBuilder.build())
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun setupNotificationChannels() {
        val adminChannelName = getString(R.string.notifications_admin_channel_name)
        val adminChannelDescription = getString(R.string.notifications_admin_channel_description)
        // With default importance, the notification makes a sound but does not pop up as a
        // heads-up banner.
        val adminChannel = NotificationChannel(ADMIN_CHANNEL_ID, adminChannelName, NotificationManager.IMPORTANCE_DEFAULT)
        adminChannel.description = adminChannelDescription
        adminChannel.enableLights(true)
        adminChannel.lightColor = Color.RED
        adminChannel.enableVibration(true)
        notificationManager.createNotificationChannel(adminChannel)
    }

}
