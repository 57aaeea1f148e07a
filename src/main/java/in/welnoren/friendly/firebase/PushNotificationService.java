/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification whose tap opens
 * NotificationsActivity. The title and body come from the message's notification payload. On
 * Android 8.0 and above it registers a high-importance channel and posts under one fixed id. Below
 * that version it posts nothing itself and only hands the message to the base class.
 */
package in.welnoren.friendly.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.welnoren.friendly.R;
import in.welnoren.friendly.notifications.NotificationsActivity;

public class PushNotificationService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String title = remoteMessage.getNotification().getTitle();
        String body = remoteMessage.getNotification().getBody();

        // NotificationChannel and the Notification.Builder constructor that takes a channel id
        // exist only from API 26, so all posting sits inside this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int flag = PendingIntent.FLAG_ONE_SHOT;
            // From Android 12 a PendingIntent must state its mutability, so FLAG_ONE_SHOT is
            // replaced by FLAG_MUTABLE here rather than combined with it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flag = PendingIntent.FLAG_MUTABLE;
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, NotificationsActivity.class), flag);
            String NOTIFICATION_CHANNEL_ID = "HEADS_UP_NOTIFICATION";
            NotificationChannel notificationChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    "YourFavoriteAppNotification",
                    NotificationManager.IMPORTANCE_HIGH
            );
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // Creating a channel whose id already exists leaves it in place, updating only its
            // name and description, so this can run on every message.
            notificationManager.createNotificationChannel(notificationChannel);
            Notification.Builder notificationBuilder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            NotificationManagerCompat managerCompat = NotificationManagerCompat.from(this);
            // The fixed id 1 means each new notification replaces the one still showing instead of
            // stacking beside it.
            managerCompat.notify(1, notificationBuilder.build());
        }

        super.onMessageReceived(remoteMessage);
    }
}
